// Stand-in for the platform's shared libraries: runs a composite command and its dependents.
package com.vmware.vsphere.client.common.compositecommand;

import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.query.DataService;
import com.vmware.vsphere.client.common.compositecommand.api.spec.BaseCommandSpec;

import java.util.ArrayList;
import java.util.List;

public class CommandExecutionEngine {
   private final BaseCommandSpec _commandSpec;
   private final DataService _dataService;
   private final CommandFactory _commandFactory;
   private OperationResult _result;

   public CommandExecutionEngine(BaseCommandSpec commandSpec, DataService dataService,
         CommandFactory commandFactory) {
      _commandSpec = commandSpec;
      _dataService = dataService;
      _commandFactory = commandFactory;
   }

   // Root command, then (if it succeeded) its dependents, depth first; the first error is kept.
   public void execute() {
      _result = new OperationResult();
      _result.entity = _commandSpec.mor;
      List<Object> tasks = new ArrayList<Object>();
      run(_commandSpec, null, tasks);
      _result.result = tasks.toArray();
   }

   public OperationResult getResult() {
      return _result;
   }

   private void run(BaseCommandSpec spec, BaseCommand parent, List<Object> tasks) {
      BaseCommand command = _commandFactory.createCommand(spec, parent, _dataService);
      if (command == null) {
         if (_result.error == null) {
            _result.error = new MethodFault("No command for " + spec.getClass().getSimpleName());
         }
         return;
      }
      OperationResult commandResult = command.execute();
      if (commandResult.task != null) {
         tasks.add(commandResult.task);
         if (parent == null) {
            _result.task = commandResult.task;
         }
      }
      if (commandResult.error != null) {
         if (_result.error == null) {
            _result.error = commandResult.error;
         }
         return;
      }
      if (spec.dependentSpecs != null) {
         for (BaseCommandSpec dependent : spec.dependentSpecs) {
            run(dependent, command, tasks);
         }
      }
   }
}
