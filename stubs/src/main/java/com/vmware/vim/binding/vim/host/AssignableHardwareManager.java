// Stand-in for the server's type bindings: a host's assignable hardware manager (managed object).
package com.vmware.vim.binding.vim.host;

public interface AssignableHardwareManager {
   void updateConfig(AssignableHardwareConfig config);
}
