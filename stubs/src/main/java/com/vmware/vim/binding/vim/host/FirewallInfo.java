// Stand-in for the server's type bindings: the firewall of a host.
package com.vmware.vim.binding.vim.host;

public class FirewallInfo {
   public Ruleset[] ruleset;
}
