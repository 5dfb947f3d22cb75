// Stand-in for the platform's API: array helpers.
package com.vmware.vise.util;

public class ArrayUtil {

   public static boolean isNullOrEmpty(Object[] array) {
      return array == null || array.length == 0;
   }
}
