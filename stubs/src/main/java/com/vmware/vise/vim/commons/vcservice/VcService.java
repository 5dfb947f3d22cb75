// Stand-in for the platform's API: the connection to one management server.
package com.vmware.vise.vim.commons.vcservice;

import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface VcService {

   ServiceInstance getServiceInstance();

   ServiceInstanceContent getServiceInstanceContent();

   <T> T getManagedObject(ManagedObjectReference ref);
}
