// Stand-in for the platform's API: maps a provider method to one (metadata) property of a type.
package com.vmware.vise.data.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ModelMetadata {
   String type();

   String property();
}
