// Stand-in for the platform's shared libraries: the service that turns faults into error stacks.
package com.vmware.vsphere.client.common.error;

import com.vmware.vise.vim.commons.vcservice.VcService;

public interface ErrorReportService {
   ErrorStack toErrorStack(VcService service, Object fault);
}
