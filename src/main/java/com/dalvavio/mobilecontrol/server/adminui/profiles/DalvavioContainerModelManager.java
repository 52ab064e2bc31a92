package com.dalvavio.mobilecontrol.server.adminui.profiles;

/**
 * Lets the Dalvavio container model ask whether screenshot settings may be configured.
 */
public interface DalvavioContainerModelManager
{
    /**
     * Decides whether screenshot configuration is allowed or not.
     *
     * @return true if it is allowed, else false
     */
    boolean isScreenshotConfigurationAllowed ();
}
