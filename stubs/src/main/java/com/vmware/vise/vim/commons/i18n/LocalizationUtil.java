// Stand-in for the platform's API: localizes the server's message keys and dates.
package com.vmware.vise.vim.commons.i18n;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class LocalizationUtil {
   private static Map<String, String> _catalog = new HashMap<>();

   // set by the platform stand-in
   public static void setCatalog(Map<String, String> catalog) {
      _catalog = catalog;
   }

   public static String getLocalizedMessage(String key) {
      String message = key == null ? null : _catalog.get(key);
      return message != null ? message : key;
   }

   // The date as shown in UTC, e.g. "Mar 5, 2021".
   public static String formatLocalizedDate(Date date) {
      DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      return format.format(date);
   }
}
