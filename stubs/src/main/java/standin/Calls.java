// Stand-in for the management server: the calls answered from the call's input and the
// inventory (events, statistics, connect infos, datastores, new objects) rather than from the
// inventory's fixed answers.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vmware.vim.binding.vim.PerformanceManager;
import com.vmware.vim.binding.vim.event.Event;
import com.vmware.vim.binding.vim.event.LastEventFilterSpec;
import com.vmware.vim.binding.vim.fault.HostConnectFault;
import com.vmware.vim.binding.vim.fault.SSLVerifyFault;
import com.vmware.vim.binding.vim.host.ConnectInfo;
import com.vmware.vim.binding.vim.host.ConnectSpec;
import com.vmware.vim.binding.vim.scheduler.ScheduledTaskSpec;
import com.vmware.vim.binding.vim.vm.ConfigTarget;
import com.vmware.vim.binding.vim.vm.DatastoreInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Calls {

   private Calls() {
   }

   static Object answer(Server server, String method, Object[] args) {
      switch (method) {
      case "queryLastEvent":
         return lastEvents(server, (LastEventFilterSpec) args[0]);
      case "queryStats":
         return stats(server, (PerformanceManager.QuerySpec[]) args[0]);
      case "queryConnectionInfoViaSpec":
         return connectInfo(server, (ConnectSpec) args[0]);
      case "createResourcePool":
         // The parent and resource spec are ignored, and a pool is created even when one of the
         // same name exists. vCenter instead creates it under the pool the call is made on and
         // refuses a duplicate sibling name with a DuplicateName fault.
         return newObject(server, "ResourcePool:resgroup-", (String) args[0]);
      case "createScheduledTask":
         // The entity in the first argument and everything in the spec except its name are
         // ignored, and a duplicate task name is accepted. vCenter rejects a duplicate name with a
         // DuplicateName fault.
         return newObject(server, "ScheduledTask:schedtask-", ((ScheduledTaskSpec) args[1]).name);
      case "queryConfigTarget":
         return configTarget(server, (ManagedObjectReference) args[0]);
      case "retrieveContent":
         return server.getServiceInstanceContent();
      default:
         return null;
      }
   }

   /** The inventory's events of the filter's types ("vim.event.X") on the filter's entities. */
   private static Event[] lastEvents(Server server, LastEventFilterSpec filter) {
      List<Event> events = new ArrayList<>();
      if (server.json.has("events")) {
         Json.defaultGuid = server.guid;
         for (JsonElement e : server.json.getAsJsonArray("events")) {
            Event event = (Event) Json.decode(e, Event.class);
            if (event.host != null && Arrays.asList(filter.entity).contains(event.host.host)
                  && (filter.type == null
                  || Arrays.asList(filter.type).contains(
                        event.getClass().getName().replace("com.vmware.vim.binding.", "")))) {
               events.add(event);
            }
         }
      }
      return events.toArray(new Event[0]);
   }

   /** The datastores the host reaches, each by its name. */
   private static ConfigTarget configTarget(Server server, ManagedObjectReference host) {
      List<DatastoreInfo> datastores = new ArrayList<>();
      Object refs = server.property(host, "datastore");
      for (Object ds : refs instanceof Object[] ? (Object[]) refs : new Object[0]) {
         // Only each datastore's name is set. vCenter also fills each datastore's summary and the
         // target's other lists, such as networks and CPU counts.
         DatastoreInfo info = new DatastoreInfo();
         info.name = (String) server.property((ManagedObjectReference) ds, "name");
         datastores.add(info);
      }
      ConfigTarget target = new ConfigTarget();
      target.datastore = datastores.toArray(new DatastoreInfo[0]);
      return target;
   }

   /** The inventory's series ("stats": {ref: {counterId[:instance]: [values]}}) of each spec. */
   private static PerformanceManager.EntityMetricBase[] stats(Server server,
         PerformanceManager.QuerySpec[] specs) {
      List<PerformanceManager.EntityMetricBase> result = new ArrayList<>();
      JsonObject stats = server.json.has("stats") ? server.json.getAsJsonObject("stats") : new JsonObject();
      for (PerformanceManager.QuerySpec spec : specs) {
         JsonObject series = stats.getAsJsonObject(Server.key(spec.entity));
         if (series == null) {
            continue;
         }
         List<PerformanceManager.MetricSeries> values = new ArrayList<>();
         for (PerformanceManager.MetricId id : spec.metricId) {
            String key = id.counterId + (id.instance == null || id.instance.isEmpty() ? "" : ":" + id.instance);
            if (series.has(key)) {
               PerformanceManager.IntSeries s = new PerformanceManager.IntSeries();
               s.id = id;
               s.value = (long[]) Json.decode(series.get(key), long[].class);
               values.add(s);
            }
         }
         // The entity and sample info of each entity metric stay null, while vCenter sets both on
         // every entity metric it returns.
         PerformanceManager.EntityMetric metric = new PerformanceManager.EntityMetric();
         metric.value = values.toArray(new PerformanceManager.MetricSeries[0]);
         result.add(metric);
      }
      return result.toArray(new PerformanceManager.EntityMetricBase[0]);
   }

   /**
    * The connect info of the inventory's "HostConnectInfo:..." object of the spec's host name;
    * without that host's thumbprint, the SSL fault carrying it.
    */
   private static ConnectInfo connectInfo(Server server, ConnectSpec spec) {
      for (Map.Entry<String, JsonObject> e : server.objects.entrySet()) {
         JsonObject o = e.getValue();
         if (e.getKey().startsWith("HostConnectInfo:")
               && o.get("hostName").getAsString().equals(spec.hostName)) {
            String thumbprint = o.get("sslThumbprint").getAsString();
            if (!thumbprint.equals(spec.sslThumbprint)) {
               SSLVerifyFault fault = new SSLVerifyFault(
                     "Authenticity of the host's SSL certificate is not verified.");
               fault.thumbprint = thumbprint;
               throw fault;
            }
            Json.defaultGuid = server.guid;
            return (ConnectInfo) Json.decode(o, ConnectInfo.class);
         }
      }
      throw new HostConnectFault("Cannot contact the specified host (" + spec.hostName + ").");
   }

   /** A new object of the server with its name; its reference ("Type:prefix" and a number). */
   private static ManagedObjectReference newObject(Server server, String prefix, String name) {
      int n = 1;
      while (server.objects.containsKey(prefix + n)) {
         n++;
      }
      JsonObject o = new JsonObject();
      o.addProperty("name", name);
      server.objects.put(prefix + n, o);
      return server.ref(prefix + n);
   }
}
