/*
 * Maps each command spec to the matching host command by checking the spec's runtime type and
 * calling an overload of createConcreteCommand. Each overload first calls the inherited
 * resolveCommandSpec with the parent command and the managed object type names that apply to that
 * spec, then wraps the spec in a new command. Specs of any other type, and any exception thrown
 * during resolution or construction, make createCommand return null. The caller must therefore
 * check for null.
 */
package com.vmware.vsphere.client.host.compositecommand.factory;

import com.vmware.vim.binding.vim.ClusterComputeResource;
import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vise.data.query.DataService;
import com.vmware.vsphere.client.common.compositecommand.BaseCommand;
import com.vmware.vsphere.client.common.compositecommand.CommandFactory;
import com.vmware.vsphere.client.common.compositecommand.DummyCommand;
import com.vmware.vsphere.client.common.compositecommand.api.spec.BaseCommandSpec;
import com.vmware.vsphere.client.common.compositecommand.api.spec.DummyCommandSpec;
import com.vmware.vsphere.client.host.compositecommand.commands.ReconfigureHostDasCommand;
import com.vmware.vsphere.client.host.compositecommand.commands.SetClusterAdvancedOptionsCommand;
import com.vmware.vsphere.client.host.compositecommand.specs.ReconfigureHostDasCommandSpec;
import com.vmware.vsphere.client.host.compositecommand.specs.SetClusterAdvancedOptionsCommandSpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates instances of host specific Commands as described in the specification
 * objects
 */
public class HostCommandFactory extends CommandFactory {
   /**
    * Shared by all instances; it records only the exception message of a failed creation.
    */
   private static final Log _logger = LogFactory
         .getLog(HostCommandFactory.class);

   /**
    * The result is a DummyCommand, a SetClusterAdvancedOptionsCommand or a
    * ReconfigureHostDasCommand, or null. The dataService argument is accepted but not passed on to
    * the overloads.
    */
   @Override
   public BaseCommand createCommand(BaseCommandSpec commandSpec, BaseCommand parentCommand,
         DataService dataService) {
      try {
         if (commandSpec instanceof DummyCommandSpec) {
            return createConcreteCommand((DummyCommandSpec) commandSpec, parentCommand);
         } else if (commandSpec instanceof SetClusterAdvancedOptionsCommandSpec) {
            return createConcreteCommand((SetClusterAdvancedOptionsCommandSpec) commandSpec,
                  parentCommand);
         } else if (commandSpec instanceof ReconfigureHostDasCommandSpec) {
            return createConcreteCommand((ReconfigureHostDasCommandSpec) commandSpec,
                  parentCommand);
         }
      } catch (Exception e) {
         // Only the message is logged, not the stack trace, and the failure is not rethrown.
         _logger.error(e.getMessage());
      }
      // This line is reached both for an unrecognised spec type and after a caught exception, so
      // callers cannot tell the two cases apart.
      return null;
   }

   private BaseCommand createConcreteCommand(DummyCommandSpec commandSpec,
         BaseCommand parentCommand) throws Exception {
      // A null type array is passed because the dummy spec names no managed object type.
      resolveCommandSpec(commandSpec, parentCommand, null /*moTypes*/);
      return new DummyCommand(commandSpec);
   }

   private BaseCommand createConcreteCommand(SetClusterAdvancedOptionsCommandSpec commandSpec,
         BaseCommand parentCommand) throws Exception {

      // The single type name passed is the simple class name "ClusterComputeResource".
      resolveCommandSpec(commandSpec,  parentCommand,
               new String[] { ClusterComputeResource.class.getSimpleName() });

      return new SetClusterAdvancedOptionsCommand(commandSpec);
   }

   private BaseCommand createConcreteCommand(ReconfigureHostDasCommandSpec commandSpec,
         BaseCommand parentCommand) throws Exception {

      // Here the type name passed is "HostSystem", because this command acts on a host rather than
      // a cluster.
      this.resolveCommandSpec(commandSpec, parentCommand,
               new String[] { HostSystem.class.getSimpleName() });

      return new ReconfigureHostDasCommand(commandSpec);
   }
}
