// Stand-in for the server's type bindings: the server's scheduled-task manager.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.scheduler.ScheduledTaskSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface ScheduledTaskManager {

   ManagedObjectReference createScheduledTask(ManagedObjectReference entity,
         ScheduledTaskSpec spec);
}
