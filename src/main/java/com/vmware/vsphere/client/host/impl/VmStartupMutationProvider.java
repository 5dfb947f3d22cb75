/*
 * Applies a virtual machine auto-start configuration to a host. apply resolves the host and
 * follows its config manager to the auto-start manager. It reconfigures that manager only when the
 * config carries power info, first sorting that power info in place with
 * AutoStartPowerInfoComparator. Any failure is logged and returned in the OperationResult's error
 * rather than thrown.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.host.AutoStartManager;
import com.vmware.vim.binding.vim.host.ConfigManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VmStartupMutationProvider implements MutationProvider {
   
   private static final Log _logger = LogFactory.getLog(VmStartupMutationProvider.class);
   
   public OperationResult apply(final ManagedObjectReference mor, final AutoStartManager.Config config) {
      OperationResult result = new OperationResult();
      // The host reference is set as the entity up front so it is present even when an error is
      // returned.
      result.entity = mor;
      try {
         HostSystem hostObject = ManagedObjectUtil
               .getManagedObject(mor);
         ConfigManager configMgr = hostObject.getConfigManager();         
         ManagedObjectReference morAutoStartManager = configMgr.getAutoStartManager();
         AutoStartManager autoStartManager = ManagedObjectUtil.getManagedObject(morAutoStartManager);  

         // A config without power info skips the reconfigure call entirely, so a config holding
         // only other settings results in no call and no error.
         if (config.getPowerInfo() != null) {
            // The sort reorders the caller's array in place before it is sent to the host.
            Arrays.sort(config.powerInfo, new AutoStartPowerInfoComparator());
            autoStartManager.reconfigure(config);
         }
      } catch (Exception ex) {
         _logger.error("Cannot reconfigure AutoStartManager", ex);
         result.error = MixedUtil.getMethodFault(ex);
      }
      return result;
   }
}
