// Stand-in for the platform's shared libraries: turns faults of some types into error stacks.
package com.vmware.vsphere.client.common.error;

import com.vmware.vise.vim.commons.vcservice.VcService;

public interface ErrorStackResolver {
   String[] getHandledTypeNames();

   ErrorStack resolve(VcService service, Object fault);
}
