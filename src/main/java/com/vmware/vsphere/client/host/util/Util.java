package com.vmware.vsphere.client.host.util;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.event.DrsExitedStandbyModeEvent;
import com.vmware.vim.binding.vim.event.Event;
import com.vmware.vim.binding.vim.event.EventManager;
import com.vmware.vim.binding.vim.event.ExitedStandbyModeEvent;
import com.vmware.vim.binding.vim.event.LastEventFilterSpec;
import com.vmware.vim.binding.vim.host.ActiveDirectoryAuthentication;
import com.vmware.vim.binding.vim.host.ConfigInfo;
import com.vmware.vim.binding.vim.host.ConfigManager;
import com.vmware.vim.binding.vim.host.CpuSchedulerSystem;
import com.vmware.vim.binding.vim.host.DatastoreSystem;
import com.vmware.vim.binding.vim.host.HostAccessManager;
import com.vmware.vim.binding.vim.host.PowerSystem;
import com.vmware.vim.binding.vim.option.OptionManager;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.query.Comparator;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.PropertyConstraint;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.util.QueryExecutor;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.util.i18n.ResourceUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.i18n.LocalizationUtil;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vise.vim.security.LegacyAuthorizationService;
import com.vmware.vsphere.client.host.standbyinfo.HostStandbyInfo;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * General set of util functions for the host service.
 */
public class Util {
   
   /**
    * Logger handle.
    */
   private static final Log _logger = LogFactory.getLog(Util.class);
   
   /**
    * Host Service string file identifier.
    */
   public static String HOST_SERVICE_STRINGS = "hostservice";
   
   /**
    * Kilobyte constant in the Byte Unit base.
    */
   public static int KILOBYTE = 1024;
   
   public static String UNITBASE_BYTE = "B";
   
   /**
    * Delimiter for used in version string: i.e. 1.2
    */
   public static String VERSION_DELIMITER = "\\.";
   
   /**
    * Version string validator regex pattern.
    */
   public static String VERSION_VALIDATOR = "\\d+(" + VERSION_DELIMITER + 
     "\\d+)*"; 
   
   /**
    * Keys to the Events for the ESX standby status.
    */
   private static String EXIT_STANDBY_FAILED_EVENT = "vim.event.ExitStandbyModeFailedEvent";
   
   /**
    * These event type names are used as LastEventFilterSpec types. The two non-failed names match
    * the event classes that count as success in getHostStandbyInfo.
    */
   private static String DRS_EXIT_STANDBY_FAILED_EVENT = "vim.event.DrsExitStandbyModeFailedEvent";
   
   private static String EXIT_STANDBY_EVENT = "vim.event.ExitedStandbyModeEvent";
   
   private static String DRS_EXIT_STANDBY_EVENT = "vim.event.DrsExitedStandbyModeEvent";
  
   
   /**
    * Returns a ResourceString message with a key argumentKey from the
    * hostservice ResourceBundle file.
    *
    * @param argumentKey
    *           - argumentKey for the string.
    * @return ResourceString message with key Argumentkey.
    */
   public static String getLocalizedString(String argumentKey) {
      // The bundle is resolved with this class's class loader, so "hostservice" must be visible to
      // it.
      return ResourceUtil.getString(HOST_SERVICE_STRINGS, argumentKey, 
               Util.class.getClassLoader());
   }
   
  /**
   * Returns the host's DatastoreSystem managed entity associated with the given
   * host.
   *
   * @param hostRef Host for which the DatastoreSystem will be retrieved.
   * @return The host's DatastoreSystem.
   * @throws IllegalArgumentException If the host's ConfigManager cannot be
   * retrieved.
   */
   public static DatastoreSystem getHostDatastoreSystem(
           ManagedObjectReference hostRef) throws Exception {
     
      ConfigManager cfgManager = getHostConfigManager(hostRef);
      // A missing config manager raises IllegalArgumentException with a localized message, whereas
      // a missing datastore system reference below raises NullPointerException.
      if (cfgManager == null) {
         _logger.error("getHostDatastoreSystem: failed to retrieve host's " +
                       "ConfigManager."); 
         throw new IllegalArgumentException(getLocalizedString(
                           "error.failedToRetrieveHostInfo"));
      }
      ManagedObjectReference datastoreSystemRef = 
                       cfgManager.getDatastoreSystem();
      if (datastoreSystemRef == null) {
         throw new NullPointerException(
               "Datastore system is null for the host " +
               hostRef.getServerGuid());
      }
      
      return ManagedObjectUtil.getManagedObject(
                                                    datastoreSystemRef);
   }
   
