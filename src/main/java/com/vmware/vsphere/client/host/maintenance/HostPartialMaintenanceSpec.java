package com.vmware.vsphere.client.host.maintenance;

/**
 * Class modeling partial host maintenance features.
 *
 */
public class HostPartialMaintenanceSpec {
}
