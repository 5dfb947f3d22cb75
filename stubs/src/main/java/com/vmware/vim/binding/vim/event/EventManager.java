// Stand-in for the server's type bindings: the server's event manager.
package com.vmware.vim.binding.vim.event;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface EventManager {

   void logUserEvent(ManagedObjectReference entity, String msg);

   Event[] queryLastEvent(LastEventFilterSpec filter);
}
