/*
 * Supplies computed HostSystem properties, plus one ClusterComputeResource property, to the
 * vSphere Client data service. Each annotated public method takes a managed object reference and
 * returns the value for the attribute its annotation names. Methods get their data in three ways:
 * property queries through DataService, QueryUtil or the QueryExecutor; a new
 * HostDataRetrieverDsImpl built per call for host subsystems; and managed-object proxies from
 * ManagedObjectUtil. The only shared state is the five collaborators the constructor stores, so
 * the methods can be called in any order. Failures are handled per method: many log and return
 * null, false or an empty value, while others let the exception reach the caller.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.EnvironmentBrowser;
import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.PerformanceManager;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.host.ActiveDirectoryAuthentication;
import com.vmware.vim.binding.vim.host.ActiveDirectoryInfo;
import com.vmware.vim.binding.vim.host.BootDeviceInfo;
import com.vmware.vim.binding.vim.host.BootDeviceSystem;
import com.vmware.vim.binding.vim.host.CpuSchedulerSystem;
import com.vmware.vim.binding.vim.host.DateTimeSystem;
import com.vmware.vim.binding.vim.host.DnsConfig;
import com.vmware.vim.binding.vim.host.FileSystemMountInfo;
import com.vmware.vim.binding.vim.host.ImageConfigManager;
import com.vmware.vim.binding.vim.host.IscsiManager;
import com.vmware.vim.binding.vim.host.LocalDatastoreInfo;
import com.vmware.vim.binding.vim.host.MemoryManagerSystem;
import com.vmware.vim.binding.vim.host.NasDatastoreInfo;
import com.vmware.vim.binding.vim.host.PartialMaintenanceModeRuntimeInfo;
import com.vmware.vim.binding.vim.host.PartialMaintenanceModeStatus;
import com.vmware.vim.binding.vim.host.PowerSystem;
import com.vmware.vim.binding.vim.host.VmfsDatastoreInfo;
import com.vmware.vim.binding.vim.option.OptionDef;
import com.vmware.vim.binding.vim.option.OptionManager;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vim.vm.ConfigTarget;
import com.vmware.vim.binding.vim.vm.DatastoreInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.annotation.ModelMetadata;
import com.vmware.vise.data.common.DynamicObject;
import com.vmware.vise.data.common.NameValuePair;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.query.util.QueryExecutor;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.metadata.PropertyNodeDescriptor;
import com.vmware.vise.metadata.TypeNodeDescriptor;
import com.vmware.vise.util.http.HttpClient;
import com.vmware.vise.util.security.CertificateUtil;
import com.vmware.vise.util.sidecar.SidecarUrlService;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.VcServiceUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.ssl.KeystoreUtil;
import com.vmware.vise.vim.commons.ssl.SslUtil;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vise.vim.data.util.QueryDataUtil;
import com.vmware.vise.vim.security.certificates.X509Spec;
import com.vmware.vsphere.client.advancedsettings.AdvancedSettingsUtil;
import com.vmware.vsphere.client.host.HostDataRetriever;
import com.vmware.vsphere.client.host.HostDataRetrieverException;
import com.vmware.vsphere.client.host.HostManifestInfo;
import com.vmware.vsphere.client.host.MemoryConfigInfo;
import com.vmware.vsphere.client.host.StorageCountInfo;
import com.vmware.vsphere.client.host.dsclusterconnectivity.HostDatastoreClusterConnectivityInfo;
import com.vmware.vsphere.client.host.dsclusterconnectivity.HostDatastoreClusterConnectivityInfoService;
import com.vmware.vsphere.client.host.perfstats.MemoryAvailableForVmRetriever;
import com.vmware.vsphere.client.host.standbyinfo.HostStandbyInfo;
import com.vmware.vsphere.client.host.util.Constants;
import com.vmware.vsphere.client.host.util.Util;

import java.io.IOException;
import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.net.util.IPAddressUtil;

/**
 * A bean providing properties to the DataService.
 * Properties are matched to bean methods according to the attribute
 * defined by the {@link type} annotation.
 */
public class HostPropertyProvider implements PropertyProviderBean {

    private static final Log LOG = LogFactory.getLog(HostPropertyProvider.class);

    /**
     * Port that retrieveHostSystemUrl leaves out of the address it builds; any other non-zero port
     * is appended as ":port".
     */
    private static final int DEFAULT_HOST_PORT = 443;
    /**
     * Serves as the host name when building URLs, and as the datastore name in
     * getAvailableDatastoreNames.
     */
    private static final String HOST_NAME_PROPERTY = "name";
    private static final String HOST_PORT_PROPERTY = "summary.config.port";
    /**
     * Read as an array by both Active Directory checks; the first ActiveDirectoryInfo element in
     * it decides the answer.
     */
    private static final String HOST_AUTH_CONFIG_PROPERTY = "config.authenticationManagerInfo.authConfig";
    private static final String HOST_VERSION = "config.product.version";
    private static final String HOST_DATASTORE_PROPERTY = "datastore";

