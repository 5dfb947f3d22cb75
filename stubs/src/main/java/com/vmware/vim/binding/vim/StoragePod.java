// Stand-in for the server's type bindings: a datastore cluster.
package com.vmware.vim.binding.vim;

public interface StoragePod {
}
