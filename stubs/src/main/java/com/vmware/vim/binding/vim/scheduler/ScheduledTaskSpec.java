// Stand-in for the server's type bindings: the definition of a scheduled task.
package com.vmware.vim.binding.vim.scheduler;

import com.vmware.vim.binding.vim.action.MethodAction;

public class ScheduledTaskSpec {
   public String name;
   public String description;
   public boolean enabled;
   public MethodAction action;
}
