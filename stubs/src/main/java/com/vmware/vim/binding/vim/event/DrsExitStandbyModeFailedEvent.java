// Stand-in for the server's type bindings: the event that the cluster balancer failed to take a host out of standby mode.
package com.vmware.vim.binding.vim.event;

public class DrsExitStandbyModeFailedEvent extends ExitStandbyModeFailedEvent {
}
