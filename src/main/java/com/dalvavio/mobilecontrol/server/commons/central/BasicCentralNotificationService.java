package com.dalvavio.mobilecontrol.server.commons.central;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Qualifier to get a basic {@link CentralNotificationService}.
 * 
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.PARAMETER, ElementType.CONSTRUCTOR, ElementType.FIELD,
        ElementType.TYPE_PARAMETER })
public @interface BasicCentralNotificationService {
}
