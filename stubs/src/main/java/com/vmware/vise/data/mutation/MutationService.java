// Stand-in for the platform's API: the platform's mutation service.
package com.vmware.vise.data.mutation;

import com.vmware.vise.core.model.mutation.OperationResult;

public interface MutationService {
   OperationResult remove(Object entity, Object spec);
}
