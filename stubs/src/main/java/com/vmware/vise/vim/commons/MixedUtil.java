// Stand-in for the platform's API: turns errors into server faults.
package com.vmware.vise.vim.commons;

import com.vmware.vim.binding.vmodl.MethodFault;

public class MixedUtil {

   public static MethodFault getMethodFault(Throwable error) {
      if (error instanceof MethodFault) {
         return (MethodFault) error;
      }
      return new MethodFault(error.getMessage(), error);
   }

   public static MethodFault getRuntimeFault(String message) {
      return new MethodFault(message);
   }
}
