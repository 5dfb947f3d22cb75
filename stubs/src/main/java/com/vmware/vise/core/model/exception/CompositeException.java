// Stand-in for the platform's API: several faults reported as one error.
package com.vmware.vise.core.model.exception;

import java.util.List;
import java.util.stream.Collectors;

public class CompositeException extends Exception {

   public CompositeException(List<? extends Throwable> faults) {
      super(faults.stream().map(Throwable::getMessage).collect(Collectors.joining("\n")));
   }
}
