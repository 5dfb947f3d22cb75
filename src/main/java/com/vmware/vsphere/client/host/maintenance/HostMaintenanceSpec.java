package com.vmware.vsphere.client.host.maintenance;

import com.vmware.vim.binding.vim.host.MaintenanceSpec;
import com.vmware.vise.core.model.annotation.optional;

/***
 * Class modeling MaintenanceSpec data object. Contains all the needed parameters
 * for host maintenance operations: enter, exit.
 *
 */
public class HostMaintenanceSpec {

   /**
    * Read by HostMaintenanceOpManager to choose between entering and exiting maintenance mode.
    */
   public MaintenanceOpType maintenanceOpType;

   /**
    * The UI allows the user to specify a timeout value.
    */
   public @optional int timeout;

   /**
    * The UI allows the user to specify whether she wants to automatically
    * migrate powered off virtual machines to other hosts in the cluster.
    */
   public @optional Boolean evacuatePoweredOffVms;

   /**
    * Maintenance specification details.
    */
   public @optional MaintenanceSpec maintenanceSpec;

   public enum MaintenanceOpType {
      enter,
      exit
   }
}
