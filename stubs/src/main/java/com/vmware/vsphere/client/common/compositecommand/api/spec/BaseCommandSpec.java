// Stand-in for the platform's shared libraries: spec of one command of a composite command.
package com.vmware.vsphere.client.common.compositecommand.api.spec;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class BaseCommandSpec {
   public ManagedObjectReference mor;
   public BaseCommandSpec[] dependentSpecs;
}
