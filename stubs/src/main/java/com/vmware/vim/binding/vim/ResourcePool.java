// Stand-in for the server's type bindings: a resource pool.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface ResourcePool {

   ManagedObjectReference createResourcePool(String name, ResourceConfigSpec spec);
}
