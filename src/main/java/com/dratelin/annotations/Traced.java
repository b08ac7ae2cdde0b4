/*
 * Marker annotation without members, applicable to methods and retained at runtime for reflective
 * checks.
 */
package com.dratelin.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.METHOD)
public @interface Traced {}
