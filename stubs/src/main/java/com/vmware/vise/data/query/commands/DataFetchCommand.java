// Stand-in for the platform's API: fills data models from their @Property/@Relationship fields.
package com.vmware.vise.data.query.commands;

import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.util.QueryUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataFetchCommand {
   private final DataService _dataService;

   public DataFetchCommand(DataService dataService) {
      _dataService = dataService;
   }

   /**
    * One model per object, its provider set to the object. A @Property field gets the property
    * of the object; with @Relationship, of the related object; a @Relationship field alone gets
    * the related object(s). Values that are not returned, or fail, leave the field null.
    */
   public <T extends DataModel> Collection<T> execute(Class<T> model, Object... objects) {
      List<T> result = new ArrayList<T>();
      for (Object object : objects) {
         T instance;
         try {
            instance = model.getDeclaredConstructor().newInstance();
         } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
         }
         instance.provider = object;
         // Properties to read per relationship ("" = the object itself).
         Map<String, Set<String>> propsByRelation = new LinkedHashMap<String, Set<String>>();
         for (Field f : model.getFields()) {
            Property p = f.getAnnotation(Property.class);
            Relationship r = f.getAnnotation(Relationship.class);
            if (r != null) {
               add(propsByRelation, "", r.name());
            }
            if (p != null) {
               add(propsByRelation, r == null ? "" : r.name(), p.name());
            }
         }
         Map<String, Object> own = fetch(object, propsByRelation.remove(""));
         Map<String, Map<String, Object>> related = new HashMap<String, Map<String, Object>>();
         for (Map.Entry<String, Set<String>> e : propsByRelation.entrySet()) {
            Object target = own.get(e.getKey());
            if (target instanceof Object[]) {
               target = ((Object[]) target).length == 0 ? null : ((Object[]) target)[0];
            }
            related.put(e.getKey(), target == null ? new HashMap<String, Object>()
                  : fetch(target, e.getValue()));
         }
         for (Field f : model.getFields()) {
            Property p = f.getAnnotation(Property.class);
            Relationship r = f.getAnnotation(Relationship.class);
            Object value;
            if (p == null && r == null) {
               continue;
            } else if (p == null) {
               value = own.get(r.name());
            } else {
               value = (r == null ? own : related.get(r.name())).get(p.name());
            }
            if (value != null && f.getType().isInstance(value)) {
               try {
                  f.set(instance, value);
               } catch (IllegalAccessException e) {
                  throw new IllegalStateException(e);
               }
            }
         }
         result.add(instance);
      }
      return result;
   }

   private static void add(Map<String, Set<String>> map, String key, String value) {
      Set<String> set = map.get(key);
      if (set == null) {
         map.put(key, set = new LinkedHashSet<String>());
      }
      set.add(value);
   }

   /** The values of the properties of one object, by property name. */
   private Map<String, Object> fetch(Object object, Set<String> properties) {
      Map<String, Object> values = new HashMap<String, Object>();
      if (properties == null || properties.isEmpty()) {
         return values;
      }
      ResultSet rs = _dataService.getData(
            QueryUtil.buildQuerySpec(object, properties.toArray(new String[properties.size()])));
      if (rs != null && rs.error == null && rs.items != null) {
         for (ResultItem item : rs.items) {
            if (item.properties != null) {
               for (PropertyValue pv : item.properties) {
                  values.put(pv.propertyName, pv.value);
               }
            }
         }
      }
      return values;
   }
}
