// Stand-in for the server's type bindings: a cluster's configuration.
package com.vmware.vim.binding.vim.cluster;

public class ConfigInfoEx {
   public DasConfigInfo dasConfig;
   public DrsConfigInfo drsConfig;

   public static class DrsConfigInfo {
      public Boolean enabled;
   }
}
