// Stand-in for the server's type bindings: a virtual machine's device.
package com.vmware.vim.binding.vim.vm.device;

public class VirtualDevice {
   public BackingInfo backing;

   public BackingInfo getBacking() {
      return backing;
   }

   public static class BackingInfo {
   }
}
