// Stand-in for the server's type bindings: the event that a host left standby mode.
package com.vmware.vim.binding.vim.event;

public class ExitedStandbyModeEvent extends Event {
}
