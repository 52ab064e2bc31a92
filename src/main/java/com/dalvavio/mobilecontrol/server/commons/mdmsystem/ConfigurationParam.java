package com.dalvavio.mobilecontrol.server.commons.mdmsystem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * With this annotation you can declare a field in a configuration class as a
 * configuration parameter. A parameter can have a default value.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ConfigurationParam {

    // Type the raw value is converted to; String unless stated.
    Class<?> type() default String.class;

    // An empty string is the default when no default value is given; defaultNull decides
    // separately whether the default is null.
    String defaultValue() default "";

    boolean defaultNull() default false;

    boolean encrypted() default false;

    boolean required() default false;

    boolean logConfig() default true;

    // cacheLifeTime is read together with cacheLifeTimeUnit, so 5 with MINUTES means five minutes;
    // 0 is the default.
    boolean refresh() default false;

    long cacheLifeTime() default 0L;

    TimeUnit cacheLifeTimeUnit() default TimeUnit.MINUTES;
}
