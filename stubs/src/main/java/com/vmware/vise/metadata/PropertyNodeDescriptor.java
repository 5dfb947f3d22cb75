// Stand-in for the platform's API: metadata of one property.
package com.vmware.vise.metadata;

public class PropertyNodeDescriptor {
   public String name;
   public String type;
   public String label;
   public String description;
}
