// Stand-in for the server's type bindings: the graphics settings of a host.
package com.vmware.vim.binding.vim.host;

public class GraphicsConfig {
   public String hostDefaultGraphicsType;
   public String sharedPassthruAssignmentPolicy;
}
