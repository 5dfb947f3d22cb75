// Stand-in for the platform's API: the registry of services known to the platform.
package com.vmware.vise.vim.lookup;

import com.vmware.vim.binding.lookup.ServiceRegistration;

public interface LookupService {

   ServiceRegistration.Info[] getServiceRegistrationInfos(ServiceRegistration.Filter filter);
}
