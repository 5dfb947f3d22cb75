// Stand-in for the platform's API: builds data-service queries and picks values out of the answers.
package com.vmware.vise.data.query.util;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.Comparator;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.PropertyConstraint;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;

import java.util.ArrayList;
import java.util.List;

public final class QueryUtil {

   private QueryUtil() {
   }

   public static ObjectIdentityConstraint createObjectIdentityConstraint(Object target) {
      ObjectIdentityConstraint c = new ObjectIdentityConstraint();
      c.target = target;
      if (target instanceof ManagedObjectReference) {
         c.targetType = ((ManagedObjectReference) target).getType();
      }
      return c;
   }

   public static RelationalConstraint createRelationalConstraint(String relation,
         Constraint constraintOnRelatedObject, Boolean hasInverseRelation, String targetType) {
      RelationalConstraint c = new RelationalConstraint();
      c.relation = relation;
      c.constraintOnRelatedObject = constraintOnRelatedObject;
      c.hasInverseRelation = hasInverseRelation;
      c.targetType = targetType;
      return c;
   }

   /** The objects of targetType that the given object points to through relationship. */
   public static RelationalConstraint createConstraintForRelationship(Object object,
         String relationship, String targetType) {
      return createRelationalConstraint(relationship, createObjectIdentityConstraint(object),
            true, targetType);
   }

   public static PropertyConstraint createPropertyConstraint(String targetType,
         String propertyName, Comparator comparator, Object comparableValue) {
      PropertyConstraint c = new PropertyConstraint();
      c.targetType = targetType;
      c.propertyName = propertyName;
      c.comparator = comparator;
      c.comparableValue = comparableValue;
      return c;
   }

   public static CompositeConstraint combineIntoSingleConstraint(Constraint[] constraints,
         Conjoiner conjoiner) {
      CompositeConstraint c = new CompositeConstraint();
      c.nestedConstraints = constraints;
      c.conjoiner = conjoiner;
      return c;
   }

   public static QuerySpec.ResourceSpec createEmptyResourceSpec() {
      QuerySpec.ResourceSpec rs = new QuerySpec.ResourceSpec();
      rs.propertySpecs = new PropertySpec[0];
      return rs;
   }

   public static QuerySpec buildQuerySpec(Constraint constraint, String[] properties) {
      QuerySpec query = new QuerySpec();
      query.resourceSpec = createEmptyResourceSpec();
      query.resourceSpec.constraint = constraint;
      PropertySpec ps = new PropertySpec();
      ps.propertyNames = properties;
      query.resourceSpec.propertySpecs = new PropertySpec[] { ps };
      return query;
   }

   public static QuerySpec buildQuerySpec(Object object, String[] properties) {
      return buildQuerySpec(createObjectIdentityConstraint(object), properties);
   }

   public static QuerySpec buildQuerySpec(Object[] objects, String[] properties) {
      Constraint[] ids = new Constraint[objects.length];
      for (int i = 0; i < objects.length; i++) {
         ids[i] = createObjectIdentityConstraint(objects[i]);
      }
      return buildQuerySpec(combineIntoSingleConstraint(ids, Conjoiner.OR), properties);
   }

   public static ResultSet getData(DataService dataService, QuerySpec query) throws Exception {
      return dataService.getData(query);
   }

   /** The value of one property of one object, or null when it is not returned. */
   public static Object getProperty(DataService dataService, Object object, String property)
         throws Exception {
      for (PropertyValue pv : getProperties(dataService, object, new String[] { property })) {
         if (property.equals(pv.propertyName)) {
            return pv.value;
         }
      }
      return null;
   }

   /** The values of one property of several objects. */
   public static PropertyValue[] getProperty(DataService dataService, Object[] objects,
         String property) throws Exception {
      return valuesOf(getData(dataService, buildQuerySpec(objects, new String[] { property })));
   }

   public static PropertyValue[] getProperties(DataService dataService, Object object,
         String[] properties) throws Exception {
      return valuesOf(getData(dataService, buildQuerySpec(object, properties)));
   }

   public static PropertyValue[] getPropertiesForRelatedObjects(DataService dataService,
         Object object, String relationship, String targetType, String[] properties)
         throws Exception {
      return valuesOf(getData(dataService, buildQuerySpec(
            createConstraintForRelationship(object, relationship, targetType), properties)));
   }

   /** The value of the first property of that name in the items, or null. */
   public static Object findPropertyValueIn(String property, List<ResultItem> items) {
      for (ResultItem item : items) {
         if (item.properties != null) {
            for (PropertyValue pv : item.properties) {
               if (property.equals(pv.propertyName)) {
                  return pv.value;
               }
            }
         }
      }
      return null;
   }

   /** A string that identifies the object (type, value and server of a reference). */
   public static String getReferenceUid(Object object) {
      if (object instanceof ManagedObjectReference) {
         ManagedObjectReference ref = (ManagedObjectReference) object;
         return ref.getType() + ":" + ref.getValue() + ":" + ref.getServerGuid();
      }
      return object == null ? null : object.toString();
   }

   /** All property values of the result set; its error, if any, is thrown. */
   private static PropertyValue[] valuesOf(ResultSet rs) throws Exception {
      if (rs == null) {
         return new PropertyValue[0];
      }
      if (rs.error != null) {
         throw rs.error;
      }
      List<PropertyValue> values = new ArrayList<PropertyValue>();
      if (rs.items != null) {
         for (ResultItem item : rs.items) {
            if (item.properties != null) {
               for (PropertyValue pv : item.properties) {
                  values.add(pv);
               }
            }
         }
      }
      return values.toArray(new PropertyValue[values.size()]);
   }
}
