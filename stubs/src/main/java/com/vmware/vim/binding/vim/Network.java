// Stand-in for the server's type bindings: a network.
package com.vmware.vim.binding.vim;

public interface Network {
}
