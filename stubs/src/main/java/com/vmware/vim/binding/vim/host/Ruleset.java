// Stand-in for the server's type bindings: a firewall ruleset of a host.
package com.vmware.vim.binding.vim.host;

public class Ruleset {
   public String key;
   public boolean enabled;

   public static class RulesetSpec {
      public IpList allowedHosts;
   }

   public static class IpList {
      public boolean allIp;
      public String[] ipAddress;
   }
}
