// Stand-in for the server's type bindings: selects the latest events of given types per entity.
package com.vmware.vim.binding.vim.event;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class LastEventFilterSpec {
   public ManagedObjectReference[] entity;
   public String[] type;
}