    private static final String HOST_URL_PROTOCOL = "https://";
    /**
     * The brackets wrap an IPv6 literal so that the colons of the address are not read as a port
     * separator in the URL authority.
     */
    private static final String IPV6_HOSTNAME_PREFIX = "[";
    private static final String IPV6_HOSTNAME_SUFFIX = "]";
    private static final String LIST_MANIFESTS_SCRIPT =
                                                    "/cgi-bin/vm-support.cgi?listmanifests=1";
    /**
     * The service ticket id is appended to this prefix to form the Cookie header value for the
     * manifest request.
     */
    private static final String AUTH_COOKIE_PREFIX = "vmware_cgi_ticket=";

    /**
     * Collaborators set once by the constructor; no other instance state exists, so nothing
     * carries over from one property request to the next.
     */
    private final DataService _dataService;
    private final HostDatastoreClusterConnectivityInfoService _hostDsClusterConnectivityInfoService;
    private final MemoryAvailableForVmRetriever _memoryAvailableForVmRetriever;
    private final QueryExecutor _queryExecutor;
    private final SidecarUrlService _sidecarUrlService;

    /**
     * Constructor
     *
     * @param dataService A reference to the {@link DataService}
     *            implementation of the vSphere Client.
     */
    public HostPropertyProvider(
        DataService dataService,
        HostDatastoreClusterConnectivityInfoService hostClusterConnectivityInfoService,
        MemoryAvailableForVmRetriever memoryAvailableForVmRetriever,
        QueryExecutor queryExecutor,
        SidecarUrlService sidecarUrlService){

        // None of the arguments is checked for null; getDsClusterDatastoresNotConnectedToHosts is
        // the only method that guards against a missing collaborator.
        _dataService = dataService;
        _hostDsClusterConnectivityInfoService = hostClusterConnectivityInfoService;
        _memoryAvailableForVmRetriever = memoryAvailableForVmRetriever;
        _queryExecutor = queryExecutor;
        _sidecarUrlService = sidecarUrlService;
    }

    /**
     * Retrieve a collection of configTarget Datastore of the HostSystem.
     *
     * @param hostRef mo reference of the esx server system.
     * @return a collection of configTarget Datastore of the HostSystem.
     * @throws Exception
     */
    @type("HostSystem")
    public DatastoreInfo[] getConfigTargetDatastoreInfo(ManagedObjectReference hostRef)
                                                                throws Exception {

        // A new retriever is bound to this host on every call; nothing is cached between calls.
        HostDataRetriever hdr = new HostDataRetrieverDsImpl(_dataService, hostRef);

        try {
            // Only HostDataRetrieverException is caught, so an exception thrown by
            // queryConfigTarget itself propagates to the caller.
            EnvironmentBrowser environmentBrowser = hdr.getEnvironmentBrowser();
            ConfigTarget configTarget = environmentBrowser.queryConfigTarget(hostRef);
            return configTarget.datastore;
        } catch (HostDataRetrieverException e) {
            logError(hostRef, e);
            return null;
        }
    }

    @type("HostSystem")
    public DnsConfig getDnsConfig(ManagedObjectReference hostRef) throws Exception {

        LOG.debug("Retrieving DnsConfig info for " + hostRef.getValue());
        // A retriever failure is logged with the host id and turns into a null DnsConfig instead
        // of an exception.
        HostDataRetriever hdr = new HostDataRetrieverDsImpl(_dataService, hostRef);

        try {
            return hdr.getDnsConfig();
        } catch (HostDataRetrieverException ex) {
            logError(hostRef, ex);
            return null;
        }
    }

    /**
     * Retrieve hyper threading data info from HostSystem
     *
     * @param hostRef mo reference of the esx server system.
     * @return a collection of hyper threading data info of the HostSystem.
     * @throws Exception
     */
    @type("HostSystem")
    public CpuSchedulerSystem.HyperThreadScheduleInfo getHyperthreadingInfo(ManagedObjectReference hostRef)
            throws Exception {

        HostDataRetriever hdr = new HostDataRetrieverDsImpl(_dataService, hostRef);

        try {
            // Unlike the neighbouring methods, this catches every Exception, so any failure yields
            // null.
            return hdr.getHyperThreadScheduleInfo();
        } catch (Exception ex) {
            logError(hostRef, ex);
            return null;
        }

    }

