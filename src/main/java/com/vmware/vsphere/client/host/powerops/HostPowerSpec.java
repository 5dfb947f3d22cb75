/*
 * Holds the request for a host power operation: which operation, whether forced, and why.
 */
package com.vmware.vsphere.client.host.powerops;

import com.vmware.vise.core.model.annotation.optional;

public class HostPowerSpec {

   public static enum PowerOpType {
      shutdown, reboot
   }

   public PowerOpType powerOpType;

   public @optional boolean force;

   public String reason;

}
