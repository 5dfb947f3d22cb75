// Stand-in for the server's type bindings: the fault of a gateway-to-host trust that is not verified yet.
package com.vmware.vim.binding.vim.fault;

public class GatewayToHostTrustVerifyFault extends HostConnectFault {

   public GatewayToHostTrustVerifyFault() {
   }

   public GatewayToHostTrustVerifyFault(String message) {
      super(message);
   }
}
