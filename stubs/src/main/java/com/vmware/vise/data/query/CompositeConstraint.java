// Stand-in for the platform's API: constraints joined with AND or OR.
package com.vmware.vise.data.query;

import com.vmware.vise.data.Constraint;

public class CompositeConstraint extends Constraint {
   public Constraint[] nestedConstraints;
   public Conjoiner conjoiner;
}