   /**
    * Returns the host's configuration manager instance. 
    *
    * @param hostRef Host for which to retrieve the config manager.
    * @return The host's ConfigManager managed object.
    */
   public static ConfigManager getHostConfigManager(
                           final ManagedObjectReference hostRef)
                                    throws Exception {
      // A host that cannot be resolved yields null rather than an exception, and the option and
      // access manager lookups pass that null on.
      HostSystem host = ManagedObjectUtil.getManagedObject(hostRef);
      
      if (host == null) {
         return null;
      }
      
      return host.getConfigManager();
   }
   
   /**
    * Returns the host's Options manager instance.
    *
    * @param hostRef Host for which to retrieve the Option manager.
    * @return The host's Options manager.
    */
   public static OptionManager getHostOptionManager(
                           final ManagedObjectReference hostRef)
                           throws Exception {
     
      ConfigManager cfg = getHostConfigManager(hostRef);
      if (cfg == null) {
         return null;
      }
      ManagedObjectReference optionManagerRef = cfg.getAdvancedOption();
      return ManagedObjectUtil.getManagedObject(optionManagerRef);
   }
   
   /**
    * Returns the HostAccessManager managed object associated with the host.
    *
    * @param hostRef Host for which to retrieve the HostAccessManager instance.
    * @return HostAccessManager managed object.
    */
   public static HostAccessManager getHostAccessManager(
                           final ManagedObjectReference hostRef)
                           throws Exception {
      ConfigManager configMgr = getHostConfigManager(hostRef);
      
      // Either a missing config manager or a missing access manager reference gives null, so
      // callers must check for null.
      if (configMgr == null || configMgr.hostAccessManager == null) {
         return null;
      }
      
      return ManagedObjectUtil.getManagedObject(
                                 configMgr.hostAccessManager);
   }

   /**
    * Performs a lookup for a datastore with a given name and
    * selected host as hierarchy anchor.
    *
    * @param hostRef
    *           Host for which to look up datastore.
    * @param datastoreName
    *           Name of the datastore to look up.
    * @param dataService
    *           Data service instance.
    * @return
    *         An ManagedObjectReference for the datastore with
    *         given name and anchor; if such datastore doesn't exist
    *         returns null.
    */
   public static ManagedObjectReference lookupDatastoreRef(
                           final ManagedObjectReference hostRef,
                           final String               datastoreName,
                           final DataService          dataService)
                           throws Exception {
      
     final PropertyConstraint nameConstraint = new PropertyConstraint();
     nameConstraint.targetType = "Datastore";
     nameConstraint.propertyName = "name";
     nameConstraint.comparator = Comparator.EQUALS;
     nameConstraint.comparableValue = datastoreName;
     
     // This limits candidates to datastores related to the host through its "datastore" property.
     // Combined with AND, the name must also match exactly.
     final RelationalConstraint dsConstraint =
                          QueryUtil.createRelationalConstraint(
                             "datastore", 
                             QueryUtil.createObjectIdentityConstraint(hostRef),
                             true,
                             "Datastore");
     final CompositeConstraint cc = new CompositeConstraint();
     cc.nestedConstraints =
              new Constraint[] { dsConstraint, nameConstraint };
     cc.conjoiner = Conjoiner.AND;
     final QuerySpec query = new QuerySpec();
     query.resourceSpec = QueryUtil.createEmptyResourceSpec();
     query.resourceSpec.constraint = cc;
     
     ResultSet resultSet = QueryUtil.getData(dataService, query);
     if (resultSet.items.length == 0) {
        return null;
     }
     // Only the first match is returned. If several datastores under the host share the name, the
     // result set order decides which one comes back.
     return (ManagedObjectReference)resultSet.items[0].resourceObject;
   }
   
