// Stand-in for the server's type bindings: a host's datastore system (managed object).
package com.vmware.vim.binding.vim.host;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface DatastoreSystem {
   void updateLocalSwapDatastore(ManagedObjectReference datastore);
}
