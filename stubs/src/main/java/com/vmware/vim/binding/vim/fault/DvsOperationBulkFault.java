// Stand-in for the server's type bindings: the fault of a distributed switch operation failing on hosts.
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;

public class DvsOperationBulkFault extends MethodFault {
   public static class FaultOnHost {
      public ManagedObjectReference host;
      public MethodFault fault;
   }

   public DvsOperationBulkFault() {
   }

   public DvsOperationBulkFault(String message) {
      super(message);
   }
}
