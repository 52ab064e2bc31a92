package com.dalvavio.mobilecontrol.server.commons.teamviewer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * This annotation is for the implementation of {@link TeamViewerService}. Use
 * this to disambiguate between configured implementations.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.PARAMETER, ElementType.CONSTRUCTOR, ElementType.FIELD,
        ElementType.TYPE_PARAMETER })
public @interface BasicTeamViewerService {
}
