/*
 * Reports and changes a host's CPU power management settings. getPowerConfigHardware issues one
 * query that matches both the host and its HostPowerSystem. From the returned items it takes the
 * hardware support technology and the localized name of the current policy, defaulting each to an
 * empty string. The immutable check fails when the Host.Config.Power availability check fails.
 * apply resolves the host's power system and sets the policy from the spec key. Both services come
 * in through setters and must be set before any of these methods runs.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.host.PowerSystem;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.annotation.ModelMetadata;
import com.vmware.vise.data.common.DynamicObject;
import com.vmware.vise.data.common.NameValuePair;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.commons.i18n.LocalizationUtil;
import com.vmware.vise.vim.security.LegacyAuthorizationService;
import com.vmware.vsphere.client.host.config.PowerConfigHardwareSpec;
import com.vmware.vsphere.client.host.util.Util;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * VC API provider for the powerConfigHardware property of HostSystem
 */
public class PowerConfigHardwareProvider implements PropertyProviderBean,  MutationProvider {
   /**
    * Setter injection: every query method here dereferences this service.
    */
   public void setDataService(DataService dataService) {
      this._dataService = dataService;
   }

   /**
    * Used only by getPowerConfigHardwareImmutable.
    */
   public void setAuthorizationService(LegacyAuthorizationService authService) {
      this._authService = authService;
   }

   @type("HostSystem")
   public DynamicObject getPowerConfigHardware(ManagedObjectReference hostRef)
         throws Exception {

      /**
       * The information for both "Technology" - hardwareSupportTechnology and
       * "Power System Current Policy" - policyName is retrieved in one result set,
       * querying the host and its power system together.
       */
      ObjectIdentityConstraint hostConstraint =
            QueryUtil.createObjectIdentityConstraint(hostRef);

      // Selects the HostPowerSystem object reached from the host through
      // configManager.powerSystem.
      Constraint psConstraint =
            QueryUtil.createConstraintForRelationship(hostRef,
                  "configManager.powerSystem", "HostPowerSystem");

      // OR means the result set can hold the host item and the power-system item side by side;
      // each requested property is read from whichever item carries it.
      Constraint constraint = QueryUtil.combineIntoSingleConstraint(
            new Constraint[]{hostConstraint, psConstraint}, Conjoiner.OR);

      // Both property names are asked of both objects, which is why the loop below dispatches on
      // property name and not on item.
      QuerySpec query =
            QueryUtil.buildQuerySpec(constraint, new String[]{
                  "hardware.cpuPowerManagementInfo.hardwareSupport",
                  "info.currentPolicy.name"});
      ResultSet resultSet = QueryUtil.getData(_dataService, query);

      // A query error is only logged; parsing goes on with whatever items came back, and missing
      // values keep their empty defaults.
      if (resultSet.error != null) {
         _logger.error(resultSet.error);
      }

      ResultItem[] resultItems = resultSet.items;
      // Empty defaults mean both keys are always present in the result, even when nothing is
      // found.
      String hardwareSupportTechnology = "";
      String powerSystemCurrentPolicy = "";
      if (!ArrayUtils.isEmpty(resultItems)) {
         for (ResultItem resultItem : resultItems) {
            PropertyValue[] propValues = resultItem.properties;
            if (!ArrayUtils.isEmpty(propValues)) {
               // If a property name appears on more than one item, the last one read wins.
               for (PropertyValue propValue : propValues) {
                  String propName = propValue.propertyName;
                  if ("hardware.cpuPowerManagementInfo.hardwareSupport"
                        .equals(propName)) {
                     hardwareSupportTechnology = (String)propValue.value;
                  } else if ("info.currentPolicy.name".equals(propName)) {
                     String policyName = (String) propValue.value;
                     // The raw policy name is passed to LocalizationUtil as the message to
                     // localize; the localized text is what gets returned.
                     powerSystemCurrentPolicy = LocalizationUtil.getLocalizedMessage(policyName);
                  }
               }
            }
         }
      }

      DynamicObject result = new DynamicObject();
      result.properties = new NameValuePair[] {
            new NameValuePair("technology", hardwareSupportTechnology),
            new NameValuePair("powerSystemCurrentPolicy", powerSystemCurrentPolicy)
      };

      return result;
   }

   @ModelMetadata(type = "HostSystem", property = "powerConfigHardware.@info.immutable")
   public boolean getPowerConfigHardwareImmutable(ManagedObjectReference hostRef) {
      // The property is immutable exactly when the Host.Config.Power availability check fails.
      return !Util.checkHostAvailability(hostRef,
            new String[] { "Host.Config.Power" },
            _dataService, _authService);
   }

   public OperationResult apply(final ManagedObjectReference hostRef,
         final PowerConfigHardwareSpec spec) {
      OperationResult result = new OperationResult();
      result.entity = hostRef;

      try {
         // The power system reference is read through the data service; when it is null no change
         // is made and the result carries no error.
         ManagedObjectReference psMor =
            (ManagedObjectReference)QueryUtil.getProperty(_dataService, hostRef,
                  "configManager.powerSystem");
         if (psMor != null) {
            PowerSystem powerSystem =
               ManagedObjectUtil.getManagedObject(psMor);
            // The key from the spec is passed through without any check here.
            powerSystem.configurePolicy(spec.policyKey);
         }

      } catch (Exception ex) {
         _logger.error("Boot device mutation failed", ex);
         // Any lookup or configure failure is logged and returned as a fault instead of being
         // thrown.
         result.error = MixedUtil.getMethodFault(ex);
      }
      return result;
   }


   private static final Log _logger =
         LogFactory.getLog(PowerConfigHardwareProvider.class);

   private DataService _dataService;
   private LegacyAuthorizationService _authService;

}
