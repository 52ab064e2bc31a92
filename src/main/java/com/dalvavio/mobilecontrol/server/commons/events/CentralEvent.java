package com.dalvavio.mobilecontrol.server.commons.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Qualifier;

/**
 * CDI qualifier for EventData events that are meant for the central event service.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface CentralEvent {

    /**
     * Instance of the qualifier, for selecting it at runtime (Event.select).
     */
    CentralEvent LITERAL = new Literal();

    // AnnotationLiteral supplies annotationType, equals and hashCode, so LITERAL matches
    // @CentralEvent; it has no members because the qualifier has none.
    @SuppressWarnings("all")
    final class Literal extends AnnotationLiteral<CentralEvent> implements CentralEvent {

        private static final long serialVersionUID = 1L;
    }
}
