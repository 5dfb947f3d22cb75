package com.vmware.vsphere.client.host.config;

import com.vmware.vim.binding.impl.vmodl.DataObjectImpl;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.data;

/**
 * Mapping between PCI device and VM.
 */
@data
public class PciDeviceToVmMapping extends DataObjectImpl {
   /**
    * The provider adds one entry per passthrough device per VM, so a bsfId can appear in several
    * entries.
    */
   private static final long serialVersionUID = 1L;

   /** Device bsfId */
   public String bsfId;

   /** VM managed reference. */
   public ManagedObjectReference vmRef;

   /** VM name */
   public String vmName;
}
