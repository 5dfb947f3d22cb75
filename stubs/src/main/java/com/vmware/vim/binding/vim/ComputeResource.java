// Stand-in for the server's type bindings: a compute resource (standalone host or cluster).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface ComputeResource {

   ManagedObjectReference reconfigureEx(ConfigSpec spec, boolean modify);

   public static class ConfigSpec {
      public String vmSwapPlacement;
   }
}
