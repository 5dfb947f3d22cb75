// Stand-in for the server's type bindings: a host's firewall system (managed object).
package com.vmware.vim.binding.vim.host;

public interface FirewallSystem {
   FirewallInfo getFirewallInfo();

   void enableRuleset(String id);

   void disableRuleset(String id);

   void updateRuleset(String id, Ruleset.RulesetSpec spec);
}
