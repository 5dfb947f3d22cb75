package com.vmware.vsphere.client.host.add;

import com.vmware.vim.binding.vim.host.ConnectInfo;

/**
 * isEsx60OrHigher reads false until it is set.
 */
public class HostConnectionValidationResult {

   // Whether the host being validated is ESX 6.0 or higher
   public boolean isEsx60OrHigher;

   // ConnectInfo object holding the connection results info
   public ConnectInfo connectInfo;

}
