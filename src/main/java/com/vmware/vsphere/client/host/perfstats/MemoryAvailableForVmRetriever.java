/*
 * Computes how much host memory is left for virtual machines. It finds the resourceMemConsumed
 * counter id, queries the host's stats for that counter's host/system and host/vim instances, and
 * takes the last sample of each. It subtracts their sum, in KB, from the host's total memory size
 * read through the DataService, then converts the difference to MB. The result is -1 when the
 * counter is missing, no stats come back, or either instance is absent.
 */
package com.vmware.vsphere.client.host.perfstats;

import com.vmware.vim.binding.vim.PerformanceManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vsphere.client.host.util.Constants;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

public class MemoryAvailableForVmRetriever {

   /**
    * Interval id passed in every stats query.
    */
   private static final int INSTANCE_INTERVAL = 20;

   private final DataService _dataService;

   /**
    * @param dataService The {@link DataService}
    */
   public MemoryAvailableForVmRetriever(DataService dataService) {
      // Validate.notNull throws NullPointerException, so a retriever never holds a null service.
      Validate.notNull(dataService);
      this._dataService = dataService;
   }

   /**
    * Get memory available for virtual machines in MB.
    * @param perfManager The {@link PerformanceManager}
    * @param hostRef The {@link ManagedObjectReference} of the host
    * @return The memory available for VMs in MB. -1 if it cannot be determined.
    * @throws Exception
    */
   public double getMemoryAvailableForVm(PerformanceManager perfManager,
                                         ManagedObjectReference hostRef)
      throws Exception {

      Validate.notNull(hostRef);
      Validate.notNull(perfManager);

      // -1 stays the result on every path that cannot finish the calculation.
      double result = -1;

      int counterId = getResourceMemConsumedCounterId(perfManager);
      if (counterId != -1) {
         PerformanceManager.EntityMetricBase[] entityMetrics =
            perfManager.queryStats(new PerformanceManager.QuerySpec[] {
               buildPerfQuerySpec(hostRef, counterId) });
         if (!ArrayUtils.isEmpty(entityMetrics)) {
            // The query has one spec for one host, so only the first entity metric is read.
            PerformanceManager.EntityMetric metrics =
               (PerformanceManager.EntityMetric) entityMetrics[0];
            long systemConsumedMemKB = -1;
            long vimConsumedMemKB = -1;
            long totalHostMemoryB;
            long availableForVmMemB;
            for (PerformanceManager.MetricSeries s : metrics.getValue()) {
               final PerformanceManager.IntSeries series =
                  (PerformanceManager.IntSeries) s;
               // The last element of each series is taken as the current value.
               long latestValue = series.value[series.value.length - 1];
               if (series.getId().getInstance().equals("host/system")) {
                  systemConsumedMemKB = latestValue;
               } else if (series.getId().getInstance().equals("host/vim")) {
                  vimConsumedMemKB = latestValue;
               }
            }

            // Both instances must be found; a missing one would understate consumed memory.
            if (systemConsumedMemKB != -1 && vimConsumedMemKB != -1) {
               totalHostMemoryB =
                  ((Number) QueryUtil.getProperty(
                     _dataService, hostRef, "hardware.memorySize")).longValue();

               // The KB samples are scaled to bytes by Constants.KB. If KB is 1024, 64 GiB total
               // with 2097152 KB and 1048576 KB consumed leaves 61 GiB.
               availableForVmMemB = totalHostMemoryB -
                  ((systemConsumedMemKB + vimConsumedMemKB) * Constants.KB);

               // Convert to MB
               result = availableForVmMemB / Constants.MB;
            }
         }
      }

      return result;
   }

   private int getResourceMemConsumedCounterId(PerformanceManager perfManager) {
      int counterId = -1;
      for (PerformanceManager.CounterInfo counterInfo :
         perfManager.getPerfCounter()) {
         // The first counter whose name key matches wins; with no match the id stays -1.
         if (counterInfo.getNameInfo().getKey().equals("resourceMemConsumed")) {
            counterId = counterInfo.getKey();
            break;
         }
      }

      return counterId;
   }

   private PerformanceManager.QuerySpec buildPerfQuerySpec(
                                                ManagedObjectReference hostRef,
                                                int counterId) {
      PerformanceManager.QuerySpec querySpec =
         new PerformanceManager.QuerySpec();

      querySpec.setEntity(hostRef);
      querySpec.setIntervalId(INSTANCE_INTERVAL);
      // There is one metric id per instance for the same counter, and the result loop tells them
      // apart by instance name.
      querySpec.setMetricId(new PerformanceManager.MetricId[]
         { new PerformanceManager.MetricId(counterId, "host/system"),
           new PerformanceManager.MetricId(counterId, "host/vim") });

      return querySpec;
   }
}
