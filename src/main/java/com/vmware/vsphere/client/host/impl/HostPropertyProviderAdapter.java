/*
 * Provides one computed property, lastExitedStandbyEvent, for HostSystem objects: the most recent
 * event in which a host exited standby mode or failed to. getProperties groups the requested host
 * references by server GUID. For each server, getLastExitedStandbyEventProperty asks that server's
 * EventManager for the last events of four standby-exit types, getMostRecentEventPerHost keeps the
 * newest event per host, and convertToResultItems wraps each one in a ResultItem. initialize must
 * be called after construction to register the adapter. A failure on one server is recorded as a
 * fault while results from the other servers are still returned.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.event.Event;
import com.vmware.vim.binding.vim.event.EventManager;
import com.vmware.vim.binding.vim.event.LastEventFilterSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.exception.CompositeException;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.DataServiceExtensionRegistry;
import com.vmware.vise.data.query.PropertyProviderAdapter;
import com.vmware.vise.data.query.PropertyRequestSpec;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.TypeInfo;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.vcservice.VcService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;

public class HostPropertyProviderAdapter implements PropertyProviderAdapter {

   /** Name of property that contains the most recent exit standby mode event or failure */
   private static final String LAST_EXITED_STANDBY_EVENT = "lastExitedStandbyEvent";

   /**
    * Used only by initialize, to register this adapter.
    */
   private final DataServiceExtensionRegistry _extensionRegistry;

   /**
    * Event type names passed as the filter, covering both success and failure, each in a plain and
    * a DRS form; the newest event of any of these types becomes the property value.
    */
   private static final String[] EXIT_STANDBY_EVENT_TYPES =
         new String[] { "vim.event.ExitStandbyModeFailedEvent",
               "vim.event.DrsExitStandbyModeFailedEvent", "vim.event.ExitedStandbyModeEvent",
               "vim.event.DrsExitedStandbyModeEvent" };

   public HostPropertyProviderAdapter(DataServiceExtensionRegistry registry) {
      this._extensionRegistry = registry;
   }

   public void initialize() {
      // Registers this adapter for the type and the single property described by
      // getProvidedTypeInfos.
      _extensionRegistry.registerDataAdapter(this, getProvidedTypeInfos());
   }

   private TypeInfo[] getProvidedTypeInfos() {
      TypeInfo ti = new TypeInfo();
      ti.type = HostSystem.class.getSimpleName();
      ti.properties =
            new String[] { LAST_EXITED_STANDBY_EVENT };
      return new TypeInfo[] { ti };
   }

   @Override
   public ResultSet getProperties(PropertyRequestSpec propertyRequest) {
      // A null request fails at once with an exception from Validate rather than getting a null
      // result.
      Validate.notNull(propertyRequest);

      Object[] objects = propertyRequest.objects;
      PropertySpec[] properties = propertyRequest.properties;

      // A request with no objects or no property specs gets a null ResultSet, not an empty one.
      if ((objects == null) || (objects.length == 0) || (properties == null)
            || properties.length == 0) {
         return null;
      }

      ResultSet result = new ResultSet();
      ArrayList<ResultItem> allResultItems = new ArrayList<ResultItem>();
      ArrayList<Exception> faults = new ArrayList<Exception>();

      // As there may be objects from multiple VirtualCenter instances a
      // map is created of object refs for a specific server guid.
      Map<String, ArrayList<ManagedObjectReference>> objectsByServerGuid = createObjectMapByServerGuid(objects);

      // Iterate over all the vc service instances.
      for (String serverGuid : objectsByServerGuid.keySet()) {
         // The try is per server, so an exception for one server's hosts leaves the other servers'
         // results intact.
         try {
            // Create the array of objects for the specific server guid.
            ManagedObjectReference[] mors =
                  objectsByServerGuid.get(serverGuid).toArray(new ManagedObjectReference[0]);
            if (mors.length == 0) {
               continue;
            }

            // Check if the requested properties array contains the properties this adapter provides
            // and retrieve them
            if (isPropertyRequested(LAST_EXITED_STANDBY_EVENT, properties)) {
               // Results come only when the property is named in some PropertySpec; otherwise this
               // server contributes nothing and no event query is made.
               ArrayList<ResultItem> resultItems =
                     getLastExitedStandbyEventProperty(serverGuid, mors);
               for (ResultItem ri : resultItems) {
                  allResultItems.add(ri);
               }
            }
         } catch (Exception ex) {
            // The exception is converted by MixedUtil.getMethodFault before being kept, so the
            // errors from all servers can be reported together.
            faults.add(MixedUtil.getMethodFault(ex));
         }
      }

      // Faults are collected per server and reported together in the result.
      if (faults.size() > 0) {
         // Items from the servers that succeeded are still set below, alongside this error.
         result.error = new CompositeException(faults);
      }

      // items is set whenever the request had objects and properties, possibly to an empty array.
      result.items = allResultItems.toArray(new ResultItem[0]);
      return result;
   }

   /**
    * Checks every name in every PropertySpec and returns on the first match; the type field of the
    * spec is not consulted.
    */
   private boolean isPropertyRequested(String property, PropertySpec[] properties) {
      for (PropertySpec pSpec : properties) {
         for (String p : pSpec.propertyNames) {
            if (property.equals(p)) {
               return true;
            }
         }
      }

      return false;
   }

   private Map<String, ArrayList<ManagedObjectReference>> createObjectMapByServerGuid(
         Object[] objects) {
      HashMap<String, ArrayList<ManagedObjectReference>> objectsByServerGuid =
            new HashMap<String, ArrayList<ManagedObjectReference>>();

      String serverGuid = null;
      for (Object object : objects) {
         // Anything that is not a managed object reference, or is a reference of a type other than
         // HostSystem, is left out of the map and gets no result item.
         if (object instanceof ManagedObjectReference) {
            ManagedObjectReference mor = (ManagedObjectReference) object;
            if (!mor.getType().equals(HostSystem.class.getSimpleName())) {
               continue;
            }
            // HashMap accepts a null key, so references without a server GUID are grouped together
            // under null.
            serverGuid = mor.getServerGuid();
            ArrayList<ManagedObjectReference> mors = objectsByServerGuid.get(serverGuid);
            if (mors == null) {
               // The list is created and stored on the first host seen for a GUID, so every list
               // in the map holds at least one reference.
               objectsByServerGuid.put(serverGuid, mors = new ArrayList<ManagedObjectReference>());
            }
            mors.add(mor);
         }
      }

      return objectsByServerGuid;

   }

   private ArrayList<ResultItem> getLastExitedStandbyEventProperty(String serverGuid,
         ManagedObjectReference[] objects) throws Exception {
      // The VcService for the GUID supplies the service instance content, whose eventManager
      // reference is resolved below.
      VcService service = VimSessionUtil.getService(serverGuid);

      // Retrive event manager
      EventManager eventManager =
            ManagedObjectUtil.<EventManager> getManagedObject(service.getServiceInstanceContent().eventManager);

      // Construct event type filter
      LastEventFilterSpec spec = new LastEventFilterSpec();
      // All hosts of one server go into a single queryLastEvent call rather than one call per
      // host.
      spec.entity = objects;
      spec.type = EXIT_STANDBY_EVENT_TYPES;

      // Query events
      Event[] events = eventManager.queryLastEvent(spec);

      // Extract most recent events per host
      Map<String, Event> eventByHostMap = getMostRecentEventPerHost(events);

      // Convert extracted events to an array of result items in the format required by data service
      return convertToResultItems(eventByHostMap);
   }

   private Map<String, Event> getMostRecentEventPerHost(Event[] events) {
      HashMap<String, Event> eventByHostMap = new HashMap<String, Event>();
      if (events == null) {
         return eventByHostMap;
      }

      for (Event ev : events) {
         // Events not tied to a host cannot be keyed and are skipped.
         if (ev.host == null || ev.host.host == null) {
            continue;
         }
         // The string form of the host reference is the map key, so events of different types for
         // the same host collapse into one entry.
         String moref = ManagedObjectUtil.morefToString(ev.host.host);
         Event oldEvent = eventByHostMap.get(moref);
         if (oldEvent != null) {
            // Only a strictly later createdTime replaces the kept event. With times t1 < t2 for
            // the same host, the t2 event wins whatever the order; on equal times the first one
            // seen stays.
            if (oldEvent.createdTime.compareTo(ev.createdTime) < 0) {
               eventByHostMap.put(moref, ev);
            }
         } else {
            eventByHostMap.put(moref, ev);
         }
      }
      return eventByHostMap;
   }

   private ArrayList<ResultItem> convertToResultItems(Map<String, Event> eventByHostMap) {
      ArrayList<ResultItem> resultItems = new ArrayList<ResultItem>();
      for (String hostRefString : eventByHostMap.keySet()) {
         // The key is turned back into a reference for the result; hosts with no matching event
         // get no ResultItem at all, rather than one with a null value.
         ManagedObjectReference mor = ManagedObjectUtil.stringToMoref(hostRefString);

         ResultItem ri = new ResultItem();
         ri.resourceObject = mor;

         PropertyValue pv = new PropertyValue();
         pv.resourceObject = mor;
         pv.propertyName = LAST_EXITED_STANDBY_EVENT;
         // The value is the Event object itself, which may be of a success type or a failure type.
         pv.value = eventByHostMap.get(hostRefString);

         ri.properties = new PropertyValue[] { pv };
         resultItems.add(ri);
      }
      return resultItems;
   }

}
