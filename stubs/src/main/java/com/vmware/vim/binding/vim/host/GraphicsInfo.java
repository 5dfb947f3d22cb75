// Stand-in for the server's type bindings: a graphics device of a host.
package com.vmware.vim.binding.vim.host;

public class GraphicsInfo {
}
