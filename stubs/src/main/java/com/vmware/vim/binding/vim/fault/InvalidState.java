// Stand-in for the server's type bindings: the fault of an operation not allowed in the current state.
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class InvalidState extends MethodFault {

   public InvalidState() {
   }

   public InvalidState(String message) {
      super(message);
   }
}
