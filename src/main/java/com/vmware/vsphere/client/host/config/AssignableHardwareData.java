package com.vmware.vsphere.client.host.config;

/**
 * Holds the assignable hardware data for each pci device.
 */
public class AssignableHardwareData {

   // SR-IOV Mode values: "On", "Off" or "Default".
   public String assignableHwValue;
   /**
    * The vendor, device and id fields identify the PCI device for the setting.
    */
   public String vendorId;
   public String deviceId;
   public String id;
}
