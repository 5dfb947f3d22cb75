// Stand-in for the platform's API: the outcome of one mutation operation.
package com.vmware.vise.core.model.mutation;

public class OperationResult {
   public Object entity;
   public Object result;
   public Object task;
   public Exception error;
   public OperationEffect effect;
}
