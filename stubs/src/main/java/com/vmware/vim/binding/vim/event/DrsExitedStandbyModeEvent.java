// Stand-in for the server's type bindings: the event that the cluster balancer took a host out of standby mode.
package com.vmware.vim.binding.vim.event;

public class DrsExitedStandbyModeEvent extends ExitedStandbyModeEvent {
}
