// Stand-in for the server's type bindings: the assignable hardware configuration of a host.
package com.vmware.vim.binding.vim.host;

/**
 * Has a setter but no getter; the library class offers both for its property.
 */
public class AssignableHardwareConfig {
   public AttributeOverride[] attributeOverride;

   public void setAttributeOverride(AttributeOverride[] attributeOverride) {
      this.attributeOverride = attributeOverride;
   }

   public static class AttributeOverride {
      public String instanceId;
      public String name;
      public String value;

      public void setInstanceId(String instanceId) {
         this.instanceId = instanceId;
      }

      public void setName(String name) {
         this.name = name;
      }

      public void setValue(String value) {
         this.value = value;
      }
   }
}
