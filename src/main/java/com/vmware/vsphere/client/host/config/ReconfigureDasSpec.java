package com.vmware.vsphere.client.host.config;

/**
 * Empty marker type, so the class alone selects the operation.
 */
public class ReconfigureDasSpec {
   // No parameters needed
}
