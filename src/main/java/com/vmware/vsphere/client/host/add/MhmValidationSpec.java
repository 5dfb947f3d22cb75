/*
 * Empty data object with no fields of its own beyond what DataObjectImpl provides.
 */
package com.vmware.vsphere.client.host.add;

import com.vmware.vim.binding.impl.vmodl.DataObjectImpl;
import com.vmware.vise.core.model.data;

@data
public class MhmValidationSpec extends DataObjectImpl {
   private static final long serialVersionUID = 1L;
}
