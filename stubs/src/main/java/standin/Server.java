// Stand-in for the management server: one server of the JSON inventory. Getters of its managed
// objects answer from the inventory; every other call is printed and answered from it.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vise.vim.commons.vcservice.VcService;

import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The managed objects here are proxies backed by the inventory: getters read the stored JSON, and
 * every other method is printed and given a canned answer, so no call reaches a real server.
 */
public class Server implements VcService {

   public final String guid;
   /** The inventory's objects by "Type:id", each a JSON object of its properties. */
   final Map<String, JsonObject> objects = new LinkedHashMap<>();
   private final JsonObject calls;
   final JsonObject json;
   private final Map<String, Object> decoded = new HashMap<>();
   private final PrintStream out;
   private int taskCount;

   public Server(JsonObject json, PrintStream out) {
      this.json = json;
      this.out = out;
      guid = json.get("guid").getAsString();
      json.getAsJsonObject("objects").entrySet()
            .forEach(e -> objects.put(e.getKey(), e.getValue().getAsJsonObject()));
      calls = json.has("calls") ? json.getAsJsonObject("calls") : new JsonObject();
   }

   public ManagedObjectReference ref(String typeAndId) {
      String[] parts = typeAndId.split(":", 2);
      return new ManagedObjectReference(parts[0], parts[1], guid);
   }

   public List<ManagedObjectReference> refs() {
      List<ManagedObjectReference> refs = new ArrayList<>();
      objects.keySet().forEach(k -> refs.add(ref(k)));
      return refs;
   }

   /** A top-level property of an object, typed by its "_type" or else by its JSON value. */
   public Object property(ManagedObjectReference ref, String name) {
      JsonObject o = objects.get(key(ref));
      if (o == null || !o.has(name)) {
         return null;
      }
      return decoded.computeIfAbsent(key(ref) + "." + name, k -> {
         Json.defaultGuid = guid;
         return Json.untyped(o.get(name));
      });
   }

   @Override
   public ServiceInstance getServiceInstance() {
      return getManagedObject(ref("ServiceInstance:ServiceInstance"));
   }

   @Override
   public ServiceInstanceContent getServiceInstanceContent() {
      Json.defaultGuid = guid;
      return (ServiceInstanceContent) decoded.computeIfAbsent("content",
            k -> Json.decode(json.get("content"), ServiceInstanceContent.class));
   }

   @Override
   @SuppressWarnings("unchecked")
   public <T> T getManagedObject(ManagedObjectReference ref) {
      if (ref == null) {
         return null;
      }
      Class<?> type = Json.type(ref.getType());
      return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
            (proxy, method, args) -> invoke(ref, method, args));
   }

   private Object invoke(ManagedObjectReference ref, Method method, Object[] args) {
      String name = method.getName();
      if (name.equals("_getRef")) {
         return ref;
      }
      if (method.getDeclaringClass() == Object.class) {
         return name.equals("toString") ? key(ref) : name.equals("hashCode") ? ref.hashCode()
               : (Object) (args[0] == this);
      }
      if (name.startsWith("get") && name.length() > 3 && (args == null || args.length == 0)) {
         String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
         JsonObject o = objects.get(key(ref));
         Json.defaultGuid = guid;
         return o == null ? null : Json.decode(o.get(property), method.getGenericReturnType());
      }
      return call(ref, name, method.getGenericReturnType(), args);
   }

   /**
    * A call on an object of the server, printed; answered with the inventory's value or fault
    * for it, the events or statistics it asks for, or a new task when it returns a reference.
    */
   public Object call(ManagedObjectReference ref, String name, Type returnType, Object... args) {
      out.println("server: " + key(ref) + "." + name + "(" + (args == null ? ""
            : Json.print(args).replaceAll("^\\[|\\]$", "")) + ")");
      Json.defaultGuid = guid;
      JsonElement answer = calls.get(key(ref) + "." + name);
      if (answer != null && answer.getAsJsonObject().has("fault")) {
         throw (MethodFault) Json.decode(answer.getAsJsonObject().get("fault"), MethodFault.class);
      }
      if (answer != null && answer.getAsJsonObject().has("value")) {
         return Json.decode(answer.getAsJsonObject().get("value"), returnType);
      }
      Object special = Calls.answer(this, name, args);
      if (special != null) {
         return special;
      }
      if (returnType == ManagedObjectReference.class) {
         return newTask(answer == null ? null : answer.getAsJsonObject().get("task"));
      }
      // A call with no stored or special answer gives the primitive's default, 0 or false, or else
      // null, where a real server would run the method and return its result.
      return returnType instanceof Class && ((Class<?>) returnType).isPrimitive()
            && returnType != void.class ? Array.get(Array.newInstance((Class<?>) returnType, 1), 0) : null;
   }

   /** A new task of the server, state success unless the inventory's task info says otherwise. */
   ManagedObjectReference newTask(JsonElement info) {
      // The task is complete as soon as it is made, in state success unless the inventory's info
      // sets another state; no work runs behind it, unlike a task on a real server.
      JsonObject task = new JsonObject();
      JsonObject taskInfo = info == null ? new JsonObject() : info.getAsJsonObject().deepCopy();
      taskInfo.addProperty("_type", "vim.TaskInfo");
      if (!taskInfo.has("state")) {
         taskInfo.addProperty("state", "success");
      }
      String id = "Task:task-" + (++taskCount);
      task.add("info", taskInfo);
      objects.put(id, task);
      return ref(id);
   }

   static String key(ManagedObjectReference ref) {
      return ref.getType() + ":" + ref.getValue();
   }
}
