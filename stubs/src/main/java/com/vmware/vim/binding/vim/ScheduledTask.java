// Stand-in for the server's type bindings: a scheduled task of the server.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.scheduler.ScheduledTaskSpec;

public interface ScheduledTask {

   void reconfigureScheduledTask(ScheduledTaskSpec spec);
}
