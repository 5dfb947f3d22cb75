/*
 * Serves a host's processor general configuration to the client and applies hyperthreading changes
 * back to the host. getProcessorGeneralConfig queries the hardware summary and hyperthread
 * schedule info through the data service. It hands them to ProcessorGeneralConfigFormatter and
 * packs each non-null formatted value into a DynamicObject as name/value pairs.
 * getProcessorGeneralConfigImmutable blocks editing based on a privilege check and the same
 * config.hyperThread property. applyProcessorGeneralConfig reads the "hyperthreading" map sent
 * back by the client, whose htOnRestart key matches the one the formatter produces, and enables or
 * disables hyperthreading on the host's cpu scheduler.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.host.ConfigManager;
import com.vmware.vim.binding.vim.host.CpuSchedulerSystem;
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
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.security.LegacyAuthorizationService;
import com.vmware.vsphere.client.host.util.Util;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>PropertyProvider</code> for the Processor General Config properties
 * of a host.
 */
public class ProcessorConfigProvider implements PropertyProviderBean, MutationProvider {

   /**
    * Used by both read methods to query host properties; the authorization service is only
    * consulted in the privilege check of getProcessorGeneralConfigImmutable.
    */
   private DataService _dataService;
   private LegacyAuthorizationService _authService;
   
   private static final Log _logger = LogFactory.getLog(ProcessorConfigProvider.class);

   public ProcessorConfigProvider(DataService dataService, LegacyAuthorizationService authService) {
      _dataService = dataService;
      _authService = authService;
   }

   /**
    * Return a <code>DynamicObject</code> containing formatted processor
    * cpu properties.
    *
    * @param hostRef The host
    * @return
    * @throws Exception
    */
   @type("HostSystem")
   public DynamicObject getProcessorGeneralConfig(ManagedObjectReference hostRef) throws Exception {
      // CpuPowerManagementInfo is requested along with the other properties
      // but is not read here.
      QuerySpec qSpec = QueryUtil.buildQuerySpec(hostRef, new String[] {
            "hardware.cpuPowerManagementInfo",
            "summary.hardware",
            "config.hyperThread"});

      // A query error is only logged and processing continues, so the items may be empty and the
      // formatter then receives nulls.
      ResultSet result = QueryUtil.getData(_dataService, qSpec);
      ResultItem[] items = result.items ;

      if(result.error != null) {
         _logger.error(result.error);
      }

      // Both stay null when the query returned nothing for them. The formatter then yields empty
      // strings for hardware fields and a null hyperthreading map, which addNonNullValueToList
      // drops.
      Summary.HardwareSummary summary = null;
      CpuSchedulerSystem.HyperThreadScheduleInfo hyper = null;
      if (!ArrayUtils.isEmpty(items)) {
         for (ResultItem item : items) {
            PropertyValue[] pvs = item.properties;
            if (ArrayUtils.isEmpty(pvs)) {
               continue;
            }
            // Values are matched by property name rather than position, and any other property,
            // such as the power management info, falls through both branches. If several items
            // carry the same property, the last one wins.
            for (PropertyValue pv : pvs) {
               String name = pv.propertyName;
               if ("summary.hardware".equals(name)) {
                  summary = (Summary.HardwareSummary) pv.value;
               }
               else if ("config.hyperThread".equals(name)) {
                  hyper = (CpuSchedulerSystem.HyperThreadScheduleInfo) pv.value;
               }
            }
         }
      }

      DynamicObject ret = new DynamicObject();
      // The third argument decides whether the formatter reports htOnRestart as false regardless
      // of the host's configured value.
      ProcessorGeneralConfigFormatter formatter = ProcessorGeneralConfigFormatter.newInstance(
            summary, hyper, Util.getIgnoreHtConfig(hostRef));

      ArrayList<NameValuePair> propertyValues = new ArrayList<NameValuePair>();

      // The order of these calls fixes the order of pairs in the returned object. Hardware fields
      // come back as empty strings, not null, when the summary is missing, so they are still
      // added. processorCoresPerSocket throws when the socket count is zero, and that exception
      // leaves this method.
      addNonNullValueToList(propertyValues, "cpuModel", formatter.cpuModel());
      addNonNullValueToList(propertyValues, "processorSpeed", formatter.processorSpeed());
      addNonNullValueToList(propertyValues, "processorSockets", formatter.processorSockets());
      addNonNullValueToList(propertyValues, "processorCoresPerSocket", formatter.processorCoresPerSocket());
      addNonNullValueToList(propertyValues, "logicalProcessors", formatter.logicalProcessors());
      addNonNullValueToList(propertyValues, "hyperthreading", formatter.hyperthreading(hostRef));

      // The sized array is passed to toArray so the result is typed NameValuePair[] rather than
      // Object[].
      ret.properties = new NameValuePair[propertyValues.size()];
      ret.properties = propertyValues.toArray(ret.properties);

      return ret;
   }

