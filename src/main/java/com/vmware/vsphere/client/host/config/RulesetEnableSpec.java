package com.vmware.vsphere.client.host.config;

/**
 * enabled is a Boolean, so it may be null as well as false.
 */
public class RulesetEnableSpec {

   // Contains the key of the ruleset
   public String rulesetKey;

   // Contains the enabled/disabled state of the ruleset
   public Boolean enabled;
}
