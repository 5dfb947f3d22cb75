// Stand-in for the server's type bindings: the event that a host failed to leave standby mode.
package com.vmware.vim.binding.vim.event;

public class ExitStandbyModeFailedEvent extends Event {
}
