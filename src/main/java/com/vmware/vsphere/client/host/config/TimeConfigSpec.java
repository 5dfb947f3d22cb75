package com.vmware.vsphere.client.host.config;

import com.vmware.vim.binding.impl.vmodl.DataObjectImpl;
import com.vmware.vim.binding.vim.host.DateTimeConfig;
import com.vmware.vim.binding.vim.host.Service;
import com.vmware.vise.core.model.data;

import java.util.Date;

/**
 * Specify the changes user wants for host time configuation
 */
@data
public class TimeConfigSpec extends DataObjectImpl {

   private static final long serialVersionUID = 1L;

   /**
    * The constants are lowercase, so Action.valueOf only accepts exact lowercase names such as
    * "restart".
    */
   public enum Action {
      start, stop, restart
   };

   /**
    * Specify action by user
    */
   public Action action;

   /**
    * Id of service to manage
    */
   public String serviceId;

   /**
    * Indicate host system service runtime behavior, "automatic start policy" (automatic), "off" or
    * "on"
    */
   public Service.Policy servicePolicy;

   /**
    * Target time set by user
    */
   public Date targetTime;

   /**
    * Whether the NTP client is enabled
    */
   public Boolean enableNtpClient;

   /**
    * This is a reference type like targetTime and enableNtpClient, so it can be left null. A null
    * Boolean is distinct from false.
    */
   public DateTimeConfig dateTimeConfig;
}
