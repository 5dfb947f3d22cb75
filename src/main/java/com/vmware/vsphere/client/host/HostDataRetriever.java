/*
 * Declares getters that each return one vSphere host object or property, ranging from managers
 * such as the date-time, boot device and image config systems to data such as DNS settings, file
 * system mounts and hyperthread scheduling. Every getter declares the checked
 * HostDataRetrieverException, so callers must handle a failed retrieval rather than rely on a
 * return value. The interface says nothing about null results, caching or call order.
 */
package com.vmware.vsphere.client.host;

import com.vmware.vim.binding.vim.EnvironmentBrowser;
import com.vmware.vim.binding.vim.host.BootDeviceSystem;
import com.vmware.vim.binding.vim.host.CpuSchedulerSystem;
import com.vmware.vim.binding.vim.host.DateTimeSystem;
import com.vmware.vim.binding.vim.host.DnsConfig;
import com.vmware.vim.binding.vim.host.FileSystemMountInfo;
import com.vmware.vim.binding.vim.host.ImageConfigManager;
import com.vmware.vim.binding.vim.host.MemoryManagerSystem;

/**
 * Interface providing common property getters for hosts.
 */
public interface HostDataRetriever {

   DnsConfig getDnsConfig() throws HostDataRetrieverException;

   EnvironmentBrowser getEnvironmentBrowser() throws HostDataRetrieverException;

   CpuSchedulerSystem.HyperThreadScheduleInfo getHyperThreadScheduleInfo()
         throws HostDataRetrieverException;

   DateTimeSystem getDateTimeSystem() throws HostDataRetrieverException;

   ImageConfigManager getImageConfigManager()
         throws HostDataRetrieverException;

   FileSystemMountInfo[] getFileSystemMountInfo()
         throws HostDataRetrieverException;

   BootDeviceSystem getBootDeviceSystem() throws HostDataRetrieverException;

   MemoryManagerSystem.ServiceConsoleReservationInfo getServiceConsoleReservationInfo()
         throws HostDataRetrieverException;

}
