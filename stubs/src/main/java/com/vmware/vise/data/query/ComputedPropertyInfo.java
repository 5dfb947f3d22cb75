// Stand-in for the platform's API: a computed property and the properties it is made of.
package com.vmware.vise.data.query;

public class ComputedPropertyInfo {
   public String propertyName;
   public String[] componentProperties;
}
