package com.vmware.vsphere.client.host;

/**
 * Class holding information about storage pods and standalone datastores
 */
public class StorageCountInfo {

   /**
    * Both counts read zero until they are set.
    */
   public int storagePodCount;

   public int standaloneDatastoreCount;

}
