// Stand-in for the platform's API: reads strings of a resource bundle.
package com.vmware.vise.util.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceUtil {

   public static String getString(String bundleName, String key, ClassLoader classLoader) {
      ClassLoader loader =
            classLoader != null ? classLoader : Thread.currentThread().getContextClassLoader();
      return ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader).getString(key);
   }
}
