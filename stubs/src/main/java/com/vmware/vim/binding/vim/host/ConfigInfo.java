// Stand-in for the server's type bindings: the configuration of a host.
package com.vmware.vim.binding.vim.host;

import com.vmware.vim.binding.vim.host.CpuSchedulerSystem.CpuSchedulerInfo;
import com.vmware.vim.binding.vim.host.CpuSchedulerSystem.HyperThreadScheduleInfo;
import com.vmware.vim.binding.vim.host.MemoryManagerSystem.ServiceConsoleReservationInfo;
import com.vmware.vim.binding.vim.host.MemoryManagerSystem.VirtualMachineReservationInfo;

/**
 * Holds only some of the library's host configuration properties, and only cpuScheduler has a
 * getter; other fields are read directly.
 */
public class ConfigInfo {
   public ProductInfo product;
   public Boolean adminDisabled;
   public HyperThreadScheduleInfo hyperThread;
   public CpuSchedulerInfo cpuScheduler;
   public ServiceConsoleReservationInfo consoleReservation;
   public VirtualMachineReservationInfo virtualMachineReservation;
   public IpmiInfo ipmi;
   public PowerSystem.Capability powerSystemCapability;
   public AuthenticationManagerInfo authenticationManagerInfo;
   public GraphicsInfo[] graphicsInfo;
   public FirewallInfo firewall;
   public ServiceInfo service;

   public CpuSchedulerInfo getCpuScheduler() {
      return cpuScheduler;
   }

   public static class ProductInfo {
      public String version;
      public String productLineId;
   }

   public static class AuthenticationManagerInfo {
      public Object[] authConfig;
   }
}
