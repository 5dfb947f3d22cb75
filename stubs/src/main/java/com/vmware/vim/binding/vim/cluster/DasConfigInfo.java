// Stand-in for the server's type bindings: a cluster's high-availability configuration.
package com.vmware.vim.binding.vim.cluster;

import com.vmware.vim.binding.vim.option.OptionValue;

public class DasConfigInfo {
   public Boolean enabled;
   public Object admissionControlPolicy;
   public OptionValue[] option;
}
