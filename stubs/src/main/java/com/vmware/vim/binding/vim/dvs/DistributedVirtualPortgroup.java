// Stand-in for the server's type bindings: a distributed port group.
package com.vmware.vim.binding.vim.dvs;

public interface DistributedVirtualPortgroup {
}
