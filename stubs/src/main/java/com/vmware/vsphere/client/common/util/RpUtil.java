// Stand-in for the platform's shared libraries: resource-pool helpers.
package com.vmware.vsphere.client.common.util;

import com.vmware.vim.binding.vim.ResourceConfigSpec;

public class RpUtil {

   // A child pool with no reservation of its own, an expandable reservation and no limit.
   public static ResourceConfigSpec createChildResourcePoolSpec() {
      ResourceConfigSpec spec = new ResourceConfigSpec();
      spec.cpuAllocation = newAllocation();
      spec.memoryAllocation = newAllocation();
      return spec;
   }

   private static ResourceConfigSpec.AllocationInfo newAllocation() {
      ResourceConfigSpec.AllocationInfo allocation = new ResourceConfigSpec.AllocationInfo();
      allocation.reservation = 0L;
      allocation.expandableReservation = true;
      allocation.limit = -1L;
      return allocation;
   }
}
