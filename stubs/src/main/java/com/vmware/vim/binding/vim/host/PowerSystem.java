// Stand-in for the server's type bindings: a host's power system (managed object).
package com.vmware.vim.binding.vim.host;

public interface PowerSystem {
   void configurePolicy(int key);

   public static class PowerPolicy {
      public int key;
      public String name;
      public String shortName;
      public String description;
   }

   public static class Capability {
      public PowerPolicy[] availablePolicy;

      private Capability() {
      }

      public Capability(PowerPolicy[] availablePolicy) {
         this.availablePolicy = availablePolicy;
      }
   }
}
