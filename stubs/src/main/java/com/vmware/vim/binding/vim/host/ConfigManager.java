// Stand-in for the server's type bindings: the references to a host's managers.
package com.vmware.vim.binding.vim.host;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Only some references have getters and none have setters, unlike the library's data object, which
 * offers both for every property; the others are read as public fields.
 */
public class ConfigManager {
   public ManagedObjectReference advancedOption;
   public ManagedObjectReference assignableHardwareManager;
   public ManagedObjectReference authenticationManager;
   public ManagedObjectReference autoStartManager;
   public ManagedObjectReference bootDeviceSystem;
   public ManagedObjectReference certificateManager;
   public ManagedObjectReference cpuScheduler;
   public ManagedObjectReference datastoreSystem;
   public ManagedObjectReference dateTimeSystem;
   public ManagedObjectReference esxAgentHostManager;
   public ManagedObjectReference firewallSystem;
   public ManagedObjectReference graphicsManager;
   public ManagedObjectReference hostAccessManager;
   public ManagedObjectReference imageConfigManager;
   public ManagedObjectReference iscsiManager;
   public ManagedObjectReference maintenanceManager;
   public ManagedObjectReference memoryManager;
   public ManagedObjectReference networkSystem;
   public ManagedObjectReference pciPassthruSystem;
   public ManagedObjectReference powerSystem;
   public ManagedObjectReference serviceSystem;
   public ManagedObjectReference storageSystem;

   public ManagedObjectReference getAdvancedOption() {
      return advancedOption;
   }

   public ManagedObjectReference getAssignableHardwareManager() {
      return assignableHardwareManager;
   }

   public ManagedObjectReference getAutoStartManager() {
      return autoStartManager;
   }

   public ManagedObjectReference getCertificateManager() {
      return certificateManager;
   }

   public ManagedObjectReference getDatastoreSystem() {
      return datastoreSystem;
   }

   public ManagedObjectReference getDateTimeSystem() {
      return dateTimeSystem;
   }

   public ManagedObjectReference getFirewallSystem() {
      return firewallSystem;
   }

   public ManagedObjectReference getImageConfigManager() {
      return imageConfigManager;
   }

   public ManagedObjectReference getMaintenanceManager() {
      return maintenanceManager;
   }

   public ManagedObjectReference getPciPassthruSystem() {
      return pciPassthruSystem;
   }

   public ManagedObjectReference getServiceSystem() {
      return serviceSystem;
   }
}
