/*
 * Exposes a host's IPMI settings (login, BMC IP and MAC address) to the client and writes edited
 * values back. The read returns empty strings for missing fields and always returns an empty
 * password. The validator accepts the edit only when all four fields are filled in or all are
 * empty. The apply method copies the four values into a new IpmiInfo and calls updateIpmi on the
 * host. Both read and write look fields up through getValueAsString; the immutable flag follows
 * the Host.Config.Settings availability check.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.host.IpmiInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.core.model.mutation.ValidationResult;
import com.vmware.vise.data.annotation.ModelMetadata;
import com.vmware.vise.data.common.DynamicObject;
import com.vmware.vise.data.common.NameValuePair;
import com.vmware.vise.data.common.PropertyValidationNode;
import com.vmware.vise.data.mutation.MutationMapping;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.security.LegacyAuthorizationService;
import com.vmware.vsphere.client.host.util.Util;

import org.apache.commons.lang3.StringUtils;

/**
 * a provider of HostSystem's BMC info
 */
public class PowerConfigSoftwareProvider implements PropertyProviderBean, MutationProvider {
   private DataService _dataService;
   private LegacyAuthorizationService _authService;

   public PowerConfigSoftwareProvider(DataService dataService,
         LegacyAuthorizationService authService) {
      this._dataService = dataService;
      this._authService = authService;
   }

   @type("HostSystem")
   public DynamicObject getPowerConfigSoftware(ManagedObjectReference hostRef) throws Exception {
      // A host with no IPMI config yields four empty strings, not an error.
      IpmiInfo ipmiInfo = (IpmiInfo)QueryUtil.getProperty(_dataService, hostRef, "config.ipmi");
      String login = "";
      String bmcIpAddress = "";
      String bmcMacAddress = "";
      if (ipmiInfo != null) {
         if (ipmiInfo.login != null) {
            login = ipmiInfo.login;
         }
         if (ipmiInfo.bmcIpAddress != null) {
            bmcIpAddress = ipmiInfo.bmcIpAddress;
         }
         if (ipmiInfo.bmcMacAddress != null) {
            bmcMacAddress = ipmiInfo.bmcMacAddress;
         }
      }

      DynamicObject result = new DynamicObject();
      // The stored password is never read here, so the field is always empty, and an edit must
      // re-enter it to pass validation.
      result.properties = new NameValuePair[] {
            new NameValuePair("login", login),
            new NameValuePair("password", ""),
            new NameValuePair("bmcIpAddress", bmcIpAddress),
            new NameValuePair("bmcMacAddress", bmcMacAddress),
      };
      return result;
   }

   @ModelMetadata(type = "HostSystem", property = "powerConfigSoftware.@info.immutable")
   public boolean getPowerConfigSoftwareImmutable(ManagedObjectReference hostRef) {
      return !Util.checkHostAvailability(hostRef, new String[]{"Host.Config.Settings"},
            _dataService, _authService);
   }

   @MutationMapping(type = "HostSystem", property = "powerConfigSoftware")
   public OperationResult applyPowerConfigSoftware(ManagedObjectReference hostRef, DynamicObject args) {
      OperationResult result = new OperationResult();
      result.entity = hostRef;

      try {
         IpmiInfo info = new IpmiInfo();
         // Keys missing from args leave the matching IpmiInfo field null.
         info.login = getValueAsString(args, "login");
         info.password = getValueAsString(args, "password");
         info.bmcIpAddress = getValueAsString(args, "bmcIpAddress");
         info.bmcMacAddress = getValueAsString(args, "bmcMacAddress");

         // Any failure in the lookup or in updateIpmi is returned below as a method fault.
         HostSystem host = ManagedObjectUtil.getManagedObject(hostRef);
         host.updateIpmi(info);
      } catch (Exception ex) {
         result.error = MixedUtil.getMethodFault(ex);
      }
      return result;
   }

   @MutationMapping(type = "HostSystem", property = "powerConfigSoftware")
   public ValidationResult validatePowerConfigSoftware(ManagedObjectReference hostRef,
         DynamicObject newVal) {
      ValidationResult validationResult = new ValidationResult();

      // A field counts as set when its key is present and its value is not empty; whitespace alone
      // still counts as set.
      Boolean loginSet = StringUtils.isNotEmpty(getValueAsString(newVal, "login"));
      Boolean passwordSet = StringUtils.isNotEmpty(getValueAsString(newVal, "password"));
      Boolean bmcIpAddressSet = StringUtils.isNotEmpty(getValueAsString(newVal, "bmcIpAddress"));
      Boolean bmcMacAddressSet = StringUtils.isNotEmpty(getValueAsString(newVal, "bmcMacAddress"));

      // Example: login "admin" with the other three empty fails with error.allParametersRequired,
      // while four empty values pass with no result node.
      if (loginSet || passwordSet || bmcIpAddressSet || bmcMacAddressSet) {
         // If all are empty - we pass validation (producing no change)
         if (!(loginSet && passwordSet && bmcIpAddressSet && bmcMacAddressSet)) { // All are mandatory
            PropertyValidationNode propertyValidation = new PropertyValidationNode();
            propertyValidation.validationMessages = new String[] {
                  Util.getLocalizedString("error.allParametersRequired") };
            validationResult.result = propertyValidation;
         }
      }

      return validationResult;
   }

   /**
    * Matches names case-insensitively and returns the first matching pair's value as a string.
    */
   private static String getValueAsString(DynamicObject dynObj, String name) {
      if (dynObj != null && dynObj.properties != null) {
         for (NameValuePair nvp : dynObj.properties) {
            if (nvp.name.equalsIgnoreCase(name)) {
               return nvp.value.toString();
            }
         }
      }
      // Null when the object or its properties are null or no pair has that name, which the
      // callers treat as not set.
      return null;
   }
}
