// Stand-in for the platform's shared libraries: serves properties from performance metrics.
package com.vmware.vsphere.client.perfstats;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.DataServiceExtensionRegistry;
import com.vmware.vise.data.query.PropertyProviderAdapter;
import com.vmware.vise.data.query.PropertyRequestSpec;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.TypeInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PerfStatsPropertyProviderAdapter implements PropertyProviderAdapter {
   private final DataServiceExtensionRegistry _registry;
   private final PerformanceManagerService _perfService;
   private final Map<String, Metric> _metricsByProp;

   public PerfStatsPropertyProviderAdapter(DataServiceExtensionRegistry registry,
         PerformanceManagerService perfService, Map<String, Metric> metricsByProp) {
      _registry = registry;
      _perfService = perfService;
      _metricsByProp = metricsByProp;
   }

   public void initialize() {
      _registry.registerDataAdapter(this, getProvidedTypeInfos());
   }

   protected abstract TypeInfo[] getProvidedTypeInfos();

   // One item per object reference, with the latest value of each requested mapped metric.
   @Override
   public ResultSet getProperties(PropertyRequestSpec propertyRequest) {
      Set<String> props = new LinkedHashSet<String>();
      if (propertyRequest.properties != null) {
         for (PropertySpec spec : propertyRequest.properties) {
            for (String name : spec.propertyNames) {
               if (_metricsByProp.containsKey(name)) {
                  props.add(name);
               }
            }
         }
      }
      String[] names = props.toArray(new String[0]);
      Metric[] metrics = new Metric[names.length];
      for (int i = 0; i < names.length; i++) {
         metrics[i] = _metricsByProp.get(names[i]);
      }

      ResultSet result = new ResultSet();
      List<ResultItem> items = new ArrayList<ResultItem>();
      Object[] objects = propertyRequest.objects == null ? new Object[0] : propertyRequest.objects;
      for (Object obj : objects) {
         if (!(obj instanceof ManagedObjectReference) || names.length == 0) {
            continue;
         }
         try {
            Object[] values = _perfService.getLatestValues((ManagedObjectReference) obj, metrics);
            List<PropertyValue> propValues = new ArrayList<PropertyValue>();
            for (int i = 0; i < names.length; i++) {
               PropertyValue pv = new PropertyValue();
               pv.propertyName = names[i];
               pv.value = values == null ? null : values[i];
               pv.resourceObject = obj;
               propValues.add(pv);
            }
            ResultItem item = new ResultItem();
            item.resourceObject = obj;
            item.properties = propValues.toArray(new PropertyValue[0]);
            items.add(item);
         } catch (Exception e) {
            result.error = e;
         }
      }
      result.items = items.toArray(new ResultItem[0]);
      return result;
   }
}
