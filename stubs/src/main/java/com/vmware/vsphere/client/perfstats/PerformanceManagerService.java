// Stand-in for the platform's shared libraries: the platform's performance statistics service.
package com.vmware.vsphere.client.perfstats;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface PerformanceManagerService {
   // The latest value of each metric for the entity, in the metrics' order (null when none).
   Object[] getLatestValues(ManagedObjectReference entity, Metric[] metrics);
}
