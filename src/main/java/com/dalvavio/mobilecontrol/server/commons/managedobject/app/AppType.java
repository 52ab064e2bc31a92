package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import com.fasterxml.jackson.annotation.JsonValue;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The apptype represents the type of the App.
 *
 */
public enum AppType
{
    /**
     * The argument is the message key. The deprecated entries have an empty key.
     */
    androidFile( "appl_software_createAndroidPackage" ),
    androidLink( "appl_software_createAndroidLink" ),
    iosFile( "appl_software_createIosPackage" ),
    iosLink( "appl_software_createIosLink" ),
    winphoneFile( "appl_software_createWindowsMobilePackage" ),
    winphoneLink( "appl_software_createWindowsMobileLink" ),
    windesktopWin32Link("appl_software_createWindowsDesktopMsiLink"),
    windesktopAppStoreLink("appl_software_createWindowsDesktopAppStoreLink"),
    @Deprecated windesktopNonMdmLink(""),
    macosLink("appl_software_createMacOsLink"),
    macosPkgFile("appl_software_createMacOsPackage"),
    @Deprecated macosNonMdmLink(""),
    unknown( "appl_software_unknown" );

    /**
     * List of app types that represent to app files
     */
    public static final List<AppType> APP_FILE_TYPES =
        Collections.unmodifiableList( Arrays.asList( androidFile, iosFile, macosPkgFile ) );

    /**
     * List of app types that represent to app links
     */
    public static final List<AppType> APP_LINK_TYPES =
        Collections.unmodifiableList( Arrays.asList( androidLink, iosLink, macosLink, macosNonMdmLink,
            windesktopAppStoreLink, windesktopWin32Link, windesktopNonMdmLink, winphoneLink ) );

    /**
     * List of the deprecated non-MDM link types.
     */
    @Deprecated
    public static final List<AppType> APP_TYPES_UEM_NON_MDM =
        Collections.unmodifiableList( Arrays.asList( macosNonMdmLink, windesktopNonMdmLink ) );

    /**
     * message key.
     */
    private String messageKey;

    /**
     * constructor sets the message key.
     * @param messageKey message key.
     */
    AppType( String messageKey )
    {
        this.messageKey = messageKey;
    }

    /**
     * Get a list with AppType which belongs to the given OsPlatform.
     * @param ospf the OsPlatform
     * @return the list of AppType
     */
    public static List< AppType > getAppTypesForPlatform( OsPlatform ospf )
    {

        // The lists returned are fixed-size. A null or unmatched platform returns an immutable
        // empty list.
        if( OsPlatform.android.equals( ospf ) )
        {
            return Arrays.asList( androidFile, androidLink );
        }
        else if( OsPlatform.ios.equals( ospf ) )
        {
            return Arrays.asList( iosFile, iosLink );
        }
        else if( OsPlatform.macos.equals( ospf ) )
        {
            return Arrays.asList( macosPkgFile, macosLink, macosNonMdmLink );
        }
        else if( OsPlatform.windowsphone.equals( ospf ) )
        {
            return Arrays.asList( winphoneLink );
        }
        else if( OsPlatform.windowsdesktop.equals( ospf ) )
        {
            return Arrays.asList( windesktopAppStoreLink, windesktopWin32Link, windesktopNonMdmLink );
        }
        return Collections.emptyList();
    }

    /**
     * Returns the value that should be used when the attribute is serialized to JSON.
     * @return the string representation for JSON.
     */
    @JsonValue
    public String getJsonValue()
    {
        return this.toString();
    }

    /**
     * get message key.
     * @return message key.
     */
    public String getMessageKey()
    {
        return messageKey;
    }

}
