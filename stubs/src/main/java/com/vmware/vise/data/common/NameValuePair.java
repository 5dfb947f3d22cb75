// Stand-in for the platform's API: a name with its value.
package com.vmware.vise.data.common;

public class NameValuePair {
   public String name;
   public Object value;

   public NameValuePair(String name, Object value) {
      this.name = name;
      this.value = value;
   }
}
