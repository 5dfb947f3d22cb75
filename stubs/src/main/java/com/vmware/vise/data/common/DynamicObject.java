// Stand-in for the platform's API: an object made of name/value pairs.
package com.vmware.vise.data.common;

public class DynamicObject {
   public NameValuePair[] properties;
}
