// Stand-in for the server's type bindings: the information of a VMFS datastore.
package com.vmware.vim.binding.vim.host;

public class VmfsDatastoreInfo {
}
