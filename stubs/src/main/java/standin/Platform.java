// Stand-in for the client platform: loads the plug-in's bundle context as a child of its own
// services, and routes queries, mutations, logins and faults to the plug-in's beans.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.vim.PerformanceManager;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.common.DynamicObject;
import com.vmware.vise.data.common.NameValuePair;
import com.vmware.vise.data.mutation.MutationMapping;
import com.vmware.vise.data.mutation.MutationService;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.security.UserSessionListener;
import com.vmware.vise.util.session.SessionUtil;
import com.vmware.vise.util.sidecar.SidecarUrlService;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.i18n.LocalizationUtil;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vise.vim.lookup.LookupService;
import com.vmware.vise.vim.security.LegacyAuthorizationService;
import com.vmware.vise.vim.tasks.TaskMonitor;
import com.vmware.vsphere.client.common.error.ErrorReportService;
import com.vmware.vsphere.client.common.error.ErrorStack;
import com.vmware.vsphere.client.common.error.ErrorStackResolver;
import com.vmware.vsphere.client.perfstats.Metric;
import com.vmware.vsphere.client.perfstats.PerformanceManagerService;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * One instance is registered under all seven service bean names of the parent context, so each of
 * these platform services that the plug-in's beans look up answers from the inventory file, not
 * from a live server.
 */
