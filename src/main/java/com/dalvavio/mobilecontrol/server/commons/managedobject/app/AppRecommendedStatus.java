/*
 * Lists the five recommendation levels an app can carry, from none to required_managed.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

/**
 * AppRecommendedStatus
 *
 */
public enum AppRecommendedStatus
{
    none, recommended, required, recommended_managed, required_managed;

}
