// Stand-in for the platform's API: a data-service query: which objects and which of their properties.
package com.vmware.vise.data.query;

import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;

public class QuerySpec {
   public String name;
   public ResourceSpec resourceSpec;

   public static class ResourceSpec {
      public Constraint constraint;
      public PropertySpec[] propertySpecs;
   }
}
