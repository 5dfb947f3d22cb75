// Stand-in for the platform's API: maps a provider method to edits of one property of a type.
package com.vmware.vise.data.mutation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MutationMapping {
   String type();

   String property();
}
