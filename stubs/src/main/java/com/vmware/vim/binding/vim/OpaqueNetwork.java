// Stand-in for the server's type bindings: an opaque network.
package com.vmware.vim.binding.vim;

public interface OpaqueNetwork {
}
