// Stand-in for the server's type bindings: a file system mounted on a host.
package com.vmware.vim.binding.vim.host;

public class FileSystemMountInfo {
   public MountInfo mountInfo;
   public FileSystemVolume volume;

   public static class MountInfo {
      public String path;
      public String accessMode;
   }

   public static class FileSystemVolume {
      public String type;
      public String name;
   }
}
