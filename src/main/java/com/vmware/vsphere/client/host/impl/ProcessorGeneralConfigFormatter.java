/*
 * Turns a host's hardware summary and hyperthread schedule info into display values for the
 * processor general configuration. An instance is built per request through newInstance, and
 * either input may be null. The string accessors return an empty string when the hardware summary
 * is missing, and hyperthreading returns null when the schedule info is missing. The
 * ignoreHtConfig flag only affects the htOnRestart entry of the hyperthreading map.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.host.CpuSchedulerSystem;
import com.vmware.vim.binding.vim.host.Summary;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.util.FormatUtil;
import com.vmware.vsphere.client.host.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Formatter for the processor info.
 *
 */
public class ProcessorGeneralConfigFormatter {

   private Summary.HardwareSummary _hardware = null;
   private CpuSchedulerSystem.HyperThreadScheduleInfo _hyper = null;
   /**
    * When true, htOnRestart is reported as false whatever the host's configured value.
    */
   private boolean ignoreHtConfig=false;

   private ProcessorGeneralConfigFormatter(
         Summary.HardwareSummary hardware,
         CpuSchedulerSystem.HyperThreadScheduleInfo hyper,
         boolean ignoreHtConfig) {
      _hardware = hardware;
      _hyper = hyper;
      this.ignoreHtConfig = ignoreHtConfig;
   }

   public static ProcessorGeneralConfigFormatter newInstance(
         Summary.HardwareSummary hardware,
         CpuSchedulerSystem.HyperThreadScheduleInfo hyper,
         boolean ignoreHtConfig)
         throws Exception {
      return new ProcessorGeneralConfigFormatter(hardware, hyper, ignoreHtConfig);
   }

   public String cpuModel() {
      if (_hardware == null) {
         return "";
      }
      return _hardware.cpuModel;
   }

   public String processorSpeed() {
      if (_hardware == null) {
         return "";
      }
      return FormatUtil.getFrequencyFormatted(_hardware.cpuMhz, 2, 1000000L, -1L, true);
   }

   public String processorSockets() {
      if (_hardware == null) {
         return "";
      }
      return Short.toString(_hardware.numCpuPkgs);
   }

   public String processorCoresPerSocket() {
      if (_hardware == null) {
         return "";
      }
      // A zero socket count would make the division throw ArithmeticException; an
      // IllegalArgumentException is thrown instead, and the provider does not catch it.
      if (_hardware.numCpuPkgs == 0) {
         throw new IllegalArgumentException("HardwareSummary.numCpuPkgs is zero");
      }
      // Integer division truncates: 12 cores over 2 sockets gives 6, while 10 cores over 3 sockets
      // gives 3. The int result is cast back to short for Short.toString.
      return Short.toString((short)(_hardware.numCpuCores / _hardware.numCpuPkgs));
   }

   public String logicalProcessors() {
      if (_hardware == null) {
         return "";
      }
      return Short.toString(_hardware.numCpuThreads);
   }

   public Map<String, Object> hyperthreading(ManagedObjectReference hostRef) throws Exception {
      // No hyperthreading data
      Map<String, Object> ret = new HashMap<String, Object>(2);
      // Returning null lets the provider drop the hyperthreading entry entirely instead of sending
      // an empty map.
      if (_hyper == null) {
         return null;
      }
      ret.put("htAvailable", _hyper.available);
      ret.put("ht", _hyper.active);
      // Example: config true with ignoreHtConfig false gives true, but with ignoreHtConfig true
      // the value is false even though config is true. This key is what
      // applyProcessorGeneralConfig reads back from the client.
      ret.put("htOnRestart", (_hyper.config && !ignoreHtConfig));
      // Unlike the other entries, this one is looked up per host through Util rather than taken
      // from the schedule info.
      ret.put("cpuPolicy", Util.getCpuSchedulerInfoPolicy(hostRef));
      return ret;
   }
}
