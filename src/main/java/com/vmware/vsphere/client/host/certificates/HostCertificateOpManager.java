/*
 * Runs a refresh, CA refresh or revoke certificate operation on a set of hosts through each
 * server's CertificateManager. applyCertificateOp validates its input and dispatches on the spec's
 * operation type to one of three private workers, which share the same shape. Each worker groups
 * the host references by server GUID with createServerGuidToMorMap, resolves the
 * CertificateManager for each GUID through getCertificateManager, and makes one batch call per
 * group. Each worker reports through a single OperationResult whose entity and task come from the
 * last group processed.
 */
package com.vmware.vsphere.client.host.certificates;

import com.vmware.vim.binding.vim.CertificateManager;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationEffect;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.i18n.LocalizationUtil;
import com.vmware.vise.vim.commons.vcservice.VcService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements Certificate related operations using vim.CertificateManager.
 */

public class HostCertificateOpManager {

   private static final Log _logger = LogFactory
                                                .getLog( HostCertificateOpManager.class);

   /**
    * Always returns a one-element array. For a null or empty host array or a null spec, that
    * element carries a localized IllegalArgumentException; otherwise it is the worker's result, or
    * null when certOpType is null because no branch then matches.
    */
   public static OperationResult[] applyCertificateOp(
                                                      ManagedObjectReference[] hostRefs,
                                                      HostCertificateOpSpec spec) {

      OperationResult result = null;

      if (ArrayUtils.isEmpty(hostRefs) || spec == null) {
         result = new OperationResult();
         String errorMsg = LocalizationUtil
                                           .getLocalizedMessage("error.hostCertificateInputError");
         result.error = new IllegalArgumentException(errorMsg);
         return new OperationResult[] { result };
      }

      // These are separate ifs, but the enum values are distinct, so at most one worker runs.
      if (spec.certOpType == HostCertificateOpSpec.CertificateOpType.refresh) {
         result = refresh(hostRefs);
      }
      if (spec.certOpType == HostCertificateOpSpec.CertificateOpType.refreshCACertificates) {
         result = refreshCACertificates(hostRefs);
      }
      if (spec.certOpType == HostCertificateOpSpec.CertificateOpType.revoke) {
         result = revoke(hostRefs);
      }

      return new OperationResult[] { result };
   }

   /**
    * Refresh the SSL certificate of the hosts
    */
   private static OperationResult refresh(ManagedObjectReference[] hostRefs) {

      // affectedEntites lists every input host, whether or not its group was reached or succeeded.
      OperationResult result = new OperationResult();
      result.effect = new OperationEffect();
      result.effect.affectedEntites = hostRefs;

      // Grouping happens before the try, so an exception while grouping, such as from a null entry
      // in hostRefs, leaves this method instead of being stored in result.error.
      Map<String, List<ManagedObjectReference>> serverGuidToMorMap = createServerGuidToMorMap(hostRefs);

      try {
         for (Map.Entry<String, List<ManagedObjectReference>> entry : serverGuidToMorMap
                                                                                         .entrySet()) {
            String serverGuid = entry.getKey();
            List<ManagedObjectReference> hosts = entry.getValue();

            // A null manager means the service, its instance or its certificate manager could not
            // be resolved; the group is then skipped without setting an error.
            CertificateManager cm = getCertificateManager(serverGuid);
            if (cm != null) {
               // entity and task are overwritten per group, so with hosts on two servers only the
               // group iterated last, in HashMap order, is reported.
               result.entity = cm._getRef();
               result.task = cm.refreshCertificates(hosts
                                                        .toArray(new ManagedObjectReference[hosts
                                                                                                 .size()]));
            }
         }
      } catch (Exception ex) {
         // An exception stops the loop: later groups get no call, and result.task may still hold
         // the task started for an earlier group.
         _logger.error("Error occured while refreshing the host certificate. "
                       + ex);
         result.error = ex;
      }

      return result;
   }

