// Stand-in for the server's type bindings: the references to a server's managers.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class ServiceInstanceContent {
   public ManagedObjectReference eventManager;
   public ManagedObjectReference perfManager;
   public ManagedObjectReference certificateManager;
   public ManagedObjectReference scheduledTaskManager;
   public ManagedObjectReference sessionManager;

   public ManagedObjectReference getEventManager() {
      return eventManager;
   }

   public ManagedObjectReference getPerfManager() {
      return perfManager;
   }
}
