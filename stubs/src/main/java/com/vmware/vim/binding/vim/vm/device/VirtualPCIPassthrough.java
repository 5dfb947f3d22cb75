// Stand-in for the server's type bindings: a PCI device passed through to a virtual machine.
package com.vmware.vim.binding.vim.vm.device;

public class VirtualPCIPassthrough extends VirtualDevice {

   public static class DeviceBackingInfo extends VirtualDevice.BackingInfo {
      public String id;
   }
}
