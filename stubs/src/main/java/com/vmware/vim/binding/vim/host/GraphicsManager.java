// Stand-in for the server's type bindings: a host's graphics manager (managed object).
package com.vmware.vim.binding.vim.host;

public interface GraphicsManager {
   void updateGraphicsConfig(GraphicsConfig config);
}
