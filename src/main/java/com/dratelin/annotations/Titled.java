/*
 * Runtime-retained method annotation whose single required string value reflection can read from
 * the method.
 */
package com.dratelin.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.METHOD)
public @interface Titled {
	String value();
}
