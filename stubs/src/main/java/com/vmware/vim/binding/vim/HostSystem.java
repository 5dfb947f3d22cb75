// Stand-in for the server's type bindings: a hypervisor host managed by the server.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.host.ConfigInfo;
import com.vmware.vim.binding.vim.host.ConfigManager;
import com.vmware.vim.binding.vim.host.ConnectSpec;
import com.vmware.vim.binding.vim.host.IpmiInfo;
import com.vmware.vim.binding.vim.host.MaintenanceSpec;
import com.vmware.vim.binding.vim.host.PartialMaintenanceModeRuntimeInfo;
import com.vmware.vim.binding.vim.host.SystemResourceInfo;
import com.vmware.vim.binding.vim.host.SystemSwapConfiguration;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Declares only some of the library's host operations and properties; enum and runtime types are
 * nested here, with public fields.
 */
public interface HostSystem {

   String getName();

   ConfigManager getConfigManager();

   ConfigInfo getConfig();

   RuntimeInfo getRuntime();

   ManagedObjectReference[] getVm();

   ManagedObjectReference[] getDatastore();

   ManagedObjectReference reconfigureDAS();

   ManagedObjectReference enterStandbyMode(int timeout, Boolean evacuatePoweredOffVms);

   ManagedObjectReference exitStandbyMode(int timeout);

   ManagedObjectReference enterMaintenanceMode(int timeout, Boolean evacuatePoweredOffVms,
         MaintenanceSpec maintenanceSpec);

   ManagedObjectReference exitMaintenanceMode(int timeout);

   ManagedObjectReference reboot(boolean force);

   ManagedObjectReference shutdown(boolean force);

   ManagedObjectReference reconnect(ConnectSpec connectSpec, Object reconnectSpec);

   ManagedObjectReference disconnect();

   void enterLockdownMode();

   void exitLockdownMode();

   void updateIpmi(IpmiInfo ipmiInfo);

   void updateSystemResources(SystemResourceInfo resourceInfo);

   void updateSystemSwapConfiguration(SystemSwapConfiguration sysSwapConfig);

   void configureCryptoKey(Object keyId);

   public static enum ConnectionState {
      connected, notResponding, disconnected
   }

   public static enum PowerState {
      poweredOn, poweredOff, standBy, unknown
   }

   public static enum CryptoState {
      incapable, prepared, safe
   }

   /**
    * Has a getter only for partialMaintenanceMode; the library's runtime info gives getters and
    * setters for every property.
    */
   public static class RuntimeInfo {
      public ConnectionState connectionState;
      public PowerState powerState;
      public boolean inMaintenanceMode;
      public PartialMaintenanceModeRuntimeInfo[] partialMaintenanceMode;

      public PartialMaintenanceModeRuntimeInfo[] getPartialMaintenanceMode() {
         return partialMaintenanceMode;
      }
   }
}
