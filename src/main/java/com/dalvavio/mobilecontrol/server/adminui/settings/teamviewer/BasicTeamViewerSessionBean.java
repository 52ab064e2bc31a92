/*
 * Defines a runtime CDI qualifier that may mark types, parameters, constructors, fields and type
 * parameters; TeamViewerSettingsBean uses it to pick its injected TeamViewerSessionBean.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.teamviewer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE, ElementType.PARAMETER, ElementType.CONSTRUCTOR, ElementType.FIELD,
           ElementType.TYPE_PARAMETER } )
public @interface BasicTeamViewerSessionBean
{
}
