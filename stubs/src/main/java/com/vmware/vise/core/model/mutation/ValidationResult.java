// Stand-in for the platform's API: the outcome of one mutation validation.
package com.vmware.vise.core.model.mutation;

public class ValidationResult {
   public Object entity;
   public Object result;
   public Exception error;
}
