// Stand-in for the platform's API: data kept in the current user session.
package com.vmware.vise.util.session;

import java.util.HashMap;
import java.util.Map;

public class SessionUtil {
   private static Map<String, Object> _sessionData = new HashMap<>();

   // set by the platform stand-in
   public static void setSessionData(Map<String, Object> sessionData) {
      _sessionData = sessionData;
   }

   public static void setData(String key, Object value) {
      _sessionData.put(key, value);
   }
}
