// Stand-in for the server's type bindings: a datastore.
package com.vmware.vim.binding.vim;

public interface Datastore {
}
