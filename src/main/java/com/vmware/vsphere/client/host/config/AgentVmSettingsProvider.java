/*
 * Supplies and applies the agent VM datastore and network settings of a HostSystem.
 * getAgentVmSettings runs one data-service query that combines the host's agent VM datastore with
 * its agent VM network. The network side is limited to plain networks, opaque networks or
 * non-uplink distributed portgroups. It then returns the summary.name of each under the keys
 * "datastore" and "allNetwork". applyAgentVmSettings reads those same keys from the mutation
 * arguments, resolves each name to a reference, and writes them through the host's ESX agent host
 * manager. Both methods, and the immutability check, use the data and authorization services
 * supplied to the constructor.
 */
package com.vmware.vsphere.client.host.config;

import com.vmware.vim.binding.vim.Datastore;
import com.vmware.vim.binding.vim.Network;
import com.vmware.vim.binding.vim.OpaqueNetwork;
import com.vmware.vim.binding.vim.dvs.DistributedVirtualPortgroup;
import com.vmware.vim.binding.vim.host.EsxAgentHostManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.annotation.ModelMetadata;
import com.vmware.vise.data.common.DynamicObject;
import com.vmware.vise.data.common.NameValuePair;
import com.vmware.vise.data.mutation.MutationMapping;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.data.query.Comparator;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.security.LegacyAuthorizationService;
import com.vmware.vsphere.client.host.util.Util;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains all the methods needed to provide values for displaying Eam specific
 * properties on the host configuration page.
 */
public class AgentVmSettingsProvider implements PropertyProviderBean, MutationProvider {
   private static final Log _logger = LogFactory.getLog(AgentVmSettingsProvider.class);
   /**
    * This key names the network entry in the returned object and is also the argument key that
    * applyAgentVmSettings reads, so reads and writes stay in step.
    */
   private static final String PROPERTY_NETWORK = "allNetwork";
   private static final String PROPERTY_DATASTORE = "datastore";
   private static final String SUMMARY_NAME = "summary.name";
   /**
    * This portgroup property is compared with false so that uplink portgroups are kept out of the
    * network result.
    */
   private static final String IS_UPLINK_PORTGROUP = "isUplinkPortgroup";
   private static final String DS_NW_QUERY_NAME = "agentVm.datastore.and.network";
   private DataService _dataService;
   private LegacyAuthorizationService _authService;

   /**
    * Both services are stored for the lifetime of the provider and are never replaced.
    */
   public AgentVmSettingsProvider(final DataService dataService,
         final LegacyAuthorizationService authService) {
      _dataService = dataService;
      _authService = authService;
   }

   /**
    * The returned object always has two properties; a value that the query does not find is left
    * as an empty string.
    */
   @type("HostSystem")
   public DynamicObject getAgentVmSettings(final ManagedObjectReference hostRef) throws Exception {

      // Create constraint for Datastore
      Constraint dsConstraint =
            QueryUtil.createConstraintForRelationship(
                  hostRef, "summary.config.agentVmDatastore", Datastore.class.getSimpleName());

      // Create constraint for Network
      // Constraint representing all the networks
      Constraint nwOnlyConstraint = new Constraint();
      // Only the target type is set, so this constraint matches every object of type Network.
      nwOnlyConstraint.targetType = Network.class.getSimpleName();

      // Constraint representing all the opaque networks
      Constraint onwOnlyConstraint = new Constraint();
      // Likewise, this constraint matches every object of type OpaqueNetwork.
      onwOnlyConstraint.targetType = OpaqueNetwork.class.getSimpleName();

      // Constraint representing all the non-uplink portgroups
      Constraint nonUplinkConstraint =
            QueryUtil.createPropertyConstraint(DistributedVirtualPortgroup.class.getSimpleName(),
               IS_UPLINK_PORTGROUP, Comparator.EQUALS, false);

      // Constraint Network or Opaque network or non-uplink portgroups
      Constraint nonUplinkNwConstraint = QueryUtil.combineIntoSingleConstraint(new Constraint[] {
            nwOnlyConstraint, onwOnlyConstraint, nonUplinkConstraint }, Conjoiner.OR);

      // Constraint representing all network relationship with the host
      Constraint nwConstraint =
            QueryUtil.createConstraintForRelationship(
                  hostRef, "summary.config.agentVmNetwork", "AnyNetwork");

      // This constraint represents all network relationship with the host that are non
      // uplink or opaque network or network
      Constraint allNwConstraint = QueryUtil.combineIntoSingleConstraint(new Constraint[] {
            nwConstraint, nonUplinkNwConstraint }, Conjoiner.AND);

      // Query construction
      Constraint constraint =
            QueryUtil.combineIntoSingleConstraint(new Constraint[] { dsConstraint, allNwConstraint },
               Conjoiner.OR);

      // Build the query spec
      QuerySpec query = QueryUtil.buildQuerySpec(constraint, new String[] { SUMMARY_NAME });
      // The name only labels the query; it does not change which objects match.
      query.name = DS_NW_QUERY_NAME;

      ResultSet resultSet = QueryUtil.getData(_dataService, query);

      // An error is logged but not thrown, so the method still returns an object, with empty names
      // if there are no items.
      if (resultSet.error != null) {
         _logger.error(resultSet.error);
      }

      ResultItem[] resultItems = resultSet.items;

      // These empty strings are the values returned when no datastore or network is found.
      String datastoreName = "";
      String networkName = "";
      if (!ArrayUtils.isEmpty(resultItems)) {
         for (ResultItem resultItem : resultItems) {
            PropertyValue[] propValues = resultItem.properties;
            if (!ArrayUtils.isEmpty(propValues)) {
               for (PropertyValue propValue : propValues) {
                  // Only summary.name values are used; any other property on an item is ignored.
                  if (SUMMARY_NAME.equals(propValue.propertyName)) {
                     // The property's owning object is taken as a managed object reference so that
                     // its type decides which name is set.
                     ManagedObjectReference resourceMor =
                           (ManagedObjectReference) propValue.resourceObject;
                     // The datastore check runs first; if several items of one kind come back, the
                     // last one read wins.
                     if (ManagedObjectUtil.isOfType(resourceMor, Datastore.class)) {
                        datastoreName = (String) propValue.value;
                     } else if (isOfAnyNetworkType(resourceMor)) {
                        networkName = (String) propValue.value;
                     }
                  }
               }
            }
         }
      }

      // Create and return DynamicObject
      DynamicObject result = new DynamicObject();
      // For example, if the query finds datastore "ds1" and network "VM Network", this yields the
      // pairs datastore=ds1 and allNetwork=VM Network.
      result.properties =
            new NameValuePair[] { new NameValuePair(PROPERTY_DATASTORE, datastoreName),
                  new NameValuePair(PROPERTY_NETWORK, networkName) };

      return result;
   }

