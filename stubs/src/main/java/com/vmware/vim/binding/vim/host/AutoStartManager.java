// Stand-in for the server's type bindings: a host's virtual machine auto-start manager (managed object).
package com.vmware.vim.binding.vim.host;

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
      public int startOrder;
      public String startAction;
   }
}
