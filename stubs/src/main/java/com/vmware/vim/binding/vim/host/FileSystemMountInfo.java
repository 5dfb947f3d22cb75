// Stand-in for the server's type bindings: a file system mounted on a host.
package com.vmware.vim.binding.vim.host;

public class FileSystemMountInfo {
}
