// Stand-in for the platform's API: a derived property and the source properties fetched for it.
package com.vmware.vise.data.query;

public class DerivedPropertyInfo {
   public String propertyName;
   public String[] sourcePropertyNames;
}
