package com.vmware.vsphere.client.host.config;

/**
 * Holds the configuration for the boot device spec of the host.
 *
 */
public class BootDeviceConfigSpec {
   public String bootDeviceKey;
   public String rebootReason;
   /**
    * rebootAfterApply is a Boolean, so it may be null as well as true or false.
    */
   public Boolean rebootAfterApply;
}
