/*
 * Mutable bean that holds a list of resolvable user identifiers and a user management mode string.
 * It has only the implicit no-argument constructor, so both fields stay null until their setters
 * run.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json;

import java.util.List;

/**
 * An object holding the json data for the import preview.
 *
 */
public class CentralExportImportPreviewJSON
{

    private List<String> resolvableUserIdentifiers;
    private String userManagementMode;

    public List<String> getResolvableUserIdentifiers()
    {
        return resolvableUserIdentifiers;
    }

    public void setResolvableUserIdentifiers( List<String> resolvableUserIdentifiers )
    {
        this.resolvableUserIdentifiers = resolvableUserIdentifiers;
    }

    public String getUserManagementMode()
    {
        return userManagementMode;
    }

    public void setUserManagementMode( String userManagementMode )
    {
        this.userManagementMode = userManagementMode;
    }
}
