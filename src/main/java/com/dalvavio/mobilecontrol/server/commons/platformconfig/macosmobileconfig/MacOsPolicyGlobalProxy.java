/*
 * Models one global HTTP proxy payload as a set of optional plist values and converts it to and
 * from an NSDictionary. The constructor fills in fixed payload metadata and a fresh identifier.
 * initFromDict copies the six proxy keys into fields. toDict writes the base properties and then
 * only those proxy keys whose field is set. Public setters take plain Java values and wrap them,
 * public getters unwrap them back to strings, and null in either direction means the key is
 * absent.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

public class MacOsPolicyGlobalProxy extends MacOsPayload
{
    /**
     * Written as the payload type by the constructor and also returned by getSupportedPayloadType,
     * so both always report the same value.
     */
    public static final String PAYLOAD_TYPE = "com.apple.proxy.http.global";

    /**
     * Plist key names shared by initFromDict and toDict, so changing one changes both the key that
     * is read and the key that is written.
     */
    protected static final String KEY_PROXY_TYPE = "ProxyType";
    protected static final String KEY_PROXY_SERVER = "ProxyServer";
    protected static final String KEY_PROXY_SERVER_PORT = "ProxyServerPort";
    protected static final String KEY_PROXY_USERNAME = "ProxyUsername";
    protected static final String KEY_PROXY_PASSWORD = "ProxyPassword";
    protected static final String KEY_PROXY_PAC_URL = "ProxyPACURL";

    /**
     * Each field stays null until it is set or read, and null means toDict leaves the matching key
     * out.
     */
    private NSString proxyType;
    private NSString proxyServer;
    private NSNumber proxyServerPort;
    private NSString proxyUserName;
    private NSString proxyPassword;
    private NSString proxyPACURL;

    public MacOsPolicyGlobalProxy()
    {
        setPayloadType( PAYLOAD_TYPE );
        setPayloadVersion( 1 );
        setPayloadDescription( "adds a proxy" );
        setPayloadOrganization( "" );
        setPayloadDisplayName( "Global proxy" );
        // A new random UUID is drawn for each instance and upper-cased. The identifier reuses it
        // with every hyphen turned into a dot, so AAAAAAAA-BBBB-CCCC-DDDD-EEEEEEEEEEEE becomes
        // AAAAAAAA.BBBB.CCCC.DDDD.EEEEEEEEEEEE.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID( uuid );
        setPayloadIdentifier( uuid.replaceAll( "-", "." ) );
    }

    @Override
    protected void initFromDict( NSDictionary dict )
    {
        // The casts pick the private NSString and NSNumber overloads, which store the plist
        // objects as they are. A missing key yields null and clears that field, and a value of
        // another plist type fails its cast with a ClassCastException.
        this.setPacUrl( (NSString) dict.objectForKey( KEY_PROXY_PAC_URL ) );
        this.setPassword( (NSString) dict.objectForKey( KEY_PROXY_PASSWORD ) );
        this.setProxyType( (NSString) dict.objectForKey( KEY_PROXY_TYPE ) );
        this.setServer( (NSString) dict.objectForKey( KEY_PROXY_SERVER ) );
        this.setServerPort( (NSNumber) dict.objectForKey( KEY_PROXY_SERVER_PORT ) );
        this.setUsername( (NSString) dict.objectForKey( KEY_PROXY_USERNAME ) );
    }

    @Override
    protected String getSupportedPayloadType()
    {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict()
    {
        NSDictionary dict = new NSDictionary();

        // The base payload properties are written into the dictionary first, ahead of the proxy
        // keys.
        appendBasicPropsToDict( dict );

        // Each key is added only when its field is non-null, so unset values are left out rather
        // than written empty.
        if( proxyType != null )
        {
            dict.put( KEY_PROXY_TYPE, proxyType );
        }
        if( proxyServer != null )
        {
            dict.put( KEY_PROXY_SERVER, proxyServer );
        }
        if( proxyServerPort != null )
        {
            dict.put( KEY_PROXY_SERVER_PORT, proxyServerPort );
        }
        if( proxyUserName != null )
        {
            dict.put( KEY_PROXY_USERNAME, proxyUserName );
        }
        if( proxyPassword != null )
        {
            dict.put( KEY_PROXY_PASSWORD, proxyPassword );
        }
        if( proxyPACURL != null )
        {
            dict.put( KEY_PROXY_PAC_URL, proxyPACURL );
        }

        return dict;
    }

    /**
     * set the type of the proxy
     */
    private void setProxyType( NSString proxyType )
    {
        // Stores the parsed plist object directly; within this class only initFromDict calls it,
        // unlike the public String overload.
        this.proxyType = proxyType;
    }

    /**
     * get the type of the proxy
     */
    public String getProxyType()
    {
        // Returns the plain text of the stored value, or null when no proxy type was set or read.
        if( proxyType != null )
        {
            return proxyType.toString();
        }
        return null;
    }

    /**
     * set the type of the proxy
     */
    public void setProxyType( String proxyType )
    {
        // Null clears the field so toDict drops the key; any other string is wrapped and written.
        if( proxyType == null )
        {
            this.proxyType = null;
        }
        else
        {
            this.proxyType = new NSString( proxyType );
        }
    }

    /**
     * set the proxy server adress
     */
    private void setServer( NSString server )
    {
        this.proxyServer = server;
    }

    /**
     * get the proxy server adress
     */
    public String getServer()
    {
        if( proxyServer != null )
        {
            return proxyServer.toString();
        }
        return null;
    }

    /**
     * set the proxy server adress
     */
    public void setServer( String server )
    {
        if( server == null )
        {
            this.proxyServer = null;
        }
        else
        {
            this.proxyServer = new NSString( server );
        }
    }

    /**
     * set the port of the proxy server
     */
    private void setServerPort( NSNumber serverPort )
    {
        this.proxyServerPort = serverPort;
    }

    /**
     * get the port of the proxy server
     */
    public String getServerPort()
    {
        // The port is kept as an NSNumber but handed back in string form, so a caller needing a
        // number must parse it; the result is null when the port is unset.
        if( proxyServerPort != null )
        {
            return proxyServerPort.toString();
        }
        return null;
    }

    /**
     * set the port of the proxy server
     */
    public void setServerPort( Integer serverPort )
    {
        // Null clears the port; otherwise the Integer is unboxed into an integer NSNumber.
        if( serverPort == null )
        {
            this.proxyServerPort = null;
        }
        else
        {
            this.proxyServerPort = new NSNumber( serverPort );
        }
    }

    /**
     * set user name to access the proxy server
     */
    private void setUsername( NSString username )
    {
        this.proxyUserName = username;
    }

    /**
     * get user name to access the proxy server
     */
    public String getUsername()
    {
        if( proxyUserName != null )
        {
            return proxyUserName.toString();
        }
        return null;
    }

    /**
     * set user name to access the proxy server
     */
    public void setUsername( String username )
    {
        if( username == null )
        {
            this.proxyUserName = null;
        }
        else
        {
            this.proxyUserName = new NSString( username );
        }
    }

    /**
     * set user password to access the proxy server
     */
    private void setPassword( NSString password )
    {
        this.proxyPassword = password;
    }

    /**
     * get user password to access the proxy server
     */
    public String getPassword()
    {
        // Returns the same text that toDict writes under ProxyPassword, or null when none is
        // stored.
        if( proxyPassword != null )
        {
            return proxyPassword.toString();
        }
        return null;
    }

    /**
     * set user password to access the proxy server
     */
    public void setPassword( String password )
    {
        if( password == null )
        {
            this.proxyPassword = null;
        }
        else
        {
            this.proxyPassword = new NSString( password );
        }
    }

    /**
     * Set path to proxy auto-config file
     */
    private void setPacUrl( NSString pacUrl )
    {
        this.proxyPACURL = pacUrl;
    }

    /**
     * Get path to proxy auto-config file
     */
    public String getPacUrl()
    {
        if( proxyPACURL != null )
        {
            return proxyPACURL.toString();
        }
        return null;
    }

    /**
     * Set path to proxy auto-config file
     */
    public void setPacUrl( String pacUrl )
    {
        // Null removes ProxyPACURL from the output; any other text is stored as given, with no
        // format check.
        if( pacUrl == null )
        {
            this.proxyPACURL = null;
        }
        else
        {
            this.proxyPACURL = new NSString( pacUrl );
        }
    }
}