   /**
    * An info indicating whether the Edit action in the CPU General Configuration
    * panel is disabled.
    *
    * The action should be disabled if the user does not have the
    * Host.Config.HyperThreading privilege or if config.hyperThread is null
    * or not available.
    *
    * @param hostRef
    * @return
    */
   @ModelMetadata(type = "HostSystem",
         property = "processorGeneralConfig.@info.immutable")
   public boolean getProcessorGeneralConfigImmutable(ManagedObjectReference hostRef) {
      // Check the privileges first
      boolean enabled = Util.checkHostAvailability(hostRef,
            new String[] {"Host.Config.HyperThreading"},
            _dataService, _authService);
      // When the check fails, the panel is immutable and no property query is made.
      if (!enabled) {
         return true;
      }
      // Check whether hyper.available is false
      CpuSchedulerSystem.HyperThreadScheduleInfo hyper = null;
      // A query failure is logged and leaves hyper null, which counts as immutable below, so
      // errors disable editing.
      try {
         hyper = (CpuSchedulerSystem.HyperThreadScheduleInfo) QueryUtil.getProperty(
               _dataService, hostRef, "config.hyperThread");
      } catch (Exception e) {
         _logger.fatal("Exception caught when retrieving data for " + hostRef.getValue(), e);
      }
      // Editing is allowed only when the schedule info exists and reports hyperthreading as
      // available.
      return hyper == null ||  !hyper.available;
   }

   @MutationMapping(type = "HostSystem",
         property = "processorGeneralConfig")
   public OperationResult applyProcessorGeneralConfig(ManagedObjectReference hostRef,
         Map<String, Object> modifiedProperties) {
      OperationResult result = new OperationResult();
      // The entity is set before anything can fail, so every returned result names the host,
      // including the early returns that carry no error.
      result.entity = hostRef;
      try {
         // Get the configuration modification from changeSet
         Object ht = modifiedProperties.get("hyperthreading");
         // A missing or non-map hyperthreading entry returns a result with neither task nor error,
         // so the mutation is a no-op.
         if (ht == null) {
            return result;
         }
         // We expect a Map
         if (!(ht instanceof Map<?, ?>)) {
            return result;
         }
         @SuppressWarnings("unchecked")
         Map<String, ?> modifications = (Map<String, ?>) ht;
         // htOnRestart must be present in the map; if it is absent, toString throws
         // NullPointerException and the catch turns it into result.error. Any string other than
         // "true" (case-insensitive) parses as false and disables hyperthreading.
         Boolean htOnRestart = Boolean.parseBoolean(modifications.get("htOnRestart").toString());
         // Reconfigure hyperthreading through the cpu scheduler
         HostSystem host = ManagedObjectUtil.getManagedObject(hostRef);
         ConfigManager configMgr = host.getConfigManager();
         CpuSchedulerSystem cpuScheduler = null;
         // If the host exposes no cpu scheduler, nothing is changed and the result carries no
         // error.
         if (configMgr.cpuScheduler != null) {
            cpuScheduler = ManagedObjectUtil.getManagedObject(configMgr.cpuScheduler);
            if (htOnRestart) {
               cpuScheduler.enableHyperThreading();
            } else {
               cpuScheduler.disableHyperThreading();
            }
         }
      } catch (Exception e) {
         // Any failure, from the map lookup to the scheduler call, is reported through the result
         // rather than thrown.
         result.error = MixedUtil.getMethodFault(e);
      }
      return result;
   }
   
   /**
    * Skips null values so absent data, such as a null hyperthreading map, is left out of the
    * returned pairs instead of appearing with a null value.
    */
   private static void addNonNullValueToList(ArrayList<NameValuePair> list, String name, Object value) {
      if (value == null) {
         return;
      }
      list.add(new NameValuePair(name, value));
   }
}
