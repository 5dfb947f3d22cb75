// Stand-in for the server's type bindings: the base of the server's events.
package com.vmware.vim.binding.vim.event;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import java.util.Calendar;

public class Event {
   public Calendar createdTime;
   public HostEventArgument host;

   public static class HostEventArgument {
      public ManagedObjectReference host;
   }
}
