// Stand-in for the server's type bindings: a reference to an object on a management server.
package com.vmware.vim.binding.vmodl;

import java.util.Objects;

public class ManagedObjectReference {

   public String type;
   public String value;
   public String serverGuid;

   public ManagedObjectReference() {
   }

   public ManagedObjectReference(String type, String value, String serverGuid) {
      this.type = type;
      this.value = value;
      this.serverGuid = serverGuid;
   }

   public String getType() {
      return type;
   }

   public String getValue() {
      return value;
   }

   public String getServerGuid() {
      return serverGuid;
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof ManagedObjectReference)) {
         return false;
      }
      ManagedObjectReference other = (ManagedObjectReference) o;
      return Objects.equals(type, other.type) && Objects.equals(value, other.value)
            && Objects.equals(serverGuid, other.serverGuid);
   }

   @Override
   public int hashCode() {
      return Objects.hash(type, value, serverGuid);
   }

   @Override
   public String toString() {
      return type + ":" + value;
   }
}