   /**
    * Settings are reported as immutable exactly when the host availability check with the
    * Host.Config.Settings privilege returns false.
    */
   @ModelMetadata(type = "HostSystem", property = "agentVmSettings.@info.immutable")
   public boolean getAgentVmSettingsImmutable(ManagedObjectReference hostRef) {
      return !Util.checkHostAvailability(hostRef, new String[] { "Host.Config.Settings" },
            _dataService, _authService);
   }

   @MutationMapping(type = "HostSystem", property = "agentVmSettings")
   public OperationResult applyAgentVmSettings(final ManagedObjectReference hostRef,
         final Map<String, Object> args) {
      OperationResult result = new OperationResult();
      // The entity is set before the try block, so a failed result still identifies the host.
      result.entity = hostRef;

      try {
         // Retrieve ESX Agent Manager
         PropertyValue[] props =
               QueryUtil.getPropertiesForRelatedObjects(_dataService, hostRef,
                  "configManager.esxAgentHostManager", EsxAgentHostManager.class.getSimpleName(),
                  new String[] { "configInfo" });
         // Only the first related item is used; if there are none, props[0] throws and the catch
         // below records the failure.
         EsxAgentHostManager manager =
               ManagedObjectUtil.getManagedObject((ManagedObjectReference) props[0].resourceObject);

         // Retrieve ESX Agent Manager ConfigInfo.
         EsxAgentHostManager.ConfigInfo configInfo = (EsxAgentHostManager.ConfigInfo) props[0].value;

         // Modify Datastore value.
         Object datastore = args.get(PROPERTY_DATASTORE);
         // If the datastore key is missing or null, the current datastore is left as it is; the
         // value given is a name that is looked up to get a reference.
         if (datastore != null) {
            configInfo.agentVmDatastore =
                  Util.lookupDatastoreRef(hostRef, (String) datastore, _dataService);
         }

         // Modify Network value.
         Object network = args.get(PROPERTY_NETWORK);
         if (network != null) {
            // The network is handled the same way: its name is resolved to a reference against
            // this host, and a missing key leaves it unchanged.
            configInfo.agentVmNetwork =
                  Util.lookupNetworkRef(hostRef, (String) network, _dataService);
         }

         // Update new values.
         manager.updateConfig(configInfo);
      } catch (Exception ex) {
         // Any exception, including a failed lookup or a failed updateConfig, is turned into a
         // method fault on the result instead of being rethrown.
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }

   /**
    * A reference counts as a network if it is a Network, a DistributedVirtualPortgroup or an
    * OpaqueNetwork; these match the kinds allowed in the query.
    */
   private boolean isOfAnyNetworkType(ManagedObjectReference moRef) {
      return ManagedObjectUtil.isOfType(moRef, Network.class)
            || ManagedObjectUtil.isOfType(moRef, DistributedVirtualPortgroup.class)
            || ManagedObjectUtil.isOfType(moRef, OpaqueNetwork.class);
   }
}
