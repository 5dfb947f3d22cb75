package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.host.HostAccessManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vsphere.client.host.util.Util;

/**
 * Provides properties for Host access
 */
public class HostAccessPropertyProvider implements PropertyProviderBean {
   DataService _dataService;

   public HostAccessPropertyProvider(DataService dataService) {
      _dataService = dataService;
   }

   /**
    * Retrieve the Lockdown Mode for the passed in host.
    * Note: for hosts without a HostAccessManager,
    *       we map the config.adminDisabled property on the host
    *       to an appropriate lockdownMode.
    * @param hostRef - the host for which to retrieve the lockdown mode
    * @return
    * @throws Exception
    */
   @type("HostSystem")
   public String getLockdownMode(ManagedObjectReference hostRef) throws Exception {
      // Default used when no manager reports a mode and adminDisabled is not true.
      HostAccessManager.LockdownMode lockdownMode = HostAccessManager.LockdownMode.lockdownDisabled;

      HostAccessManager hostAccessMgr = Util.getHostAccessManager(hostRef);
      if (hostAccessMgr != null) {
         lockdownMode = hostAccessMgr.getLockdownMode();
      } else {
         // map adminDisabled to Lockdown Mode
         Object value = QueryUtil.getProperty(_dataService, hostRef, "config.adminDisabled");

         if ((value != null) && ((Boolean)value == true)) {
            lockdownMode = HostAccessManager.LockdownMode.lockdownNormal;
         }
      }

      return lockdownMode.toString();
   }

   /**
    * Retrieves lockdown exception users for the passed in host
    * @param hostRef - the host for which to retrieve lockdown exception users
    * @return
    * @throws Exception
    */
   @type("HostSystem")
   public String[] getExceptionUsers(ManagedObjectReference hostRef) throws Exception {
      HostAccessManager hostAccessMgr = Util.getHostAccessManager(hostRef);
      if (hostAccessMgr != null) {
         return hostAccessMgr.queryLockdownExceptions();
      }

      // Without a manager, callers get an empty array, never null.
      return new String[] {};
   }

   /**
    * Retrieve whether the host has an access manager, that is, specifically
    * whether the host has a non-null HostAccessManager.
    * @param hostRef
    * @return
    * @throws Exception
    */
   @type("HostSystem")
   public Boolean getIsHostAccessManagerAvailable(ManagedObjectReference hostRef) throws Exception {
      // Looks the manager up again on each call; nothing is cached.
      return (Util.getHostAccessManager(hostRef) != null);
   }

}
