package com.vmware.vsphere.client.host.config;

import com.vmware.vim.binding.vim.host.Service;

/**
 * Pairs a service key with the Service.Policy value to set for it.
 */
public class ServicePolicySpec {

   // Contains the key of the service as per HostSystem.ServiceSystem
   public String serviceKey;

   // Contains the new policy
   public Service.Policy policy;
}
