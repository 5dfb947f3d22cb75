package com.vmware.vsphere.client.host.dsclusterconnectivity;

import com.vmware.vim.binding.vim.Datastore;
import com.vmware.vim.binding.vim.StoragePod;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vsphere.client.host.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the service that is responsible for gathering
 * Datastore/Datastore Cluster connectivity information.
 *
 */
public class HostDatastoreClusterConnectivityInfoServiceImpl implements
      HostDatastoreClusterConnectivityInfoService {

   /**
    * Logger
    */
   private static final Log _logger = LogFactory
         .getLog(HostDatastoreClusterConnectivityInfoServiceImpl.class);

   /**
    * Name of the property that returns the Datastores of a HostSystem
    */
   private static final String PROP_NAME_DATASTORES = "datastore";

   /**
    * When a constraint is built, that specifies a 'parent-child' relationship
    * this property is used to identify which property refers to the 'parent'
    * objects
    */
   private static final String CLUSTER_DS_CLUSTERS_RELATION = "storagePod";

   /**
    * Property used to fetch the Datastores that are part of a Datastore Cluster
    */
   private static final String PROP_NAME_DS_CLUSTER_DATASTORES = "childEntity";

   /**
    * Property used to fetch names of Datastore Clusters and Datastores.
    */
   private static final String PROP_NAME_DS_CLUSTER_AND_DATASTORE_NAME = "name";

   /**
    * Instance of the Data Service
    */
   private DataService _dataService;

   /**
    * Constructor
    *
    * @param dataService
    */
   public HostDatastoreClusterConnectivityInfoServiceImpl(
         DataService dataService) {
      super();

      _dataService = dataService;
   }

   /**
    * @see HostDatastoreClusterConnectivityInfoService#getConnectivityInfoForHosts(ManagedObjectReference,
    *      Object[])
    */
   @Override
   public HostDatastoreClusterConnectivityInfo[] getConnectivityInfoForHosts(
         ManagedObjectReference clusterRef, Object[] hostRefs) throws Exception {

      if (clusterRef == null) {
         _logger.error("Invalid clusterRef argument received");
         throw new IllegalArgumentException("null clusterRef argument received");
      }

      if (hostRefs == null || hostRefs.length == 0) {
         _logger.error("Invalid hostRefs argument received");
         throw new IllegalArgumentException("null hostRefs argument received");
      }

      // The set drops nulls, non-reference entries and duplicate references, so each host is
      // queried and reported once.
      Set<ManagedObjectReference> nonNullHostRefs = new HashSet<ManagedObjectReference>();
      for (Object morObj : hostRefs) {
         if (morObj != null && morObj instanceof ManagedObjectReference) {
            nonNullHostRefs.add((ManagedObjectReference) morObj);
         }
      }
      // Input with no usable host reference is rejected before any back-end query is made.
      if (nonNullHostRefs.size() == 0) {
         throw new IllegalArgumentException(
               "Invalid hostRefs argument received - all references are either null or are not ManagedObjectReference's");
      }

      // Back-end and processing failures below are logged, then rethrown as one localized
      // Exception with the original as its cause. The argument errors above are thrown before this
      // point and are not wrapped.
      try {
         DatastoreByHostMap datastoresByHost = getDatastoresByHost(nonNullHostRefs
               .toArray(new ManagedObjectReference[nonNullHostRefs.size()]));
         // Host datastores and datastore cluster datastores are fetched independently and then
         // compared. Names are fetched only for the mismatches.
         DatastoreByDsClusterMap datastoresByDsCluster = getDatastoresByDsCluster(clusterRef);

         DsClusterDatastoreByHostMap hostsNotConnectedToDsClusters = getHostsNotConnectedToDsClusters(
               datastoresByHost, datastoresByDsCluster);
         Map<ManagedObjectReference, String> dsClusterNames = new HashMap<ManagedObjectReference, String>();
         Map<ManagedObjectReference, String> datastoreNames = new HashMap<ManagedObjectReference, String>();
         populateEntityNames(hostsNotConnectedToDsClusters, dsClusterNames,
               datastoreNames);

         List<HostDatastoreClusterConnectivityInfo> result = getResult(
               hostsNotConnectedToDsClusters, dsClusterNames, datastoreNames);

         // Empty array when every host reaches every datastore of every datastore cluster.
         return (result.toArray(new HostDatastoreClusterConnectivityInfo[result.size()]));
      } catch (Exception e) {
         _logger.error("Error occured during retrieving of cluster "
               + "datastorecluster's datastores", e);
         throw new Exception(
               Util.getLocalizedString("error.couldNotRetrieveDsClusterConnectivity"), // $NON-NLS-1$
               e);
      }
   }

   /**
    * Queries the back-end for the Datastores of each HostSystem.
    *
    * @param hostRefs
    * @return
    * @throws Exception
    */
   private DatastoreByHostMap getDatastoresByHost(Object[] hostRefs)
         throws Exception {
      // Query Datastores for each one of the host systems
      DatastoreByHostMap result = new DatastoreByHostMap();

      // A single query fetches the "datastore" property of all hosts at once.
      QuerySpec hostQuerySpec = QueryUtil.buildQuerySpec(hostRefs,
            new String[] { PROP_NAME_DATASTORES });

      ResultSet hostResultSet = QueryUtil.getData(_dataService, hostQuerySpec);

      for (ResultItem item : hostResultSet.items) {
         for (PropertyValue propertyValue : item.properties) {
            ManagedObjectReference[] datastoreRefs = (ManagedObjectReference[]) propertyValue.value;
            ManagedObjectReference hostRef = (ManagedObjectReference) propertyValue.resourceObject;

            // A host entry is created even when its datastore value is null. Such a host gets an
            // empty set, so every datastore cluster datastore counts as not connected to it. Hosts
            // missing from the result set are not reported at all.
            DatastoreSet hostDatastores = result.get(hostRef);
            if (hostDatastores == null) {
               hostDatastores = new DatastoreSet();
               result.put(hostRef, hostDatastores);
            }

            if (datastoreRefs != null) {
               Collections.addAll(hostDatastores, datastoreRefs);
            }
         }
      }

      return result;
   }

   /**
    * Queries the back-end for the Datastores belonging to each Datastore
    * Cluster.
    *
    * @param clusterRef
    * @return
    * @throws Exception
    */
   private DatastoreByDsClusterMap getDatastoresByDsCluster(
         ManagedObjectReference clusterRef) throws Exception {
      // Query all Datastores in the given Cluster.
      DatastoreByDsClusterMap datastoresByDsCluster = new DatastoreByDsClusterMap();

      // Selects the StoragePod objects linked to the cluster through the storagePod relation.
      Constraint dsClusterDatastoresConstraint = QueryUtil
            .createConstraintForRelationship(clusterRef,
                  CLUSTER_DS_CLUSTERS_RELATION,
                  StoragePod.class.getSimpleName());
      QuerySpec dsClustersQuerySpec = QueryUtil.buildQuerySpec(
            dsClusterDatastoresConstraint,
            new String[] { PROP_NAME_DS_CLUSTER_DATASTORES });
      ResultSet dsClusterDatastoresResultSet = QueryUtil.getData(_dataService,
            dsClustersQuerySpec);

      for (ResultItem item : dsClusterDatastoresResultSet.items) {
         for (PropertyValue propertyValue : item.properties) {
            ManagedObjectReference[] datastoreRefs = (ManagedObjectReference[]) propertyValue.value;
            ManagedObjectReference dsClusterRef = (ManagedObjectReference) propertyValue.resourceObject;

            // Datastore clusters whose childEntity is null are left out, so they are never
            // reported as not connected.
            if (datastoreRefs != null) {
               DatastoreSet dsClusterDatastores = new DatastoreSet();
               Collections.addAll(dsClusterDatastores, datastoreRefs);
               datastoresByDsCluster.put(dsClusterRef, dsClusterDatastores);
            }
         }
      }

      return datastoresByDsCluster;
   }

   /**
    * Returns a list of Datastore Clusters that are not accessible from a given
    * host. The result record is composed of three parts:
    * 1. Host: mapped to...
    * 2. Map of Datastore Cluster: mapped to...
    * 3. Set of Datastores
    *
    * @param datastoresByHost
    *           The list of Datastores accessible from each HostSystem
    * @param datastoresByDsCluster
    *           The list of Datasotres that belong to each Datastore Cluster.
    * @return See description.
    */
   private DsClusterDatastoreByHostMap getHostsNotConnectedToDsClusters(
         DatastoreByHostMap datastoresByHost,
         DatastoreByDsClusterMap datastoresByDsCluster) {
      DsClusterDatastoreByHostMap hostsNotConnectedToDsClusters = new DsClusterDatastoreByHostMap();

      // Does one membership check per host and per datastore cluster datastore. Example: host
      // {ds1, ds2} and cluster P {ds2, ds3} give host -> {P -> {ds3}}.
      for (ManagedObjectReference hostRef : datastoresByHost.keySet()) {
         DatastoreSet hostDatastores = datastoresByHost.get(hostRef);

         for (ManagedObjectReference dsClusterRef : datastoresByDsCluster
               .keySet()) {
            DatastoreSet dsClusterDatastores = datastoresByDsCluster
                  .get(dsClusterRef);

            for (ManagedObjectReference dsClusterDatastoreRef : dsClusterDatastores) {
               if (!hostDatastores.contains(dsClusterDatastoreRef)) {
                  // The host doesn't have connectivity to this datastore which
                  // is a part of a cluster.

                  // First add the host to the hosts map.
                  DatastoreByDsClusterMap nonConnectedDsClusterDatastores = hostsNotConnectedToDsClusters
                        .get(hostRef);
                  // Host and datastore cluster entries are created only on the first missing
                  // datastore. A host connected to everything is therefore absent from the result.
                  if (nonConnectedDsClusterDatastores == null) {
                     nonConnectedDsClusterDatastores = new DatastoreByDsClusterMap();
                     hostsNotConnectedToDsClusters.put(hostRef,
                           nonConnectedDsClusterDatastores);
                  }

                  // Then add the DsCluster and the datastores that are not
                  // connected to the dsCluster map.
                  DatastoreSet nonConnectedDatastores;
                  if (!nonConnectedDsClusterDatastores
                        .containsKey(dsClusterRef)) {
                     nonConnectedDatastores = new DatastoreSet();
                     nonConnectedDsClusterDatastores.put(dsClusterRef,
                           nonConnectedDatastores);
                  } else {
                     nonConnectedDatastores = nonConnectedDsClusterDatastores
                           .get(dsClusterRef);
                  }

                  // Finally add the datastore to the result
                  nonConnectedDatastores.add(dsClusterDatastoreRef);
               }
            }
         }
      }

      return hostsNotConnectedToDsClusters;
   }

   /**
    * Fetches the names of Datastore Clusters and Datastores that will be shown
    * into the UI.
    *
    * @param hostMissingDsClusterConnectivity
    *           the hierarchy structure of references to Hosts, Datastore
    *           Clusters and Datastores
    * @param dsClusterNames
    *           map of names of Datastore Clusters by respective references to
    *           them.
    * @param datastoreNames
    *           map of names of Datastores by respective references to them.
    * @throws Exception
    */
   private void populateEntityNames(
         DsClusterDatastoreByHostMap hostMissingDsClusterConnectivity,
         Map<ManagedObjectReference, String> dsClusterNames,
         Map<ManagedObjectReference, String> datastoreNames) throws Exception {
      // Fetch the names of datastores and datastore clusters
      Set<ManagedObjectReference> entityRefs = new HashSet<ManagedObjectReference>();

      // Datastore cluster and datastore refs from all hosts are gathered into one set, so the
      // names come from a single query with each entity fetched once.
      for (ManagedObjectReference hostRef : hostMissingDsClusterConnectivity
            .keySet()) {
         Set<ManagedObjectReference> dsClusterRefs = hostMissingDsClusterConnectivity
               .get(hostRef).keySet();
         Collections.addAll(entityRefs, dsClusterRefs
               .toArray(new ManagedObjectReference[dsClusterRefs.size()]));

         for (ManagedObjectReference dsClusterRef : dsClusterRefs) {
            Set<ManagedObjectReference> dsClusterDatastoreRefs = hostMissingDsClusterConnectivity
                  .get(hostRef).get(dsClusterRef);
            Collections
                  .addAll(entityRefs, dsClusterDatastoreRefs
                        .toArray(new ManagedObjectReference[dsClusterDatastoreRefs
                              .size()]));
         }
      }

      // No entities found
      if (entityRefs.size() == 0) {
         // There are no disconnected entities. Return.
         return;
      }

      PropertyValue[] names = QueryUtil.getProperty(_dataService, entityRefs
            .toArray(new ManagedObjectReference[entityRefs.size()]),
            PROP_NAME_DS_CLUSTER_AND_DATASTORE_NAME);

      for (PropertyValue entityName : names) {
         ManagedObjectReference entityRef = (ManagedObjectReference) entityName.resourceObject;
         // The reference type decides which map receives the name. Any other type is logged and
         // its name dropped.
         if (StoragePod.class.getSimpleName().equals(entityRef.getType())) {
            dsClusterNames.put(entityRef, (String) entityName.value);
         } else if (Datastore.class.getSimpleName().equals(entityRef.getType())) {
            datastoreNames.put(entityRef, (String) entityName.value);
         } else {
            _logger
                  .warn("An unexpected property received provided from " + entityName.resourceObject); // $NON-NLS-1$
         }
      }
   }

   /**
    * Flattens the nested map into beans. Hosts, datastore clusters and datastores come out in
    * HashMap/HashSet iteration order, which is not stable.
    */
   private List<HostDatastoreClusterConnectivityInfo> getResult(
         DsClusterDatastoreByHostMap hostMissingDsClusterConnectivity,
         Map<ManagedObjectReference, String> dsClusterNames,
         Map<ManagedObjectReference, String> datastoreNames) {
      List<HostDatastoreClusterConnectivityInfo> result = new ArrayList<HostDatastoreClusterConnectivityInfo>();

      for (ManagedObjectReference hostRef : hostMissingDsClusterConnectivity
            .keySet()) {
         HostDatastoreClusterConnectivityInfo info = new HostDatastoreClusterConnectivityInfo();
         info.hostRef = hostRef;
         List<DatastoreClusterInfo> hostDatastoreClustersList = new ArrayList<DatastoreClusterInfo>();

         DatastoreByDsClusterMap hostDatastoreClusters = hostMissingDsClusterConnectivity
               .get(hostRef);
         for (ManagedObjectReference dsClusterRef : hostDatastoreClusters
               .keySet()) {
            DatastoreClusterInfo dsClusterInfo = new DatastoreClusterInfo();
            // The name is null if the name query returned nothing for this reference.
            dsClusterInfo.name = dsClusterNames.get(dsClusterRef);
            dsClusterInfo.ref = dsClusterRef;

            List<DatastoreInfo> hostDsClusterDatastoresList = new ArrayList<DatastoreInfo>();
            Set<ManagedObjectReference> hostDsClusterDatastores = hostDatastoreClusters
                  .get(dsClusterRef);

            for (ManagedObjectReference datastoreRef : hostDsClusterDatastores) {
               DatastoreInfo datastoreInfo = new DatastoreInfo();
               datastoreInfo.name = datastoreNames.get(datastoreRef);
               datastoreInfo.ref = datastoreRef;
               hostDsClusterDatastoresList.add(datastoreInfo);
            }

            dsClusterInfo.nonConnectedDatastores = hostDsClusterDatastoresList
                  .toArray(new DatastoreInfo[hostDsClusterDatastoresList.size()]);
            hostDatastoreClustersList.add(dsClusterInfo);
         }

         info.nonConnectedDatastoreClusters = hostDatastoreClustersList
               .toArray(new DatastoreClusterInfo[hostDatastoreClustersList
                     .size()]);
         result.add(info);
      }

      return result;
   }

   // Used for improving type readability in code
   private class DatastoreSet extends HashSet<ManagedObjectReference> {
      /**
       * Present only because HashSet is Serializable; these maps are never serialized here.
       */
      private static final long serialVersionUID = 1L;
   }

   // Used for improving type readability in code
   private class DatastoreByHostMap extends
         HashMap<ManagedObjectReference, DatastoreSet> {
      private static final long serialVersionUID = 1L;
   }

   // Used for improving type readability in code
   private class DatastoreByDsClusterMap extends
         HashMap<ManagedObjectReference, DatastoreSet> {
      private static final long serialVersionUID = 1L;
   }

   // Used for improving type readability in code
   private class DsClusterDatastoreByHostMap extends
         HashMap<ManagedObjectReference, DatastoreByDsClusterMap> {
      private static final long serialVersionUID = 1L;
   }
}
