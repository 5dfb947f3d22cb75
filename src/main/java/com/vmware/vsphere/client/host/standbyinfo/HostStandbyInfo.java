package com.vmware.vsphere.client.host.standbyinfo;

import java.util.Date;

/**
 * Information about the last exit of a host from standby mode.
 */
public class HostStandbyInfo {

   /**
    * The time of the last exit-standby event of the host.
    */
   public Date lastTimeExit;

   /**
    * Whether that last exit succeeded.
    */
   public boolean lastExitSucceeded;

}
