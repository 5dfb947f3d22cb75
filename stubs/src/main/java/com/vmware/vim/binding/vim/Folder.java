// Stand-in for the server's type bindings: an inventory folder.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.host.ConnectSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Only two methods here; the real Folder binding declares many more.
 */
public interface Folder {

   ManagedObjectReference addStandaloneHost(ConnectSpec spec,
         ComputeResource.ConfigSpec compResSpec, boolean addConnected, String license);

   ManagedObjectReference addStandaloneHostWithAdminDisabled(ConnectSpec spec,
         ComputeResource.ConfigSpec compResSpec, boolean addConnected, String license);
}
