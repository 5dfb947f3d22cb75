// Stand-in for the server's type bindings: a host's boot device system (managed object).
package com.vmware.vim.binding.vim.host;

public interface BootDeviceSystem {
   BootDeviceInfo queryBootDevices();

   void updateBootDevice(String key);

   public static class BootDevice {
      public String key;
      public String description;
   }
}