    /**
     * Get the server memory info in a single structure.
     *
     * @param hostRef target host ref mor
     * @return capacity(megabytes), serviceConsole(megabytes), system(megabytes),
     * and virtualMachines(megabytes) of the server memory.
     * @throws Exception
     */
    @type("HostSystem")
    public MemoryConfigInfo getMemoryConfigInfo(ManagedObjectReference hostRef)
            throws Exception {
        // Filled step by step; capacity is worked out first because both branches below use it to
        // compute the system figure.
        MemoryConfigInfo retVal = new MemoryConfigInfo();

        try {
            // memory capacity
            long memorySizeInBytes = 0;
            // A missing memory size leaves capacity at 0, and a capacity of 0 later stops the
            // system figure from being computed.
            Number memorySizeAsObject =
                (Number)_queryExecutor.getProperty(hostRef, "hardware.memorySize");

            if (memorySizeAsObject != null) {
                memorySizeInBytes = memorySizeAsObject.longValue();
            }
            // Integer division, so any remainder below one Constants.MB unit is dropped.
            retVal.capacity = memorySizeInBytes / Constants.MB;

            // When the memory available for VMs is unknown (-1), fall back to
            // the reservation based figures
             double memoryAvailableForVm =
                 _memoryAvailableForVmRetriever.getMemoryAvailableForVm(
                   getPerformanceManager(hostRef), hostRef);

             // -1 is the sentinel for unknown. Example: with capacity 8192 and
             // memoryAvailableForVm 7000, virtualMachines is 7000, serviceConsole is 0 and system
             // is 8192 - 7000 = 1192. When capacity is 0, system stays 0.
             if (memoryAvailableForVm != -1) {
                retVal.virtualMachines = memoryAvailableForVm ;
                retVal.serviceConsole = 0 ;
                retVal.system = 0 ;
                if (retVal.capacity > 0) {
                    retVal.system = retVal.capacity - retVal.virtualMachines;
                }
             } else {
                // memory allocation
                Number virtualMachinesAsObject = (Number)_queryExecutor.getProperty(hostRef,
                   "systemResources.config.memoryAllocation.reservation");
                // The reservation of the host's system resources is used as the virtual machine
                // figure, or 0 when the property is absent.
                if (virtualMachinesAsObject != null) {
                    retVal.virtualMachines = virtualMachinesAsObject.doubleValue();
                } else {
                    retVal.virtualMachines = 0;
                }

                // console memory
                MemoryManagerSystem.ServiceConsoleReservationInfo consoleInfo =  getConsoleReservationInfo(hostRef);
                // getConsoleReservationInfo returns null when the host is not connected or the
                // fetch fails; either case leaves the console figure at 0.
                double serviceConsoleReservedB = 0;
                if (consoleInfo!= null) {
                    serviceConsoleReservedB = consoleInfo.getServiceConsoleReserved();
                }
               // Kept as a double after division by Constants.MB, so a fractional value is
               // preserved.
               retVal.serviceConsole = serviceConsoleReservedB / Constants.MB;

               // system memory
               retVal.system = 0;
               // Example: with capacity 8192, serviceConsole 300 and virtualMachines 6000, system
               // is 8192 - 300 - 6000 = 1892. It stays 0 when capacity is unknown.
               if (retVal.capacity > 0) {
                  retVal.system = retVal.capacity - retVal.serviceConsole
                                               - retVal.virtualMachines;
               }
             }

        } catch (Exception e) {
            // Any exception in either branch, including the performance manager lookup, discards
            // the partially filled result and returns null.
            LOG.fatal("Exception caught when retrieving data for " + hostRef.getValue(), e);
            return null;
        }

        return retVal;
    }

    /**
     * Get the current time on the host
     *
     * @param hostSystemRef mor to the host system
     * @return time on the host.
     * @throws Exception
     */
    @type("HostSystem")
    public Calendar getCurrentTimeOnHost(ManagedObjectReference hostSystemRef) throws Exception {

        HostDataRetriever hdr = new HostDataRetrieverDsImpl(_dataService, hostSystemRef);
        try {
            // Any failure, whether in the retriever or in queryDateTime, returns null; only the
            // host id is logged, not the exception.
            DateTimeSystem dtSystem = hdr.getDateTimeSystem();
            return dtSystem.queryDateTime();
        }
        catch (Exception ex) {
            LOG.error("Exception caught when retrieving currentTimeOnHost for " +
                                        hostSystemRef.getValue());
            return null;
        }
    }

    /**
     * Get advanced settings value.
     *
     * @param hostRef mor to the host
     * @return advanced settings values
     */
    @ModelMetadata(type = "HostSystem", property = "advancedSettings")
    public DynamicObject getAdvancedSettingsValues(ManagedObjectReference hostRef) {
        DynamicObject result = new DynamicObject();

        try {
            // A null option manager returns null, which is distinct from the failure path below
            // that returns an object with no properties.
            OptionManager optionManager = Util.getHostOptionManager(hostRef);
            if (optionManager == null) {
                return null;
            }

            OptionValue[] optionValues = optionManager.getSetting();
            // Sorted in place before conversion, so the order of the name/value pairs follows that
            // sort.
            AdvancedSettingsUtil.sortOptionValues(optionValues);
            result.properties =
                AdvancedSettingsUtil.createNameValuePairsFromOptionValues(optionValues);

        } catch (Exception ex) {
            LOG.error("Exception caught when retrieving advancedSettings for " +
                                            hostRef.getValue());
            // On failure, callers get an empty property array rather than null.
            result.properties = new NameValuePair[0];
        }

        return result;
    }

