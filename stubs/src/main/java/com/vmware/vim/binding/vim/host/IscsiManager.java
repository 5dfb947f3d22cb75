// Stand-in for the server's type bindings: a host's iSCSI manager (managed object).
package com.vmware.vim.binding.vim.host;

public interface IscsiManager {
}
