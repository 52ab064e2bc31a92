package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.dalvavio.mobilecontrol.server.commons.exception.IPAParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jboss.logging.Logger;

/**
 * This class should be used to create plist for app download and to retrieve information from ipa files.
 */
public class IOSIPATools
{
    /*
     * Privates
     * **************************************************************************************************************** *****
     */
    private static final Logger LOGGER = Logger.getLogger( IOSIPATools.class );

    private static final String INFO_PLIST_NAME = "Info.plist";

    /* keys in plist to get meta data */
    private static final String KEY_BUNDLE_IDENTIFIER = "CFBundleIdentifier";
    private static final String KEY_BUNDLE_VERSION = "CFBundleVersion";

    /* placeholder for app-download-plist */
    private static final String PLACEHOLDER_LINK_TO_IPA = "_IPALINK_";
    private static final String PLACEHOLDER_BUNDLE_IDENTIFIER = "_BUNDLEIDENTIFIER_";
    private static final String PLACEHOLDER_BUNDLE_VERSION = "_BUNDLEVERSION_";
    private static final String PLACEHOLDER_BUNDLE_NAME = "_BUNDLENAME_";

    /* plist template for app-download */
    private static String DOWNLOAD_PLIST_TEMPLATE = //
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" //
                    + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\""
                    + " \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\">" //
                    + "<dict> <key>items</key> <array>  <dict>   <key>assets</key>   <array>    <dict>     "
                    + "<key>kind</key>     <string>software-package</string>     <key>url</key>     "
                    + "<string>_IPALINK_</string>    </dict>   </array>   <key>metadata</key>   <dict>" //
                    + "    <key>bundle-identifier</key>    <string>_BUNDLEIDENTIFIER_</string>" //
                    + "    <key>bundle-version</key>    <string>_BUNDLEVERSION_</string>    " //
                    + "<key>kind</key>    <string>software</string>    <key>title</key>" //
                    + "    <string>_BUNDLENAME_</string>   </dict>  </dict> </array></dict></plist>";
    /* -------------------------------------------------------------------------------------------------------------- */

    /*
     * public methods
     * **************************************************************************************************************** *****
     */
    /**
     * Reads the Info.plist from given ipa file and returns the bundleIdentifier.
     * 
     * @param ipaStream
     * @return
     */
    public String getBundleIdentifierFromIPA( InputStream ipaStream ) throws IPAParseException
    {
        return getIPAMetaData( ipaStream ).getIdentifier();
    }

    /**
     * Will return an IPAMetaDataDTO object with version and identifier of given *.ipa file.
     * 
     * @param ipaStream
     * @return
     * @throws IPAParseException
     */
    public IPAMetaDataDTO getIPAMetaData( InputStream ipaStream ) throws IPAParseException
    {
        byte []plistContent = null;

        ZipInputStream zis = new ZipInputStream( ipaStream );
        ZipEntry entry = null;
        try
        {
            while( ( entry = zis.getNextEntry() ) != null )
            {
                /* search entries and get relevant */
                String []splitted = entry.getName().split( "/" );
                // Only an entry exactly two folders deep counts, for example
                // "Payload/App.app/Info.plist"; an Info.plist nested inside a framework or bundle
                // has more segments and is skipped. The name is compared case-insensitively.
                if( splitted.length == 3 && splitted[2].equalsIgnoreCase( INFO_PLIST_NAME ) )
                {
                    LOGGER.debug( "unzipping ipa entry \"" + entry.getName() + "\"" );

                    // ZipInputStream.read returns -1 at the end of the current entry, not at the
                    // end of the archive, so this loop copies only the matched entry.
                    byte []buffer = new byte[1024];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int size = 0;
                    while( ( size = zis.read( buffer, 0, buffer.length ) ) != -1 )
                    {
                        baos.write( buffer, 0, size );
                    }
                    baos.flush();
                    baos.close();
                    plistContent = baos.toByteArray();
                    // The first match wins, so later entries are never read and the stream is left
                    // positioned inside the archive.
                    break;
                }
            }

        }
        catch( IOException e )
        {
            throw new IPAParseException( "could not unzip IPA file", e );
        }

        // The loop also ends without a match when the archive has no entries or when the stream is
        // not a zip at all.
        if( plistContent == null )
        {
            throw new IPAParseException( "could not find \"" + INFO_PLIST_NAME + "\"" );
        }

        /* parse plist and get bundle identifier */
        try
        {
            /* get root node */
            NSDictionary rootDict = (NSDictionary)PropertyListParser.parse( plistContent );

            /* get relevant fields */
            String bundleIdentifier = rootDict.objectForKey( KEY_BUNDLE_IDENTIFIER ).toString();
            // objectForKey returns null for a missing key, so toString throws here before the null
            // check below can run; the catch then reports it as a parse failure. A missing bundle
            // version fails the same way.
            String bundleVersion = rootDict.objectForKey( KEY_BUNDLE_VERSION ).toString();

            // toString on an existing object does not return null, so this branch only guards the
            // documented rule that the identifier is required.
            if( bundleIdentifier == null )
            {
                throw new IPAParseException( "could not find key \"" + KEY_BUNDLE_IDENTIFIER + "\" in \"" +
                        INFO_PLIST_NAME + "\"" );
            }

            return new IPAMetaDataDTO( bundleIdentifier, bundleVersion );

        }
        catch( Exception e )
        {
            // This also catches the IPAParseException thrown above and a ClassCastException when
            // the root is not a dictionary, wrapping both under this message.
            throw new IPAParseException( "could not parse binary plist format", e );
        }
    }

