// Stand-in for the platform's API: helpers for managed object references.
package com.vmware.vise.vim.commons;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class ManagedObjectUtil {

   public static <T> T getManagedObject(ManagedObjectReference ref) throws Exception {
      if (ref == null) {
         return null;
      }
      return VimSessionUtil.getService(ref.getServerGuid()).getManagedObject(ref);
   }

   public static boolean isOfType(ManagedObjectReference ref, String type) {
      return ref != null && ref.getType().equals(type);
   }

   public static boolean isOfType(ManagedObjectReference ref, Class<?> type) {
      return isOfType(ref, type.getSimpleName());
   }

   // "serverGuid:Type:value" (an empty guid when there is none); the value may hold colons.
   public static String morefToString(ManagedObjectReference ref) {
      String guid = ref.getServerGuid() == null ? "" : ref.getServerGuid();
      return guid + ":" + ref.getType() + ":" + ref.getValue();
   }

   public static ManagedObjectReference stringToMoref(String text) {
      String[] parts = text.split(":", 3);
      if (parts.length != 3) {
         throw new IllegalArgumentException("Not a managed object reference: " + text);
      }
      return new ManagedObjectReference(parts[1], parts[2], parts[0].isEmpty() ? null : parts[0]);
   }
}