    /**
     * Get advanced settings metadata.
     *
     * @param hostRef mor to the host
     * @return advanced settings meatadata
     */
    @ModelMetadata(type = "HostSystem", property = "advancedSettings.@info")
    public TypeNodeDescriptor getAdvancedSettingsMetadata(ManagedObjectReference hostRef) {
        TypeNodeDescriptor result = new TypeNodeDescriptor();

        try {
            // getAdvancedSettingsOptionDefs catches its own exceptions and returns null, so a
            // failed fetch ends here as null; the catch below covers only the sort and the
            // conversion.
            OptionDef[] optionDefs = getAdvancedSettingsOptionDefs(hostRef);
            if (optionDefs == null) {
                return null;
            }

            AdvancedSettingsUtil.sortOptionDefs(optionDefs);
            result.properties = AdvancedSettingsUtil.createMetadataFromOptionDefs(
                                                                    optionDefs, true, true);

        } catch (Exception e) {
            LOG.error("Exception caught when retrieving advancedSettings.@info for " +
                                                        hostRef.getValue());
            // A failure during sorting or conversion yields a descriptor with no properties.
            result.properties = new PropertyNodeDescriptor[0];
        }

        return result;

    }

    /**
     * Get advanced settings option definitions.
     *
     * @param hostRef mor to the host
     * @return advanced settings option definitions.
     */
    @ModelMetadata(type = "HostSystem", property = "advancedSettings.@optionDefsInfo")
    public OptionDef[] getAdvancedSettingsOptionDefs(ManagedObjectReference hostRef) {
        // Stays null if the call below throws, so null covers both a missing option manager and a
        // failed fetch.
        OptionDef[] result = null;

        try {
            OptionManager optionManager = Util.getHostOptionManager(hostRef);
            if (optionManager == null) {
                return null;
            }

            result = optionManager.getSupportedOption();

        } catch (Exception e) {
            LOG.error("Exception caught when retrieving advancedSettings.@info for " +
                                                            hostRef.getValue());
        }

        return result;
    }

    /**
     * Retrieve the xml manifest file array
     *
     * @param hostRef host ref mor target
     * @return manifest info string object.
     * @throws IOException
     * @throws Exception
     */
    @type("HostSystem")
    public HostManifestInfo getManifestArray(ManagedObjectReference hostRef)
                                throws IOException, Exception {
        String hostName = null;
        // Only the name property is requested; when it is present, it becomes the authority part
        // of the manifest URL.
        PropertyValue[] propertyResult = QueryUtil.getProperties(_dataService,
                hostRef, new String[]{HOST_NAME_PROPERTY});

        for (PropertyValue prop : propertyResult) {
            if (prop.propertyName.equals(HOST_NAME_PROPERTY)) {
                hostName = prop.value.toString();
                if (IPAddressUtil.isIPv6LiteralAddress(hostName)) {
                    hostName = new StringBuilder().append(IPV6_HOSTNAME_PREFIX).append(hostName)
                            .append(IPV6_HOSTNAME_SUFFIX).toString();
                }
            }
        }

        StringBuilder remoteURL = new StringBuilder();
        remoteURL.append(HOST_URL_PROTOCOL).append(hostName)
                .append(LIST_MANIFESTS_SCRIPT);

        // The private overload does the ticketing and the HTTP fetch for the URL built here.
        return getManifestArray(hostRef, remoteURL.toString());
    }

    /**
     * Acquires a service ticket for the host URL, sends it as a cookie through a sidecar URL, and
     * returns the response body as the manifest. Exceptions from ticket, key store or sidecar
     * setup propagate; only a failed fetch returns null.
     */
    private HostManifestInfo getManifestArray(final ManagedObjectReference hostRef,
            final String remoteURL) throws IOException, Exception {

        final HostManifestInfo hostManifest = new HostManifestInfo();
        // The ticket is requested for the original host URL, not for the sidecar URI the request
        // is actually sent to, and is tied to the vCenter identified by the reference's server
        // GUID.
        SessionManager.GenericServiceTicket ticket = VcServiceUtil.acquireGenericServiceTicket(null,
                remoteURL, hostRef.getServerGuid());

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", AUTH_COOKIE_PREFIX + ticket.getId());

        Map<String, String> params = new HashMap<String, String>();
        // Passed to the HTTP client as a request parameter so the Cookie header is handled under
        // the RFC 2109 cookie policy.
        params.put("http.protocol.cookie-policy", "rfc2109");

        // The client is built over the key store from KeystoreUtil, so the HTTPS connection uses
        // that store's material.
        HttpClient httpClient = SslUtil.getHttpClient(KeystoreUtil.getKeyStore());

        // Get a sidecar URI to the remote resource using the VECS certificate authority
        final URI sidecarUri = _sidecarUrlService.createSidecarUrl(URI
                .create(remoteURL), SidecarUrlService.CertificateAuthority.VECS);

        try {
            // The whole response body is read into memory at once.
            byte[] xmlBytes = httpClient.executeMethodResponseAsBytes(sidecarUri
                    .toString(), params, headers);
            // Decoded with the platform default charset into one string; the manifest is not
            // parsed here.
            hostManifest.manifest = new String(xmlBytes);
            return hostManifest;
        } catch (Exception ex) {
            LOG.error("Error fetching manifests from host " + hostRef
                    + " at " + sidecarUri.toString(), ex);
            return null;
        }
    }

