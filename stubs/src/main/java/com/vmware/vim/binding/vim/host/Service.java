// Stand-in for the server's type bindings: a service of a host.
package com.vmware.vim.binding.vim.host;

public class Service {
   public String key;
   public boolean running;
   public String[] ruleset;

   public static enum Policy {
      on, automatic, off
   }
}
