// Stand-in for the platform's shared libraries: one command of a composite command.
package com.vmware.vsphere.client.common.compositecommand;

import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vsphere.client.common.compositecommand.api.spec.BaseCommandSpec;

public abstract class BaseCommand {
   private BaseCommandSpec _commandSpec;

   protected BaseCommandSpec getCommandSpec() {
      return _commandSpec;
   }

   protected void setCommandSpec(BaseCommandSpec commandSpec) {
      _commandSpec = commandSpec;
   }

   // Runs the command; failures are reported in the result's error.
   public abstract OperationResult execute();
}
