/*
 * Runs the host property adapters and the session and fault hooks through Jobs.run text commands,
 * and compares the returned JSON or call trace with expected strings. Two helpers skip Jobs and
 * call the code directly. compute builds a PropertyRequestSpec by hand, putting source values in
 * derived property data keyed by made-up object ids, and reads back the first property of each
 * result item. mhm calls the declared validateMhmServiceInstalled method of
 * UserSessionListenerImpl by reflection, with a lambda as the LookupService.
 */
package com.vmware.vsphere.client.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.vim.HostSystem.ConnectionState;
import com.vmware.vim.binding.vim.HostSystem.PowerState;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.DerivedPropertyData;
import com.vmware.vise.data.query.DerivedPropertyProviderAdapter;
import com.vmware.vise.data.query.PropertyRequestSpec;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.vim.lookup.LookupService;
import com.vmware.vsphere.client.host.impl.HostDerivedPropertyProvider;
import com.vmware.vsphere.client.host.impl.HostListPropertyProviderAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Adapter properties and platform hooks: derived host flags (J2), last exited-standby event (J3),
 * performance figures (J4), session start (J31), fault on a host (J32); rules of the state label
 * (J1), the version threshold and the session flag.
 */
class AdapterAndHookJobsTest {

   /**
    * The whole JSON string is compared exactly, so both host order and property order within each
    * host are part of the expectation. Across the three hosts each boolean flag appears both true
    * and false, and memoryTiering takes three different values.
    */
   @Test
   void derivedHostFlags() throws Exception {
      assertEquals("{\"HostSystem:host-1\":{\"systemSwapSupported\":true,\"isGraphicsInfoAvailable\":true,"
            + "\"isSgxInfoAvailable\":true,\"memoryTiering\":\"Hardware\"},"
            + "\"HostSystem:host-2\":{\"systemSwapSupported\":true,\"isGraphicsInfoAvailable\":false,"
            + "\"isSgxInfoAvailable\":false,\"memoryTiering\":\"Software\"},"
            + "\"HostSystem:host-3\":{\"systemSwapSupported\":false,\"isGraphicsInfoAvailable\":true,"
            + "\"isSgxInfoAvailable\":false,\"memoryTiering\":\"N/A\"}}",
            Jobs.run("get HostSystem:host-1,HostSystem:host-2,HostSystem:host-3 systemSwapSupported,"
                  + "isGraphicsInfoAvailable,isSgxInfoAvailable,memoryTiering"));
      // No product version: no system swap.
      assertEquals(List.of(false), compute(new HostDerivedPropertyProvider(null),
            "systemSwapSupported", new HashMap<>()));
   }

   @Test
   void newestExitStandbyEventPerHostInOneQuery() throws Exception {
      String out = Jobs.run("get HostSystem:host-1,HostSystem:host-2,HostSystem:host-3 lastExitedStandbyEvent");
      // The single queryLastEvent call carries all three hosts in one entity array, and its type
      // filter begins with the failed-exit event type.
      assertTrue(out.startsWith("server: EventManager:em.queryLastEvent({\"entity\":[\"HostSystem:host-1\","
            + "\"HostSystem:host-2\",\"HostSystem:host-3\"],\"type\":[\"vim.event.ExitStandbyModeFailedEvent\","),
            out);
      // Splitting on the "server: " prefix gives one more piece than there are prefixes, so
      // subtracting one counts server calls. Exactly one call means the hosts are not queried one
      // by one.
      assertEquals(1, out.split("server: ").length - 1, out);
      // host-1 has two events: the newer one wins; host-3 has none and gets no item.
      assertTrue(out.contains("\"HostSystem:host-1\":{\"lastExitedStandbyEvent\":{\"createdTime\":"
            + "\"2024-03-02T09:30:00Z\""), out);
      assertTrue(out.contains("\"HostSystem:host-2\":{\"lastExitedStandbyEvent\":{\"createdTime\":"
            + "\"2024-02-15T06:45:00Z\""), out);
      assertFalse(out.contains("host-3\":{"), out);
   }

   @Test
   void performanceFiguresFromMappedMetrics() throws Exception {
      String out = Jobs.run("get HostSystem:host-1,HostSystem:host-2 "
            + "availablePMem,averageNetReceived,averageNetTransmitted");
      // Only the tail is checked, so any server trace lines before the result map are not
      // constrained here.
      assertTrue(out.endsWith("{\"HostSystem:host-1\":{\"availablePMem\":2048,\"averageNetReceived\":5200,"
            + "\"averageNetTransmitted\":3300},\"HostSystem:host-2\":{\"availablePMem\":512,"
            + "\"averageNetReceived\":800,\"averageNetTransmitted\":650}}"), out);
   }

   @Test
   void sessionStartSetsMhmFlagFromLookup() throws Exception {
      // The session start hook alone produces this map. It is the true side of the flag whose
      // false cases are checked in mhmFlagFalseWhenNoRegistrationMatches.
      assertEquals("{\"com.vmware.mhm\":true}", Jobs.run("login"));
   }

