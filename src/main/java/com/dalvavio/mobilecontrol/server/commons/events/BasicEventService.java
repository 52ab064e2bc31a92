package com.dalvavio.mobilecontrol.server.commons.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Used to identify the EventService bound to jee events
 *
 * This interface is used for CDI to resolve ambiguous results of
 * EventService if a second implemenation of EventService is bound to the
 * instance
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.PARAMETER, ElementType.CONSTRUCTOR, ElementType.FIELD,
        ElementType.TYPE_PARAMETER})
public @interface BasicEventService {

}
