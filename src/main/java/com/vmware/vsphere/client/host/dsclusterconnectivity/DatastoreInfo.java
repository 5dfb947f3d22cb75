package com.vmware.vsphere.client.host.dsclusterconnectivity;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Bean that wraps information about Datastore that is not connected to a given
 * host.
 *
 *
 */
public class DatastoreInfo {

   /**
    * The name of the Datastore that is not connected to a given host.
    */
   public String name;

   /**
    * Reference to the Datastore that is not connected to a given host.
    */
   public ManagedObjectReference ref;
}
