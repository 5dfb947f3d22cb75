package com.vmware.vsphere.client.host.config;

/**
 * Holds the parameters required for updating the host lockdown mode.
 *
 */
public class HostLockdownModeUpdateSpec {
   // String representation of HostSystem.LockdownMode
   public String lockdownMode;

   // Null means remove all users, and empty means don't change
   public String[] exceptionUsers;
}
