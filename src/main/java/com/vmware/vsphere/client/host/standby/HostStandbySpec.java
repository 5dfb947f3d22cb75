package com.vmware.vsphere.client.host.standby;

import com.vmware.vise.core.model.annotation.optional;

/**
 * Contains the standByMode attributes to be applied on selected host.
 */
public class HostStandbySpec {

   public static enum StandbyOpType {
      enter, exit
   }

   public StandbyOpType standbyOpType;

   /**
    * This is a primitive, so it is 0 when unset.
    */
   public @optional int timeout;

   /**
    * This is boxed, so it stays null when unset.
    */
   public @optional Boolean evacuatePoweredOffVms;

}
