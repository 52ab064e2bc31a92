package com.dalvavio.mobilecontrol.server.commons.interceptors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation can mark fields to be obscured before logging.
 */
@Target(value = { ElementType.PARAMETER, ElementType.FIELD,
    ElementType.LOCAL_VARIABLE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ObscureToLog {
    /**
     * If @ObscureToLog(true) is set field or parameter is considered to have sensible data in it.
     */
    public boolean value() default true;
}
