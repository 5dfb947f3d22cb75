// Stand-in for the server's type bindings: the state of a host in one partial maintenance mode.
package com.vmware.vim.binding.vim.host;

public class PartialMaintenanceModeRuntimeInfo {
   public String key;
   public String hostStatus;
}
