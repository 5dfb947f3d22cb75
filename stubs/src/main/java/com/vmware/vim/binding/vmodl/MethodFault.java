// Stand-in for the server's type bindings: the base of every fault a server call throws.
package com.vmware.vim.binding.vmodl;

public class MethodFault extends RuntimeException {

   public MethodFault() {
   }

   public MethodFault(String message) {
      super(message);
   }

   public MethodFault(String message, Throwable cause) {
      super(message, cause);
   }
}
