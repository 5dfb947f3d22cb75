package com.vmware.vsphere.client.host.config;

/**
 * Empty marker type, so the class alone selects the operation.
 */
public class RefreshServicesSpec {

   // No parameters needed
}
