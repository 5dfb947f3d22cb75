// Stand-in for the platform's API: the client's schedule for running an operation later.
package com.vmware.vise.core.model.scheduling;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class ScheduledTaskSpec {
   public ManagedObjectReference scheduledTask;
   public String name;
   public String description;
}
