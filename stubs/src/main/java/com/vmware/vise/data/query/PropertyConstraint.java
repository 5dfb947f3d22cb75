// Stand-in for the platform's API: constraint matching objects by a property value.
package com.vmware.vise.data.query;

import com.vmware.vise.data.Constraint;

public class PropertyConstraint extends Constraint {
   public String propertyName;
   public Object comparableValue;
   public Comparator comparator;
}
