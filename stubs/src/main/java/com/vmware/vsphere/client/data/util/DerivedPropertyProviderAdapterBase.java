// Stand-in for the platform's shared libraries: base of adapters computing derived properties.
package com.vmware.vsphere.client.data.util;

import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.DataServiceExtensionRegistry;
import com.vmware.vise.data.query.DerivedPropertyInfo;
import com.vmware.vise.data.query.DerivedPropertyProviderAdapter;
import com.vmware.vise.data.query.PropertyRequestSpec;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.TypeInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DerivedPropertyProviderAdapterBase implements DerivedPropertyProviderAdapter {
   private final DataServiceExtensionRegistry _registry;

   public DerivedPropertyProviderAdapterBase(DataServiceExtensionRegistry registry) {
      _registry = registry;
   }

   // Registers each derived property with its sources, which the data service fetches first.
   public void initialize() {
      CompleteDerivedPropertyInfo[] infos = getDerivedPropertyInfos();
      TypeInfo ti = new TypeInfo();
      ti.type = getType();
      ti.properties = new String[infos.length];
      ti.derivedProperties = new DerivedPropertyInfo[infos.length];
      for (int i = 0; i < infos.length; i++) {
         ti.properties[i] = infos[i].propertyName;
         DerivedPropertyInfo dpi = new DerivedPropertyInfo();
         dpi.propertyName = infos[i].propertyName;
         dpi.sourcePropertyNames = infos[i].sourcePropertyNames;
         ti.derivedProperties[i] = dpi;
      }
      _registry.registerDataAdapter(this, new TypeInfo[] { ti });
   }

   protected abstract CompleteDerivedPropertyInfo[] getDerivedPropertyInfos();

   protected abstract String getType();

   protected static Object getPropertyValue(Map<String, Object> sourceProps, String propName) {
      return sourceProps == null ? null : sourceProps.get(propName);
   }

   @Override
   public ResultSet getProperties(PropertyRequestSpec propertyRequest) {
      Set<String> requested = new HashSet<String>();
      if (propertyRequest.properties != null) {
         for (PropertySpec spec : propertyRequest.properties) {
            for (String name : spec.propertyNames) {
               requested.add(name);
            }
         }
      }
      Map<Object, Map<String, Object>> sourcesByObject = propertyRequest.derivedPropertyData == null
            ? null : propertyRequest.derivedPropertyData.getSourcePropertyValuesByObject();

      List<ResultItem> items = new ArrayList<ResultItem>();
      Object[] objects = propertyRequest.objects == null ? new Object[0] : propertyRequest.objects;
      for (Object obj : objects) {
         Map<String, Object> sources = sourcesByObject == null ? null : sourcesByObject.get(obj);
         List<PropertyValue> values = new ArrayList<PropertyValue>();
         for (CompleteDerivedPropertyInfo info : getDerivedPropertyInfos()) {
            if (!requested.contains(info.propertyName)) {
               continue;
            }
            PropertyValue pv = new PropertyValue();
            pv.propertyName = info.propertyName;
            pv.value = info.computation.compute(sources);
            pv.resourceObject = obj;
            values.add(pv);
         }
         ResultItem item = new ResultItem();
         item.resourceObject = obj;
         item.properties = values.toArray(new PropertyValue[0]);
         items.add(item);
      }
      ResultSet result = new ResultSet();
      result.items = items.toArray(new ResultItem[0]);
      return result;
   }

   public static class CompleteDerivedPropertyInfo {
      public final String propertyName;
      public final String[] sourcePropertyNames;
      public final DerivedPropertyComputation computation;

      public CompleteDerivedPropertyInfo(String propertyName, String[] sourcePropertyNames,
            DerivedPropertyComputation computation) {
         this.propertyName = propertyName;
         this.sourcePropertyNames = sourcePropertyNames;
         this.computation = computation;
      }
   }

   public interface DerivedPropertyComputation {
      Object compute(Map<String, Object> sourceProps);
   }
}
