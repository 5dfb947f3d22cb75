package com.vmware.vsphere.client.host.dsclusterconnectivity;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Service that fetches informaiton about the datastore connectivity from a set
 * of vSphere hosts to a Datastore Cluster
 *
 */
public interface HostDatastoreClusterConnectivityInfoService {

   /**
    * Fetches informaiton about the datastore connectivity from a set of vSphere
    * hosts to a Datastore Cluster
    *
    * @param clusterRef
    *           reference to the vSphere Cluster, that holds the Datastore
    *           Clusters that should be checked.
    * @param hostRefs
    *           array of references to vSphere host systems that should be
    *           checked for datastore connectivity to the Datastore Clusters.
    * @return - Array of HostDatastoreClusterConnectivityInfo, each one of them
    *         holding information for a HostSystem, that is not connected to one
    *         or more Datastore Clusters. Reference to the HoSystem and the
    *         Datastore Clusters it is not connected to can be found in
    *         HostDatastoreClusterConnectivityInfo.hostRef and
    *         HostDatastoreClusterConnectivityInfo.nonConnectedDatastoreClusters
    *         respectively. - Empty array in case no hosts from the given ones
    *         are not connected to the Datastore Clusters.
    *
    * @throws Exception
    *            if |clusterRef| or |hostRefs| is null or empty array, or in
    *            case of any issues in the backend system while fetching the
    *            data
    */
   HostDatastoreClusterConnectivityInfo[] getConnectivityInfoForHosts(
         ManagedObjectReference clusterRef, Object[] hostRefs) throws Exception;
}
