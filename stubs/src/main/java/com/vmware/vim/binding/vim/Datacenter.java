// Stand-in for the server's type bindings: a datacenter.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.host.ConnectInfo;
import com.vmware.vim.binding.vim.host.ConnectSpec;

public interface Datacenter {

   ConnectInfo queryConnectionInfoViaSpec(ConnectSpec spec);
}
