// Stand-in for the server's type bindings: a datastore offered to virtual machines.
package com.vmware.vim.binding.vim.vm;

public class DatastoreInfo {
   public String name;
}
