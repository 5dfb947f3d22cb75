package com.vmware.vsphere.client.host.model;

import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryBinding;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/*
 * Container binding of a datastore's parent. Used to determine if a datastore
 * is standalone or a member of a datastore cluster.
 */
@QueryBinding("Datastore")
public class DatastoreParentInfo {

   /** The parent object of the datastore, could be a Folder or a StoragePod */
   @Property("Datastore/parent")
   public ManagedObjectReference parent;
}
