// Stand-in for the platform's API: the objects and properties asked of a property provider adapter.
package com.vmware.vise.data.query;

import com.vmware.vise.data.PropertySpec;

public class PropertyRequestSpec {
   public Object[] objects;
   public PropertySpec[] properties;
   public DerivedPropertyData derivedPropertyData;
}