   /**
    * Performs lookup for a network with a given name and selected host 
    * anchor.
    *
    * @param hostRef Anchor host.
    * @param networkName Name of the searched network.
    * @param dataService Data service instance.
    * @return Reference of the matching network, if such exists.
    */
   public static ManagedObjectReference lookupNetworkRef(
            final ManagedObjectReference hostRef,
            final String                 networkName,
            final DataService            dataService)
   throws Exception {
      
      final PropertyConstraint nameConstraint = new PropertyConstraint();
      nameConstraint.targetType = "AnyNetwork";
      nameConstraint.propertyName = "name";
      nameConstraint.comparator = Comparator.EQUALS;
      nameConstraint.comparableValue = networkName;
      
      // This limits candidates to networks related to the host through "allNetwork". Combined with
      // AND, the name must also match exactly.
      final RelationalConstraint nwConstraint =
                           QueryUtil.createRelationalConstraint(
                              "allNetwork", 
                              QueryUtil.createObjectIdentityConstraint(hostRef),
                              true,
                              "AnyNetwork");
      final CompositeConstraint cc = new CompositeConstraint();
      cc.nestedConstraints =
               new Constraint[] { nwConstraint, nameConstraint };
      cc.conjoiner = Conjoiner.AND;
      final QuerySpec query = new QuerySpec();
      query.resourceSpec = QueryUtil.createEmptyResourceSpec();
      query.resourceSpec.constraint = cc;
      
      ResultSet resultSet = QueryUtil.getData(dataService, query);
      if (resultSet.items.length == 0) {
         return null;
      }
      // Only the first match is returned when several networks share the name.
      return (ManagedObjectReference)resultSet.items[0].resourceObject;
    }  
   
   
   /**
    * Retrieves the most recent events for exiting standby mode
    *
    * @param hostRef
    *           of the source entity
    * @return array of Event objects associate with reference
    */
   public static Event[] getLastExitStandbyEvents(
                           ManagedObjectReference hostRef) throws Exception {
      
      if (hostRef == null) {
         _logger.error("getLastStandbyEvents: Null moRef encountered.");
         return null;
      }
      // Get EventManager
      EventManager eventManager = getEventManager(hostRef);
      if (eventManager == null) {
         _logger.error("Could not retrieve EventManager");
         return null;
      }
      
      // Determine the filters to find the events on desired entity
      // with the exit standby success and failure types
      ManagedObjectReference[] hostEntity = { hostRef };
      // Success and failure types are requested together, so the newest event of either kind
      // decides the standby result below.
      String[] standByEvents = new String[]
                      { EXIT_STANDBY_FAILED_EVENT, 
                        DRS_EXIT_STANDBY_FAILED_EVENT,
                        EXIT_STANDBY_EVENT,
                        DRS_EXIT_STANDBY_EVENT};
      
      // Assign the filters to the LastEventFilterSpecification
      LastEventFilterSpec lastEventFilterSpec = new LastEventFilterSpec();
      // Restricting the entity to this single host keeps events of other hosts out of the result.
      lastEventFilterSpec.entity = hostEntity;
      lastEventFilterSpec.type = standByEvents;
      
      return eventManager.queryLastEvent(lastEventFilterSpec);
   }
   
   /**
    * Retrieves the event manager for the given host
    *
    * @param hostRef
    *           of the host
    * @return EventManager object associated with the host
    */
   public static EventManager getEventManager(ManagedObjectReference hostRef) throws Exception {

      if (hostRef == null) {
         _logger.error("getEventManager: Null moRef encountered.");
         return null;
      }
      // Get the VcService reference for the server
      VcService service = VimSessionUtil.getService(hostRef.getServerGuid());
      if (service == null) {
         _logger.error("Could not retrieve VcService");
         return null;
      }
      // Get the ServiceInstanceContent
      ServiceInstanceContent serviceContent = 
         service.getServiceInstanceContent();
      if (serviceContent == null) {
         _logger.error("Could not retrieve ServiceInstanceContent");
         return null;
      }
      
      // Obtain the reference to EventManager
      return ManagedObjectUtil.getManagedObject(
         serviceContent.getEventManager());
   }
   
