/*
 * Builds the memory panel data for a host and applies a change to its service console memory
 * reservation. getMemoryConfig reads four host properties in one query, gives them to
 * MemoryConfigFormatter and returns the non-null formatted values as name/value pairs.
 * getPMemConfig does the same for persistent memory totals. The immutable check needs both a
 * passing Host.Config.Memory availability check and a console reservation on the host, which is
 * the same condition under which getMemoryConfig emits consolePhysicalMemory. applyMemoryConfig
 * reads that value back from the edited object and passes it to the host's memory manager.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.ResourceConfigSpec;
import com.vmware.vim.binding.vim.host.ConfigManager;
import com.vmware.vim.binding.vim.host.MemoryManagerSystem;
import com.vmware.vim.binding.vim.host.Summary;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.annotation.ModelMetadata;
import com.vmware.vise.data.common.DynamicObject;
import com.vmware.vise.data.common.NameValuePair;
import com.vmware.vise.data.mutation.MutationMapping;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.security.LegacyAuthorizationService;
import com.vmware.vsphere.client.host.util.Util;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Memory System Hardware Panel summary provider.
 */
public class MemoryConfigProvider implements PropertyProviderBean, MutationProvider {
   /**
    * Used by every property read in this class; set once in the constructor.
    */
   private DataService _dataService;
   /**
    * Only the immutable check uses this, through Util.checkHostAvailability.
    */
   private LegacyAuthorizationService _authService;

   public MemoryConfigProvider(DataService dataService,
         LegacyAuthorizationService authService) {
      this._dataService = dataService;
      this._authService = authService;
   }

   @type("HostSystem")
   public DynamicObject getMemoryConfig(ManagedObjectReference hostRef) throws Exception {
      Summary.HardwareSummary hardware = null;
      ResourceConfigSpec configSpec = null;
      MemoryManagerSystem.ServiceConsoleReservationInfo console = null;
      MemoryManagerSystem.VirtualMachineReservationInfo vmReservation = null;

      // One round trip for all four properties; results are matched by name below, so their order
      // in the returned array does not matter.
      PropertyValue[] props =
          QueryUtil.getProperties(
          _dataService,
          hostRef,
          new String[]{
            "summary.hardware",
            "systemResources.config",
            "config.consoleReservation",
            "config.virtualMachineReservation"
      });

      // Names not listed are ignored, and a property that is not returned leaves its variable
      // null; the formatter receives those nulls unchanged.
      for(int i = 0; i < props.length; i++) {
         PropertyValue prop = props[i];
         if ("summary.hardware".equals(prop.propertyName)) {
            hardware = (Summary.HardwareSummary)prop.value;
         } else if ("systemResources.config".equals(prop.propertyName)) {
            configSpec = (ResourceConfigSpec)prop.value;
         } else if ("config.consoleReservation".equals(prop.propertyName)) {
            console = (MemoryManagerSystem.ServiceConsoleReservationInfo)prop.value;
         } else if ("config.virtualMachineReservation".equals(prop.propertyName)) {
            vmReservation = (MemoryManagerSystem.VirtualMachineReservationInfo)prop.value;
         }
      }

      DynamicObject result = new DynamicObject();
      MemoryConfigFormatter formatter = MemoryConfigFormatter.newInstance(
            hardware, configSpec, console, vmReservation);

      ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
      // A null from the formatter drops the key entirely, so the client sees an absent property
      // rather than a null value.
      addNonNullValueToList(list, "totalPhysicalMemory", formatter.totalMemory());
      addNonNullValueToList(list, "systemPhysicalMemory", formatter.systemMemory());
      addNonNullValueToList(list, "vmPhysicalMemory", formatter.vmMemory());
      // consolePhysicalMemory is emitted only for hosts that report a console reservation,
      // whatever the formatter would return.
      if (console != null) {
         addNonNullValueToList(list, "consolePhysicalMemory", formatter.consoleMemory());
      }
      addNonNullValueToList(list, "vmAllocationPhysicalMemory", formatter.vmAllocationPolicy());
      result.properties = list.toArray(new NameValuePair[list.size()]);
      return result;
   }

