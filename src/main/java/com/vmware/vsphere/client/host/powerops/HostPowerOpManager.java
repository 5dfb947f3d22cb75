/*
 * Carries out a host reboot or shutdown for a managed object reference and reports the outcome as
 * an OperationResult. The public applyPowerOp first records powerSpec.reason as a user event on
 * the host. It then resolves the HostSystem and hands it, with the same result object, to the
 * private overload, which starts the task. Errors at every step are stored in result.error instead
 * of being thrown, so callers must check that field.
 */
package com.vmware.vsphere.client.host.powerops;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.event.EventManager;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationEffect;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vsphere.client.host.impl.HostMutationProvider;
import com.vmware.vsphere.client.host.util.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HostPowerOpManager {

   /**
    * Log entries are filed under HostMutationProvider's log category, not under this class.
    */
   private final static Log _logger = LogFactory.getLog(HostMutationProvider.class);

   public static OperationResult applyPowerOp(ManagedObjectReference entity, HostPowerSpec powerSpec) {

      OperationResult result = new OperationResult();
      result.entity = entity;

      try {
         //get the eventManager
         EventManager eventManager = Util.getEventManager(entity);
         try {
            eventManager.logUserEvent(entity, powerSpec.reason);
         } catch (NoPermission e) {
            _logger.error(e);
            _logger.error(powerSpec.reason);
         }

         // get the host object
         HostSystem host = ManagedObjectUtil
               .getManagedObject(entity);

         result = HostPowerOpManager.applyPowerOp(host, powerSpec, result);

      } catch (Exception ex) {
         // Reached when the event manager or host cannot be resolved; the result then holds the
         // entity and an error but no task.
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }

   private static OperationResult applyPowerOp(HostSystem host, HostPowerSpec powerSpec,
         OperationResult result) {

      try {
         if (powerSpec.powerOpType == HostPowerSpec.PowerOpType.reboot) {
            result.task = host.reboot(powerSpec.force);
         }

         if (powerSpec.powerOpType == HostPowerSpec.PowerOpType.shutdown) {
            result.task = host.shutdown(powerSpec.force);
         }

         // Set only when the reboot or shutdown call returns without throwing; if powerOpType is
         // null, no task is set but the effect still is.
         result.effect  = OperationEffect.newDelayedEffect();

      } catch (Exception ex) {
         _logger.error(ex);
         result.error = MixedUtil.getMethodFault(ex);
      }
      return result;
   }
}
