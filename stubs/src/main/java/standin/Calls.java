// Stand-in for the management server: the calls answered from the inventory's events and
// statistics rather than from its fixed answers.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vmware.vim.binding.vim.PerformanceManager;
import com.vmware.vim.binding.vim.event.Event;
import com.vmware.vim.binding.vim.event.LastEventFilterSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Calls {

   private Calls() {
   }

   static Object answer(Server server, String method, Object[] args) {
      switch (method) {
      case "queryLastEvent":
         return lastEvents(server, (LastEventFilterSpec) args[0]);
      case "queryStats":
         return stats(server, (PerformanceManager.QuerySpec[]) args[0]);
      default:
         return null;
      }
   }

   /** The inventory's events of the filter's types on the filter's entities. */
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
         PerformanceManager.EntityMetric metric = new PerformanceManager.EntityMetric();
         metric.value = values.toArray(new PerformanceManager.MetricSeries[0]);
         result.add(metric);
      }
      return result.toArray(new PerformanceManager.EntityMetricBase[0]);
   }
}
