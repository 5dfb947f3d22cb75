// Stand-in for the server's type bindings: the directory authentication settings of a host.
package com.vmware.vim.binding.vim.host;

public class ActiveDirectoryInfo {
   public boolean enabled;
   public boolean smartCardAuthenticationEnabled;
}
