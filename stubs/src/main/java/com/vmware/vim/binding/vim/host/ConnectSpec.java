// Stand-in for the server's type bindings: the parameters to connect a host.
package com.vmware.vim.binding.vim.host;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class ConnectSpec {
   public String hostName;
   public Integer port;
   public String sslThumbprint;
   public String userName;
   public String password;
   public ManagedObjectReference vmFolder;
   public boolean force;
   public HostAccessManager.LockdownMode lockdownMode;
   public GatewaySpec hostGateway;

   public void setHostGateway(GatewaySpec hostGateway) {
      this.hostGateway = hostGateway;
   }
}
