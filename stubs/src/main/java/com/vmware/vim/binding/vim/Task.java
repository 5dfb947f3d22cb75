// Stand-in for the server's type bindings: a task running on the server.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface Task {

   ManagedObjectReference _getRef();

   TaskInfo getInfo();
}
