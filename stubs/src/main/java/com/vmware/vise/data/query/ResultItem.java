// Stand-in for the platform's API: one object of a query answer with its property values.
package com.vmware.vise.data.query;

public class ResultItem {
   public Object resourceObject;
   public PropertyValue[] properties;
}
