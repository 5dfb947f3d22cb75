/*
 * Starts host maintenance operations: entering or leaving maintenance mode according to a
 * HostMaintenanceSpec, and leaving partial maintenance mode. Each public entry point creates an
 * OperationResult naming the host and resolves the HostSystem from the reference. It then
 * delegates to a private overload that fills in the task and marks the effect delayed. Failures in
 * either layer are turned into the result's error rather than thrown.
 */
package com.vmware.vsphere.client.host.maintenance;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.host.ConfigManager;
import com.vmware.vim.binding.vim.host.MaintenanceManager;
import com.vmware.vim.binding.vim.host.PartialMaintenanceModeRuntimeInfo;
import com.vmware.vim.binding.vim.host.PartialMaintenanceModeStatus;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationEffect;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vsphere.client.host.impl.HostMutationProvider;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HostMaintenanceOpManager {
   private static final Log _logger = LogFactory.getLog(HostMutationProvider.class);

   /**
    * Passed as the timeout when exiting partial maintenance mode; callers cannot supply their own
    * timeout for that operation.
    */
   private static final int DEFAULT_TIMEOUT = 0;

   /**
    * Invokes maintenance operation (enter || exit) on the passed hostRef
    * with the parameters in the passed maintenanceSpec.
    * 
    * @param hostRef
    * @param maintenanceSpec
    * @return
    */
   public static OperationResult applyMaintenanceOp(ManagedObjectReference hostRef,
         HostMaintenanceSpec maintenanceSpec) {
      OperationResult result = new OperationResult();
      result.entity = hostRef;
      try {
         HostSystem hostObject = ManagedObjectUtil
               .getManagedObject(hostRef);
         // The overload receives and returns the same result object, so the entity set above is
         // kept.
         result = applyMaintenanceOp(hostObject, maintenanceSpec, result);
      } catch (Exception ex) {
         result.error = MixedUtil.getMethodFault(ex);
      }
      return result;
   }
   
   /**
    * Invokes operation to exit partial maintenance mode on the passed hostRef.
    * @param hostRef
    * @return
    */
   public static OperationResult applyExitPartialMaintenanceOp(ManagedObjectReference hostRef) {
      OperationResult result = new OperationResult();
      result.entity = hostRef;
      try {
         HostSystem hostObject = ManagedObjectUtil
               .getManagedObject(hostRef);
         result = applyExitPartialMaintenanceOp(hostObject, result);
      } catch (Exception ex) {
         result.error = MixedUtil.getMethodFault(ex);
      }
      return result;
   }
   
   /**
    * Applies maintenance op, based on params contained in maintenance spec object to the passed
    * host.
    * 
    * @param hostObject
    * @param maintenanceSpec
    * @param result
    * @return
    */
   private static OperationResult applyMaintenanceOp(HostSystem hostObject,
         HostMaintenanceSpec maintenanceSpec, OperationResult result) {
      try {
         // With a null op type neither branch runs and no task is set, yet the effect below is
         // still marked delayed.
         if(maintenanceSpec.maintenanceOpType == HostMaintenanceSpec.MaintenanceOpType.enter) {
            result.task = hostObject.enterMaintenanceMode(maintenanceSpec.timeout, 
                  maintenanceSpec.evacuatePoweredOffVms, maintenanceSpec.maintenanceSpec);
         } else if (maintenanceSpec.maintenanceOpType == HostMaintenanceSpec.MaintenanceOpType.exit) {
            result.task = hostObject.exitMaintenanceMode(maintenanceSpec.timeout);
         }
         // The effect is flagged delayed because the returned task, not this call, completes the
         // operation.
         result.effect = new OperationEffect();
         result.effect.isDelayed = true;
      } catch (Exception e) {
         _logger.error(e);
         result.error = MixedUtil.getMethodFault(e);
      }
      return result;
   }
   
   /**
    * Applies operation to exit partial maintenance mode on the passed
    * host object.
    * 
    * @param hostObject
    * @param result
    * @return
    */
   private static OperationResult applyExitPartialMaintenanceOp(
         HostSystem hostObject,
         OperationResult result) {
      try {
         ConfigManager configManager = hostObject.getConfigManager();
         
         ManagedObjectReference managerMor = configManager.getMaintenanceManager();
         // A missing manager reference or object is turned into an exception so the catch below
         // reports it through result.error.
         if (managerMor == null) {
            throw new NullPointerException("MaintenanceManager mor could not be null");
         }
         
         MaintenanceManager manager = ManagedObjectUtil.
               getManagedObject(managerMor);
         if (manager == null) {
            throw new NullPointerException("MaintenanceManager could not be null");
         }
         PartialMaintenanceModeRuntimeInfo[] infos = hostObject.getRuntime().
               getPartialMaintenanceMode();
         // With no partial maintenance entries there is nothing to exit, and the result returns
         // without task or error.
         if (ArrayUtils.isEmpty(infos)) {
            return result;
         }
         
         // Every entry whose hostStatus equals the inPartialMM name and has a key gets an exit
         // call. If several match, each call is made but result.task keeps only the last task. A
         // null hostStatus throws inside the check and is reported as an error.
         for (PartialMaintenanceModeRuntimeInfo info : infos) {
            if (info != null && info.hostStatus.equals(
                  PartialMaintenanceModeStatus.inPartialMM.name())) {
               String modeId = info.key;
               if (modeId != null) {
                  result.task = manager.exitPartialMaintenanceMode(modeId, DEFAULT_TIMEOUT);
                  result.effect = new OperationEffect();
                  result.effect.isDelayed = true;
               }
            }
         }
         
      } catch (Exception e) {
         _logger.error(e);
         result.error = MixedUtil.getMethodFault(e);
      }
      return result;
   }
}
