// Stand-in for the platform's shared libraries: a command that does nothing.
package com.vmware.vsphere.client.common.compositecommand;

import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vsphere.client.common.compositecommand.api.spec.DummyCommandSpec;

public class DummyCommand extends BaseCommand {

   public DummyCommand(DummyCommandSpec commandSpec) {
      setCommandSpec(commandSpec);
   }

   @Override
   public OperationResult execute() {
      OperationResult result = new OperationResult();
      result.entity = getCommandSpec().mor;
      return result;
   }
}