   /**
    * Same flow as refresh, but each group goes to refreshCACertificatesAndCRLs; a null manager
    * likewise skips the group with no error.
    */
   private static OperationResult refreshCACertificates(
                                                        ManagedObjectReference[] hostRefs) {
      OperationResult result = new OperationResult();
      result.effect = new OperationEffect();
      result.effect.affectedEntites = hostRefs;

      Map<String, List<ManagedObjectReference>> serverGuidToMorMap = createServerGuidToMorMap(hostRefs);

      try {
         for (Map.Entry<String, List<ManagedObjectReference>> entry : serverGuidToMorMap
                                                                                         .entrySet()) {
            String serverGuid = entry.getKey();
            List<ManagedObjectReference> hosts = entry.getValue();
            CertificateManager cm = getCertificateManager(serverGuid);
            if (cm != null) {
               result.entity = cm._getRef();
               result.task = cm.refreshCACertificatesAndCRLs(hosts
                                                                 .toArray(new ManagedObjectReference[hosts
                                                                                                          .size()]));
            }
         }
      } catch (Exception ex) {
         _logger.error("Error occured while refreshing the host CA certificates. "
                       + ex);
         result.error = ex;
      }
      return result;
   }

   /**
    * Remove the SSL certificate for the host(s)
    */
   private static OperationResult revoke(ManagedObjectReference[] hostRefs) {
      OperationResult result = new OperationResult();
      result.effect = new OperationEffect();
      result.effect.affectedEntites = hostRefs;

      Map<String, List<ManagedObjectReference>> serverGuidToMorMap = createServerGuidToMorMap(hostRefs);

      try {
         for (Map.Entry<String, List<ManagedObjectReference>> entry : serverGuidToMorMap
                                                                                         .entrySet()) {
            String serverGuid = entry.getKey();
            List<ManagedObjectReference> hosts = entry.getValue();
            CertificateManager cm = getCertificateManager(serverGuid);
            if (cm != null) {
               result.entity = cm._getRef();
               result.task = cm.revokeCertificates(hosts
                                                       .toArray(new ManagedObjectReference[hosts
                                                                                                .size()]));
            } else {
               // Unlike the two refresh paths, a missing manager is logged here, but result.error
               // stays unset and the loop continues.
               _logger.error("Certificate Manager was null.");
            }
         }
      } catch (Exception ex) {
         _logger.error("Error occured while revoking the host certificate. "
                       + ex);
         result.error = ex;
      }

      return result;
   }

   /**
    * Walks service, service instance, content and certificateManager reference in that order,
    * returning null at the first missing link; exceptions from these lookups, such as from
    * retrieveContent, propagate to the caller's catch.
    */
   private static CertificateManager getCertificateManager(String serverGuid)
                                                                             throws Exception {
      VcService vcService = VimSessionUtil.getService(serverGuid);
      if (vcService == null) {
         return null;
      }

      ServiceInstance serviceInstance = vcService.getServiceInstance();
      if (serviceInstance == null) {
         return null;
      }

      ServiceInstanceContent serviceContent = serviceInstance.retrieveContent();
      if (serviceContent == null || serviceContent.certificateManager == null) {
         return null;
      }

      return ManagedObjectUtil
                                                   .getManagedObject(serviceContent.certificateManager);
   }

   /**
    * Buckets references by getServerGuid, keeping input order and any duplicates inside each list.
    * Example: A1 and A2 on server X and B1 on server Y give {X=[A1, A2], Y=[B1]}, so each server's
    * manager gets one call with only its own hosts.
    */
   private static Map<String, List<ManagedObjectReference>> createServerGuidToMorMap(
                                                                                     ManagedObjectReference[] mors) {

      Map<String, List<ManagedObjectReference>> serverGuidToMorMap = new HashMap<String, List<ManagedObjectReference>>();
      for (ManagedObjectReference mor : mors) {
         String serverGuid = mor.getServerGuid();

         List<ManagedObjectReference> morObjsForGuid = null;
         if (serverGuidToMorMap.containsKey(serverGuid)) {
            morObjsForGuid = serverGuidToMorMap.get(serverGuid);
         } else {
            morObjsForGuid = new ArrayList<ManagedObjectReference>();
         }

         morObjsForGuid.add(mor);
         // For the first reference of a GUID this stores the new list; for later ones it puts back
         // the same list object.
         serverGuidToMorMap.put(serverGuid, morObjsForGuid);
      }
      return serverGuidToMorMap;
   }
}
