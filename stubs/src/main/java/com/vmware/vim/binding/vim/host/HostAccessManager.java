// Stand-in for the server's type bindings: a host's access manager (managed object).
package com.vmware.vim.binding.vim.host;

public interface HostAccessManager {
   public static enum LockdownMode {
      lockdownDisabled, lockdownNormal, lockdownStrict
   }

   LockdownMode getLockdownMode();

   void changeLockdownMode(LockdownMode mode);

   String[] queryLockdownExceptions();

   void updateLockdownExceptions(String[] users);
}
