// Stand-in for the client platform: turns inventory and command JSON into the server's typed
// objects, and results into JSON lines.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public final class Json {

   /** Packages searched for a type name given as "_type" or as the type of a reference. */
   private static final String[] PACKAGES = { "", "com.vmware.vim.binding.", "com.vmware.vise.",
         "com.vmware.vsphere.client.", "com.vmware.vim.binding.vim.", "com.vmware.vim.binding.vim.host.",
         "com.vmware.vim.binding.vim.event.", "com.vmware.vim.binding.vim.fault.",
         "com.vmware.vim.binding.vim.cluster.", "com.vmware.vim.binding.vim.option.",
         "com.vmware.vim.binding.vim.vm.", "com.vmware.vim.binding.vim.vm.device.",
         "com.vmware.vim.binding.vmodl.", "com.vmware.vim.binding.lookup.",
         "com.vmware.vsphere.client.host.", "com.vmware.vsphere.client.host.config.",
         "com.vmware.vsphere.client.host.standby.", "com.vmware.vsphere.client.host.maintenance.",
         "com.vmware.vsphere.client.host.powerops.", "com.vmware.vsphere.client.host.connection.api.",
         "com.vmware.vsphere.client.host.add.", "com.vmware.vsphere.client.host.certificates.",
         "com.vmware.vise.core.model.scheduling." };
   private static final Pattern REF = Pattern.compile("[A-Z][A-Za-z]*:[\\w.-]+(@[\\w.-]+)?");

   /** The server guid given to references written without one. */
   static String defaultGuid;

   static final Gson OUT = new GsonBuilder().disableHtmlEscaping().serializeNulls()
         .registerTypeHierarchyAdapter(ManagedObjectReference.class,
               (JsonSerializer<ManagedObjectReference>) (r, t, c) -> new JsonPrimitive(r.toString()))
         .registerTypeHierarchyAdapter(Throwable.class, (JsonSerializer<Throwable>) (e, t, c) ->
               new JsonPrimitive(e.getClass().getSimpleName() + ": " + e.getMessage()))
         .registerTypeHierarchyAdapter(Calendar.class, (JsonSerializer<Calendar>) (d, t, c) ->
               new JsonPrimitive(d.toInstant().toString()))
         .registerTypeHierarchyAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) ->
               new JsonPrimitive(d.toInstant().toString()))
         .create();

   private Json() {
   }

   public static String print(Object value) {
      return OUT.toJson(value);
   }

   /**
    * Resolves a simple, partly or fully qualified class name, nested types as Outer.Inner; a
    * server type name may carry a prefix word ("HostServiceSystem" is the ServiceSystem).
    */
   public static Class<?> type(String name) {
      try {
         return typeNamed(name);
      } catch (IllegalArgumentException e) {
         if (name.matches("[A-Z][a-z]+[A-Z]\\w*")) {
            return typeNamed(name.replaceFirst("^[A-Z][a-z]+", ""));
         }
         throw e;
      }
   }

   private static Class<?> typeNamed(String name) {
      for (String p : PACKAGES) {
         String n = p + name;
         while (true) {
            try {
               return Class.forName(n);
            } catch (ClassNotFoundException e) {
               int dot = n.lastIndexOf('.');
               if (dot <= p.length() - 1) {
                  break;
               }
               n = n.substring(0, dot) + "$" + n.substring(dot + 1);
            }
         }
      }
      throw new IllegalArgumentException("Unknown type " + name);
   }

   public static ManagedObjectReference ref(String text) {
      String[] guid = text.split("@", 2);
      String[] parts = guid[0].split(":", 2);
      return new ManagedObjectReference(parts[0], parts[1], guid.length > 1 ? guid[1] : defaultGuid);
   }

   /** Decodes JSON into the given type; "_type" names a subclass, "Type:id" strings are refs. */
   public static Object decode(JsonElement json, Type type) {
      if (json == null || json.isJsonNull()) {
         return null;
      }
      Class<?> raw = type instanceof ParameterizedType
            ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
      if (json.isJsonObject() && json.getAsJsonObject().has("_type")) {
         JsonObject o = json.getAsJsonObject().deepCopy();
         String name = o.get("_type").getAsString();
         if (raw == Object.class && primitive(name) == null && !known(name)) {
            return untyped(o);
         }
         o.remove("_type");
         raw = primitive(name) != null ? primitive(name) : type(name);
         type = raw;
         json = o.has("value") && o.size() == 1 ? o.get("value") : o;
      }
      try {
         return decodeAs(json, type, raw);
      } catch (ReflectiveOperationException e) {
         throw new IllegalArgumentException("Cannot decode " + json + " as " + raw.getName(), e);
      }
   }

   private static Object decodeAs(JsonElement json, Type type, Class<?> raw)
         throws ReflectiveOperationException {
      if (raw == Object.class) {
         return untyped(json);
      }
      if (raw.isArray()) {
         JsonArray a = json.getAsJsonArray();
         Object array = Array.newInstance(raw.getComponentType(), a.size());
         for (int i = 0; i < a.size(); i++) {
            Array.set(array, i, decode(a.get(i), raw.getComponentType()));
         }
         return array;
      }
      if (Map.class.isAssignableFrom(raw)) {
         Type item = type instanceof ParameterizedType
               ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
         Map<String, Object> map = new LinkedHashMap<>();
         json.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), decode(e.getValue(), item)));
         return map;
      }
      if (raw == ManagedObjectReference.class) {
         return ref(json.getAsString());
      }
      if (raw == String.class) {
         return json.getAsString();
      }
      if (raw.isEnum()) {
         for (Object c : raw.getEnumConstants()) {
            if (((Enum<?>) c).name().equals(json.getAsString())) {
               return c;
            }
         }
         throw new IllegalArgumentException("No " + raw.getSimpleName() + " " + json);
      }
      if (Calendar.class.isAssignableFrom(raw) || raw == Date.class) {
         Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
         c.setTimeInMillis(Instant.parse(json.getAsString()).toEpochMilli());
         return raw == Date.class ? c.getTime() : c;
      }
      if (raw.isPrimitive() || Number.class.isAssignableFrom(raw) || raw == Boolean.class
            || raw == Character.class) {
         return OUT.fromJson(json, raw);
      }
      JsonObject o = json.getAsJsonObject();
      Object value;
      if (Throwable.class.isAssignableFrom(raw)) {
         Constructor<?> c = raw.getDeclaredConstructor(String.class);
         c.setAccessible(true);
         value = c.newInstance(o.has("message") ? o.get("message").getAsString() : null);
      } else {
         Constructor<?> c = raw.getDeclaredConstructor();
         c.setAccessible(true);
         value = c.newInstance();
      }
      for (Class<?> k = raw; k != null && k != Object.class && k != MethodFault.class; k = k.getSuperclass()) {
         for (Field f : k.getDeclaredFields()) {
            if (o.has(f.getName()) && !Modifier.isStatic(f.getModifiers())) {
               f.setAccessible(true);
               f.set(value, decode(o.get(f.getName()), f.getGenericType()));
            }
         }
      }
      return value;
   }

   /** A value with no declared type: refs, strings, booleans, ints or longs or doubles, arrays. */
   public static Object untyped(JsonElement json) {
      if (json == null || json.isJsonNull()) {
         return null;
      }
      if (json.isJsonObject()) {
         JsonElement type = json.getAsJsonObject().get("_type");
         if (type != null && (primitive(type.getAsString()) != null || known(type.getAsString()))) {
            return decode(json, Object.class);
         }
         Map<String, Object> map = new LinkedHashMap<>();
         json.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), untyped(e.getValue())));
         return map;
      }
      if (json.isJsonArray()) {
         List<Object> items = new ArrayList<>();
         Class<?> common = null;
         for (JsonElement e : json.getAsJsonArray()) {
            Object item = untyped(e);
            items.add(item);
            Class<?> k = item == null ? null : item.getClass();
            common = common == null ? k : common.isAssignableFrom(k) ? common
                  : k != null && k.isAssignableFrom(common) ? k : Object.class;
         }
         Object array = Array.newInstance(common == null ? Object.class : common, items.size());
         for (int i = 0; i < items.size(); i++) {
            Array.set(array, i, items.get(i));
         }
         return array;
      }
      JsonPrimitive p = json.getAsJsonPrimitive();
      if (p.isBoolean()) {
         return p.getAsBoolean();
      }
      if (p.isNumber()) {
         double d = p.getAsDouble();
         if (d != Math.rint(d) || p.getAsString().contains(".")) {
            return d;
         }
         long l = p.getAsLong();
         return l == (int) l ? (Object) (int) l : (Object) l;
      }
      String s = p.getAsString();
      return REF.matcher(s).matches() ? ref(s) : s;
   }

   private static boolean known(String name) {
      try {
         type(name);
         return true;
      } catch (IllegalArgumentException e) {
         return false;
      }
   }

   private static Class<?> primitive(String name) {
      return "long".equals(name) ? Long.class : null;
   }
}
