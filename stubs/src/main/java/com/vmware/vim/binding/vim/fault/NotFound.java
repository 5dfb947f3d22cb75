// Stand-in for the server's type bindings: the fault of a missing object.
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class NotFound extends MethodFault {

   public NotFound() {
   }

   public NotFound(String message) {
      super(message);
   }
}
