// Stand-in for the platform's API: base of the data-service query constraints.
package com.vmware.vise.data;

public class Constraint {
   public String targetType;
}
