/*
 * Binds a host's SGX properties and turns them into display text. Used EPC memory is not bound:
 * each call to getSgxUsedEpcMemory asks the host for its free EPC memory through the provider
 * reference and subtracts that from the bound total.
 */
package com.vmware.vsphere.client.host.model;

import com.vmware.cis.data.api.binding.IdentifiableQueryBinding;
import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryBinding;
import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.host.SgxRegistrationInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vsphere.client.host.util.Constants;

import org.apache.commons.lang.StringUtils;

@QueryBinding("HostSystem")
public class HostSgxData extends  IdentifiableQueryBinding {

   @Property("HostSystem/hardware/sgxInfo/totalEpcMemory")
   public Long sgxTotalEpcMemory;

   @Property("HostSystem/hardware/sgxInfo/flcMode")
   public String sgxFlcMode;

   @Property("HostSystem/hardware/sgxInfo/lePubKeyHash")
   public String sgxKey;

   @Property("HostSystem/hardware/sgxInfo/registrationInfo")
   public SgxRegistrationInfo registrationInfo;

   /**
    * Retrieves the free EPC memory from the host and returns the used EPC
    * memory as formatted text.
    */
   public String getSgxUsedEpcMemory() throws Exception {
      ManagedObjectReference hostSystemRef = (ManagedObjectReference) provider;
      // With no host reference the result is null rather than zero text.
      if (hostSystemRef == null) {
         return null;
      }
      if (sgxTotalEpcMemory == null) {
         // A missing total reports zero without contacting the host.
         return HostHardwareData.formatDataSize(0, Constants.MB);
      }
      HostSystem hs = ManagedObjectUtil
         .getManagedObject(hostSystemRef);
      // This makes a live call to the host on every invocation; nothing is cached.
      long freeEpcSize = hs.retrieveFreeEpcMemory();
      long usedEpcSize = sgxTotalEpcMemory - freeEpcSize;
      // A base of 1 treats the total and free values as bytes.
      return HostHardwareData.formatDataSize(usedEpcSize, 1);
   }

   public String getSgxTotalEpcMemoryText() {
      if (sgxTotalEpcMemory == null) {
         return HostHardwareData.formatDataSize(0, Constants.MB);
      }

      return HostHardwareData.formatDataSize(sgxTotalEpcMemory, 1);
   }

   public String getSgxFlcModeText() {
      // StringUtils.capitalize uppercases only the first character and returns null for a null
      // mode.
      return StringUtils.capitalize(sgxFlcMode);
   }
}
