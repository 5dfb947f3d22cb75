// Stand-in for the platform's API: the properties an adapter provides for one type.
package com.vmware.vise.data.query;

public class TypeInfo {
   public String type;
   public String[] properties;
   public ComputedPropertyInfo[] computedProperties;
   public DerivedPropertyInfo[] derivedProperties;
}
