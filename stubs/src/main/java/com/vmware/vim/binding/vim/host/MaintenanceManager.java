// Stand-in for the server's type bindings: a host's maintenance manager (managed object).
package com.vmware.vim.binding.vim.host;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface MaintenanceManager {
   ManagedObjectReference exitPartialMaintenanceMode(String id, int timeout);
}
