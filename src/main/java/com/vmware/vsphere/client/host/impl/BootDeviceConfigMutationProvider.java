/*
 * Applies a boot device change to a host. It checks the spec, logs the reboot reason as a user
 * event, sets the boot device through the host's boot device system and, when asked, reboots the
 * host. Any exception from these steps is caught and returned as the result's error instead of
 * being thrown.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.event.EventManager;
import com.vmware.vim.binding.vim.host.BootDeviceSystem;
import com.vmware.vim.binding.vim.host.ConfigManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vsphere.client.host.config.BootDeviceConfigSpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BootDeviceConfigMutationProvider implements MutationProvider {

   private static final Log _logger = LogFactory.getLog(BootDeviceConfigMutationProvider.class);

   public OperationResult apply(final ManagedObjectReference hostRef, final BootDeviceConfigSpec spec) {
      OperationResult result = new OperationResult();
      result.entity = hostRef;

      try {

         // A reboot needs a reason, and this check runs before any change, so a rejected spec
         // leaves the host untouched.
         if (spec.rebootAfterApply && StringUtils.isEmpty(spec.rebootReason)) {
            throw new IllegalArgumentException("Edit boot device options: missing reboot reason");
         }
         // The reason is logged even when no reboot is requested; an empty reason is only noted in
         // the log.
         logRebootReason(hostRef, spec.rebootReason);

         HostSystem host = ManagedObjectUtil.getManagedObject(hostRef);
         ConfigManager configManager = host.getConfigManager();

         BootDeviceSystem bootDeviceSystem = ManagedObjectUtil.getManagedObject(configManager.bootDeviceSystem);
         // A host without a boot device system gets no change and no reboot, yet the result
         // carries no error.
         if (bootDeviceSystem != null) {
            bootDeviceSystem.updateBootDevice(spec.bootDeviceKey);
            // The reboot is issued only after the boot device update has returned without an
            // exception.
            if (spec.rebootAfterApply) {
               host.reboot(true);
            }
         }
      } catch (Exception ex) {
         _logger.error("Boot device mutation failed", ex);
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }

   private void logRebootReason(final ManagedObjectReference hostRef, String reason) throws Exception {
      if (StringUtils.isEmpty(reason)) {
         _logger.info("Reboot reason is null or empty");
         return;
      }

      // The event manager comes from the service instance of the server the host reference belongs
      // to; without one the reason is dropped with no error.
      VcService vc = VimSessionUtil.getService(hostRef.getServerGuid());
      ManagedObjectReference emRef = vc.getServiceInstanceContent().eventManager;
      if (emRef == null) {
         return;
      }

      EventManager em = ManagedObjectUtil.getManagedObject(emRef);
      em.logUserEvent(hostRef, reason);
   }
}
