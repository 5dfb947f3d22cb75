// Stand-in for the server's type bindings: a host's date and time system (managed object).
package com.vmware.vim.binding.vim.host;

import java.util.Calendar;

public interface DateTimeSystem {
   Calendar queryDateTime();

   void updateDateTime(Calendar dateTime);

   void updateConfig(DateTimeConfig config);
}
