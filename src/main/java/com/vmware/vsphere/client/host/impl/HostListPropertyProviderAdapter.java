/*
 * Derived-property adapter that computes a single localized state label for HostSystem objects.
 * After construction, initialize registers this adapter and its type description with the data
 * service registry. getProperties then receives the requested property names plus already-fetched
 * source values for each object: connection state, maintenance mode and power state. It returns
 * one result item per object that has source values. The label is chosen by a fixed order of
 * checks over those three values.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.ComputedPropertyInfo;
import com.vmware.vise.data.query.DataServiceExtensionRegistry;
import com.vmware.vise.data.query.DerivedPropertyData;
import com.vmware.vise.data.query.DerivedPropertyInfo;
import com.vmware.vise.data.query.DerivedPropertyProviderAdapter;
import com.vmware.vise.data.query.PropertyRequestSpec;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.TypeInfo;
import com.vmware.vise.util.ValidationUtil;
import com.vmware.vsphere.client.host.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HostListPropertyProviderAdapter implements DerivedPropertyProviderAdapter {
   private static final String HOST_STATE_LABEL = "stateLabel";
   private static final String CONN_STATE = "runtime.connectionState";
   private static final String MAINTENANCE_MODE = "runtime.inMaintenanceMode";
   private static final String MAINTENANCE_MODE_AS_STRING = "inMaintenanceModeString";
   private static final String POWER_STATE = "runtime.powerState";

   /**
    * Registry this adapter registers itself with; it is held only to be used by initialize.
    */
   private final DataServiceExtensionRegistry _extensionRegistry;

   public HostListPropertyProviderAdapter(DataServiceExtensionRegistry registry) {
      _extensionRegistry = registry;
   }

   /**
    * Must run before any query can reach this adapter, since registration is what tells the
    * registry which property it provides.
    */
   public void initialize() {
      _extensionRegistry.registerDataAdapter(this, getProvidedTypeInfos());
   }

   private TypeInfo[] getProvidedTypeInfos() {
      TypeInfo ti = new TypeInfo();
      ti.type = HostSystem.class.getSimpleName();
      ti.properties = new String[] { HOST_STATE_LABEL };
      // The computed form lists the string form of maintenance mode as a component, while the
      // derived form on the next line asks for the boolean runtime property as its source.
      ti.computedProperties = new ComputedPropertyInfo[] { createComputedPropertyInfo(HOST_STATE_LABEL,
            new String[] { CONN_STATE, MAINTENANCE_MODE_AS_STRING, POWER_STATE }) };
      ti.derivedProperties = new DerivedPropertyInfo[] { createDerivedPropertyInfo(HOST_STATE_LABEL,
            new String[] { CONN_STATE, MAINTENANCE_MODE, POWER_STATE }) };
      // One type, HostSystem, providing one property.
      return new TypeInfo[] { ti };
   }

   @Override
   public ResultSet getProperties(PropertyRequestSpec propertyRequest) {
      ValidationUtil.paramsNotNull(propertyRequest);

      Object[] objects = propertyRequest.objects;

      ResultSet resultSet = new ResultSet();
      List<ResultItem> resultItems = new ArrayList<>();

      PropertySpec[] properties = propertyRequest.properties;
      // Property names from every spec are merged into one set, so a name requested twice is
      // handled once.
      Set<String> reqPropSet = new HashSet<String>();

      for (PropertySpec propSpec : properties) {
         for (String propName : propSpec.propertyNames) {
            reqPropSet.add(propName);
         }
      }

      // Get a map of the properties and their values
      DerivedPropertyData derivedPropertyData = propertyRequest.derivedPropertyData;
      // Source values are looked up per object, keyed by the same object reference that appears in
      // the request.
      Map<Object, Map<String, Object>> sourcePropertyValues = derivedPropertyData
            .getSourcePropertyValuesByObject();

      // Get the property values and add them to the ResultSet
      for (Object obj : objects) {
         Map<String, Object> sourcePropertyValuesMap = sourcePropertyValues.get(obj);
         // An object with no source values gets no result item at all, so the result can hold
         // fewer items than the request has objects.
         if (sourcePropertyValuesMap == null) {
            continue;
         }

         ResultItem resItem = new ResultItem();
         resItem.resourceObject = obj;
         resItem.properties = processResultSet(reqPropSet, sourcePropertyValuesMap,
               resItem.resourceObject);
         resultItems.add(resItem);
      }

      // Items keep the order of the requested objects, minus any that were skipped.
      resultSet.items = resultItems.toArray(new ResultItem[resultItems.size()]);

      return resultSet;
   }

   private PropertyValue[] processResultSet(Set<String> reqProps,
         Map<String, Object> propertyValuesMap, Object resourceObject) {
      ArrayList<PropertyValue> results = new ArrayList<>();

      // Only the state label is produced, and other requested names yield no values.
      if (reqProps.contains(HOST_STATE_LABEL)) {
         processStateLabel(propertyValuesMap, results, resourceObject);
      }

      return results.toArray(new PropertyValue[0]);
   }

   private void processStateLabel(Map<String, Object> propertyValuesMap,
         ArrayList<PropertyValue> propValues, Object resourceObject) {
      final String stateLabelVal = "";
      // Get the properties
      HostSystem.ConnectionState conn = getPropertyValue(propertyValuesMap, CONN_STATE);
      Boolean maintenanceMode = getPropertyValue(propertyValuesMap, MAINTENANCE_MODE);
      // A missing maintenance flag counts as not in maintenance.
      if (maintenanceMode == null) {
         maintenanceMode = false;
      }
      HostSystem.PowerState power = getPropertyValue(propertyValuesMap, POWER_STATE);

      // Checks run in a fixed order: disconnected, then standby power regardless of connection,
      // then connected (where maintenance mode overrides the plain label), then not responding.
      // For example, a connected host whose power state is standBy gets the standby label, and a
      // connected host in maintenance gets the maintenance label.
      if (HostSystem.ConnectionState.disconnected.equals(conn)) {
         propValues.add(createPropValue(HOST_STATE_LABEL,
               Util.getLocalizedString("hostState.disconnected"), resourceObject));
         return;
      } else if (HostSystem.PowerState.standBy.equals(power)) {
         propValues.add(createPropValue(HOST_STATE_LABEL,
               Util.getLocalizedString("hostState.standBy"), resourceObject));
         return;
      }

      if (HostSystem.ConnectionState.connected.equals(conn)) {
         if (maintenanceMode) {
            propValues.add(createPropValue(HOST_STATE_LABEL,
                  Util.getLocalizedString("hostState.inMaintenance"), resourceObject));
            return;
         }
         propValues.add(createPropValue(HOST_STATE_LABEL,
               Util.getLocalizedString("hostState.connected"), resourceObject));
         return;
      } else if (HostSystem.ConnectionState.notResponding.equals(conn)) {
         propValues.add(createPropValue(HOST_STATE_LABEL,
               Util.getLocalizedString("hostState.notResponding"), resourceObject));
         return;
      }
      // Any other or missing connection state yields an empty label rather than no value.
      propValues.add(createPropValue(HOST_STATE_LABEL, stateLabelVal, resourceObject));
   }

   /**
    * Unchecked cast: a value of the wrong type only fails with ClassCastException when the caller
    * assigns it to its typed variable.
    */
   private static <T> T getPropertyValue(Map<String, Object> propertyValuesMap, String propName) {
      return (T) propertyValuesMap.get(propName);
   }

   private PropertyValue createPropValue(String name, Object value, Object resourceObject) {
      PropertyValue propValue = new PropertyValue();
      propValue.propertyName = name;
      propValue.value = value;
      propValue.resourceObject = resourceObject;
      return propValue;
   }

   private ComputedPropertyInfo createComputedPropertyInfo(String propName,
         String[] componentProps) {
      ComputedPropertyInfo propInfo = new ComputedPropertyInfo();
      propInfo.propertyName = propName;
      propInfo.componentProperties = componentProps;
      return propInfo;
   }

   private DerivedPropertyInfo createDerivedPropertyInfo(String propName, String[] sourcePropNames) {
      DerivedPropertyInfo derivedInfo = new DerivedPropertyInfo();
      derivedInfo.propertyName = propName;
      derivedInfo.sourcePropertyNames = sourcePropNames;
      return derivedInfo;
   }

}
