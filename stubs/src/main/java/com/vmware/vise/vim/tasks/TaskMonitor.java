// Stand-in for the platform's API: waits for a server task to finish.
package com.vmware.vise.vim.tasks;

import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface TaskMonitor {

   TaskInfo monitorTask(ManagedObjectReference task);
}