    /**
     * Returns a byte array with created plist in it as needed for iOS MDM downloads.
     * 
     * @param ipaLink -
     *            link to file which should be downloaded (containing ipa)
     * @param bundleIdentifier -
     *            bundle identifier of given ipa
     * @param bundleName -
     *            name of the bundle
     * @return the plist as a byte array
     */
    public byte []createDownloadPlist( String ipaLink, String bundleIdentifier, String bundleName, String bundleVersion )
    {
        LOGGER.debug( "creating plist for identifier=\"" + bundleIdentifier + "\" and ipa link=\"" + ipaLink + "\"" );

        String ret = DOWNLOAD_PLIST_TEMPLATE;

        // The link gets the same three escapes as escapeXml, done with regex replaceAll; the
        // patterns contain no regex metacharacters, so the result is the same.
        String ipaLinkEncoded = ipaLink;
        // Ampersands must be escaped first, otherwise the "&" produced by the "&lt;" and "&gt;"
        // escapes would be escaped again, for example "<" turning into "&amp;lt;".
        ipaLinkEncoded = ipaLinkEncoded.replaceAll( "&", "&amp;" );
        ipaLinkEncoded = ipaLinkEncoded.replaceAll( "<", "&lt;" );
        ipaLinkEncoded = ipaLinkEncoded.replaceAll( ">", "&gt;" );

        /* literal replacement, so that '$' or '\' in the values are taken as they are */
        ret = ret.replace( PLACEHOLDER_LINK_TO_IPA, ipaLinkEncoded );
        // The bundle name, identifier and version are escaped before insertion so that "<" or "&"
        // in a value cannot break the XML; a null argument throws NullPointerException.
        ret = ret.replace( PLACEHOLDER_BUNDLE_IDENTIFIER, escapeXml( bundleIdentifier ) );
        ret = ret.replace( PLACEHOLDER_BUNDLE_NAME, escapeXml( bundleName ) );
        ret = ret.replace( PLACEHOLDER_BUNDLE_VERSION, escapeXml( bundleVersion ) );

        // The template declares UTF-8 encoding, so the bytes must be encoded in UTF-8 to match.
        return ret.getBytes( StandardCharsets.UTF_8 );
    }

    /*
     * private methods
     * **************************************************************************************************************** *****
     */
    /**
     * Escapes the XML special characters of the given value for use in the plist template.
     */
    private static String escapeXml( String value )
    {
        // Ampersands are replaced first so that the entities added by the later replacements are
        // not escaped twice. Quotes are not escaped; the values only go into element text.
        return value.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
    }

    // nested
    public static class IPAMetaDataDTO
    {
        private String identifier;
        private String version;

        public IPAMetaDataDTO( String identifier, String version )
        {
            this.identifier = identifier;
            this.version = version;
        }

        public String getVersion()
        {
            return version;
        }

        public String getIdentifier()
        {
            return identifier;
        }

    }

}
