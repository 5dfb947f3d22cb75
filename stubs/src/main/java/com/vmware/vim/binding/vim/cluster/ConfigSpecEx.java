// Stand-in for the server's type bindings: a change to a cluster's configuration.
package com.vmware.vim.binding.vim.cluster;

import com.vmware.vim.binding.vim.ComputeResource;

public class ConfigSpecEx extends ComputeResource.ConfigSpec {
   public DasConfigInfo dasConfig;
}
