/*
 * Shared numeric and string constants: byte multipliers, plus resource and counter instance names.
 */
package com.vmware.vsphere.client.host.util;

/**
 * Host Client Plugin Constants
 */
public class Constants {

   // Bytes units
   public static final int KB = 1024;

   /**
    * Equals 1,048,576 bytes, that is KB times 1024.
    */
   public static final int MB = 1024 * 1024;

   public static final String RESOURCE_MEM_CONSUMED = "resourceMemConsumed";

   public static final String HOST_SYSTEM_COUNTER_INSTANCE = "host/system";

   public static final String HOST_VIM_COUNTER_INSTANCE = "host/vim";
}