    /**
     * Returns the available power policies of the ESX host, using localized
     * human readable labels where available.
     *
     * @param hostRef The hostRef from which the policies need to be retrieved.
     * @return The capability with the localized policies, or the original
     * policy where no localization exists; null if the host reports no policies.
     */
    @type("HostSystem")
    public PowerSystem.Capability getPowerSystemCapability(ManagedObjectReference hostRef)
            throws Exception {
        // A missing or empty policy list returns null before any Capability is built.
        PowerSystem.PowerPolicy[] availablePolicy = (PowerSystem.PowerPolicy[]) QueryUtil.getProperty(
                _dataService, hostRef, "config.powerSystemCapability.availablePolicy");

        if (availablePolicy == null || availablePolicy.length == 0) {
            return null;
        }

        // Now we will iterate the policies and localize!
        PowerSystem.PowerPolicy[] localizedPolicies = new PowerSystem.PowerPolicy[availablePolicy.length];
        // Indexes are preserved, so localizedPolicies[i] always corresponds to availablePolicy[i].
        // Example: [A, null], where A has no localization, becomes [A, null]; the null slot stays
        // null.
        for (int i = 0; i < availablePolicy.length; i++) {
            PowerSystem.PowerPolicy policy = availablePolicy[i];
            PowerSystem.PowerPolicy localizedPolicy = Util.localizePowerPolicy(policy);
            if (localizedPolicy != null) {
                localizedPolicies[i] = localizedPolicy;
            } else if (policy != null) {
                localizedPolicies[i] = policy;
            }
        }

        return new PowerSystem.Capability(localizedPolicies);
    }

    @type("HostSystem")
    public BootDeviceInfo getBootDeviceInfo(ManagedObjectReference hostSystemRef) throws Exception {

        HostDataRetriever hdr = new HostDataRetrieverDsImpl(_dataService, hostSystemRef);
        try {
            // A null BootDeviceSystem falls through to the blank result; exceptions from
            // queryBootDevices other than HostDataRetrieverException propagate.
            BootDeviceSystem bds = hdr.getBootDeviceSystem();

            if (bds != null) {
                return bds.queryBootDevices();
            }

        } catch (HostDataRetrieverException e) {
            logError(hostSystemRef, e);
        }

        // Callers receive an empty key and an empty device list rather than null when boot devices
        // cannot be read.
        BootDeviceInfo blankDevice = new BootDeviceInfo();
        blankDevice.currentBootDeviceKey = "";
        blankDevice.bootDevices = new BootDeviceSystem.BootDevice[0];

        return blankDevice;
    }

    @type("HostSystem")
    public StorageCountInfo getStorageCountInfo(ManagedObjectReference hostSystemRef)
            throws Exception {
        // The datastore list is read from the managed object proxy, while the parents are fetched
        // through the data service below.
        HostSystem host = ManagedObjectUtil.getManagedObject(hostSystemRef);

        ManagedObjectReference[] datastores = host.getDatastore();

        StorageCountInfo retVal = new StorageCountInfo();
        ArrayList<String> storagePodList = new ArrayList<String>();

        if (datastores == null || datastores.length == 0) {
            LOG.debug("GetStorageCountInfo: Host has no attached datastores: " + hostSystemRef);
            return retVal;
        } else {
            // One batched query fetches the parent of every datastore instead of one query per
            // datastore.
            Map<String, List<ResultItem>> parentPropsByDatastore =
                    QueryDataUtil.getProperties(_dataService, datastores, new String[] {"parent"});

            for (ManagedObjectReference dsRef : datastores) {
                // The map is keyed by this string form of each moref, so the lookup uses the same
                // conversion.
                String dsString = ManagedObjectUtil.morefToString(dsRef);

                List<ResultItem> dsProps = parentPropsByDatastore.get(dsString);
                // A datastore with no returned properties is skipped and counted in neither total.
                if(dsProps == null || dsProps.isEmpty()) {
                    LOG.error("No properties received for datastore: " + dsString);
                    continue;
                }
                ManagedObjectReference parentRef = (ManagedObjectReference)
                       QueryUtil.findPropertyValueIn("parent", dsProps);

                // Pods are counted by distinct value. Example: datastores ds1 and ds2 in pod p1,
                // and ds3 in a folder, give storagePodCount 1 and standaloneDatastoreCount 1.
                if (parentRef.getType().equals("StoragePod")) {
                    if (!storagePodList.contains(parentRef.getValue())) {
                        storagePodList.add(parentRef.getValue());
                    }
                } else {
                    // Any parent that is not a StoragePod counts the datastore as standalone.
                    ++retVal.standaloneDatastoreCount;
                }
            }

            retVal.storagePodCount = storagePodList.size();
        }

        return retVal;
    }

    /**
     * Retrieves information related to HostStandby.
     *
     * @param hostRef The host MOR.
     * @return {@link HostStandbyInfo}.
     * @throws Exception
     */
    @type("HostSystem")
    public HostStandbyInfo getHostStandbyInfo(ManagedObjectReference hostRef)
        throws Exception {

        // Delegates entirely to Util with the same reference; this class adds no handling.
        return Util.getHostStandbyInfo(hostRef);
    }

