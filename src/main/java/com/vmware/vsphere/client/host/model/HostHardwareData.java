/*
 * Binds HostSystem hardware, capacity and usage properties into public fields and derives display
 * values from them: formatted sizes and frequencies, usage percentages, a hyperthreading map, SGX
 * and persistent-memory flags, a DPU label and datastore counts. Most getters read only the bound
 * fields. getHyperthreading and getCpuSchedulerInfoPolicy also cast the inherited provider to a
 * host ManagedObjectReference and pass it to Util. formatDataSize is static and public, so
 * HostSgxData reuses it for its own text.
 */
package com.vmware.vsphere.client.host.model;

import com.vmware.cis.data.api.binding.IdentifiableQueryBinding;
import com.vmware.cis.data.model.NestedQueryBinding;
import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryBinding;
import com.vmware.cis.data.model.Relationship;
import com.vmware.vim.binding.vcint.DPUInfo;
import com.vmware.vim.binding.vim.StoragePod;
import com.vmware.vim.binding.vim.host.CpuSchedulerSystem;
import com.vmware.vim.binding.vim.host.DnsConfig;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.util.FormatUtil;
import com.vmware.vsphere.client.host.MemoryConfigInfo;
import com.vmware.vsphere.client.host.StorageCountInfo;
import com.vmware.vsphere.client.host.smartnic.DpuUtil;
import com.vmware.vsphere.client.host.util.Constants;
import com.vmware.vsphere.client.host.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@QueryBinding("HostSystem")
public class HostHardwareData extends IdentifiableQueryBinding {

   @Property("HostSystem/hardware/systemInfo/vendor")
   public String manufacturer;

   @Property("HostSystem/hardware/systemInfo/model")
   public String model;

   @Property("HostSystem/hardware/cpuInfo/numCpuCores")
   public int numCpuCores;

   @Property("HostSystem/summary/hardware/cpuMhz")
   public int cpuMhzCapacity;

   @Property("HostSystem/summary/quickStats/overallCpuUsage")
   public long cpuMhzUsage;

   @Property("HostSystem/hardware/memorySize")
   public long memorySize;

   @Property("HostSystem/hardware/memoryTieringType")
   public String memoryTieringType;

   @Property("HostSystem/summary/quickStats/overallMemoryUsage")
   public int memoryUsage;

   @Property("HostSystem/hardware/persistentMemoryInfo/capacityInMB")
   public transient Long totalPmem;

   @Property("HostSystem/summary/hardware/cpuModel")
   public String cpuModel;

   @Property("HostSystem/hardware/cpuInfo/numCpuPackages")
   public int sockets;

   @Property("HostSystem/hardware/cpuInfo/numCpuThreads")
   public int logicalCpu;

   @Property("HostSystem/hardware/sevInfo/maxSevEsGuests")
   public long maxSevEsGuests;

   @Property("HostSystem/summary/hardware/numHBAs")
   public int numHBAs;

   @Property("HostSystem/summary/hardware/numNics")
   public int numNics;

   @Property("HostSystem/allNetwork/length")
   public int networkCount;

   @Property("HostSystem/datastore/length")
   public int datastoreCount;

   @Property("HostSystem/dnsConfig")
   public DnsConfig dnsConfig;

   @Property("HostSystem/memoryConfigInfo")
   public MemoryConfigInfo memoryConfig;

   /**
    * Private, so it is read only through getHyperthreading, which uses its available, active and
    * config flags.
    */
   @Property("HostSystem/hyperthreadingInfo")
   private CpuSchedulerSystem.HyperThreadScheduleInfo hyperthreadScheduleInfo;

   @Property("HostSystem/capability/vFlashSupported")
   public boolean isVFlashSupported;

   @Property("HostSystem/runtime/vFlashResourceRuntimeInfo/capacity")
   public transient long vFlashResourceCapacity;

   @Property("HostSystem/runtime/vFlashResourceRuntimeInfo/usage")
   public transient long vFlashResourceUsage;

   /**
    * Each element holds the parent of one datastore the host sees; getStorageCountInfo groups them
    * by that parent.
    */
   @NestedQueryBinding
   @Relationship("HostSystem/datastore")
   public DatastoreParentInfo[] datastores;

   @Property("HostSystem/hardware/sgxInfo/totalEpcMemory")
   public Long sgxTotalEpcMemory;

   @Property("HostSystem/dpuInfos")
   public transient DPUInfo[] dpuInfos;

