/*
 * Mutable holder that carries an app identifier, its version string and its MdmFile together as
 * one value. The constructor stores exactly what it is given, nulls included, and each field can
 * be replaced later through its setter.
 */
package com.dalvavio.mobilecontrol.server.rs.app;

import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

public class RSAppFileAndMataDataContainer
{

    private String  appIdentifier = null;
    private String  appVersion    = null;
    private MdmFile mdmFile       = null;

    public RSAppFileAndMataDataContainer( String appIdentifier, String appVersion, MdmFile mdmFile )
    {
        super();
        this.appIdentifier = appIdentifier;
        this.appVersion = appVersion;
        this.mdmFile = mdmFile;
    }

    public String getAppIdentifier()
    {
        return appIdentifier;
    }

    public void setAppIdentifier( String appIdentifier )
    {
        this.appIdentifier = appIdentifier;
    }

    public MdmFile getMdmFile()
    {
        return mdmFile;
    }

    public void setMdmFile( MdmFile mdmFile )
    {
        this.mdmFile = mdmFile;
    }

    public String getAppVersion()
    {
        return this.appVersion;
    }

    public void setAppVersion( String appVersion )
    {
        this.appVersion = appVersion;
    }

}
