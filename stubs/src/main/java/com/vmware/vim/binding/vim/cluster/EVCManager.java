// Stand-in for the server's type bindings: a cluster's CPU-compatibility manager.
package com.vmware.vim.binding.vim.cluster;

import com.vmware.vim.binding.vim.host.ConnectSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;

public interface EVCManager {

   ManagedObjectReference checkAddHostEvc(ConnectSpec cnxSpec);

   public static class CheckResult {
      public MethodFault error;
   }
}
