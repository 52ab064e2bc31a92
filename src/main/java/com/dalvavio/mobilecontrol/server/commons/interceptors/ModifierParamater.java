package com.dalvavio.mobilecontrol.server.commons.interceptors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allowed only on parameters and retained at runtime so it can be read through reflection.
 */
@Target(value = { ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface ModifierParamater {
    /**
     * If @ModifierParamater(false) is set parameter is not considered to have any modifications
     * on it.
     */
    public boolean value() default true;
}
