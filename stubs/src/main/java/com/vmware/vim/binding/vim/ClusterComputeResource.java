// Stand-in for the server's type bindings: a cluster of hosts.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.cluster.ConfigInfoEx;
import com.vmware.vim.binding.vim.host.ConnectSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface ClusterComputeResource extends ComputeResource {

   ManagedObjectReference _getRef();

   Summary getSummary();

   ConfigInfoEx getConfigurationEx();

   ManagedObjectReference evcManager();

   ManagedObjectReference addHost(ConnectSpec spec, boolean asConnected,
         ManagedObjectReference resourcePool, String license);

   ManagedObjectReference addHostWithAdminDisabled(ConnectSpec spec, boolean asConnected,
         ManagedObjectReference resourcePool, String license);

   public static class Summary {
      public String currentEVCModeKey;
      public Integer numEffectiveHosts;
      /**
       * Typed Object here; the server binding types it as the cluster's admission control info.
       */
      public Object admissionControlInfo;
   }
}
