// Stand-in for the client platform: its data service. It answers a query for a set of objects
// with property values from the plug-in's providers and adapters, else from the server stand-in.
package standin;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.annotation.ModelMetadata;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.DataServiceExtensionRegistry;
import com.vmware.vise.data.query.DerivedPropertyData;
import com.vmware.vise.data.query.DerivedPropertyInfo;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.PropertyConstraint;
import com.vmware.vise.data.query.PropertyProviderAdapter;
import com.vmware.vise.data.query.PropertyRequestSpec;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.TypeInfo;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.query.util.QueryExecutor;
import com.vmware.vise.data.query.util.QueryUtil;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Data implements DataService, DataServiceExtensionRegistry, QueryExecutor {

   private final Map<String, Server> servers;
   private final List<Object[]> adapters = new ArrayList<>();
   /** Provider bean and method by "Type.property". */
   private final Map<String, Object[]> providers = new HashMap<>();

   Data(Map<String, Server> servers) {
      this.servers = servers;
   }

   /** Registers the property methods of the plug-in's provider beans. */
   void addProviders(Collection<PropertyProviderBean> beans) {
      for (Object bean : beans) {
         for (Method m : bean.getClass().getMethods()) {
            type t = m.getAnnotation(type.class);
            ModelMetadata meta = m.getAnnotation(ModelMetadata.class);
            if (t != null && m.getName().startsWith("get")) {
               String name = m.getName().substring(3);
               providers.put(t.value() + "." + Character.toLowerCase(name.charAt(0)) + name.substring(1),
                     new Object[] { bean, m });
            } else if (meta != null) {
               providers.put(meta.type() + "." + meta.property(), new Object[] { bean, m });
            }
         }
      }
   }

   @Override
   public void registerDataAdapter(PropertyProviderAdapter adapter, TypeInfo[] typeInfos) {
      for (TypeInfo info : typeInfos) {
         adapters.add(new Object[] { adapter, info });
      }
   }

   @Override
   public ResultSet getData(QuerySpec query) {
      return query(query, null);
   }

   /** Answers a query; the parameter goes to provider methods that take one. */
   ResultSet query(QuerySpec query, Object parameter) {
      // The query's result spec, such as maximum result count, offset and ordering, is not
      // applied: every matching item is returned, unlike the platform's data service.
      ResultSet rs = new ResultSet();
      try {
         List<Object> objects = match(query.resourceSpec.constraint);
         Map<Object, List<PropertyValue>> values = new LinkedHashMap<>();
         objects.forEach(o -> values.put(o, new ArrayList<>()));
         for (PropertySpec spec : query.resourceSpec.propertySpecs) {
            for (String property : spec.propertyNames) {
               values(objects, property, parameter).forEach((o, v) -> {
                  if (v != null) {
                     PropertyValue pv = new PropertyValue();
                     pv.resourceObject = o;
                     pv.propertyName = property;
                     pv.value = v;
                     values.get(o).add(pv);
                  }
               });
            }
         }
         List<ResultItem> items = new ArrayList<>();
         values.forEach((o, pvs) -> {
            // A query for no properties answers which objects match.
            if (!pvs.isEmpty() || query.resourceSpec.propertySpecs.length == 0) {
               ResultItem item = new ResultItem();
               item.resourceObject = o;
               item.properties = pvs.toArray(new PropertyValue[0]);
               items.add(item);
            }
         });
         rs.items = items.toArray(new ResultItem[0]);
      } catch (Exception e) {
         rs.error = e instanceof InvocationTargetException
               && ((InvocationTargetException) e).getCause() instanceof Exception
               ? (Exception) e.getCause() : e;
      }
      return rs;
   }

   /** One property of several objects: by provider method, adapter, derived adapter or server. */
   private Map<Object, Object> values(List<Object> objects, String property, Object parameter)
         throws Exception {
      Map<Object, Object> result = new LinkedHashMap<>();
      Map<String, List<Object>> byType = new LinkedHashMap<>();
      for (Object o : objects) {
         byType.computeIfAbsent(((ManagedObjectReference) o).getType(), k -> new ArrayList<>()).add(o);
      }
      for (Map.Entry<String, List<Object>> e : byType.entrySet()) {
         Object[] provider = providers.get(e.getKey() + "." + property);
         Object[] adapter = adapter(e.getKey(), property);
         if (provider != null) {
            Method m = (Method) provider[1];
            for (Object o : e.getValue()) {
               result.put(o, m.getParameterCount() == 1 ? m.invoke(provider[0], o)
                     : m.invoke(provider[0], o, parameter));
            }
         } else if (adapter != null) {
            PropertyRequestSpec request = new PropertyRequestSpec();
            request.objects = e.getValue().toArray();
            PropertySpec spec = new PropertySpec();
            spec.propertyNames = new String[] { property };
            request.properties = new PropertySpec[] { spec };
            if (adapter[2] != null) {
               Map<Object, Map<String, Object>> sources = new HashMap<>();
               for (String source : ((DerivedPropertyInfo) adapter[2]).sourcePropertyNames) {
                  values(e.getValue(), source, null).forEach(
                        (o, v) -> sources.computeIfAbsent(o, k -> new HashMap<>()).put(source, v));
               }
               request.derivedPropertyData = new DerivedPropertyData(sources);
            }
            ResultSet rs = ((PropertyProviderAdapter) adapter[0]).getProperties(request);
            if (rs.error != null) {
               throw rs.error;
            }
            for (ResultItem item : rs.items == null ? new ResultItem[0] : rs.items) {
               for (PropertyValue pv : item.properties) {
                  if (property.equals(pv.propertyName)) {
                     result.put(item.resourceObject, pv.value);
                  }
               }
            }
         } else {
            for (Object o : e.getValue()) {
               result.put(o, path(o, property));
            }
         }
      }
      return result;
   }

   /** The adapter registered for the property: {adapter, type info, derived info or null}. */
   private Object[] adapter(String type, String property) {
      for (Object[] a : adapters) {
         TypeInfo info = (TypeInfo) a[1];
         if (!type.equals(info.type)) {
            continue;
         }
         for (DerivedPropertyInfo d : info.derivedProperties == null
               ? new DerivedPropertyInfo[0] : info.derivedProperties) {
            if (property.equals(d.propertyName)) {
               return new Object[] { a[0], info, d };
            }
         }
         if (info.properties != null && Arrays.asList(info.properties).contains(property)) {
            return new Object[] { a[0], info, null };
         }
      }
      return null;
   }

   /**
    * A dotted property path read from the server: references are followed to the next object,
    * "[@type='X']" keeps a value of type X only, "._length" counts an array.
    */
   Object path(Object object, String path) {
      Object value = object;
      for (String segment : path.split("\\.")) {
         if (value == null) {
            return null;
         }
         if (segment.equals("_length")) {
            value = value.getClass().isArray() ? Array.getLength(value) : null;
            continue;
         }
         String filter = null;
         int bracket = segment.indexOf("[@type='");
         if (bracket > 0) {
            filter = segment.substring(bracket + 8, segment.length() - 2);
            segment = segment.substring(0, bracket);
         }
         value = member(value, segment);
         if (filter != null && !isOfType(value, filter)) {
            value = null;
         }
      }
      return value;
   }

   private Object member(Object value, String name) {
      if (value instanceof ManagedObjectReference) {
         ManagedObjectReference ref = (ManagedObjectReference) value;
         Server server = servers.get(ref.getServerGuid());
         return server == null ? null : server.property(ref, name);
      }
      if (value instanceof Map) {
         return ((Map<?, ?>) value).get(name);
      }
      try {
         return value.getClass().getField(name).get(value);
      } catch (ReflectiveOperationException e) {
         return null;
      }
   }

   /** Type X by its name, its outer type's name before it, or its package's name before it. */
   static boolean isOfType(Object value, String type) {
      if (value instanceof Map) {
         return type.equals(((Map<?, ?>) value).get("_type"));
      }
      for (Class<?> k = value == null ? null : value.getClass(); k != null; k = k.getSuperclass()) {
         String pkg = k.getPackageName().substring(k.getPackageName().lastIndexOf('.') + 1);
         String outer = k.getEnclosingClass() == null ? "" : k.getEnclosingClass().getSimpleName();
         if (type.equals(k.getSimpleName()) || type.equals(outer + k.getSimpleName())
               || type.equalsIgnoreCase(pkg + k.getSimpleName())) {
            return true;
         }
      }
      return false;
   }

   /** The objects a constraint selects, in a stable order. */
   List<Object> match(Constraint c) {
      Set<Object> result = new LinkedHashSet<>();
      if (c instanceof ObjectIdentityConstraint) {
         result.add(Objects.requireNonNull(((ObjectIdentityConstraint) c).target, "No object given"));
      } else if (c instanceof CompositeConstraint) {
         CompositeConstraint cc = (CompositeConstraint) c;
         for (int i = 0; i < cc.nestedConstraints.length; i++) {
            List<Object> nested = match(cc.nestedConstraints[i]);
            if (cc.conjoiner == Conjoiner.AND && i > 0) {
               result.retainAll(nested);
            } else {
               result.addAll(nested);
            }
         }
      } else if (c instanceof RelationalConstraint) {
         RelationalConstraint rc = (RelationalConstraint) c;
         List<Object> related = match(rc.constraintOnRelatedObject);
         for (Object o : related) {
            for (ManagedObjectReference ref : refs(path(o, rc.relation))) {
               if (isTargetType(ref, rc.targetType)) {
                  result.add(ref);
               }
            }
         }
      } else if (c instanceof PropertyConstraint) {
         PropertyConstraint pc = (PropertyConstraint) c;
         // Only equality of the two values' string forms is tested, and the constraint's
         // comparator is ignored. The platform applies the given comparator, such as not-equals or
         // greater.
         for (ManagedObjectReference ref : all(pc.targetType)) {
            if (Objects.equals(String.valueOf(path(ref, pc.propertyName)),
                  String.valueOf(pc.comparableValue))) {
               result.add(ref);
            }
         }
      } else {
         result.addAll(all(c.targetType));
      }
      return new ArrayList<>(result);
   }

   private List<ManagedObjectReference> all(String targetType) {
      List<ManagedObjectReference> refs = new ArrayList<>();
      for (Server server : servers.values()) {
         for (ManagedObjectReference ref : server.refs()) {
            if (isTargetType(ref, targetType)) {
               refs.add(ref);
            }
         }
      }
      return refs;
   }

   private static List<ManagedObjectReference> refs(Object value) {
      List<ManagedObjectReference> refs = new ArrayList<>();
      if (value instanceof ManagedObjectReference) {
         refs.add((ManagedObjectReference) value);
      } else if (value instanceof Object[]) {
         for (Object o : (Object[]) value) {
            refs.addAll(refs(o));
         }
      }
      return refs;
   }

   /** "AnyNetwork" stands for every kind of network; a type also matches its subtypes. */
   private static boolean isTargetType(ManagedObjectReference ref, String targetType) {
      if (targetType == null || targetType.equals(ref.getType())) {
         return true;
      }
      if (targetType.equals("AnyNetwork")) {
         return Arrays.asList("Network", "OpaqueNetwork", "DistributedVirtualPortgroup")
               .contains(ref.getType());
      }
      try {
         return Json.type(targetType).isAssignableFrom(Json.type(ref.getType()));
      } catch (IllegalArgumentException e) {
         return false;
      }
   }

   @Override
   public Object getProperty(Object object, String property) throws Exception {
      return QueryUtil.getProperty(this, object, property);
   }

   @Override
   public PropertyValue[] getPropertiesForRelatedObjects(Object object, String relationship,
         String targetType, String[] properties) throws Exception {
      return QueryUtil.getPropertiesForRelatedObjects(this, object, relationship, targetType,
            properties);
   }
}
