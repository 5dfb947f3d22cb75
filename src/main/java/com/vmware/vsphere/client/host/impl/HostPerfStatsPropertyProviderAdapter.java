package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vise.data.query.DataServiceExtensionRegistry;
import com.vmware.vise.data.query.TypeInfo;
import com.vmware.vsphere.client.perfstats.Metric;
import com.vmware.vsphere.client.perfstats.PerfStatsPropertyProviderAdapter;
import com.vmware.vsphere.client.perfstats.PerformanceManagerService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Provides performance statistics for a Host object
 */
public class HostPerfStatsPropertyProviderAdapter extends PerfStatsPropertyProviderAdapter {
   // The name of the property for available persistent memory on a host.
   private static final String PROP_AVAILABLE_PMEM = "availablePMem";

   // The metric for available persistent memory on a host
   private static final Metric METRIC_AVAILABLE_PMEM = new Metric("available.reservation", "");

   // The name of the property for 'average data net received' in bytes per second.
   private static final String PROP_AVG_NET_RECEIVED = "averageNetReceived";

   // The metric for average network data received in bytes per second
   private static final Metric METRIC_AVG_NET_RECEIVED = new Metric("bytesRx", "");

   // The name of the property for 'average data net transmitted' in bytes per second.
   private static final String PROP_AVG_NET_TRANSMITTED = "averageNetTransmitted";

   // The metric for average network data transmitted in bytes per second
   private static final Metric METRIC_AVG_NET_TRANSMITTED = new Metric("bytesTx", "");

   /**
    * Each key is a property name this adapter advertises, and its value is the metric the base
    * class uses to compute it. HashMap does not keep insertion order, so the advertised property
    * order is unspecified.
    */
   private static final Map<String, Metric> METRICS_BY_PROP = new HashMap<String, Metric>();

   static {
      // The static block runs at class initialization, so the map is full before any constructor
      // hands it to super.
      METRICS_BY_PROP.put(PROP_AVAILABLE_PMEM, METRIC_AVAILABLE_PMEM);
      METRICS_BY_PROP.put(PROP_AVG_NET_RECEIVED, METRIC_AVG_NET_RECEIVED);
      METRICS_BY_PROP.put(PROP_AVG_NET_TRANSMITTED, METRIC_AVG_NET_TRANSMITTED);
   }

   /**
    * Create a new instance of HostPerfStatsPropertyProviderAdapter.
    *
    * @param registry
    *           The registry of data service adapters
    * @param perfManager
    *           The performance service
    */
   public HostPerfStatsPropertyProviderAdapter(DataServiceExtensionRegistry registry,
         PerformanceManagerService perfManager) {
      super(registry, perfManager, METRICS_BY_PROP);
   }

   @Override
   protected TypeInfo[] getProvidedTypeInfos() {
      TypeInfo typeInfo = new TypeInfo();
      typeInfo.type = HostSystem.class.getSimpleName();

      Set<String> props = METRICS_BY_PROP.keySet();

      // The advertised properties are exactly the map keys. Adding an entry to METRICS_BY_PROP
      // both advertises the property and ties it to its metric.
      typeInfo.properties = props.toArray(new String[props.size()]);
      return new TypeInfo[] { typeInfo };
   }
}
