/*
 * Merges new advanced options into a cluster's existing option list and submits the result. launch
 * reads the current options from the cluster's configuration and turns them into a key-to-value
 * map with optionValuesToMap. It lays the spec's options over that map and converts it back with
 * mapToOptionValues. It then starts reconfigureEx with a spec holding only that option list and
 * wraps the returned task reference as a Task.
 */
package com.vmware.vsphere.client.host.compositecommand.commands;

import com.vmware.vim.binding.vim.ClusterComputeResource;
import com.vmware.vim.binding.vim.Task;
import com.vmware.vim.binding.vim.cluster.ConfigInfoEx;
import com.vmware.vim.binding.vim.cluster.ConfigSpecEx;
import com.vmware.vim.binding.vim.cluster.DasConfigInfo;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vsphere.client.common.compositecommand.TaskCommand;
import com.vmware.vsphere.client.host.compositecommand.specs.SetClusterAdvancedOptionsCommandSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Command for setting cluster advanced options by calling
 * vim.ClusterComputeResource#reconfigureEx Keep existing options that are not
 * specified in this command.
 */
public class SetClusterAdvancedOptionsCommand extends TaskCommand {

   public SetClusterAdvancedOptionsCommand(
                                           SetClusterAdvancedOptionsCommandSpec commandSpec) {
      setCommandSpec(commandSpec);
   }

   @Override
   @SuppressWarnings("unchecked")
   protected Task launch() throws Exception {
      SetClusterAdvancedOptionsCommandSpec commandSpec = (SetClusterAdvancedOptionsCommandSpec) getCommandSpec();

      ClusterComputeResource cluster = ManagedObjectUtil
                                                                                 .getManagedObject(commandSpec.mor);

      ConfigInfoEx clusterConfig = (ConfigInfoEx) cluster.getConfigurationEx();
      // Starts empty, so a cluster with no configuration, no dasConfig or no options still merges
      // with the spec's options.
      OptionValue[] rawClusterOptions = new OptionValue[0];
      if (clusterConfig != null && clusterConfig.dasConfig != null
          && clusterConfig.dasConfig.option != null) {
         rawClusterOptions = clusterConfig.dasConfig.option;
      }

      // Example: existing {a=1, b=2} and spec options {b=5, c=3} give {a=1, b=5, c=3}, so spec
      // values win on shared keys. A null spec options map makes the putAll below throw a
      // NullPointerException.
      Map<String, Object> clusterOptions = optionValuesToMap(rawClusterOptions);

      // merge specified options with existing options
      clusterOptions.putAll(commandSpec.options);

      // Only dasConfig.option is filled in, and it carries the full merged list, so existing keys
      // are sent again alongside the new ones.
      ConfigSpecEx clusterConfigSpec = new ConfigSpecEx();
      clusterConfigSpec.dasConfig = new DasConfigInfo();
      clusterConfigSpec.dasConfig.option = mapToOptionValues(clusterOptions);

      ManagedObjectReference taskRef = cluster.reconfigureEx(clusterConfigSpec,
                                                             true);
      return ManagedObjectUtil.getManagedObject(taskRef);
   }

   /**
    * If a key repeats in the array, the later entry's value wins.
    */
   private Map<String, Object> optionValuesToMap(OptionValue[] options) {
      Map<String, Object> result = new HashMap<String, Object>();
      for (OptionValue option : options) {
         result.put(option.key, option.value);
      }
      return result;
   }

   /**
    * Entries come out in HashMap iteration order, not in the order the options were read or given.
    */
   private OptionValue[] mapToOptionValues(Map<String, Object> options) {
      List<OptionValue> result = new ArrayList<OptionValue>(options.size());
      for (Map.Entry<String, Object> option : options.entrySet()) {
         result.add(new OptionValue(option.getKey(), option.getValue()));
      }
      return result.toArray(new OptionValue[0]);
   }

}
