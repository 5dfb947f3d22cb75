package com.vmware.vsphere.client.host.config;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * The arguments for the "Reconfigure host's swap file" dialog. In order to successfully reconfigure
 * a swap file location on a host one of the following combinations have to applied:
 *
 * Arguments for local VM swap file reconfiguration:<br />
 *    reconfigure = true
 *    swapFileLocationType = "Local_File"
 *    datastore = managed object reference (selected by the user in the dialog)
 *
 * Arguments for local host swap file reconfiguration:<br />
 *    reconfigure = false
 *    swapFileLocationType = null
 *    computeResource = null
 *    datastore = null
 *
 * Arguments for host swap file reconfiguration using cluster's default settings:<br />
 *    reconfigure = false
 *    swapFileLocationType = null
 *    computeResource = null
 *    datastore = null
 *
 * Arguments for partial cluster default configuration:<br />
 *    reconfigure = true
 *    swapFileLocationType = "Cluster_Default"
 *    computeResource = null
 *    datastore = managed object reference (selected by the user in the dialog)
 *
 * Arguments for full cluster default configuration:<br />
 *    reconfigure = true
 *    swapFileLocationType = "Other_Datastore"
 *    computeResource = null
 *    datastore = managed object reference (selected by the user in the dialog)
 */
public class HostSwapFileReconfigureSpec {
   /**
    * Every combination listed above leaves this field null, and only reconfigure,
    * swapFileLocationType and datastore vary. The location types are the exact strings shown.
    * Because reconfigure is a Boolean, it may also be null, not just true or false.
    */
   public ManagedObjectReference computeResource;

   /**
    * Contains the configured swap file location on the host. It can be:
    *    "Local_File"       - host's local swap file
    *    "Cluster_Default"  - cluster's local swap file byt with host's datastore
    *    "Other_Datastore"  - another datastore is chosen as swap file location
    *
    */
   public String swapFileLocationType;

   /**
    * This is the datstore to be used as swap file location (only if the swapfileLocationType is
    * not "Local_File"). When you select the "Local_File" option on the dialog, then the 'reconfigure'
    * parameter has to be set to true and this parameter to "Local_File".
    *
    * Otherwise if you don't want to change site's configuration then you have to set 'reconfigure'
    * parameters to false and 'swapFileLocationType' to null
    */
   public ManagedObjectReference datastore;

   /**
    * Used as a flag to apply site's swapfileLocationType configuration
    */
   public Boolean reconfigure;
}
