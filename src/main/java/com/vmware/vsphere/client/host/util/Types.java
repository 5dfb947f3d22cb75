/*
 * Type name strings for managed objects and related types that the plugin refers to by name. They
 * include the host sub-systems reached through the configManager paths in Properties.
 */
package com.vmware.vsphere.client.host.util;

/**
 *  Common types
 *
 */
public class Types {

   public static final String NETWORK_SYSTEM = "NetworkSystem";

   public static final String COMPUTE_RESOURCE = "ComputeResource";

   public static final String CPU_SCHEDULER_SYSTEM = "CpuSchedulerSystem";

   public static final String STORAGE_SYSTEM = "StorageSystem";

   public static final String POWER_SYSTEM = "PowerSystem";

   /**
    * This is a separate string from POWER_SYSTEM above, and the two are not interchangeable.
    */
   public static final String HOST_POWER_SYSTEM = "HostPowerSystem";

   public static final String DATASTORE = "Datastore";

   public static final String NETWORK = "Network";

   public static final String ESX_AGENT_HOST_MANAGER = "EsxAgentHostManager";

   public static final String HOST_ACTIVE_DIRECTORY_AUTHENTICATION = "HostActiveDirectoryAuthentication";

   public static final String ANY_NETWORK = "AnyNetwork";
}
