// Stand-in for the server's type bindings: the resource settings of a host's system resources.
package com.vmware.vim.binding.vim.host;

import com.vmware.vim.binding.vim.ResourceConfigSpec;

public class SystemResourceInfo {
   public ResourceConfigSpec config;
}
