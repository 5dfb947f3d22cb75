// Stand-in for the server's type bindings: the fault of wrong credentials.
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class InvalidLogin extends MethodFault {

   public InvalidLogin() {
   }

   public InvalidLogin(String message) {
      super(message);
   }
}
