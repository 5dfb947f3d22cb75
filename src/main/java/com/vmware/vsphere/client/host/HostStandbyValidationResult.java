package com.vmware.vsphere.client.host;

/**
 * Plain result holder; the booleans read false and the counts zero until the producer fills them
 * in.
 */
public class HostStandbyValidationResult {

   // Host name
   public String hostName;

   // Parent cluster name
   public String parentClusterName;

   // Indicates whether high availability would be compromised.
   public boolean highAvailabilityCompromise;

   // Indicates whether the drs setting of the parent cluster is on.
   public boolean drsEnabled;

   // The time needed to exit standby mode is uncertain when one or more of the
   // other hosts in the cluster is also in standby mode, disconnected or in
   // maintenance mode.
   public boolean lastStandbyExitUncertain;

   // Virtual machines running on the host
   public int vmsCount;

   // Powered on virtual machines
   public int vmsPoweredOn;
}
