/*
 * Applies a PCI passthrough update spec to a host and, when the spec carries assignable hardware
 * labels, writes those labels first. If the spec says passthru configs accept labels, each label
 * is copied into the matching PciPassthruConfig, so it travels with the config update. Otherwise
 * the labels become customLabel attribute overrides on the AssignableHardwareManager, each keyed
 * by an instance id built from vendor id, device id and device id string. The spec's configs are
 * then sent to the PciPassthruSystem, followed by a refresh. Every failure, including the explicit
 * null checks, is logged and returned as a method fault on the OperationResult.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.host.AssignableHardwareConfig;
import com.vmware.vim.binding.vim.host.AssignableHardwareManager;
import com.vmware.vim.binding.vim.host.ConfigManager;
import com.vmware.vim.binding.vim.host.PciPassthruConfig;
import com.vmware.vim.binding.vim.host.PciPassthruSystem;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vsphere.client.host.config.AssignableHardwareData;
import com.vmware.vsphere.client.host.config.PciPassthruUpdateSpec;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Mutation provider for the pci passthru hardware panel
 */
public class PciPassthruMutationProvider implements MutationProvider {
   /**
    * Constant instanceId used in PassthruConfig
    */
   private static final String PASSTHRU_INSTANCE_ID = "pcipassthru-%s-%s-%s";
   /**
    * Attribute name given to every override that apply builds, whatever the device.
    */
   private static final String CUSTOM_LABEL = "customLabel";

   /**
    * Applies the new pci configuration to the host
    */
   public OperationResult apply(ManagedObjectReference hostSystemRef,
         PciPassthruUpdateSpec spec) {
      OperationResult opResult = new OperationResult();
      // Set first so an error result still names the host.
      opResult.entity = hostSystemRef;
      try {
         HostSystem host =
            ManagedObjectUtil.getManagedObject(hostSystemRef);
         if (host == null) {
            throw new NullPointerException("Host could not be found");
         }
         ConfigManager configMgr = host.getConfigManager();

         if (configMgr == null) {
            throw new NullPointerException("Config manager was null");
         }

         AssignableHardwareData[] assignableHardwareData = spec.assignableHardwareData;
         // The labelling step runs only when at least one assignable hardware entry is present;
         // otherwise the code goes straight to the passthru update.
         if (ArrayUtils.isNotEmpty(assignableHardwareData)) {
            if (spec.assignHwPciConfigSupported) {
               // Mutates spec.configs in place, so this has to run before updatePassthruConfig
               // below for the labels to be sent.
               setHardwareLabel(spec.configs, assignableHardwareData);
            } else {
               ManagedObjectReference assignableHwMgrMor =
                  configMgr.getAssignableHardwareManager();

               if (assignableHwMgrMor == null) {
                  throw new NullPointerException("AssignableHardwareManager mor could not be null");
               }

               AssignableHardwareManager assignableHwMgr =
                  ManagedObjectUtil.getManagedObject(assignableHwMgrMor);

               if (assignableHwMgr == null) {
                  throw new NullPointerException("AssignableHardwareManager could not be null");
               }

               // Sized to the input; null entries are skipped, so the list can end up shorter.
               List<AssignableHardwareConfig.AttributeOverride> attributeOverrideValues =
                  new ArrayList<AssignableHardwareConfig.AttributeOverride>(assignableHardwareData.length);

               for (AssignableHardwareData assignableHwData : assignableHardwareData) {
                  if (assignableHwData != null) {
                     AssignableHardwareConfig.AttributeOverride attribute =
                           new AssignableHardwareConfig.AttributeOverride();
                     attribute.setInstanceId(getInstanceId(assignableHwData));
                     attribute.setName(CUSTOM_LABEL);

                     // Trims the label and collapses each run of whitespace to one space, so "
                     // GPU   slot 1 " becomes "GPU slot 1".
                     String assHardwareValueTrimmed =
                            assignableHwData.assignableHwValue.trim().replaceAll("\\s+", " ");
                     // A label that is blank after trimming is sent as null rather than as an
                     // empty string.
                     String assHardwareValue =
                            assHardwareValueTrimmed.isEmpty() ? null : assHardwareValueTrimmed;
                     attribute.setValue(assHardwareValue);
                     attributeOverrideValues.add(attribute);
                  }
               }

               AssignableHardwareConfig assignableHwConfig = new AssignableHardwareConfig();
               assignableHwConfig.setAttributeOverride(
                     attributeOverrideValues.toArray(new AssignableHardwareConfig.AttributeOverride[0]));
               // All overrides go to the manager in a single updateConfig call.
               assignableHwMgr.updateConfig(assignableHwConfig);
            }
         }

         PciPassthruSystem system = ManagedObjectUtil.getManagedObject(
                     configMgr.getPciPassthruSystem());

         if (system == null) {
            throw new NullPointerException("PciPassthruSystem was null");
         }

         if (spec == null || spec.configs == null) {
            throw new NullPointerException("PciPassthuUpdateSpec or member was null");
         }

         // Pushes the configs, including any labels set above, and then refreshes the passthru
         // system.
         system.updatePassthruConfig(spec.configs);
         system.refresh();
      } catch (Exception e) {
         // Catches the explicit NullPointerExceptions thrown above as well as API failures, so
         // none of them leave this method.
         _logger.error("Exception when trying to update the PciConfiguration.", e);
         // Return error if operation failed
         opResult.error = MixedUtil.getMethodFault(e);
      }
      return opResult;
   }

