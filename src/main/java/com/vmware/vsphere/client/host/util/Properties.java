/*
 * Property path strings grouped by the type that owns them, as the name prefix shows: HS for
 * HostSystem, then NS, CR, CSS, SS, PS, EAHM and ADA for the types named in the section comments.
 * Dotted values walk nested properties, so "runtime.connectionState" reads connectionState inside
 * runtime.
 */
package com.vmware.vsphere.client.host.util;

/**
 *  List of properties names.
 *
 */
public class Properties {

   // HostSystem related properties

   public final static String HS_PARENT = "parent";

   /**
    * Each configManager path names one host sub-system entry; type names for several of these
    * sub-systems are kept in Types.
    */
   public static final String HS_IMAGE_CONFIG_MANAGER = "configManager.imageConfigManager";

   public static final String HS_BOOT_DEVICE_SYSTEM = "configManager.bootDeviceSystem";

   public static final String HS_DATE_TIME_SYSTEM = "configManager.dateTimeSystem";

   public static final String HS_NETWORK_SYSTEM = "configManager.networkSystem";

   public static final String HS_CPU_SCHEDULER = "configManager.cpuScheduler";

   public static final String HS_STORAGE_SYSTEM = "configManager.storageSystem";

   public static final String HS_POWER_SYSTEM = "configManager.powerSystem";

   public static final String HS_SERVICE_SYSTEM = "configManager.serviceSystem";

   public static final String HS_ESX_AGENT_HOST_MANAGER = "configManager.esxAgentHostManager";

   public static final String HS_AUTHENTICATION_MANAGER = "configManager.authenticationManager";

   /**
    * These config paths read the host configuration, which is a separate branch from the
    * summary.config paths further down.
    */
   public static final String HS_CONSOLE_RESERVATION = "config.consoleReservation";

   public static final String HS_VM_RESERVATION = "config.virtualMachineReservation";

   public static final String HS_HYPER_THREAD = "config.hyperThread";

   public static final String HS_IPMI = "config.ipmi";

   public static final String HS_HARDWARE_CPU_PWR_MGMT_INFO = "hardware.cpuPowerManagementInfo";

   public static final String HS_HARDWARE_BIOS = "hardware.biosInfo";

   /**
    * Built from the constant above, giving "hardware.cpuPowerManagementInfo.hardwareSupport";
    * changing HS_HARDWARE_CPU_PWR_MGMT_INFO changes this path too.
    */
   public static final String HS_HARDWARE_SUPPORT = HS_HARDWARE_CPU_PWR_MGMT_INFO + ".hardwareSupport";

   /**
    * The leaf is named capacityInMB, so by that name its value is in megabytes, where one megabyte
    * is Constants.MB bytes.
    */
   public static final String HS_HARDWARE_PMEM_CAPACITY = "hardware.persistentMemoryInfo.capacityInMB";

   public static final String HS_SUMMARY_HARDWARE = "summary.hardware";

   public static final String HS_AGENT_VM_DATASTORE = "summary.config.agentVmDatastore";

   public static final String HS_AGENT_VM_NETWORK = "summary.config.agentVmNetwork";

   public static final String HS_CONNECTION_STATE = "runtime.connectionState";

   public static final String HS_SYSRES_CONFIG = "systemResources.config";

   /**
    * Has no dotted prefix, so it names a top-level HostSystem property.
    */
   public static final String HS_PMEM_RESERVATION_AVAILABLE = "availablePMem";

   // NetworkSystem related properties
   public final static String NS_DNS_CONFIG = "dnsConfig";

   // ComputeResource related properties
   public static final String CR_ENVIRONMENT_BROWSER = "environmentBrowser";

   // CpuScheduler related properties
   public static final String CSS_HYPERTHREAD_INFO = "hyperthreadInfo";

   // StorageSystem related properties
   public static final String SS_FS_MOUNT_INFO = "fileSystemVolumeInfo.mountInfo";

   // PowerSystem related properties
   public static final String PS_POWER_POLICY_NAME = "info.currentPolicy.name";

   // Esx Agent Host Manager related properties
   public static final String EAHM_CONFIG_INFO = "configInfo";

   // Active Directory Authentication
   public static final String ADA_SUPPORTED_STORE = "supportedStore";
}
