// Stand-in for the server's type bindings: the passthrough setting of one PCI device of a host.
package com.vmware.vim.binding.vim.host;

public class PciPassthruConfig {
   public String id;
   public boolean passthruEnabled;
   public String hardwareLabel;

   public String getId() {
      return id;
   }

   public void setHardwareLabel(String hardwareLabel) {
      this.hardwareLabel = hardwareLabel;
   }
}
