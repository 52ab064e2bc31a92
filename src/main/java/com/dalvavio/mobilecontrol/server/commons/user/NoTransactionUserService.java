/*
 * CDI qualifier, retained at runtime, that marks the user service variant named here for bean
 * selection. It is usable on types, parameters, constructors, fields and type parameters.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.PARAMETER, ElementType.CONSTRUCTOR, ElementType.FIELD,  ElementType.TYPE_PARAMETER})
public @interface NoTransactionUserService {
}