   /**
    * Retrieves the information about the host's last standby exit.
    *
    * @param hostRef
    *           of the hostEntity
    * @return The standby info, or null if no events are available.
    */
   public static HostStandbyInfo getHostStandbyInfo(
                           ManagedObjectReference hostRef) throws Exception {
     
      // Lookup the standby events for the given entity
      Event[] lastExitStandbyEvents = getLastExitStandbyEvents(hostRef);
      
      // If there is no events available, do not assign anything
      if (lastExitStandbyEvents == null || 
          lastExitStandbyEvents.length == 0) {
         // Null is returned both when no events exist and when the event manager or host reference
         // is unavailable, since getLastExitStandbyEvents returns null in those cases.
         return null;
      }
      
      // Get the most recent event time
      Arrays.sort(lastExitStandbyEvents, new java.util.Comparator<Event>() {
         @Override
         public int compare(Event e1, Event e2) {
            // Ascending by creation time. Arrays.sort on objects is stable, so events with equal
            // times keep the order the query returned them in.
            return e1.createdTime.compareTo(e2.createdTime);
         }
      });
      // After the ascending sort by createdTime, the newest event is last. The sort reorders the
      // array returned by queryLastEvent in place.
      Event mostRecentEvent = lastExitStandbyEvents[lastExitStandbyEvents.length - 1];

      // Populate bean object with relevant data
      HostStandbyInfo standByInfo = new HostStandbyInfo();
      standByInfo.lastTimeExit =
         mostRecentEvent.createdTime.getTime();
      // Only the two exited-standby event classes count as success. The failure types requested in
      // the filter, or any other event, set lastExitSucceeded to false.
      if (mostRecentEvent instanceof DrsExitedStandbyModeEvent ||
          mostRecentEvent instanceof ExitedStandbyModeEvent) {
         standByInfo.lastExitSucceeded = true;
      } else {
         standByInfo.lastExitSucceeded = false;
      }
      
      return standByInfo;
      
   }

   /**
    * Localizes the supplied power policy object.
    *
    * @param targetPolicy 
    *           The policy object to localize.
    * @return
    *           A copy of the supplied policy with its fields localized.
    */
   public static PowerSystem.PowerPolicy localizePowerPolicy(PowerSystem.PowerPolicy targetPolicy) {
      
      if (targetPolicy == null) {
         return null;
      }
      
      // A new policy object is built, so the caller's policy is not modified. The key is copied
      // unchanged and only the display fields are localized.
      PowerSystem.PowerPolicy result = new PowerSystem.PowerPolicy();
      result.key = targetPolicy.key;
      result.description = 
         LocalizationUtil.getLocalizedMessage(targetPolicy.description);
      result.name = LocalizationUtil.getLocalizedMessage(targetPolicy.name);
      result.shortName = 
         LocalizationUtil.getLocalizedMessage(targetPolicy.shortName);
      
      return result;
   }
   
   /**
    * Check if the supplied host's version is in the range of ESX v4.0 or higher.
    * 
    * @param hostVersion
    *               Version of this host.
    * @return
    *               boolean flag.
    */
   public static boolean isEsxVersion40OrHigher(String hostVersion) {
      
      if (hostVersion == null) {
        return false;
      }
      
      String[] versionNumbers = hostVersion.split("\\.");
      
      // A version is accepted when the first character of its major part is '4' or above, e.g.
      // "4.0" and "5.5" are true and "3.5" is false. An empty major part, as in "" or ".1", gives
      // false.
      if (hostVersion == "e.x.p" ||
         (versionNumbers.length > 0 &&
         !versionNumbers[0].equals("") && 
         versionNumbers[0].charAt(0) >= '4')) {
         
        return true;
      } 
      
      return false;
   }
   
   /**
    * Check if the supplied host's version is in the range of ESX v4.1 or later.
    * 
    * @param hostVersion
    *               Version of this host.
    * @return
    *               boolean flag.
    */
   public static boolean isEsxVersion41OrHigher(String hostVersion) {
   
      // Passing the 4.0 check first means a major part starting below '4' never reaches the
      // minor-part test.
      if (hostVersion == null || !isEsxVersion40OrHigher(hostVersion)) {
         return false;
      }
      
          
      String[] versionNumbers = hostVersion.split("\\.");

      // True when the minor part starts with '1' or above (e.g. "4.1") or the major part starts
      // above '4' (e.g. "5.0"). "4.0" and a bare "4" give false.
      if ((versionNumbers.length >= 2 &&
          versionNumbers[0] != "" && 
          versionNumbers[1].length() > 0 &&
          versionNumbers[1].charAt(0) >= '1') || 
          (versionNumbers[0].length() > 0 &&
          versionNumbers[0].charAt(0) > '4')
         ) {
          return true;
      } 

      return false;
   }
   
