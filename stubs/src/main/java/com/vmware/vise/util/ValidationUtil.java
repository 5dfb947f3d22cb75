// Stand-in for the platform's API: argument checks.
package com.vmware.vise.util;

public class ValidationUtil {

   public static void paramsNotNull(Object... params) {
      for (int i = 0; i < params.length; i++) {
         if (params[i] == null) {
            throw new IllegalArgumentException("Parameter " + i + " must not be null.");
         }
      }
   }
}
