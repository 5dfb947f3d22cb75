// Stand-in for the server's type bindings: the system swap settings of a host.
package com.vmware.vim.binding.vim.host;

public class SystemSwapConfiguration {
   public SystemSwapOption[] option;

   public static class SystemSwapOption {
      public int key;
   }

   public static class DatastoreOption extends SystemSwapOption {
      public String datastore;
   }
}
