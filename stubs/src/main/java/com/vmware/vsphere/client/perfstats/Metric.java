// Stand-in for the platform's shared libraries: a performance metric (counter and instance).
package com.vmware.vsphere.client.perfstats;

public class Metric {
   public final String name;
   public final String instance;

   public Metric(String name, String instance) {
      this.name = name;
      this.instance = instance;
   }
}
