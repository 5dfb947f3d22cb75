/*
 * Answers configuration lookups for one host by querying the data service through QueryUtil. It
 * uses the DataService and host reference set at construction. Lookups take one of three routes.
 * getHostRelatedProp follows a relationship from the host to a related object of a named type and
 * reads one property of it. getHostMoProp reads a host property that holds a managed object
 * reference and turns it into a managed object through ManagedObjectUtil. The other methods read
 * their property directly. Each public method wraps any exception in HostDataRetrieverException,
 * with the original as its cause.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.EnvironmentBrowser;
import com.vmware.vim.binding.vim.host.BootDeviceSystem;
import com.vmware.vim.binding.vim.host.CpuSchedulerSystem;
import com.vmware.vim.binding.vim.host.DateTimeSystem;
import com.vmware.vim.binding.vim.host.DnsConfig;
import com.vmware.vim.binding.vim.host.FileSystemMountInfo;
import com.vmware.vim.binding.vim.host.ImageConfigManager;
import com.vmware.vim.binding.vim.host.MemoryManagerSystem;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vsphere.client.host.HostDataRetriever;
import com.vmware.vsphere.client.host.HostDataRetrieverException;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Data service implementation of the {@link HostDataRetriever}.
 */
class HostDataRetrieverDsImpl implements HostDataRetriever {
   /**
    * Both fields are set once by the constructor and used by every lookup; they are not checked
    * for null here.
    */
   private DataService dataService;
   private ManagedObjectReference host;

   public HostDataRetrieverDsImpl(DataService dataService, ManagedObjectReference host) {
      this.host = host;
      this.dataService = dataService;
   }

   @Override
   public DnsConfig getDnsConfig() throws HostDataRetrieverException {
      try {
         // Follows configManager.networkSystem to the NetworkSystem object and returns its
         // dnsConfig; when the query yields no values the result is null rather than an exception.
         return getHostRelatedProp("configManager.networkSystem",
                                               "NetworkSystem",
                                               "dnsConfig");
      } catch (Exception e) {
         // Every failure is wrapped so callers see only HostDataRetrieverException, including a
         // ClassCastException from a value of another type. initCause returns Throwable, so the
         // cast back is required.
         throw (HostDataRetrieverException) new HostDataRetrieverException().initCause(e);
      }
   }

   @Override
   public EnvironmentBrowser getEnvironmentBrowser() throws HostDataRetrieverException {
      try {

         // Reaches the environment browser through the host's parent of type ComputeResource, not
         // through configManager.
         PropertyValue[] props =
               QueryUtil.getPropertiesForRelatedObjects(
                                                        dataService,
                                                        host,
                                                        "parent",
                                                        "ComputeResource",
                                                        new String[] { "environmentBrowser" });
         // There is no empty check here, so a null or empty result raises an exception, which the
         // catch below wraps in HostDataRetrieverException; only the first value is read.
         ManagedObjectReference ebMor = (ManagedObjectReference) props[0].value;
         return ManagedObjectUtil.<EnvironmentBrowser> getManagedObject(ebMor);
      } catch (Exception e) {
         throw (HostDataRetrieverException) new HostDataRetrieverException().initCause(e);
      }
   }

   @Override
   public CpuSchedulerSystem.HyperThreadScheduleInfo getHyperThreadScheduleInfo()
         throws HostDataRetrieverException {
      try {
         // Reads hyperthreadInfo from the CpuSchedulerSystem reached through
         // configManager.cpuScheduler, returning null when no value comes back.
         return getHostRelatedProp(
                                                                                "configManager.cpuScheduler",
                                                                                "CpuSchedulerSystem",
                                                                                "hyperthreadInfo");
      } catch (Exception e) {
         throw (HostDataRetrieverException) new HostDataRetrieverException().initCause(e);
      }
   }

   @Override
   public DateTimeSystem getDateTimeSystem() throws HostDataRetrieverException {
      try {
         // The host property holds only a reference, so getHostMoProp resolves it into a
         // DateTimeSystem managed object before returning.
         return this.<DateTimeSystem> getHostMoProp("configManager.dateTimeSystem");
      } catch (Exception e) {
         throw (HostDataRetrieverException) new HostDataRetrieverException().initCause(e);
      }
   }

   @Override
   public ImageConfigManager getImageConfigManager() throws HostDataRetrieverException {
      try {
         return this.<ImageConfigManager> getHostMoProp("configManager.imageConfigManager");
      } catch (Exception e) {
         throw (HostDataRetrieverException) new HostDataRetrieverException().initCause(e);
      }
   }

   @Override
   public FileSystemMountInfo[] getFileSystemMountInfo() throws HostDataRetrieverException {
      try {
         // The property path fileSystemVolumeInfo.mountInfo is nested inside the StorageSystem
         // object; the mount info array is returned, or null when the query yields nothing.
         return getHostRelatedProp(
                                                           "configManager.storageSystem",
                                                           "StorageSystem",
                                                           "fileSystemVolumeInfo.mountInfo");
      } catch (Exception e) {
         throw (HostDataRetrieverException) new HostDataRetrieverException().initCause(e);
      }
   }

   @Override
   public BootDeviceSystem getBootDeviceSystem() throws HostDataRetrieverException {
      try {
         return this.<BootDeviceSystem> getHostMoProp("configManager.bootDeviceSystem");
      } catch (Exception e) {
         throw (HostDataRetrieverException) new HostDataRetrieverException().initCause(e);
      }
   }

   @Override
   public MemoryManagerSystem.ServiceConsoleReservationInfo getServiceConsoleReservationInfo()
         throws HostDataRetrieverException {
      try {
         // Read straight from the host's config rather than through a related object, so the
         // empty-result check of getHostRelatedProp does not apply; a value of another type fails
         // the cast and is wrapped like any other error.
         return (MemoryManagerSystem.ServiceConsoleReservationInfo) QueryUtil.getProperty(
                 dataService, host, "config.consoleReservation");
      } catch (Exception e) {
         throw (HostDataRetrieverException) new HostDataRetrieverException().initCause(e);
      }
   }

   /**
    * Reads propertyName from the host, casts it to a reference and resolves that into a managed
    * object; the caller picks Type with an explicit type argument.
    */
   private <Type> Type getHostMoProp(String propertyName) throws Exception {
      ManagedObjectReference propMor = (ManagedObjectReference) QueryUtil.getProperty(dataService,
                                                                                      host,
                                                                                      propertyName);
      return ManagedObjectUtil.<Type> getManagedObject(propMor);
   }

   /**
    * Asks the data service for propName on the objects of targetType reached from the host through
    * relationship, and returns the first value unchecked. Because generics are erased, a value of
    * the wrong type only fails where the caller assigns it, which is inside the caller's try
    * block.
    */
   private <Type> Type getHostRelatedProp(String relationship, String targetType, String propName)
         throws Exception {

      PropertyValue[] props =
            QueryUtil.getPropertiesForRelatedObjects(
                                                     dataService,
                                                     host,
                                                     relationship,
                                                     targetType,
                                                     new String[] { propName });
      // ArrayUtils.isEmpty is true for both a null and a zero-length array, so either case returns
      // null; when several objects match, values after the first are ignored.
      if (ArrayUtils.isEmpty(props)) {
         return null;
      }
      return (Type) props[0].value;
   }
}
