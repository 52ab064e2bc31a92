package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * For Apps we need different URLs for the manifest, the installation and the download. This class
 * gathers all these client-api links.
 */
public final class DownloadLinkBuilder
{
    /**
     * Static helper class; the private constructor keeps it from being instantiated.
     */
    private DownloadLinkBuilder()
    {
    }

    /**
     * Create a link to the auto managed required Apps.
     */
    public static String createLinkManagedRequiredApp( final String customerFqdn, final Long managedObjectId, Long deviceId, String deviceToken )
    {
        // The parameters are put into the URL unencoded, so the FQDN and token must already be
        // URL-safe. A null Long shows up as the text "null" in the path or query.
        return String.format( "https://%s/client-api/download/app/%s/managed?deviceId=%s&deviceToken=%s&task=1", customerFqdn, managedObjectId, deviceId, deviceToken );
    }

    public static String createLinkToAppManifest( final String customerFqdn, final Long managedObjectId, Long deviceId, String securityToken )
    {
        // Only the manifest path segment is what sets this URL apart from the plain download link.
        return String.format( "https://%s/client-api/download/app/%s/manifest?deviceId=%s&deviceToken=%s", customerFqdn, managedObjectId, deviceId, securityToken );
    }

    /**
     * Wraps the URL-encoded manifest link into an itms-services install link.
     */
    public static String createLinkForInstallAppManifest( final String customerFqdn, final Long managedObjectId, Long deviceId, String securityToken ) throws UnsupportedEncodingException
    {
        // The manifest URL is encoded whole so that its own '?' and '&' stay inside the url
        // parameter. For example, '&deviceToken=' becomes '%26deviceToken%3D'. UTF-8 is always
        // supported, so the checked exception is never actually thrown.
        return "itms-services://?action=download-manifest&url=" + URLEncoder.encode( createLinkToAppManifest( customerFqdn, managedObjectId, deviceId, securityToken ), StandardCharsets.UTF_8.name() );
    }

    public static String createLinkForDownloadApp( final String customerFqdn, final Long managedObjectId, Long deviceId, String securityToken )
    {
        return String.format( "https://%s/client-api/download/app/%s?deviceId=%s&deviceToken=%s", customerFqdn, managedObjectId, deviceId, securityToken );
    }

    /**
     * Construct the link from which the device downloads the transition data.
     */
    public static String createLinkToDownloadTransitionData( String customerFqdn, Long transitionId, Long deviceId )
    {
        // Unlike the app links, this link carries no device token.
        return String.format( "https://%s/client-api/download/transition/%s?deviceId=%s", customerFqdn, transitionId, deviceId );
    }
}
