// Stand-in for the server's type bindings: the options of entering maintenance mode.
package com.vmware.vim.binding.vim.host;

public class MaintenanceSpec {
}
