package com.vmware.vsphere.client.host.connection.api;

import com.vmware.vim.binding.vim.host.ConnectSpec;
import com.vmware.vise.core.model.annotation.optional;

/**
 * Contains the connection operation to be applied on the selected host.
 */
public class HostConnectionStateSpec {

   public static enum ConnectionOpType {
      connect, disconnect
   }

   public ConnectionOpType connectionOpType;

   /**
    * Used by connect; when null, the host is reconnected with an empty spec.
    */
   public @optional ConnectSpec connectSpec;

}
