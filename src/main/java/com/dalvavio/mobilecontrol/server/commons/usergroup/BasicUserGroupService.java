package com.dalvavio.mobilecontrol.server.commons.usergroup;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * This @ Annotation is used to identify the {@link UserGroupService} which handles the user groups
 * in Persistence module.
 *
 */
@Qualifier
@Target({ ElementType.TYPE, ElementType.PARAMETER, ElementType.CONSTRUCTOR, ElementType.FIELD,
		ElementType.TYPE_PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface BasicUserGroupService {
}
