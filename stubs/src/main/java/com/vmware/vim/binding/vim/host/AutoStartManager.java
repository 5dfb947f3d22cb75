// Stand-in for the server's type bindings: a host's virtual machine auto-start manager (managed object).
package com.vmware.vim.binding.vim.host;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface AutoStartManager {
   void reconfigure(Config spec);

   public static enum Action {
      none
   }

   public static class Config {
      public AutoPowerInfo[] powerInfo;

      public AutoPowerInfo[] getPowerInfo() {
         return powerInfo;
      }
   }

   public static class AutoPowerInfo {
      public ManagedObjectReference key;
      public int startOrder;
      public String startAction;
   }
}
