/*
 * Gives display strings for host hardware, BIOS and boot device data. It holds whichever of the
 * three sources it was built with, and each accessor reads only its own source. Most accessors
 * return an empty string when their source or field is absent, but manufacturer and model pass
 * through the vendor and model values unchecked.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.host.BIOSInfo;
import com.vmware.vim.binding.vim.host.BootDeviceInfo;
import com.vmware.vim.binding.vim.host.BootDeviceSystem;
import com.vmware.vim.binding.vim.host.Summary;
import com.vmware.vim.binding.vim.host.SystemIdentificationInfo;
import com.vmware.vise.vim.commons.i18n.LocalizationUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Formats host hardware, BIOS and boot device information.
 */
public class ProcessorSystemConfigFormatter {

   /**
    * The id GMT gives a zero-offset zone, so the release date is rendered in UTC.
    */
   public static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("GMT");
   private Summary.HardwareSummary _hardware = null;
   private BIOSInfo _bios = null;
   private BootDeviceInfo _bootInfo = null;

   /**
    * Private, so instances come only through newInstance. Any of the three arguments may be null.
    */
   private ProcessorSystemConfigFormatter(Summary.HardwareSummary hardware,
                                         BIOSInfo bios,
                                         BootDeviceInfo bootInfo) {
      _hardware = hardware;
      _bios = bios;
      _bootInfo = bootInfo;
   }

   public static ProcessorSystemConfigFormatter newInstance(Summary.HardwareSummary hardware,
                                                            BIOSInfo bios,
                                                            BootDeviceInfo bootInfo) {
      return new ProcessorSystemConfigFormatter(hardware, bios, bootInfo);
   }

   public String manufacturer() {
      if (_hardware == null) {
         return "";
      }
      // Returns the vendor field unchecked, so this can be null even when hardware is present.
      return _hardware.vendor;
   }

   public String model() {
      if (_hardware == null) {
         return "";
      }
      return _hardware.model;
   }

   public String biosVersion() {
      if (_bios == null || _bios.biosVersion == null) {
         return "";
      }
      return _bios.biosVersion;
   }

   public String releaseDate() {
      if (_bios == null || _bios.releaseDate == null) {
         return "";
      }

      Calendar cal = _bios.releaseDate;
      // Sets the zone on the BIOS object's own Calendar, not a copy, so other holders of that
      // object see the change.
      cal.setTimeZone(UTC_TIMEZONE);
      return LocalizationUtil.formatLocalizedDate(cal.getTime());
   }

   public String assetTag() {
      if (_hardware == null || _hardware.otherIdentifyingInfo == null) {
         return "";
      }

      String result = "";
      // Matches the identifier key case-insensitively against the enum name and concatenates every
      // match without a separator, so two asset tag entries "A" and "B" give "AB".
      for (SystemIdentificationInfo i : _hardware.otherIdentifyingInfo ) {
         if (i.identifierType.key
               .equalsIgnoreCase(SystemIdentificationInfo.Identifier.AssetTag.name())) {
            result += i.identifierValue;
         }
      }

      return result;
   }

   public String serviceTag() {
      if (_hardware == null || _hardware.otherIdentifyingInfo == null) {
         return "";
      }

      String result = "";
      // Same matching and concatenation as assetTag, but for the service tag identifier.
      for (SystemIdentificationInfo i : _hardware.otherIdentifyingInfo ) {
         if (i.identifierType.key
               .equalsIgnoreCase(SystemIdentificationInfo.Identifier.ServiceTag.name())) {
            result += i.identifierValue;
         }
      }

      return result;
   }

   public String bootDevice() {
      if (_bootInfo == null || _bootInfo.bootDevices == null) {
         return "";
      }

      String result = "";
      // Null entries are skipped. The first device whose key matches the current boot key
      // case-insensitively supplies its description. No match leaves the empty string.
      for (BootDeviceSystem.BootDevice device : _bootInfo.bootDevices) {
         if (device == null) {
            continue;
         }

         if (device.key.equalsIgnoreCase(_bootInfo.currentBootDeviceKey)) {
            result = device.description;
            break;
         }
      }

      return result;

   }
}
