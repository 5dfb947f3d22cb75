// Stand-in for the platform's shared libraries: helpers for the server's scheduled tasks.
package com.vmware.vsphere.client.common.util;

import com.vmware.vim.binding.vim.ScheduledTask;
import com.vmware.vim.binding.vim.ScheduledTaskManager;
import com.vmware.vim.binding.vim.action.MethodAction;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.scheduling.ScheduledTaskSpec;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;

public class SchedulingUtil {

   // The server's spec for the client's schedule (name, description), enabled.
   public static com.vmware.vim.binding.vim.scheduler.ScheduledTaskSpec newVcScheduledTaskSpec(
         ScheduledTaskSpec scheduleSpec) {
      com.vmware.vim.binding.vim.scheduler.ScheduledTaskSpec vcSpec =
            new com.vmware.vim.binding.vim.scheduler.ScheduledTaskSpec();
      vcSpec.name = scheduleSpec.name;
      vcSpec.description = scheduleSpec.description;
      vcSpec.enabled = true;
      return vcSpec;
   }

   public static MethodAction newMethodAction(String methodName, Object[] args) {
      MethodAction action = new MethodAction();
      action.name = methodName;
      action.argument = args == null ? new Object[0] : args.clone();
      return action;
   }

   // Reconfigures the schedule's existing scheduled task and returns its reference.
   public static ManagedObjectReference updateVcScheduledTask(ScheduledTaskSpec scheduleSpec,
         com.vmware.vim.binding.vim.scheduler.ScheduledTaskSpec vcSpec) throws Exception {
      ScheduledTask task = ManagedObjectUtil.getManagedObject(scheduleSpec.scheduledTask);
      task.reconfigureScheduledTask(vcSpec);
      return scheduleSpec.scheduledTask;
   }

   // Creates the scheduled task on the entity, through its server's scheduled-task manager.
   public static ManagedObjectReference createVcScheduledTask(DataService dataService,
         ManagedObjectReference entity,
         com.vmware.vim.binding.vim.scheduler.ScheduledTaskSpec vcSpec) throws Exception {
      ManagedObjectReference managerRef = VimSessionUtil.getService(entity.getServerGuid())
            .getServiceInstanceContent().scheduledTaskManager;
      ScheduledTaskManager manager = ManagedObjectUtil.getManagedObject(managerRef);
      return manager.createScheduledTask(entity, vcSpec);
   }
}
