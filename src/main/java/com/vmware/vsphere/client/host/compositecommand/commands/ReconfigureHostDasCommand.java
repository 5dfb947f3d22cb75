/*
 * launch resolves the HostSystem named by the spec's mor, starts reconfigureDAS on it and returns
 * the resulting task as a Task object for the TaskCommand base to track.
 */
package com.vmware.vsphere.client.host.compositecommand.commands;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.Task;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vsphere.client.common.compositecommand.TaskCommand;
import com.vmware.vsphere.client.host.compositecommand.specs.ReconfigureHostDasCommandSpec;

/**
 * Command for reconfiguring host DAS by calling vim.HostSystem#reconfigureDAS.
 */
public class ReconfigureHostDasCommand extends TaskCommand {

   public ReconfigureHostDasCommand(ReconfigureHostDasCommandSpec commandSpec) {
      setCommandSpec(commandSpec);
   }

   @Override
   @SuppressWarnings("unchecked")
   protected Task launch() throws Exception {
      // The cast relies on the constructor having stored a ReconfigureHostDasCommandSpec through
      // setCommandSpec.
      ReconfigureHostDasCommandSpec commandSpec = (ReconfigureHostDasCommandSpec) getCommandSpec();
      HostSystem host = ManagedObjectUtil
                                                      .getManagedObject(commandSpec.mor);
      ManagedObjectReference taskRef = host.reconfigureDAS();
      return ManagedObjectUtil.getManagedObject(taskRef);
   }
}
