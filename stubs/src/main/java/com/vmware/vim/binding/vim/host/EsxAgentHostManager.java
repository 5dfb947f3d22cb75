// Stand-in for the server's type bindings: a host's agent virtual machine manager (managed object).
package com.vmware.vim.binding.vim.host;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface EsxAgentHostManager {
   void updateConfig(ConfigInfo configInfo);

   public static class ConfigInfo {
      public ManagedObjectReference agentVmDatastore;
      public ManagedObjectReference agentVmNetwork;
   }
}
