package com.vmware.vsphere.client.host.config;

/**
 * Holds the configuration for the host encryption mode.
 */
public class HostEncryptionModeSpec {
   /**
    * The mode is a plain string, and no value is checked here.
    */
   public String encryptionMode;
}
