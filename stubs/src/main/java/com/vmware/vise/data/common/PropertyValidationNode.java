// Stand-in for the platform's API: validation messages for a property edit.
package com.vmware.vise.data.common;

public class PropertyValidationNode {
   public String[] validationMessages;
}
