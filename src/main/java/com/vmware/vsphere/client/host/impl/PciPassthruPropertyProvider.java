/*
 * Builds, for one host, a list pairing each PCI passthrough device with the virtual machine that
 * uses it. It loads the host, walks every VM reference on it, and digs through each VM's config,
 * hardware and device list. It keeps only passthrough devices whose backing is device backing
 * info. Any missing link along that path skips that VM or device instead of failing.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.VirtualMachine;
import com.vmware.vim.binding.vim.vm.ConfigInfo;
import com.vmware.vim.binding.vim.vm.VirtualHardware;
import com.vmware.vim.binding.vim.vm.device.VirtualDevice;
import com.vmware.vim.binding.vim.vm.device.VirtualPCIPassthrough;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vsphere.client.host.config.PciDeviceToVmMapping;

import java.util.ArrayList;
import java.util.List;

public class PciPassthruPropertyProvider implements PropertyProviderBean {

   /**
    * Result order follows the host's VM order and then each VM's device order. A VM with two such
    * devices yields two entries.
    */
   @type("HostSystem")
   public PciDeviceToVmMapping[] getDeviceToVMMapping(ManagedObjectReference hostSystemRef)
   throws Exception
   {
      List<PciDeviceToVmMapping> results = new ArrayList<>();

      HostSystem host = ManagedObjectUtil.getManagedObject(hostSystemRef);

      // A host that cannot be loaded gives an empty array rather than null.
      if (host == null) {
         return new PciDeviceToVmMapping[0];
      }

      ManagedObjectReference[] vms = host.getVm();
      if (vms == null) {
         return new PciDeviceToVmMapping[0];
      }

      for (ManagedObjectReference vmRef : vms) {

         // A reference that does not resolve to a VM is skipped, and the remaining VMs are still
         // processed.
         VirtualMachine vm = ManagedObjectUtil.getManagedObject(vmRef);
         if (vm == null) {
            continue;
         }

         ConfigInfo confInfo = vm.getConfig();
         if (confInfo == null) {
            continue;
         }

         VirtualHardware vHardware = confInfo.getHardware();
         if (vHardware == null) {
            continue;
         }

         VirtualDevice[] devices = vHardware.getDevice();
         if (devices == null) {
            continue;
         }

         for (VirtualDevice device : devices) {

            if (!(device instanceof VirtualPCIPassthrough)) {
               continue;
            }

            VirtualPCIPassthrough pciDevice = ((VirtualPCIPassthrough)device);
            // Passthrough devices with any other backing type are left out, since only device
            // backing info carries the id used below.
            if (!(pciDevice.getBacking() instanceof VirtualPCIPassthrough.DeviceBackingInfo)) {
               continue;
            }

            PciDeviceToVmMapping mapping = new PciDeviceToVmMapping();
            // The id is copied as is from the backing, so it may be null if the backing has none.
            mapping.bsfId = ((VirtualPCIPassthrough.DeviceBackingInfo)pciDevice.getBacking()).id;
            mapping.vmName = vm.getName();
            mapping.vmRef = vmRef;
            results.add(mapping);
         }
      }

      return results.toArray(new PciDeviceToVmMapping[0]);
   }
}