   @Test
   void faultOnHostGivesNestedErrorWithHostName() throws Exception {
      // The message comes from the nested fault, and entityName is looked up from the host
      // reference. For host-99, the second case, that lookup finds nothing.
      assertEquals("{\"message\":\"Not allowed now.\",\"entity\":\"HostSystem:host-1\",\"entityDescription\":"
            + "\"Host\",\"entityName\":\"esx-01.example.test\"}", Jobs.run("fault DvsOperationBulkFault.FaultOnHost "
            + "{\"host\":\"HostSystem:host-1\",\"fault\":{\"_type\":\"vim.fault.InvalidState\","
            + "\"message\":\"Not allowed now.\"}}"));
      // An unknown host has no name.
      assertTrue(Jobs.run("fault DvsOperationBulkFault.FaultOnHost {\"host\":\"HostSystem:host-99\","
            + "\"fault\":{\"_type\":\"vim.fault.NotFound\"}}").endsWith("\"entityName\":null}"));
   }

   @Test
   void stateLabelPrecedence() {
      ConnectionState c = ConnectionState.connected;
      List<Object> labels = compute(new HostListPropertyProviderAdapter(null), "stateLabel",
            state(ConnectionState.disconnected, true, PowerState.standBy),
            state(c, true, PowerState.standBy),
            state(ConnectionState.notResponding, true, PowerState.poweredOn),
            state(c, true, PowerState.poweredOn),
            state(c, null, PowerState.poweredOn),
            state(null, null, null));
      // Each row becomes one host, and labels come back in row order. Row one shows that
      // disconnected outranks standby. Row two shows standby outranks maintenance. Row three shows
      // not responding outranks maintenance. Row four shows maintenance outranks connected. A null
      // maintenance flag gives plain Connected, and all-null inputs give an empty string rather
      // than null.
      assertEquals(Arrays.asList("Disconnected", "Standby", "Not Responding", "Maintenance Mode",
            "Connected", ""), labels);
   }

   @Test
   void mhmFlagFalseWhenNoRegistrationMatches() throws Exception {
      // These are two registrations that must not match: one names another product, and one has a
      // service type with no product set. The second proves a null product is handled and still
      // yields false.
      ServiceRegistration.Info other = new ServiceRegistration.Info();
      other.serviceType = new ServiceRegistration.ServiceType();
      other.serviceType.product = "com.example.backup";
      ServiceRegistration.Info noProduct = new ServiceRegistration.Info();
      noProduct.serviceType = new ServiceRegistration.ServiceType();
      // Only the first lambda records the endpoint type it is asked for. So a single entry proves
      // one lookup query, using the gateway endpoint type.
      List<String> asked = new ArrayList<>();
      assertEquals(false, mhm(f -> {
         asked.add(f.endpointType.type);
         return new ServiceRegistration.Info[] { other, noProduct };
      }));
      // A lookup that returns null instead of an array also gives false.
      assertEquals(false, mhm(f -> null));
      assertEquals(List.of("com.vmware.gateway"), asked);
   }

   /**
    * setAccessible lifts the access check, so the declared method can be invoked whatever its
    * visibility. Its boolean result is returned boxed as Object.
    */
   private static Object mhm(LookupService lookup) throws Exception {
      Method m = UserSessionListenerImpl.class.getDeclaredMethod("validateMhmServiceInstalled");
      m.setAccessible(true);
      return m.invoke(new UserSessionListenerImpl(lookup));
   }

   /**
    * All three keys are always put, even with null values, so the adapter sees a missing state as
    * null.
    */
   private static Map<String, Object> state(ConnectionState c, Boolean maintenance, PowerState p) {
      Map<String, Object> values = new HashMap<>();
      values.put("runtime.connectionState", c);
      values.put("runtime.inMaintenanceMode", maintenance);
      values.put("runtime.powerState", p);
      return values;
   }

   /** The derived property computed by the adapter for each set of source values. */
   @SafeVarargs
   private static List<Object> compute(DerivedPropertyProviderAdapter adapter, String property,
         Map<String, Object>... sources) {
      // LinkedHashMap keeps insertion order, so ids h0, h1 and so on follow the order of the
      // sources. The assertions rely on the adapter returning items in that same order.
      Map<Object, Map<String, Object>> byObject = new LinkedHashMap<>();
      for (int i = 0; i < sources.length; i++) {
         byObject.put("HostSystem:h" + i, sources[i]);
      }
      PropertyRequestSpec request = new PropertyRequestSpec();
      request.objects = byObject.keySet().toArray();
      PropertySpec spec = new PropertySpec();
      spec.propertyNames = new String[] { property };
      request.properties = new PropertySpec[] { spec };
      // The derived property data is keyed by the same ids as request.objects, so each object's
      // source values reach the adapter.
      request.derivedPropertyData = new DerivedPropertyData(byObject);
      List<Object> values = new ArrayList<>();
      // Only one property is requested, so index 0 of each item holds it.
      for (ResultItem item : adapter.getProperties(request).items) {
         values.add(item.properties[0].value);
      }
      return values;
   }
}
