/*
 * Stand-in for the MireDot documentation annotation MireDotIgnore, which no Maven registry serves:
 * it hides a resource from the REST documentation; it changes nothing at run time.
 */
package com.qmino.miredot.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface MireDotIgnore {
}
