// Stand-in for the server's type bindings: a host's CPU scheduler system (managed object).
package com.vmware.vim.binding.vim.host;

public interface CpuSchedulerSystem {
   void enableHyperThreading();

   void disableHyperThreading();

   public static class HyperThreadScheduleInfo {
      public boolean available;
      public boolean active;
      public boolean config;
   }

   public static class CpuSchedulerInfo {
      public String policy;

      public String getPolicy() {
         return policy;
      }
   }
}
