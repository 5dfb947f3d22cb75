// Stand-in for the server's type bindings: the state and outcome of a task.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.MethodFault;

public class TaskInfo {
   public State state;
   public MethodFault error;
   public Object result;

   public static enum State {
      queued, running, success, error
   }
}
