/*
 * Supplies a host's certificate details and whether they may be edited. getCertificateConfig reads
 * the certificate properties from the data service and keeps only non-empty strings and date
 * values as name-value pairs. The immutable flag combines two checks, host connection state and
 * the Certificate.Manage privilege, and each check treats its own failure as a negative answer.
 * The authorization service is set after construction through setAuthorizationService.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.annotation.ModelMetadata;
import com.vmware.vise.data.common.DynamicObject;
import com.vmware.vise.data.common.NameValuePair;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vise.vim.security.LegacyAuthorizationService;
import com.vmware.vsphere.client.host.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CertificateConfigProvider implements PropertyProviderBean {

   private static final Log _logger = LogFactory.getLog(CertificateConfigProvider.class);
   private final DataService _dataService;
   /**
    * Set through setAuthorizationService, not the constructor; the permission check calls it, so
    * it must be set before getCertificateConfigImmutable runs.
    */
   private LegacyAuthorizationService _authService;

   private static final String CERTIFICATE_STATUS     = "certificateStatus";
   private static final String CERTIFICATE_SUBJECT    = "certificateSubject";
   private static final String CERTIFICATE_ISSUER     = "certificateIssuer";
   private static final String CERTIFICATE_START      = "certificateValidFrom";
   private static final String CERTIFICATE_EXPIRY     = "certificateValidTo";
   /**
    * The property names requested for the host in one data service call.
    */
   private final String[] CERT_PROPS = {
                                        CERTIFICATE_SUBJECT,
                                        CERTIFICATE_ISSUER,
                                        CERTIFICATE_START,
                                        CERTIFICATE_EXPIRY,
                                        CERTIFICATE_STATUS
                                       };

   public CertificateConfigProvider(DataService dataService) {
      _dataService = dataService;
   }

   public void setAuthorizationService(LegacyAuthorizationService authService) {
      _authService = authService;
   }

   /**
    * Retrieve necessary properties concerned with certification
    * @param hostRef
    * @return
    * @throws Exception
    */
   @type("HostSystem")
   public DynamicObject getCertificateConfig(ManagedObjectReference hostRef) throws Exception {
      // A null host yields null, not an empty object.
      if (hostRef == null) {
         _logger.error("Hostref cannot be null.");
         return null;
      }
      ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
      HostSystem hs = ManagedObjectUtil.getManagedObject(hostRef);
      ManagedObjectReference certRef = hs.getConfigManager().getCertificateManager();
      // A host without a certificate manager yields an object with an empty property array.
      if (certRef != null) {
         PropertyValue[] propValues = QueryUtil.getProperties(_dataService, hostRef, CERT_PROPS);
         if (propValues != null && propValues.length > 0) {
            for (PropertyValue pv : propValues) {
               // Null values, empty strings and other types are dropped, so an empty issuer string
               // simply does not appear in the result.
               if ((pv.value instanceof String && StringUtils.isNotEmpty((String)pv.value))
                     || pv.value instanceof Date || pv.value instanceof Calendar) {
                  list.add(new NameValuePair(pv.propertyName, pv.value));
               }
            }
         }
      }
      DynamicObject result = new DynamicObject();
      // The correctly sized array lets toArray fill it in place and return it.
      result.properties = new NameValuePair[list.size()];
      result.properties = list.toArray(result.properties);
      return result;
   }

   @ModelMetadata(type = "HostSystem", property = "certificateConfig.@info.immutable")
   public boolean getCertificateConfigImmutable(ManagedObjectReference hostRef) {

      // Editing is blocked if either check fails: a connected host whose user lacks
      // Certificate.Manage gives true.
      return !isHostConnected(hostRef) || !hasCertificateMgmtPermission(hostRef);
   }

   private boolean isHostConnected(ManagedObjectReference hostRef) {

      boolean connected = false;
      // Any failure while reading the state leaves connected false, so the config reads as
      // immutable.
      try {
         HostSystem.ConnectionState connectionState = Util.getConnectionStateForHost(
               hostRef, _dataService);
         connected = (connectionState == HostSystem.ConnectionState.connected);

      } catch (Exception ex) {
         _logger.error("Exception caught when getting host connection state of "
               + hostRef.getValue(), ex);
      }

      return connected;
   }

   private boolean hasCertificateMgmtPermission(ManagedObjectReference hostRef) {

      boolean permitted = false;

      VcService vcService = VimSessionUtil.getService(hostRef.getServerGuid());
      // The privilege is checked on the server's service instance, not on the host itself.
      ManagedObjectReference siRef = vcService.getServiceInstance()._getRef();

      // Any failure leaves permitted false, which also makes the config immutable.
      try {
         permitted = _authService.checkPrivileges(
               new ManagedObjectReference[] { siRef },
               new String[] { "Certificate.Manage" });
      } catch (Exception ex) {
         _logger.error("Exception caught when checking certificate permissions for "
               + hostRef.getValue(), ex);
      }

      return permitted;
   }

}
