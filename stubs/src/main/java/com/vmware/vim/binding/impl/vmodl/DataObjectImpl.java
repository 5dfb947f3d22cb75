// Stand-in for the server's type bindings: the base class of the server's data objects.
package com.vmware.vim.binding.impl.vmodl;

public class DataObjectImpl {
}
