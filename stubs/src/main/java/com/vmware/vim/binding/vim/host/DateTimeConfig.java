// Stand-in for the server's type bindings: the date and time settings of a host.
package com.vmware.vim.binding.vim.host;

public class DateTimeConfig {
   public String timeZone;
   public NtpConfig ntpConfig;

   public static class NtpConfig {
      public String[] server;
   }
}
