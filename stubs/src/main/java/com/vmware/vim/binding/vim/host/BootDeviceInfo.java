// Stand-in for the server's type bindings: the boot devices of a host and the current one.
package com.vmware.vim.binding.vim.host;

public class BootDeviceInfo {
   public BootDeviceSystem.BootDevice[] bootDevices;
   public String currentBootDeviceKey;
}
