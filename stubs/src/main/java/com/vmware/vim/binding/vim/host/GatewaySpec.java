// Stand-in for the server's type bindings: the gateway through which a host is reached.
package com.vmware.vim.binding.vim.host;

public class GatewaySpec {
   public String gatewayType;
   public String trustVerificationToken;

   public void setGatewayType(String gatewayType) {
      this.gatewayType = gatewayType;
   }

   public void setTrustVerificationToken(String trustVerificationToken) {
      this.trustVerificationToken = trustVerificationToken;
   }
}
