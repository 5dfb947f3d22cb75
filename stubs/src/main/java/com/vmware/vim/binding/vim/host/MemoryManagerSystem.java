// Stand-in for the server's type bindings: a host's memory manager (managed object).
package com.vmware.vim.binding.vim.host;

public interface MemoryManagerSystem {
   void reconfigureServiceConsoleReservation(long cfgBytes);

   public static class ServiceConsoleReservationInfo {
      public long serviceConsoleReservedCfg;
      public long serviceConsoleReserved;

      public long getServiceConsoleReserved() {
         return serviceConsoleReserved;
      }
   }

   public static class VirtualMachineReservationInfo {
      public long virtualMachineReserved;
      public String allocationPolicy;
   }
}
