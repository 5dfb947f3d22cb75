package com.vmware.vsphere.client.host.config;

import com.vmware.vim.binding.vim.host.PciPassthruConfig;

/**
 * Holds encapsulates configuration for PCI passthrough devices, as well updated info regarding the
 * SR-IOV hardware available.
 *
 */
public class PciPassthruUpdateSpec {

   // Updated PciPassthrough configurations
   public PciPassthruConfig[] configs;

   // Updated sriov capable hardware list data
   public AssignableHardwareData[] assignableHardwareData;

   // To be set by the caller, as we do not know at this place if SR-IOV is enabled or not
   public boolean assignHwPciConfigSupported;
}