public class Platform implements MutationService, TaskMonitor, LegacyAuthorizationService,
      SidecarUrlService, LookupService, ErrorReportService, PerformanceManagerService {

   /** Setting: the base URL that host URLs are mapped to (a server on this machine). */
   public static final String SIDECAR_URL = "sidecar.url";

   public final Map<String, Server> servers = new LinkedHashMap<>();
   public final Data data = new Data(servers);
   public final ConfigurableApplicationContext context;
   private final JsonObject inventory;
   private final String firstGuid;
   private final Map<String, Object> session = new LinkedHashMap<>();

   public Platform(Path inventoryFile, PrintStream out) throws IOException {
      inventory = JsonParser.parseString(Files.readString(inventoryFile)).getAsJsonObject();
      for (JsonElement s : inventory.getAsJsonArray("servers")) {
         Server server = new Server(s.getAsJsonObject(), out);
         servers.put(server.guid, server);
         VimSessionUtil.setService(server.guid, server);
      }
      firstGuid = servers.keySet().iterator().next();
      Map<String, String> catalog = new LinkedHashMap<>();
      if (inventory.has("messages")) {
         inventory.getAsJsonObject("messages").entrySet()
               .forEach(e -> catalog.put(e.getKey(), e.getValue().getAsString()));
      }
      LocalizationUtil.setCatalog(catalog);
      SessionUtil.setSessionData(session);

      GenericApplicationContext parent = new GenericApplicationContext();
      for (String id : new String[] { "dataService", "dataServiceExtensionRegistry", "queryExecutor" }) {
         parent.getBeanFactory().registerSingleton(id, data);
      }
      for (String id : new String[] { "mutationService", "taskMonitor", "authorizationService",
            "sidecarUrlService", "lookupService", "errorReportService", "performanceManagerService" }) {
         parent.getBeanFactory().registerSingleton(id, this);
      }
      parent.refresh();
      context = new ClassPathXmlApplicationContext(
            new String[] { "META-INF/spring/bundle-context.xml" }, parent);
      data.addProviders(context.getBeansOfType(PropertyProviderBean.class).values());
   }

   /** A reference written "Type:id", on the first server unless "@guid" follows. */
   public ManagedObjectReference ref(String text) {
      Json.defaultGuid = firstGuid;
      return Json.ref(text);
   }

   /** JSON decoded into a type, references on the first server unless they name another. */
   public Object decode(JsonElement json, Class<?> type) {
      Json.defaultGuid = firstGuid;
      return Json.decode(json, type);
   }

   /** Data-service query of properties of objects; the parameter goes to providers taking one. */
   public ResultSet get(List<ManagedObjectReference> refs, String[] properties, Object parameter) {
      return data.query(QueryUtil.buildQuerySpec(refs.toArray(), properties), parameter);
   }

   /**
    * A mutation routed by spec type to the provider method of that name that takes it: apply and
    * validate (target, spec), add (spec), addDeferred (spec, schedule), applyOnMultiEntity and
    * validateOnMultiEntity (targets, spec).
    */
   public Object mutate(String operation, Object target, Object spec, Object schedule)
         throws Exception {
      Object[] args = target != null ? new Object[] { target, spec }
            : schedule != null ? new Object[] { spec, schedule } : new Object[] { spec };
      for (Object bean : context.getBeansOfType(Object.class).values()) {
         for (Method m : bean.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (m.getName().equals(operation) && p.length == args.length
                  && p[schedule != null ? 0 : p.length - 1] == spec.getClass()) {
               return invoke(bean, m, args);
            }
         }
      }
      throw new IllegalArgumentException("No " + operation + " for " + spec.getClass().getSimpleName());
   }

   /** A @MutationMapping edit of a property: applied, or only validated. */
   public Object edit(ManagedObjectReference target, String property, JsonObject value,
         boolean apply) throws Exception {
      for (Object bean : context.getBeansOfType(Object.class).values()) {
         for (Method m : bean.getClass().getMethods()) {
            MutationMapping mapping = m.getAnnotation(MutationMapping.class);
            if (mapping != null && mapping.type().equals(target.getType())
                  && mapping.property().equals(property)
                  && (m.getReturnType() == OperationResult.class) == apply) {
               Class<?> type = m.getParameterTypes()[1];
               Object arg;
               if (type == DynamicObject.class) {
                  DynamicObject o = new DynamicObject();
                  List<NameValuePair> pairs = new ArrayList<>();
                  value.entrySet().forEach(e -> pairs.add(new NameValuePair(e.getKey(),
                        Json.untyped(e.getValue()))));
                  o.properties = pairs.toArray(new NameValuePair[0]);
                  arg = o;
               } else {
                  arg = decode(value, type);
               }
               return invoke(bean, m, target, arg);
            }
         }
      }
      throw new IllegalArgumentException("No edit of " + property);
   }

   /** A session start: the session listeners run, then the session's data is returned. */
   public Map<String, Object> login() throws Exception {
      // Every method of this session proxy returns null and stores nothing, unlike a servlet
      // container's session, which keeps attributes and has an id.
      HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { HttpSession.class }, (p, m, a) -> null);
      for (UserSessionListener listener : context.getBeansOfType(UserSessionListener.class).values()) {
         listener.sessionStarted(new HttpSessionEvent(httpSession), Locale.US);
      }
      return session;
   }

   private static Object invoke(Object bean, Method m, Object... args) throws Exception {
      try {
         return m.invoke(bean, args);
      } catch (InvocationTargetException e) {
         throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
      }
   }

   @Override
   public ErrorStack toErrorStack(VcService service, Object fault) {
      for (ErrorStackResolver r : context.getBeansOfType(ErrorStackResolver.class).values()) {
         if (Arrays.asList(r.getHandledTypeNames()).contains(fault.getClass().getName())) {
            return r.resolve(service, fault);
         }
      }
      ErrorStack stack = new ErrorStack();
      stack.message = fault instanceof Throwable ? ((Throwable) fault).getMessage() : null;
      return stack;
   }

   /** The error stack of a fault, on the first server. */
   public ErrorStack fault(Object fault) {
      return toErrorStack(servers.get(firstGuid), fault);
   }

   @Override
   public OperationResult remove(Object entity, Object spec) {
      ManagedObjectReference ref = (ManagedObjectReference) entity;
      OperationResult result = new OperationResult();
      result.entity = ref;
      result.task = servers.get(ref.getServerGuid()).call(ref, "destroy", ManagedObjectReference.class);
      return result;
   }

   @Override
   public TaskInfo monitorTask(ManagedObjectReference task) {
      return (TaskInfo) servers.get(task.getServerGuid()).property(task, "info");
   }

   /**
    * True when the session holds every privilege on every object: the inventory's "privileges"
    * lists them by object ("Type:id", or "Type:id@guid" on one server), "*" for all objects.
    */
   @Override
   public boolean checkPrivileges(ManagedObjectReference[] objects, String[] privilegeIds) {
      JsonObject privileges = inventory.has("privileges") ? inventory.getAsJsonObject("privileges")
            : new JsonObject();
      for (ManagedObjectReference ref : objects) {
         List<String> held = new ArrayList<>();
         String id = Server.key(ref);
         for (String key : new String[] { "*", id, id + "@" + ref.getServerGuid() }) {
            if (privileges.has(key)) {
               privileges.getAsJsonArray(key).forEach(p -> held.add(p.getAsString()));
            }
         }
         if (!held.containsAll(Arrays.asList(privilegeIds))) {
            return false;
         }
      }
      return true;
   }

   /** The host URL's path and query on the base URL of the sidecar.url setting. */
   @Override
   public URI createSidecarUrl(URI remoteUrl, CertificateAuthority certificateAuthority) {
      String base = System.getProperty(SIDECAR_URL, "http://localhost:8089");
      return URI.create(base + remoteUrl.getRawPath()
            + (remoteUrl.getRawQuery() == null ? "" : "?" + remoteUrl.getRawQuery()));
   }

   /** The inventory's "lookup" registrations with an endpoint of the filter's type. */
   @Override
   public ServiceRegistration.Info[] getServiceRegistrationInfos(ServiceRegistration.Filter filter) {
      List<ServiceRegistration.Info> infos = new ArrayList<>();
      if (inventory.has("lookup")) {
         for (JsonElement e : inventory.getAsJsonArray("lookup")) {
            ServiceRegistration.Info info = (ServiceRegistration.Info) decode(e,
                  ServiceRegistration.Info.class);
            for (ServiceRegistration.Endpoint ep : info.serviceEndpoints == null
                  ? new ServiceRegistration.Endpoint[0] : info.serviceEndpoints) {
               if (filter.endpointType == null || ep.endpointType != null
                     && filter.endpointType.type.equals(ep.endpointType.type)) {
                  infos.add(info);
                  break;
               }
            }
         }
      }
      return infos.toArray(new ServiceRegistration.Info[0]);
   }

   /** The latest value of each metric, from the statistics of the entity's server. */
   @Override
   public Object[] getLatestValues(ManagedObjectReference entity, Metric[] metrics) {
      Server server = servers.get(entity.getServerGuid());
      PerformanceManager pm = server.getManagedObject(server.getServiceInstanceContent().perfManager);
      PerformanceManager.CounterInfo[] counters = pm.getPerfCounter();
      PerformanceManager.MetricId[] ids = new PerformanceManager.MetricId[metrics.length];
      for (int i = 0; i < metrics.length; i++) {
         for (PerformanceManager.CounterInfo c : counters) {
            if (c.nameInfo.key.equals(metrics[i].name)) {
               ids[i] = new PerformanceManager.MetricId(c.key, metrics[i].instance);
            }
         }
      }
      PerformanceManager.QuerySpec spec = new PerformanceManager.QuerySpec();
      spec.entity = entity;
      spec.metricId = Arrays.stream(ids).filter(id -> id != null)
            .toArray(PerformanceManager.MetricId[]::new);
      Object[] values = new Object[metrics.length];
      for (PerformanceManager.EntityMetricBase base : pm.queryStats(
            new PerformanceManager.QuerySpec[] { spec })) {
         for (PerformanceManager.MetricSeries s : ((PerformanceManager.EntityMetric) base).value) {
            long[] v = ((PerformanceManager.IntSeries) s).value;
            for (int i = 0; i < metrics.length; i++) {
               if (ids[i] == s.id && v.length > 0) {
                  values[i] = v[v.length - 1];
               }
            }
         }
      }
      return values;
   }
}
