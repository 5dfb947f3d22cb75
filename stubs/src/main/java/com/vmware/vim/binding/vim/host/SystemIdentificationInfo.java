// Stand-in for the server's type bindings: an identifier of a host's hardware.
package com.vmware.vim.binding.vim.host;

public class SystemIdentificationInfo {
   public String identifierValue;
   public Description identifierType;

   public static enum Identifier {
      AssetTag, ServiceTag
   }

   public static class Description {
      public String key;
   }
}
