// Stand-in for the platform's shared libraries: creates the commands of a composite command.
package com.vmware.vsphere.client.common.compositecommand;

import com.vmware.vise.data.query.DataService;
import com.vmware.vsphere.client.common.compositecommand.api.spec.BaseCommandSpec;

import java.util.Arrays;

public abstract class CommandFactory {

   public abstract BaseCommand createCommand(BaseCommandSpec commandSpec,
         BaseCommand parentCommand, DataService dataService);

   // A spec without a target takes its parent's; with moTypes, the target must be of one of them.
   protected void resolveCommandSpec(BaseCommandSpec commandSpec, BaseCommand parentCommand,
         String[] moTypes) throws Exception {
      if (commandSpec.mor == null && parentCommand != null) {
         commandSpec.mor = parentCommand.getCommandSpec().mor;
      }
      if (moTypes != null && (commandSpec.mor == null
            || !Arrays.asList(moTypes).contains(commandSpec.mor.getType()))) {
         throw new IllegalArgumentException("Command target " + commandSpec.mor
               + " is not of type " + Arrays.toString(moTypes));
      }
   }
}
