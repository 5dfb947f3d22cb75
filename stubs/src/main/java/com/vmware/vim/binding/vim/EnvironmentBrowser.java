// Stand-in for the server's type bindings: the environment browser of a compute resource.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.vm.ConfigTarget;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface EnvironmentBrowser {

   ConfigTarget queryConfigTarget(ManagedObjectReference host);
}
