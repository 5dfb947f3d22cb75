package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.ResourceConfigSpec;
import com.vmware.vim.binding.vim.host.MemoryManagerSystem;
import com.vmware.vim.binding.vim.host.Summary;
import com.vmware.vsphere.client.host.util.Constants;
import com.vmware.vsphere.client.host.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Formats host values shown in the memory config page
 */
public class MemoryConfigFormatter {
   /**
    * 1024 * 1024. The config spec reservation is in megabytes, while the hardware and console
    * values are in bytes.
    */
   private static final int BYTES_IN_MEGABYTE = Constants.MB;
   private ResourceConfigSpec _configSpec = null;
   private Summary.HardwareSummary _hardware = null;
   private MemoryManagerSystem.ServiceConsoleReservationInfo _console = null;
   private MemoryManagerSystem.VirtualMachineReservationInfo _vmReservationInfo = null;

   /**
    * Any argument may be null. Each method returns null when the data it needs is missing.
    */
   private MemoryConfigFormatter(Summary.HardwareSummary hardware,
         ResourceConfigSpec configSpec,
         MemoryManagerSystem.ServiceConsoleReservationInfo console,
         MemoryManagerSystem.VirtualMachineReservationInfo vmReservation) {
      _hardware = hardware;
      _configSpec = configSpec;
      _console = console;
      _vmReservationInfo = vmReservation;
   }

   /**
    * Get a new instance of a MemoryConfigFormatter.
    *
    * @param hardware Summary for the host
    * @param configSpec ResourceConfigSpec used to configure the host
    * @param console ServiceConsoleReservationInfo for the host's console
    * @param vmReservation VirtualMachine reservation info for the host's node
    * @return the new instance
    */
   public static MemoryConfigFormatter newInstance(Summary.HardwareSummary hardware,
         ResourceConfigSpec configSpec,
         MemoryManagerSystem.ServiceConsoleReservationInfo console,
         MemoryManagerSystem.VirtualMachineReservationInfo vmReservation) {
      return new MemoryConfigFormatter(hardware, configSpec, console, vmReservation);
   }

   /**
    * Get the system memory for the current host. This is the memory used for system services.
    *
    * @return the amount of system memory in a Long object holding the amount
    * of bytes.
    */
   public Long systemMemory() {
      // Needs both the hardware size and a reservation. Missing console info counts as 0 bytes.
      if (_hardware != null
            && _configSpec != null
            && _configSpec.memoryAllocation.reservation != null) {

         long consoleReservedInBytes = 0L;
         if (_console != null) {
            consoleReservedInBytes = _console.serviceConsoleReserved;
         }

         long totalMemoryInBytes = _hardware.memorySize;
         // The reservation is unboxed to long before multiplying, so the product cannot overflow
         // int. Example: 8,589,934,592 total - 6144 MB (6,442,450,944) - 0 console = 2,147,483,648
         // bytes.
         long systemMemoryInBytes = totalMemoryInBytes
               - (_configSpec.memoryAllocation.reservation * BYTES_IN_MEGABYTE)
               - consoleReservedInBytes;
         return systemMemoryInBytes;
      }
      return null;
   }

   /**
    * Get the total memory as reported by the host
    *
    * @return the total amount of memory in a Long object holding an amount of
    * bytes.
    */
   public Long totalMemory() {
      if (_hardware == null) {
         return null;
      }
      return _hardware.memorySize;
   }

   /**
    * Get the amount of memory reserved for VMs
    *
    * @return the amount of memory reserved for VMs in a Long object holding
    * the amount of bytes.
    */
   public Long vmMemory() {
      // The VM reservation info wins over the config spec. It is already in bytes, while the spec
      // value is in megabytes; for example, 2048 MB becomes 2,147,483,648.
      if (_vmReservationInfo != null) {
         return _vmReservationInfo.virtualMachineReserved;
      } else if (_configSpec != null
            && _configSpec.memoryAllocation.reservation != null) {
         return _configSpec.memoryAllocation.reservation * BYTES_IN_MEGABYTE;
      }
      return null;
   }

   /**
    * Get the amount of memory reserved for the ESX Service Console
    *
    * @return a Map with the reserved console memory in bytes with the keys
    * "consoleReserved" and "consoleReservedOnRestart". Values for keys might be
    * null.
    */
   public Map<String, Object> consoleMemory() {
      // No console info gives null, not an empty map.
      if (_console == null) {
         return null;
      }
      Map<String, Object> result = new HashMap<String, Object>(2);
      result.put("consoleReserved", _console.serviceConsoleReserved);
      result.put("consoleReservedOnRestart", _console.serviceConsoleReservedCfg);
      return result;
   }

   /**
    * Get the allocation policy for the VMKernel
    *
    * @return a string with the allocation policy.
    */
   public String vmAllocationPolicy() {
      if (_vmReservationInfo == null) {
         return null;
      }

      // A missing or unrecognized policy string gives null.
      String result = null;
      if ("swapMost".equals(_vmReservationInfo.allocationPolicy)) {
         result = Util.getLocalizedString("memoryConfig.AllocationPolicy.SwapMost");
      } else if ("swapNone".equals(_vmReservationInfo.allocationPolicy)) {
         result = Util.getLocalizedString("memoryConfig.AllocationPolicy.SwapNone");
      } else if ("swapSome".equals(_vmReservationInfo.allocationPolicy)) {
         result = Util.getLocalizedString("memoryConfig.AllocationPolicy.SwapSome");
      }

      return result;
   }
}
