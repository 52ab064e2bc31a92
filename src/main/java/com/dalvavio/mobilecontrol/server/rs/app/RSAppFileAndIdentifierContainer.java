/*
 * Mutable holder that pairs an app identifier with its MdmFile, so both can be passed or returned
 * as one value. Either field may be null, and no check is made.
 */
package com.dalvavio.mobilecontrol.server.rs.app;

import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

public class RSAppFileAndIdentifierContainer
{

    private String  appIdentifier = null;
    private MdmFile mdmFile       = null;

    public RSAppFileAndIdentifierContainer( String appIdentifier, MdmFile mdmFile )
    {
        super();
        this.appIdentifier = appIdentifier;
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

}