   /**
    * Returns a map containing Hyperthreading property values or
    * null if the data for the Hyperthreading is not available.
    */
   public Map<String, Object> getHyperthreading() throws Exception {
      // The provider inherited from IdentifiableQueryBinding is the host reference. The ignore
      // flag is looked up before the null check below, so this call happens even when null is
      // returned.
      ManagedObjectReference hostMor = (ManagedObjectReference)provider;
      boolean ignoreHtConfig = Util.getIgnoreHtConfig(hostMor);

      Map<String, Object> result = new HashMap<String, Object>(2);
      // Callers get null, not an empty map, when the host reported no hyperthreading info.
      if (hyperthreadScheduleInfo == null) {
         return null;
      }
      result.put("htAvailable",  hyperthreadScheduleInfo.available);
      result.put("ht", hyperthreadScheduleInfo.active);
      // Restart state is reported as on only when it is configured and the host is not flagged to
      // ignore its config. For example, config true with ignore true gives false.
      result.put("htOnRestart",
                 hyperthreadScheduleInfo.config && !ignoreHtConfig);
      return result;
   }

   public boolean getHasSgx() {
      if (sgxTotalEpcMemory == null) {
         // No SGX information reported by the host
         return false;
      }

      if (sgxTotalEpcMemory == 0) {
         // A total EPC memory of 0 means SGX is not available
         return false;
      }

      return true;
   }

   /**
    * @return Returns the label of the managed DPU device, or an empty
    * string if there is none.
    */
   public String getDpuLabel() {
      DPUInfo dpuInfo = DpuUtil.findManagedDpu(dpuInfos);
      if (dpuInfo != null) {
         // The label is vendor and model joined by one space, e.g. vendor "A" and model "B" give
         // "A B".
         return dpuInfo.vendor + " " + dpuInfo.model;
      }

      return "";
   }

   /**
    * Callers pass a base of 1 for byte counts such as memorySize and Constants.MB for megabyte
    * counts such as memoryUsage. Every size is formatted with a precision of 2.
    */
   public static String formatDataSize(Number bytes, long base) {
      return FormatUtil.getDataSizeFormatted(
         bytes, 2, base, -1, true);
   }

   public boolean getHasPmemStorage() {
      // The null check runs first, so the Long is unboxed only when present; a zero or negative
      // capacity counts as no PMem.
      return this.totalPmem != null && this.totalPmem > 0;
   }

   public String getvFlashResourceCapacityText() {
      return formatDataSize(new Long(vFlashResourceCapacity), 1L);
   }

   public String getvFlashResourceUsageText() {
      return formatDataSize(new Long(vFlashResourceUsage), 1L);
   }

   public String getvFlashResourceFreeText() {
      // Free space is capacity minus usage. For example, 100 GB capacity with 30 GB used is
      // formatted as 70 GB.
      return formatDataSize(new Long(vFlashResourceCapacity - vFlashResourceUsage), 1L);
   }

   public String getCpuMhzCapacityText() {
      // cpuMhzCapacity is in MHz, and 1000000 is the MHz-to-Hz factor passed as the base.
      return FormatUtil.getFrequencyFormatted(
                         cpuMhzCapacity, 2, 
                         1000000L, -1, true);
   }

   public String getCpuUsagePercentage() {
      // Usage is divided by capacity over all cores. For example, 2400 MHz used with 2000 MHz and
      // 4 cores gives 2400*100/8000 = "30". Float division means a zero capacity or core count
      // gives Infinity or NaN, not an exception.
      return String.format("%.0f",
         cpuMhzUsage * 100f / ((float) cpuMhzCapacity * (float) numCpuCores));
   }

   public String getMemoryUsageText() {
      return formatDataSize(new Long(memoryUsage), Constants.MB);
   }

   public String getMemoryUsagePercentage() {
      // memoryUsage is in MB, so it is scaled to bytes to match memorySize. For example, 8192 MB
      // of 34359738368 bytes gives "25".
      return String.format("%.0f",
         memoryUsage * 1024f * 1024f * 100 / memorySize);
   }

   public String getMemorySizeText() {
      return formatDataSize(new Long(memorySize), 1L);
   }

   /**
    * Datastores whose parent type is StoragePod are counted once per distinct pod value; all
    * others are standalone. For example, two datastores in pod p1 and one in a folder give 1 pod
    * and 1 standalone.
    */
   public StorageCountInfo getStorageCountInfo() {
      StorageCountInfo storageCountInfo = new StorageCountInfo();
      Set<String> storagePodSet = new HashSet<>();
      String storagePodName = StoragePod.class.getSimpleName();
      if (datastores != null) {
         for (DatastoreParentInfo datastore : datastores) {
            ManagedObjectReference datastoreParent = datastore.parent;
            if (storagePodName.equals(datastoreParent.getType())) {
               storagePodSet.add(datastoreParent.getValue());
            } else {
               storageCountInfo.standaloneDatastoreCount++;
            }
         }
         // The pod count is set only when datastores is non-null; otherwise both counts keep their
         // defaults.
         storageCountInfo.storagePodCount = storagePodSet.size();
      }

      return storageCountInfo;
   }

   /**
    * Get effective CPU scheduler info policy
    */
   public String getCpuSchedulerInfoPolicy() throws Exception {
      ManagedObjectReference hostSystemRef = (ManagedObjectReference) provider;
      return Util.getCpuSchedulerInfoPolicy(hostSystemRef);
   }
}
