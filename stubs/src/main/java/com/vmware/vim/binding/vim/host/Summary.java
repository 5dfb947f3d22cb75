// Stand-in for the server's type bindings: the summary of a host.
package com.vmware.vim.binding.vim.host;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Carries only hardware and config sections; the server's host summary also has runtime and
 * statistics.
 */
public class Summary {
   public HardwareSummary hardware;
   public ConfigSummary config;

   public static class HardwareSummary {
      public String vendor;
      public String model;
      public long memorySize;
      public String cpuModel;
      public int cpuMhz;
      public short numCpuPkgs;
      public short numCpuCores;
      public short numCpuThreads;
      public SystemIdentificationInfo[] otherIdentifyingInfo;
   }

   public static class ConfigSummary {
      public int port;
      public ConfigInfo.ProductInfo product;
      public ManagedObjectReference agentVmDatastore;
      public ManagedObjectReference agentVmNetwork;
   }
}
