// Stand-in for the server's type bindings: the server's session manager.
package com.vmware.vim.binding.vim;

public interface SessionManager {

   GenericServiceTicket acquireGenericServiceTicket(Object spec);

   public static class GenericServiceTicket {
      public String id;

      public String getId() {
         return id;
      }
   }
}
