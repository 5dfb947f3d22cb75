// Stand-in for the platform's API: names of the properties requested from the data service.
package com.vmware.vise.data;

public class PropertySpec {
   public String[] propertyNames;
}