   /**
    * Generates an instanceId for PassthruConfig
    */
   private static String getInstanceId(AssignableHardwareData assignableHwData) {
      // Example: vendorId "1A2B", deviceId "3C", id "0000:05:00.0" pads to "0x1A2B" and "0x003C",
      // and lowercasing gives "pcipassthru-0x1a2b-0x003c-0000:05:00.0".
      return String.format(PASSTHRU_INSTANCE_ID,
            addLeadingZeroesToHexString(assignableHwData.vendorId),
            addLeadingZeroesToHexString(assignableHwData.deviceId),
            assignableHwData.id).toLowerCase();
   }

   /**
    * Pads the value with a "0x" prefix and leading zeros up to 6 characters
    */
   private static String addLeadingZeroesToHexString(String str) {
      // A six-character string is taken to be fully padded already and is returned as given.
      if (str.length() == 6) {
         return str;
      }

      String leadingZeroes = null;

      // For lengths 1 to 4, the prefix brings the result to six characters, for example "3C"
      // becomes "0x003C". Any length outside 1 to 6 leaves leadingZeroes null, so concat throws
      // NullPointerException, which apply reports as a fault.
      switch (str.length()) {
      case 1:
         leadingZeroes = "0x000";
         break;
      case 2:
         leadingZeroes = "0x00";
         break;
      case 3:
         leadingZeroes = "0x0";
         break;
      case 4:
         leadingZeroes = "0x";
         break;
      case 5:
         leadingZeroes = "0";
      }

      return leadingZeroes.concat(str);
   }

   /**
    * The method sets hardware label on PciPassThrough config array
    * @param configs The PciPassThrough config array
    * @param assignableHardwareData array with assignable labels
    */
   private void setHardwareLabel(PciPassthruConfig[] configs,
         AssignableHardwareData[] assignableHardwareData) {
      if (assignableHardwareData != null) {
         // For each non-null label entry, only the first config with an equal id is labelled;
         // entries with no matching config are silently ignored.
         for (AssignableHardwareData item : assignableHardwareData) {
            if (item == null) {
               continue;
            }
            // A linear scan of all configs for every entry, so the cost is entries times configs.
            for (int i = 0; i < configs.length; i++) {
               PciPassthruConfig pciConfig = configs[i];
               if (pciConfig.getId().equals(item.id)) {
                  pciConfig.setHardwareLabel(item.assignableHwValue);
                  break;
               }
            }
         }
      }
   }

   private static final Log _logger =
                        LogFactory.getLog(PciPassthruMutationProvider.class);
}
