package com.vmware.vsphere.client.host.config;

/**
 * Contains information used for any of the service actions: start, stop, restart. If the key of the
 * service is not valid the service action call will fail.
 */
public class ServiceActionSpec {

   /**
    * The constant names are lowercase, so name() gives "start", "stop" and "restart".
    */
   public enum Action {
      start, stop, restart
   };

   // Action to be executed
   public Action action;
   //  Service key as per HostSystem.ServiceSystem.
   public String serviceKey;
}
