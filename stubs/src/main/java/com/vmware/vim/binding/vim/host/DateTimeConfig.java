// Stand-in for the server's type bindings: the date and time settings of a host.
package com.vmware.vim.binding.vim.host;

public class DateTimeConfig {
}
