/*
 * Runtime-retained annotation for classes and other types, carrying a required array of strings in
 * value.
 */
package com.garralia.txtw.util.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Security {
    String[] value();
}
