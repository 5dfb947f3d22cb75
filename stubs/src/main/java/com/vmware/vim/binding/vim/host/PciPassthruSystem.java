// Stand-in for the server's type bindings: a host's PCI passthrough system (managed object).
package com.vmware.vim.binding.vim.host;

public interface PciPassthruSystem {
   void updatePassthruConfig(PciPassthruConfig[] config);

   void refresh();
}
