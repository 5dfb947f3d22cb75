// Stand-in for the platform's API: metadata of a type: its property descriptors.
package com.vmware.vise.metadata;

public class TypeNodeDescriptor {
   public PropertyNodeDescriptor[] properties;
}
