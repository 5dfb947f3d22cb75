// Stand-in for the server's type bindings: what a host reports before it is connected.
package com.vmware.vim.binding.vim.host;

public class ConnectInfo {
   public Summary host;
   public Capability capability;

   public static class Capability {
      public boolean hostAccessManagerSupported;
   }
}
