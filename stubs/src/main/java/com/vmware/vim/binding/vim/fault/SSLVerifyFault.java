// Stand-in for the server's type bindings: the fault of a host certificate that is not trusted yet.
package com.vmware.vim.binding.vim.fault;

public class SSLVerifyFault extends HostConnectFault {
   public String thumbprint;

   public String getThumbprint() {
      return thumbprint;
   }

   public SSLVerifyFault() {
   }

   public SSLVerifyFault(String message) {
      super(message);
   }
}
