// Stand-in for the platform's API: server calls made on behalf of the session.
package com.vmware.vise.vim.commons;

import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vise.vim.commons.vcservice.VcService;

public class VcServiceUtil {

   // What the ticket is asked for: one HTTP method on one URL.
   public static class HttpServiceRequestSpec {
      public String method;
      public String url;
   }

   // A null method means an HTTP GET.
   public static SessionManager.GenericServiceTicket acquireGenericServiceTicket(String method,
         String url, String serverGuid) throws Exception {
      VcService service = VimSessionUtil.getService(serverGuid);
      SessionManager sessionManager = ManagedObjectUtil.getManagedObject(
            service.getServiceInstanceContent().sessionManager);
      HttpServiceRequestSpec spec = new HttpServiceRequestSpec();
      spec.method = method == null ? "httpGet" : method;
      spec.url = url;
      return sessionManager.acquireGenericServiceTicket(spec);
   }
}
