// Stand-in for the platform's API: constraint matching objects related to the objects of another constraint.
package com.vmware.vise.data.query;

import com.vmware.vise.data.Constraint;

public class RelationalConstraint extends Constraint {
   public String relation;
   public Boolean hasInverseRelation;
   public Constraint constraintOnRelatedObject;
}
