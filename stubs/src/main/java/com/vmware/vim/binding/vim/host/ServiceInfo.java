// Stand-in for the server's type bindings: the services of a host.
package com.vmware.vim.binding.vim.host;

public class ServiceInfo {
   public Service[] service;
}
