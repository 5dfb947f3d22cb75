// Stand-in for the platform's API: the server connections of the current session, by server guid.
package com.vmware.vise.vim.commons;

import com.vmware.vise.vim.commons.vcservice.VcService;

import java.util.HashMap;
import java.util.Map;

public class VimSessionUtil {
   private static final Map<String, VcService> _services = new HashMap<>();

   // set by the platform stand-in
   public static void setService(String serverGuid, VcService service) {
      _services.put(serverGuid, service);
   }

   public static VcService getService(String serverGuid) {
      return _services.get(serverGuid);
   }
}
