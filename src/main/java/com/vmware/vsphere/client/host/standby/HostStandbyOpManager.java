/*
 * Starts entering or leaving standby mode for a host given by a managed object reference. The
 * public method resolves the HostSystem and passes it, with a result that already holds the
 * entity, to the private overload, which picks the call from standbyOpType. Failures are stored in
 * result.error rather than thrown.
 */
package com.vmware.vsphere.client.host.standby;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vsphere.client.host.impl.HostMutationProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applies standByMode internal updates on selected host.
 */
public class HostStandbyOpManager {
   private final static Log _logger = LogFactory.getLog(HostMutationProvider.class);

   public static OperationResult applyStandbyOp(ManagedObjectReference entity,
         HostStandbySpec standbySpec) {
      OperationResult result = new OperationResult();
      result.entity = entity;

      try {
         // Get the host object
         HostSystem host = ManagedObjectUtil
               .getManagedObject(entity);

         result = HostStandbyOpManager.applyStandbyOp(host, standbySpec, result);
      } catch (Exception ex) {
         // Reached when the host cannot be resolved; the result then has the entity and the error
         // but no task.
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }

   private static OperationResult applyStandbyOp(HostSystem host,
         HostStandbySpec standbySpec, OperationResult result) {
      try {
         if (standbySpec.standbyOpType == HostStandbySpec.StandbyOpType.enter) {
            // Only entering passes evacuatePoweredOffVms; unlike the power operations, no effect
            // is set on the result.
            result.task = host.enterStandbyMode(standbySpec.timeout,
                  standbySpec.evacuatePoweredOffVms);
         }

         if (standbySpec.standbyOpType == HostStandbySpec.StandbyOpType.exit) {
            result.task = host.exitStandbyMode(standbySpec.timeout);
         }
      } catch (Exception ex) {
         _logger.error(ex);
         result.error = MixedUtil.getMethodFault(ex);
      }
      return result;
   }
}