   /**
    * Determines whether the version of the given host is equal to or higher 
    * than the version identified by compareVersion. 
    * 
    * @param esxVersion host version( format major.minor.update.patch : 4.1.0.1)
    * @param compareVersion compared version (format similar as host version)
    * @return True if host's version is qualified, otherwise false.
    * @throws IllegalArgumentException when one of the params has an invalid format
    */
   public static boolean isEsxVersionEqualOrHigher(String esxVersion,
            String compareVersion) throws IllegalArgumentException {
      
      if (!validateVersion(esxVersion)) {
         _logger.error("Invalid format for host version parameter");
         throw new IllegalArgumentException();
      } 
      if (!validateVersion(compareVersion)) {
         _logger.error("Invalid format for compare version parameter");
         throw new IllegalArgumentException();
      }
      // This is only a shortcut for identical strings; the loop below would also return true for
      // them.
      if (esxVersion.equals(compareVersion)) {
         return true;
      }
      
      // VERSION_DELIMITER is the regex for a literal dot, because String.split takes a regular
      // expression.
      String[] esxVerArr = esxVersion.split(VERSION_DELIMITER);
      String[] compVerArr = compareVersion.split(VERSION_DELIMITER);
      int maxLen = (esxVerArr.length > compVerArr.length) ? esxVerArr.length : compVerArr.length; 
      for (int i = 0; i < maxLen; i++) {
          // The validator accepts digit runs of any length, so a part beyond int range makes
          // Integer.parseInt throw NumberFormatException. Leading zeros parse away, so "4.01"
          // equals "4.1" here.
          int esxVersionPartInt = (i < esxVerArr.length) ? Integer.parseInt(esxVerArr[i]) : 0;
          int compVersionPartInt = (i < compVerArr.length) ? Integer.parseInt(compVerArr[i]) : 0;
          if (esxVersionPartInt != compVersionPartInt) {
            return (esxVersionPartInt > compVersionPartInt);
          }
      }
      
      return true;
   }
   
   /**
    * @param version
    *            Host version( format major.minor.update.patch : 4.1.0.1)
    * @return True if the version string has a valid format, otherwise false.
    */
   public static boolean validateVersion(String version) {
      return version.matches(VERSION_VALIDATOR);
   }

   
   /**
    * Gets the connection state for the host. 
    * 
    * @param hostRef
    *            reference to the host.
    * @param dataService
    *            reference to a data service.
    * @return The host's connection state.
    */
   public static HostSystem.ConnectionState getConnectionStateForHost(
            ManagedObjectReference hostRef, DataService dataService) 
            throws Exception {
      return (HostSystem.ConnectionState)
         QueryUtil.getProperty(dataService,
            hostRef, "runtime.connectionState");
   }
   
   /**
    * Checks if host is available to take actions on it.
    * 
    * @param hostRef 
    *      host to check
    * @param privilegeIds 
    *      privileges to check
    * 
    * @param dataService
    *      instance of data service
    *      
    * @param authService
    *      instance of authorization service
    * 
    * @return if host is accessible
    */
   public static boolean checkHostAvailability(ManagedObjectReference hostRef,
            String[] privilegeIds, DataService dataService, 
            LegacyAuthorizationService authService) {
      boolean available = false;
      try {
         HostSystem.ConnectionState connectionState =
            getConnectionStateForHost(hostRef, dataService);
         
         //host is available if is connected
         if (connectionState == HostSystem.ConnectionState.connected){
            available = true;
         }
         
         // further refine availability with privilege check
         if (available) {
            // Privileges are checked only for hosts already found connected, so a disconnected
            // host returns false without a call to the authorization service.
            available =
               authService.checkPrivileges(
                  new ManagedObjectReference[] { hostRef }, privilegeIds);
         }
      } catch (Exception ex) {
         _logger.fatal("Exception caught when retrieving data for "
            + hostRef.getValue(), ex);
         // Any exception from the state query or the privilege check makes the host count as
         // unavailable.
         available = false;
      }
      return available;
   }
   