    @type("HostSystem")
    public Boolean getSupportsLockDownMode(ManagedObjectReference hostSystemRef) throws Exception {

        Object productLineId = QueryUtil.getProperty(_dataService, hostSystemRef,
                "summary.config.product.productLineId");

        // Calling equals on the literal handles a null productLineId, which yields FALSE.
        if ("embeddedEsx".equals(productLineId)) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }

    }

    @type("HostSystem")
    public Boolean getFirewallEnabled(ManagedObjectReference hostSystemRef) throws Exception {
        Object fInfo = QueryUtil.getProperty(_dataService, hostSystemRef,
                "config.firewall");

        // Only the presence of config.firewall is checked, not its contents.
        if (fInfo == null) {
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }

    }

    @type("HostSystem")
    public Boolean getServiceEnabled(ManagedObjectReference hostSystemRef) throws Exception {
        Object sInfo = QueryUtil.getProperty(_dataService, hostSystemRef,
                "config.service");

        // As with the firewall check, only the presence of config.service matters.
        if (sInfo == null) {
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }

    }

    @type("HostSystem")
    public Boolean getImageProfileEnabled(ManagedObjectReference hostSystemRef) throws Exception {
        try {
            // True exactly when the retriever returns a manager. A retriever failure gives false;
            // other exceptions propagate.
            return getImageConfigManager(hostSystemRef) != null;
         }
         catch (HostDataRetrieverException e) {
            logError(hostSystemRef, e);
            return false;
         }
    }

    /**
     * Is host in Partial mainteance mode.
     *
     * @param hostSystemRef
     */

    @type("HostSystem")
    public Boolean getIsHostInPartMaintenanceMode(ManagedObjectReference hostSystemRef)
                                                                   throws Exception {
       try {
          // Only HostDataRetrieverException is caught; other failures, such as in the proxy
          // lookup, propagate.
          HostSystem host = ManagedObjectUtil.getManagedObject(hostSystemRef);
          PartialMaintenanceModeRuntimeInfo[] infos =
                                 host.getRuntime().getPartialMaintenanceMode();
          if(infos == null) {
             return false;
          }
          // A null array or an empty array both end with false.
          if(!ArrayUtils.isEmpty(infos)) {
             for (PartialMaintenanceModeRuntimeInfo info : infos) {
                // The host counts as in partial maintenance mode if any entry
                // reports the inPartialMM host status.
                if (info != null &&
                    PartialMaintenanceModeStatus.inPartialMM.name()
                          .equals(info.hostStatus)) {
                   // Returns on the first entry whose hostStatus equals the inPartialMM name; null
                   // entries are skipped.
                   return true;
                }
             }
          }
       } catch (HostDataRetrieverException e) {
          logError(hostSystemRef, e);
       }
      return false;
    }


    @type("HostSystem")
    public String getImageProfileName(ManagedObjectReference hostSystemRef) {
     try {
        // A missing manager, a null summary and any exception all yield null; exceptions are
        // logged with their stack trace.
        ImageConfigManager icm = getImageConfigManager(hostSystemRef);
        if (icm == null) {
            return null;
        }

        ImageConfigManager.ImageProfileSummary summary = icm.queryHostImageProfile();

        if (summary == null) {
            return null;
        }

        return summary.name;

    } catch (Exception ex) {
        LOG.error(" Exception while getting Image profile name", ex);
    }
     return null;
    }

    @type("HostSystem")
    public String getImageAcceptanceLevel(ManagedObjectReference hostSystemRef) {
        try {
            ImageConfigManager icm = getImageConfigManager(hostSystemRef);
            if (icm == null) {
                return null;
            }

            // The acceptance level is returned as the string the host reports; any failure yields
            // null.
            return icm.queryHostAcceptanceLevel();

        } catch (Exception e) {
            LOG.error(" Exception while getting Image profile acceptance level", e);
        }

        return null;
    }

    @type("HostSystem")
    public Boolean getSupportsAuthServices(ManagedObjectReference hostSystemRef) throws Exception {
        Object productVersion = QueryUtil.getProperty(_dataService, hostSystemRef,
                HOST_VERSION);

        // A null version gives FALSE; otherwise the comparison is delegated to Util, and the value
        // is cast to String.
        if (productVersion != null && Util.isEsxVersion41OrHigher((String)productVersion)) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    @type("HostSystem")
    public Boolean getIsProxyAuthenticationSupported(ManagedObjectReference hostSystemRef)
        throws Exception {
        // True whenever Util finds an ActiveDirectoryAuthentication object for the host; no other
        // state is checked.
        ActiveDirectoryAuthentication ada =
            Util.getActiveDirectoryAuthentication(hostSystemRef, _queryExecutor);

        return (ada != null);
    }

    @type("HostSystem")
    public Boolean getIsActiveDirectoryAuthenticationUsed(ManagedObjectReference hostRef)
        throws Exception {
        // get the list of supported authentication.
        // Determine whether Active directory authentication is utilized from the
        // host.
        Object[] hostAuthenticationStoreInfos =
            (Object[])QueryUtil.getProperty(_dataService, hostRef,
                HOST_AUTH_CONFIG_PROPERTY);

        // Absent auth configuration counts as not used.
        if (hostAuthenticationStoreInfos == null) {
            return false;
        }

        // The first ActiveDirectoryInfo element decides and later ones are not examined; with none
        // present, the answer is false.
        for (Object hasi : hostAuthenticationStoreInfos) {
            if (hasi instanceof ActiveDirectoryInfo) {
                return ((ActiveDirectoryInfo)hasi).enabled;
            }
        }

        return false;
    }

    @type("HostSystem")
    public Boolean getIsSmartCardAuthenticationEnabled(ManagedObjectReference hostRef)
        throws Exception {
        // get the list of supported authentication.
        // Determine whether smart card authentication is enabled in the
        // host's Active directory configuration.
        Object[] hostAuthenticationStoreInfos =
            (Object[])QueryUtil.getProperty(_dataService, hostRef,
                HOST_AUTH_CONFIG_PROPERTY);

        if (hostAuthenticationStoreInfos == null) {
            return false;
        }

        for (Object hasi : hostAuthenticationStoreInfos) {
            // As in the Active Directory check, only the first ActiveDirectoryInfo element is
            // consulted.
            if (hasi instanceof ActiveDirectoryInfo) {
                return ((ActiveDirectoryInfo)hasi).smartCardAuthenticationEnabled;
            }
        }

        return false;
    }

    @type("HostSystem")
    public X509Spec[] getSmartCardTrustAnchors(ManagedObjectReference hostRef)
        throws Exception {
        ActiveDirectoryAuthentication activeDirAuth = Util.getActiveDirectoryAuthentication(hostRef, _queryExecutor);
        // An empty array is returned rather than null when the authentication object is
        // unavailable.
        if (activeDirAuth == null) {
            LOG.warn("Unable to retrieve ActiveDirectoryAuthentication instace.");
            return new X509Spec[0];
        }
        // A null list from the host is treated as an empty one, giving an empty result.
        String[] trustAnchors = activeDirAuth.listSmartCardTrustAnchors();
        if (trustAnchors == null) {
            trustAnchors = new String[0];
        }
        X509Spec[] result = new X509Spec[trustAnchors.length];
        for (int i = 0; i < result.length; i++) {
            // Each anchor string is turned into bytes with the default charset and decoded. A
            // decode failure propagates, so no partial array is returned; the output has the same
            // size and order as the input.
            X509Certificate certificate = CertificateUtil.decodeCertificate(trustAnchors[i].getBytes());
            result[i] = new X509Spec(certificate);
        }

        return result;
    }

    /**
     * Retrieves FileSystemMountInfo object of the host
     *
     * @param hostRef target host ref mor
     * @return FileSystemMountInfo object.
     * @throws Exception
     */
    @type("HostSystem")
    public FileSystemMountInfo[] getFileSystemMountInfo(ManagedObjectReference hostRef) throws Exception {
        // No catch here: retriever exceptions reach the caller.
        HostDataRetriever hdr = new HostDataRetrieverDsImpl(_dataService, hostRef);
        return hdr.getFileSystemMountInfo();
    }

    /**
     * Retrieves the names of the datastores of a given host.
     * Only Local, vmfs and nfs datastores are included.
     * @param hostMoRef mor of the host
     * @return array with datastore names
     */
    @type("HostSystem")
    public String[] getAvailableDatastoreNames(ManagedObjectReference hostMoRef) {
        ArrayList<String> result = new ArrayList<String>();
       try {
           // Builds a query for Datastore objects reached from this host through its datastore
           // property, asking for each datastore's name and info.
           RelationalConstraint dsRelation = QueryUtil.createRelationalConstraint(HOST_DATASTORE_PROPERTY,
                   QueryUtil.createObjectIdentityConstraint(hostMoRef), true, "Datastore");
           QuerySpec querySpec = QueryUtil.buildQuerySpec(dsRelation, new String[]{
                   HOST_NAME_PROPERTY,
                   "info"});

           ResultSet resultSet = QueryUtil.getData(_dataService, querySpec);
           // Null items leave the list empty, so an empty array is returned.
           if (resultSet.items != null) {
               for (ResultItem resultItem : resultSet.items) {
                   String name = null;
                   Object info = null;
                   // Properties are matched by name, so their order in the result item does not
                   // matter.
                   for (PropertyValue property : resultItem.properties) {
                       if ("info".equals(property.propertyName)) {
                           info = property.value;
                       }
                       if (HOST_NAME_PROPERTY.equals(property.propertyName)) {
                           name = (String) property.value;
                       }
                   }

                   // Only local, VMFS and NAS info types pass; other datastore types and entries
                   // without a name are dropped.
                   if (info instanceof LocalDatastoreInfo
                           || info instanceof VmfsDatastoreInfo
                           || info instanceof NasDatastoreInfo) {
                       if (name != null) {
                           result.add(name);
                       }
                   }
               }
           }
        } catch (Exception e) {
            LOG.error("Error while retrieving host datastores", e);
        }

        return result.toArray(new String[result.size()]);
    }

    @type("HostSystem")
    public Boolean getIscsiManagerSupported(ManagedObjectReference hostSystemRef)
            throws Exception {
        // Reads only the reference first; a null reference returns FALSE without building a proxy.
        ManagedObjectReference iscsiManagerRef =
                (ManagedObjectReference)QueryUtil.getProperty(_dataService, hostSystemRef,
                "configManager.iscsiManager");

        if (iscsiManagerRef == null) {
            return Boolean.FALSE;
        }

        IscsiManager iscsiManager = ManagedObjectUtil.getManagedObject(iscsiManagerRef);
        return (iscsiManager != null);
    }

    /**
     * Retrieves HostDatastoreClusterConnectivityInfo objects for every Datastore from the DatastoreCluster
     * which is not connected to each Host in the cluster.
     *
     * @param clusterRef Ref of the Cluster to check datastore to host connectivity.
     * @param hostRefs An array of Host Refs of the hosts in the cluster.
     *
     * @return an array of {@link HostDatastoreClusterConnectivityInfo} objects returned by the
     * connectivity info service, or null if that service is not available.
     *
     * @throws Exception
     */
    @type("ClusterComputeResource")
    public HostDatastoreClusterConnectivityInfo[] getDsClusterDatastoresNotConnectedToHosts(
        ManagedObjectReference clusterRef, Object[] hostRefs) throws Exception {
        // A missing connectivity service returns null instead of throwing.
        if (_hostDsClusterConnectivityInfoService == null) {
            return null;
        }

        return _hostDsClusterConnectivityInfoService.getConnectivityInfoForHosts(clusterRef, hostRefs);
    }

    /**
     * Builds "host" or "host:port", without a scheme, from the name and configured port.
     */
    private String retrieveHostSystemUrl(ManagedObjectReference hostRef) throws Exception {
        String hostSystemUrl = null;

        PropertyValue[] propertyResult = QueryUtil.getProperties(_dataService,
                hostRef, new String[]{HOST_NAME_PROPERTY, HOST_PORT_PROPERTY});
        String host = null;
        int port = 0;
        for (PropertyValue prop : propertyResult) {
            if (prop.propertyName.equals(HOST_NAME_PROPERTY)) {
                host = prop.value.toString();
            } else if (prop.propertyName.equals(HOST_PORT_PROPERTY)) {
                // The port property is cast to Number; when it is absent, port stays 0.
                port = ((Number)prop.value).intValue();
            }
        }

        if (host != null) {
            hostSystemUrl = host;

            // Examples: name "esx01" with port 902 gives "esx01:902"; port 443 or 0 gives "esx01".
            // Without a name, the result is null whatever the port.
            if (port != 0 && port != DEFAULT_HOST_PORT) {
                hostSystemUrl = hostSystemUrl + ":" + port;
            }
        }

        return hostSystemUrl;
    }

    private PerformanceManager getPerformanceManager(ManagedObjectReference hostRef)
                                                                    throws Exception {
        // The service is found by the reference's server GUID, so the performance manager comes
        // from the vCenter that manages this host.
        VcService vcService = VimSessionUtil.getService(hostRef.getServerGuid());
        ServiceInstanceContent content = vcService.getServiceInstanceContent();
        return ManagedObjectUtil
                .getManagedObject(content.getPerfManager());
    }

    /*
     * Queries the ConsoleReservation stats of a connected host. Only used when
     * getMemoryConfigInfo() has no memory available for VMs; returns the fetched reservation,
     * or null when the host is not connected or the fetch fails.
     */
    private MemoryManagerSystem.ServiceConsoleReservationInfo  getConsoleReservationInfo(
                          ManagedObjectReference hostRef) throws Exception {

       // The connection state is checked first, so a host that is not connected returns null
       // without a retriever call.
       HostSystem.ConnectionState connectionState = Util.getConnectionStateForHost(hostRef, _dataService);

       if (connectionState == HostSystem.ConnectionState.connected) {
       HostDataRetriever hdr = new HostDataRetrieverDsImpl(_dataService, hostRef);
          try {
             return hdr.getServiceConsoleReservationInfo();
          } catch (HostDataRetrieverException e) {
             // A retriever failure is logged and falls through to the null return.
             logError(hostRef, e);
          }
   }
   return null ;
    }

    // Get the host's image config manager
    private ImageConfigManager getImageConfigManager(ManagedObjectReference host)
            throws HostDataRetrieverException {
        // A new retriever is built on every call, and its exception goes to the caller, which
        // decides how to handle it.
        return new HostDataRetrieverDsImpl(_dataService, host).getImageConfigManager();
    }

    private void logError(ManagedObjectReference host, Exception e) {
        // Logs only the reference value and the exception, at error level.
        LOG.error("Exception caught when retrieving data for " + host.getValue(), e);
    }

}
