/*
 * Binds a host's persistent-memory capacity and free amount, both in MB, and turns them into
 * formatted used, total and percentage text. Any missing value yields zero text instead of null.
 */
package com.vmware.vsphere.client.host.model;

import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryBinding;
import com.vmware.vise.util.FormatUtil;
import com.vmware.vsphere.client.host.util.Constants;

@QueryBinding("HostSystem")
public class HostPmemData {

   @Property("HostSystem/hardware/persistentMemoryInfo/capacityInMB")
   public Long totalPmem;

   @Property("HostSystem/availablePMem")
   public Long freePmem;

   public String getPmemUsageText() {
      if (totalPmem != null && freePmem != null) {
         return formatDataSize(totalPmem - freePmem, Constants.MB);
      }

      return formatDataSize(0, Constants.MB);
   }

   public String getPmemUsagePercentage() {
      // The zero check guards the division. For example, 1000 MB total with 250 MB free gives
      // "75".
      if (totalPmem != null && freePmem != null && totalPmem != 0) {
         return String.format("%.0f",
                 (totalPmem - freePmem) * 100f / totalPmem);
      }

      return String.format("%.0f", (double)0);
   }

   public String getPmemSizeText() {
      // Both values are required here even though only the total is shown.
      if (totalPmem != null && freePmem != null) {
         return formatDataSize(totalPmem, Constants.MB);
      }

      return formatDataSize(0, Constants.MB);
   }

   private static String formatDataSize(Number bytes, long base) {
      return FormatUtil.getDataSizeFormatted(
         bytes, 2, base, -1, true);
   }
}
