// Stand-in for the server's type bindings: the root object of a management server.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface ServiceInstance {

   ManagedObjectReference _getRef();

   ServiceInstanceContent retrieveContent();
}
