/*
 * Runtime field marker that SystemProperties reads by reflection to get a key's fallback value and
 * whether its logged value is masked.
 */
package com.dalvavio.mobilecontrol.server.commons.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SystemPropertyParam {

    Class<?> type() default String.class;

    String defaultValue() default "";

    boolean secret() default false;
}
