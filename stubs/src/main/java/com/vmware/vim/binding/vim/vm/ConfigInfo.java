// Stand-in for the server's type bindings: a virtual machine's configuration.
package com.vmware.vim.binding.vim.vm;

public class ConfigInfo {
   public VirtualHardware hardware;

   public VirtualHardware getHardware() {
      return hardware;
   }

   public static enum SwapPlacementType {
      inherit, vmDirectory, hostLocal
   }
}
