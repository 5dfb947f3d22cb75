// Stand-in for the server's type bindings: the states of a host in a partial maintenance mode.
package com.vmware.vim.binding.vim.host;

public enum PartialMaintenanceModeStatus {
   inPartialMM
}
