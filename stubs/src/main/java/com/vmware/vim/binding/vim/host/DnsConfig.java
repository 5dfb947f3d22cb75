// Stand-in for the server's type bindings: the DNS settings of a host.
package com.vmware.vim.binding.vim.host;

public class DnsConfig {
   public boolean dhcp;
   public String hostName;
   public String domainName;
   public String[] searchDomain;
}
