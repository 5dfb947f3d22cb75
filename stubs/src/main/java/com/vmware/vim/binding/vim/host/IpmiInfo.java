// Stand-in for the server's type bindings: the IPMI (baseboard management) settings of a host.
package com.vmware.vim.binding.vim.host;

public class IpmiInfo {
   public String bmcIpAddress;
   public String bmcMacAddress;
   public String login;
   public String password;
}
