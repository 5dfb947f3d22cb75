package com.vmware.vsphere.client.host.add;

/**
 * Connection related information required to connect to a host. This object
 * is meant to be used as an input spec for host connection related operations.
 */
public class HostConnectionSpec {

   // General connection details
   public String hostName;
   /**
    * A primitive int, so an unset port reads as zero, not null.
    */
   public int hostPort;
   public String userName;
   public String password;
   public String sslThumbprint;
   public String trustVerificationToken;

   // Hypervisor type
   public String hypervisorType;
}
