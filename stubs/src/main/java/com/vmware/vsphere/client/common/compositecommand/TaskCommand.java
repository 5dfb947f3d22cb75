// Stand-in for the platform's shared libraries: a command that runs a server task.
package com.vmware.vsphere.client.common.compositecommand;

import com.vmware.vim.binding.vim.Task;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.vim.commons.MixedUtil;

public abstract class TaskCommand extends BaseCommand {
   private static final long POLL_MILLIS = 100;
   private static final long TIMEOUT_MILLIS = 600000;

   // Starts the server operation and returns its task.
   protected abstract Task launch() throws Exception;

   // Starts the task and waits for it to end; the task's error becomes the result's error.
   @Override
   public OperationResult execute() {
      OperationResult result = new OperationResult();
      result.entity = getCommandSpec().mor;
      try {
         Task task = launch();
         result.task = task._getRef();
         long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
         TaskInfo info = task.getInfo();
         while (info != null && (info.state == TaskInfo.State.queued
               || info.state == TaskInfo.State.running)) {
            if (System.currentTimeMillis() > end) {
               throw new IllegalStateException("Task " + result.task + " did not end in time");
            }
            Thread.sleep(POLL_MILLIS);
            info = task.getInfo();
         }
         if (info != null) {
            result.error = info.error;
            result.result = info.result;
         }
      } catch (Exception e) {
         result.error = MixedUtil.getMethodFault(e);
      }
      return result;
   }
}
