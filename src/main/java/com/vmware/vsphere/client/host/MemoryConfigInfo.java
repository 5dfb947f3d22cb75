/*
 * Groups four public double memory figures: system, virtual machines, service console and
 * capacity.
 */
package com.vmware.vsphere.client.host;

public class MemoryConfigInfo {
   public double system;
   public double virtualMachines;
   public double serviceConsole;
   public double capacity;
}
