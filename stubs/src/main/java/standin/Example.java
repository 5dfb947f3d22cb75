// Stand-in for the client platform: the example. Starts the platform stand-in on an inventory
// file and runs one command a line from standard input, printing one JSON line per result.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonStreamParser;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Example {

   private final Platform platform;

   public Example(Platform platform) {
      this.platform = platform;
   }

   public static void main(String[] args) throws Exception {
      PrintStream out = System.out;
      Example example = new Example(new Platform(Path.of(args[0]), out));
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      for (String line = in.readLine(); line != null; line = in.readLine()) {
         line = line.trim();
         if (!line.isEmpty() && !line.startsWith("#")) {
            out.println(example.run(line));
         }
      }
      System.exit(0);
   }

   /** Runs one command line and returns its result as one JSON line. */
   public String run(String line) {
      String[] words = line.split("\\s+", 2);
      String rest = words.length > 1 ? words[1] : "";
      try {
         return Json.print(run(words[0], rest));
      } catch (Exception e) {
         return Json.print(Map.of("error", e));
      }
   }

   private Object run(String command, String rest) throws Exception {
      String[] a = rest.split("\\s+", 4);
      switch (command) {
      case "get":
         a = rest.split("\\s+", 3);
         return items(platform.get(refs(a[0]), a[1].split(","),
               a.length > 2 ? Json.untyped(json(a[2]).get(0)) : null));
      case "apply":
      case "validate":
         a = rest.split("\\s+", 3);
         return platform.mutate(command, platform.ref(a[0]), spec(a[1], a[2]), null);
      case "applyOn":
      case "validateOn":
         a = rest.split("\\s+", 3);
         return platform.mutate(command + "MultiEntity",
               refs(a[0]).toArray(new ManagedObjectReference[0]), spec(a[1], a[2]), null);
      case "add":
         a = rest.split("\\s+", 2);
         List<JsonElement> values = json(a[1]);
         Class<?> type = Json.type(a[0]);
         return values.size() > 1
               ? platform.mutate("addDeferred", null, platform.decode(values.get(0), type),
                     platform.decode(values.get(1), Json.type("ScheduledTaskSpec")))
               : platform.mutate("add", null, platform.decode(values.get(0), type), null);
      case "edit":
      case "checkEdit":
         a = rest.split("\\s+", 3);
         return platform.edit(platform.ref(a[0]), a[1], json(a[2]).get(0).getAsJsonObject(),
               command.equals("edit"));
      case "login":
         return platform.login();
      case "fault":
         a = rest.split("\\s+", 2);
         return platform.fault(platform.decode(json(a[1]).get(0), Json.type(a[0])));
      default:
         throw new IllegalArgumentException("Unknown command " + command);
      }
   }

   private Object spec(String type, String json) {
      return platform.decode(json(json).get(0), Json.type(type));
   }

   private List<ManagedObjectReference> refs(String text) {
      List<ManagedObjectReference> refs = new ArrayList<>();
      for (String ref : text.split(",")) {
         refs.add(platform.ref(ref));
      }
      return refs;
   }

   private static List<JsonElement> json(String text) {
      List<JsonElement> values = new ArrayList<>();
      new JsonStreamParser(text).forEachRemaining(values::add);
      return values;
   }

   /** The items of a result set as {ref: {property: value}}, or its error. */
   private static Object items(ResultSet rs) {
      if (rs.error != null) {
         return Map.of("error", rs.error);
      }
      Map<String, Map<String, Object>> items = new LinkedHashMap<>();
      for (ResultItem item : rs.items) {
         Map<String, Object> values = new LinkedHashMap<>();
         for (PropertyValue pv : item.properties) {
            values.put(pv.propertyName, pv.value);
         }
         items.put(String.valueOf(item.resourceObject), values);
      }
      return items;
   }
}
