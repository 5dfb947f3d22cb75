// Stand-in for the server's type bindings: a host's service system (managed object).
package com.vmware.vim.binding.vim.host;

public interface ServiceSystem {
   ServiceInfo getServiceInfo();

   void refresh();

   void start(String id);

   void stop(String id);

   void restart(String id);

   void updatePolicy(String id, String policy);
}
