// Stand-in for the server's type bindings: what a compute resource offers to virtual machines.
package com.vmware.vim.binding.vim.vm;

public class ConfigTarget {
   public DatastoreInfo[] datastore;
}
