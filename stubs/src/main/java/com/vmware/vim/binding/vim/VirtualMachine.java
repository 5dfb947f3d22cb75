// Stand-in for the server's type bindings: a virtual machine.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.vm.ConfigInfo;

public interface VirtualMachine {

   String getName();

   ConfigInfo getConfig();
}