   @type("HostSystem")
   public DynamicObject getPMemConfig(ManagedObjectReference hostRef) throws Exception {
      // Defaults of 0 are reported when a property is not returned at all; a property returned
      // with a null value overwrites the default and is then dropped by addNonNullValueToList.
      Long totalPMem = 0L;
      Long availablePMem = 0L;

      PropertyValue[] props =
          QueryUtil.getProperties(
          _dataService,
          hostRef,
          new String[]{
            "hardware.persistentMemoryInfo.capacityInMB",
            "availablePMem"
      });

      for(int i = 0; i < props.length; i++) {
         PropertyValue prop = props[i];
         if ("hardware.persistentMemoryInfo.capacityInMB".equals(prop.propertyName)) {
            // The cast expects a Long; any other value type throws ClassCastException out of this
            // method.
            totalPMem = (Long)prop.value;
         } else if ("availablePMem".equals(prop.propertyName)) {
            availablePMem = (Long)prop.value;
         }
      }

      DynamicObject result = new DynamicObject();
      ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
      addNonNullValueToList(list, "totalPMem", totalPMem);
      addNonNullValueToList(list, "availablePMem", availablePMem);
      result.properties = list.toArray(new NameValuePair[list.size()]);
      return result;
   }

   @ModelMetadata(type = "HostSystem", property = "memoryConfig.@info.immutable")
   public boolean getMemoryConfigImmutable(ManagedObjectReference hostRef) {
      // Starts as immutable when the Host.Config.Memory availability check fails; no property is
      // read in that case.
      boolean immutable = !Util.checkHostAvailability(hostRef,
                          new String[] {"Host.Config.Memory"},
                          _dataService,
                          _authService);

      if (!immutable) {
         MemoryManagerSystem.ServiceConsoleReservationInfo console = null;

         // A failed read is logged and leaves console null, which makes the result immutable
         // rather than propagating the exception.
         try {
            console = (MemoryManagerSystem.ServiceConsoleReservationInfo)QueryUtil.getProperty(
                  _dataService, hostRef, "config.consoleReservation");
         } catch (Exception ex) {
            _logger.fatal("Exception caught when retrieving data for " + hostRef.getValue(), ex);
         }
         // Even with permission, a host without a console reservation is reported immutable, since
         // there is nothing for applyMemoryConfig to change.
         immutable = console == null;
      }

      return immutable;
   }

   @MutationMapping(type = "HostSystem", property = "memoryConfig")
   public OperationResult applyMemoryConfig(ManagedObjectReference hostRef, DynamicObject args) {
      OperationResult result = new OperationResult();
      // Set before any work so a failed result still identifies the host.
      result.entity = hostRef;

      try {
         Object consolePhysicalMemory = null;
         // The name match is case-sensitive and the first matching pair wins.
         for (int i = 0; i < args.properties.length; i++) {
            if (args.properties[i].name.equals("consolePhysicalMemory")) {
               consolePhysicalMemory = args.properties[i].value;
               break;
            }
         }
         // Returns with no error set, so a missing value looks like a success to the caller.
         if (consolePhysicalMemory == null) {
            _logger.error("Can't get consolePhysicalMemory property value.");
            return result;
         }

         HostSystem host = ManagedObjectUtil.getManagedObject(hostRef);
         ConfigManager configManager = host.getConfigManager();
         MemoryManagerSystem memoryManager = null;
         // With no memory manager reference the call below is skipped and the result again carries
         // no error.
         if (configManager.memoryManager != null) {
           memoryManager =
              ManagedObjectUtil.getManagedObject(configManager.memoryManager);
         }

         long byteValue = 0;
         // The client number arrives as Integer or Double; a Double is truncated by longValue, so
         // 512.9 becomes 512. Any other type throws ClassCastException, which the catch turns into
         // a fault.
         if (consolePhysicalMemory instanceof Integer) {
            byteValue = ((Integer)consolePhysicalMemory).intValue();
         } else {
            byteValue = ((Double)consolePhysicalMemory).longValue();
         }

         if (memoryManager != null) {
            memoryManager.reconfigureServiceConsoleReservation(byteValue);
         }
      } catch (Exception ex) {
         // Every exception in the try, including lookup failures and the reconfigure call, is
         // returned as a method fault instead of being thrown.
         result.error = MixedUtil.getMethodFault(ex);
      }
      return result;
   }

   /**
    * Skips null values so only known values reach the returned DynamicObject.
    */
   private static void addNonNullValueToList(ArrayList<NameValuePair> list, String key, Object value) {
      if (value == null) {
         return;
      }
      list.add(new NameValuePair(key, value));
   }

   private static final Log _logger = LogFactory.getLog(MemoryConfigProvider.class);
}
