// Stand-in for the server's type bindings: the fault of a failed host configuration change.
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class HostConfigFault extends MethodFault {

   public HostConfigFault() {
   }

   public HostConfigFault(String message) {
      super(message);
   }
}