   /**
    * Get Active Directory Authentication settings
    * @param hostRef
    * @param queryExecutor
    * @return The host's Active Directory authentication store, or null.
    */
   public static ActiveDirectoryAuthentication getActiveDirectoryAuthentication(
      ManagedObjectReference hostRef, QueryExecutor queryExecutor) throws Exception {
      PropertyValue[] pv = queryExecutor.getPropertiesForRelatedObjects(
            hostRef, 
            "configManager.authenticationManager", 
            null, 
            new String[]{"supportedStore"});
      // No property values means no authentication manager data, so null is returned. Otherwise
      // only the first value is read.
      if (ArrayUtils.isEmpty(pv)) {
         return null;
      }
      
      ManagedObjectReference[] supportedStores = (ManagedObjectReference[])pv[0].value;
      // The first supported store of type HostActiveDirectoryAuthentication is returned, and any
      // later ones are ignored.
      for (ManagedObjectReference mor : supportedStores) {
         if (ManagedObjectUtil.isOfType(mor, "HostActiveDirectoryAuthentication")) {
            return ManagedObjectUtil.getManagedObject(mor);
         }
      }

      return null;
   }
   
   /**
    * Returns null when the reference, host object, config or CPU scheduler info is missing, so
    * callers treat null as "no policy reported".
    */
   public static String getCpuSchedulerInfoPolicy(
         final ManagedObjectReference hostRef) throws Exception {

      if (hostRef == null) {
         return null;
      }

      HostSystem hs = ManagedObjectUtil
            .getManagedObject(hostRef);
      if (hs != null) {
         ConfigInfo info = hs.getConfig();
         if (info == null) {
            return null;
         }
         CpuSchedulerSystem.CpuSchedulerInfo cpuInfo = info.getCpuScheduler();
         if (cpuInfo == null) {
            return null;
         }
         return cpuInfo.getPolicy();
      }
      return null;

   }

   public static boolean getIgnoreHtConfig(ManagedObjectReference hostRef) {

      // The default of false is what is returned when no policy, no option manager, or an error is
      // encountered.
      boolean ignoreHtConfig = false;
      
      try {
         // Hosts that report a CPU scheduler policy are checked by that policy
         if (getCpuSchedulerInfoPolicy(hostRef) != null) {
            String cpuPolicy = getCpuSchedulerInfoPolicy(hostRef);
            ignoreHtConfig = cpuPolicy.equals("scav1");
         // Otherwise the HT configuration is read from the advanced options
         } else {
            OptionManager optionManager = getHostOptionManager(hostRef);

            if (optionManager != null) {

               OptionValue[] optionValues = optionManager.getSetting();
               boolean htBoot = false;
               boolean htMitigation = false;
               boolean htMitigationIntraVM = false;

               // Keys missing from the settings leave their flag false. If a key repeats, the last
               // occurrence wins. Boolean.parseBoolean is true only for "true" in any letter case.
               for (OptionValue optionValue : optionValues) {
                  if ("VMkernel.Boot.hyperthreading".equals(optionValue.key)) {
                     htBoot = Boolean.parseBoolean(optionValue.value.toString());
                  } else if ("VMkernel.Boot.hyperthreadingMitigation".equals(optionValue.key)) {
                     htMitigation = Boolean.parseBoolean(optionValue.value.toString());
                  } else if ("VMkernel.Boot.hyperthreadingMitigationIntraVM".equals(optionValue.key)) {
                     htMitigationIntraVM = Boolean.parseBoolean(optionValue.value.toString());
                  }
               }
               // HT config is ignored only if all three options are set to true
               ignoreHtConfig = htBoot && htMitigation && htMitigationIntraVM;
            }
         }
      } catch (Exception e) {
         // Any failure while reading the host leaves the result at its default of false.
         _logger.error(e);
      }

      return ignoreHtConfig;
   }
}
