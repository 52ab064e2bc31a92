/*
 * Stand-in for the MireDot documentation annotation ReturnType, which no Maven registry serves:
 * it names the type that the REST documentation shows; it changes nothing at run time.
 */
package com.qmino.miredot.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface ReturnType {
    String value();
}
