// Stand-in for the platform's shared libraries: a fault as the client shows it.
package com.vmware.vsphere.client.common.error;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class ErrorStack {
   // The fault's message (filled by the platform stand-in).
   public String message;
   public ManagedObjectReference entity;
   public String entityDescription;
   public String entityName;
}
