// Stand-in for the platform's API: checks the privileges the session holds on server objects.
package com.vmware.vise.vim.security;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface LegacyAuthorizationService {

   boolean checkPrivileges(ManagedObjectReference[] objects, String[] privilegeIds);
}
