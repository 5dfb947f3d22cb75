package com.vmware.vsphere.client.host.dsclusterconnectivity;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Bean that wraps information about a Datastore Cluster that is not connected
 * to a given host.
 *
 *
 */
public class DatastoreClusterInfo {

   /**
    * The name of the Datastore Cluster, that is not connected to a host.
    */
   public String name;

   /**
    * Reference to the Datastore Cluster, that is not connected to a host.
    */
   public ManagedObjectReference ref;

   /**
    * Array of Datastores which belong to the Datastore Cluster that are not
    * connected to the respective host.
    */
   public DatastoreInfo[] nonConnectedDatastores;
}
