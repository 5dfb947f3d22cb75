package com.vmware.vsphere.client.host.dsclusterconnectivity;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Bean that wraps information about HostSystems that are not connected to
 * Datastores that are part of Datastore Clusters.
 *
 *
 */
public class HostDatastoreClusterConnectivityInfo {

   /**
    * Reference to the HostSystem that is not connected to one or more Datastore
    * Clusters.
    */
   public ManagedObjectReference hostRef;

   /**
    * Array of Datastore Clusters that are not conneted to the respective
    * HostSystem.
    */
   public DatastoreClusterInfo[] nonConnectedDatastoreClusters;
}
