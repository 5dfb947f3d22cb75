package com.vmware.vsphere.client.host.connection;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.host.ConnectSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationEffect;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.core.model.mutation.ValidationResult;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.commands.DataFetchCommand;
import com.vmware.vise.data.query.commands.DataFetchCommandFactory;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vsphere.client.host.connection.api.HostConnectionStateSpec;
import com.vmware.vsphere.client.host.impl.DisconnectQueryObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the used to execute connection operations(connect and disconnect) on
 * host basis
 *
 */
public class HostConnectionOpManager {

   private static final Log _logger = LogFactory
         .getLog(HostConnectionOpManager.class);

   /**
    * Applies connection state specific operation like connect or disconnect
    *
    * @param hostRef
    * @param spec
    * @return
    */
   public static OperationResult applyConnectionOp(
         ManagedObjectReference hostRef, HostConnectionStateSpec spec) {
      // The result is created before the try so that a host lookup failure still returns a result
      // carrying the entity and the fault; this method never throws.
      OperationResult result = new OperationResult();
      result.entity = hostRef;
      try {
         HostSystem host = ManagedObjectUtil
               .getManagedObject(hostRef);
         // The overload fills in and returns the same result object it was given.
         result = applyConnectionOp(host, spec, result);
      } catch (Exception ex) {
         _logger.error(ex);
         result.error = MixedUtil.getMethodFault(ex);
      }
      return result;
   }

   /**
    * Catches its own failures and reports them through result.error. When the reconnect or
    * disconnect call throws, result.effect is left unset.
    */
   private static OperationResult applyConnectionOp(HostSystem host,
         HostConnectionStateSpec spec, OperationResult result) {
      try {
         if (spec.connectionOpType == HostConnectionStateSpec.ConnectionOpType.connect) {
            ConnectSpec connectSpec = null;
            // With no connect spec from the caller, the host is reconnected using a new empty
            // ConnectSpec.
            if (spec.connectSpec == null) {
               connectSpec = new ConnectSpec();
            } else {
               connectSpec = spec.connectSpec;
               // isEmpty is true for both null and "", so either one ends up as "". The caller's
               // own ConnectSpec object is changed in place.
               if (StringUtils.isEmpty(connectSpec.password)) {
                  // When a new host is added the password can be left empty.
                  // However in such case
                  // the reference to connectSpec.password will be null
                  connectSpec.password = "";
               }
            }
            result.task = host.reconnect(connectSpec, null);
         } else if (spec.connectionOpType == HostConnectionStateSpec.ConnectionOpType.disconnect) {
            // Any other operation type starts no task and leaves result.task null, but it still
            // gets the delayed effect below.
            result.task = host.disconnect();
         }

         // treat all operations as delayed effects.
         // the end-point's state change itself is not immediate so we have no
         // choice but to treat it this way.
         // Any side effect like ha protection state change can be considered
         // as immediate effects
         result.effect = OperationEffect.newDelayedEffect();
      } catch (Exception ex) {
         _logger.error(ex);
         result.error = MixedUtil.getMethodFault(ex);
      }
      return result;
   }

   private static final ValidationResult[] EMPTY_VALIDATION_RESULTS = new ValidationResult[0];
   /**
    * Used for the connection state task to validate
    *
    * @param dataService
    * @param hostRefs
    */
   public static ValidationResult[] validateOnMultiEntity(
         DataService dataService,
         ManagedObjectReference[] hostRefs,
         HostConnectionStateSpec spec) {
      // These checks run only when assertions are enabled. Without them, a null hostRefs fails
      // with a NullPointerException at the loop.
      assert hostRefs != null;
      for (ManagedObjectReference hostRef : hostRefs) {
         assert hostRef != null;
         assert HostSystem.class.getSimpleName().equals(hostRef.getType());
      }
      assert dataService != null;

      Class<DisconnectQueryObject> queryDataModel = DisconnectQueryObject.class;

      DataFetchCommand fetchService = DataFetchCommandFactory
            .getDataFetchCommand(dataService);

      // returns result of type DisconnectQueryObject for all hostRefs
      Collection<DisconnectQueryObject> dataQueryResults = fetchService
            .execute(queryDataModel, (Object[]) hostRefs);

      /*
       * Analyze the query results to determine for each host whether it is
       * part of a HA cluster and also not in maintenance mode.
       */
      List<ValidationResult> validationResults = new ArrayList<ValidationResult>(
            hostRefs.length);
      // One validation result is produced per returned query object, not per input ref. The count
      // and order therefore follow the fetch result.
      for (DisconnectQueryObject queryResult : dataQueryResults) {
         ValidationResult validationResult = new ValidationResult();
         // store the host ref as entity
         validationResult.entity = queryResult.provider;
         try {
            if (queryResult.clusterHaEnabled == null) {
               // if null we still return invalid because in case where we do
               // not get values from the back-end we don't really know if it is
               // ok and we should not allow users to make ha unprotect host if
               // inappropriate. Instead if the call fails we should simply
               // return invalid case
               validationResult.result = false;
            } else {
               // A host is valid only when HA is enabled on its cluster and it is not in
               // maintenance mode. An exception here is recorded as the error.
               validationResult.result = queryResult.clusterHaEnabled
                     && !queryResult.inMaintenanceMode;
            }
         } catch (Exception e) {
            _logger.error("Error when validating host connection operation", e);
            validationResult.error = MixedUtil.getMethodFault(e);
         } finally {
            // Adding in finally gives every queried host an entry, even when evaluating it failed.
            validationResults.add(validationResult);
         }
      }
      // With no query results this returns an empty array, not null.
      return validationResults.toArray(EMPTY_VALIDATION_RESULTS);
   }
}
