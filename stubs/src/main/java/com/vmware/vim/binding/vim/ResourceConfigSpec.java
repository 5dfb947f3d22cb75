// Stand-in for the server's type bindings: the CPU and memory allocation of a resource pool.
package com.vmware.vim.binding.vim;

public class ResourceConfigSpec {
   public AllocationInfo cpuAllocation;
   public AllocationInfo memoryAllocation;

   public static class AllocationInfo {
      public Long reservation;
      public Boolean expandableReservation;
      public Long limit;
   }
}
