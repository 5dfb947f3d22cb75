// Stand-in for the server's type bindings: the BIOS information of a host.
package com.vmware.vim.binding.vim.host;

import java.util.Calendar;

public class BIOSInfo {
   public String biosVersion;
   public Calendar releaseDate;
}
