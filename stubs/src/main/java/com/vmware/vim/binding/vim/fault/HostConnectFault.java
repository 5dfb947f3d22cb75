// Stand-in for the server's type bindings: the fault of a failed connection to a host.
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class HostConnectFault extends MethodFault {

   public HostConnectFault() {
   }

   public HostConnectFault(String message) {
      super(message);
   }
}
