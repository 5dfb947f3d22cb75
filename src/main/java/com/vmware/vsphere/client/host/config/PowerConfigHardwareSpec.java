package com.vmware.vsphere.client.host.config;

/**
 * policyKey is a primitive int, so a value never set reads as 0.
 */
public class PowerConfigHardwareSpec {

   // Contains the new power policy key
   public int policyKey;
}
