package com.vmware.vsphere.client.host.config;

import com.vmware.vim.binding.vim.host.Ruleset;

/**
 * Encapsulates api and firewall ruleset settings.
 */
public class RulesetSpec {

   // Ruleset key
   public String rulesetKey;

   // Ruleset configuration
   public Ruleset.RulesetSpec rulesetSpec;
}
