// Stand-in for the server's type bindings: a host's image configuration manager (managed object).
package com.vmware.vim.binding.vim.host;

public interface ImageConfigManager {
   public static enum AcceptanceLevel {
      vmware_certified, vmware_accepted, partner, community
   }

   String queryHostAcceptanceLevel();

   ImageProfileSummary queryHostImageProfile();

   void updateAcceptanceLevel(String newAcceptanceLevel);

   public static class ImageProfileSummary {
      public String name;
   }
}
