// Stand-in for the server's type bindings: the fault of a missing privilege.
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class NoPermission extends MethodFault {

   public NoPermission() {
   }

   public NoPermission(String message) {
      super(message);
   }
}
