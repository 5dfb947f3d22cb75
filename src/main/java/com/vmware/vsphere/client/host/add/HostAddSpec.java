/*
 * Carries the input for adding a host: the target container and VM folder references, connection
 * credentials with SSL thumbprint and trust token, a nullable lock-down flag plus mode, license
 * key, hypervisor type, newRpName and a compute resource config spec.
 */
package com.vmware.vsphere.client.host.add;

import com.vmware.vim.binding.vim.ComputeResource;
import com.vmware.vim.binding.vim.host.HostAccessManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class HostAddSpec {
   public ManagedObjectReference container;
   public String hostName;
   public int hostPort;
   public String userName;
   public String password;
   public String sslThumbprint;
   public String trustVerificationToken;
   public Boolean enableLockDownMode;
   public HostAccessManager.LockdownMode lockdownMode;
   public ManagedObjectReference vmFolder;
   public String newRpName;
   public String licenseKey;
   public String hypervisorType;
   public ComputeResource.ConfigSpec compResSpec;
}
