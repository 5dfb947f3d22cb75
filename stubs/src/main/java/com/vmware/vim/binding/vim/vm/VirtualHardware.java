// Stand-in for the server's type bindings: a virtual machine's devices.
package com.vmware.vim.binding.vim.vm;

import com.vmware.vim.binding.vim.vm.device.VirtualDevice;

public class VirtualHardware {
   public VirtualDevice[] device;

   public VirtualDevice[] getDevice() {
      return device;
   }
}
