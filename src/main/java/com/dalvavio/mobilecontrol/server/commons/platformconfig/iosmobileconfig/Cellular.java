/*
 * Models a cellular payload that carries one access point configuration in plist form.
 * initFromDict reads only the first dictionary of the APNs array into six fields. toDict writes
 * the name, authentication type, username and password into an AttachAPN dictionary, and all six
 * fields into the single dictionary held by the APNs set, then appends the common payload
 * properties. The public setters and getters convert between Java values and plist wrappers, and
 * null means the key is left out.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSSet;
import com.dd.plist.NSString;

import java.util.UUID;

public class Cellular extends Payload
{

	public static final String PAYLOAD_TYPE   = "com.apple.cellular";
	public static final String KEY_ATTACHAPN  = "AttachAPN";
	public static final String KEY_APNS       = "APNs";
	public static final String KEY_NAME       = "Name";
	public static final String KEY_AUTH_TYPE  = "AuthenticationType";
	public static final String KEY_USERNAME   = "Username";
	public static final String KEY_PASSWORD   = "Password";
	public static final String KEY_PROXYSERVER = "ProxyServer";
	public static final String KEY_PROXYPORT  = "ProxyPort";

	/**
	 * These fields feed both output dictionaries built by toDict, and a null field is skipped in
	 * each of them.
	 */
	private NSString name;
	private NSString authenticationType;
	private NSString userName;
	private NSString password;
	private NSString proxyServer;
	private NSNumber proxyPort;

	public Cellular()
	{
		setPayloadType( PAYLOAD_TYPE );
		setPayloadVersion( 1 );
		setPayloadDescription( "Provides customization of carrier Access Point Name." );
		setPayloadOrganization( "" );
		setPayloadDisplayName( "Advanced Settings" );

		// Each new payload gets its own random UUID, uppercased.
		String uuid = UUID.randomUUID()
		                  .toString()
		                  .toUpperCase();
		setPayloadUUID( uuid );
		// Hyphens become dots for the identifier, so "AB12-CD34" turns into "AB12.CD34".
		setPayloadIdentifier( uuid.replaceAll( "-", "." ) );
	}

	@Override
	protected void initFromDict( NSDictionary dict )
	{
		// This requires an APNs entry that is an array with at least one element: a missing key
		// causes NullPointerException on the next line, and an empty array causes an index
		// exception. Elements after the first, and the AttachAPN dictionary, are not read.
		NSArray aPNsDict = (NSArray) dict.objectForKey( KEY_APNS );
		NSDictionary innerDict = (NSDictionary) aPNsDict.objectAtIndex( 0 );

		// Keys absent from the inner dictionary give null and clear the matching field; the casts
		// choose the private overloads, which store the wrapper as it is.
		setName( (NSString) innerDict.objectForKey( KEY_NAME ) );
		setName( (NSString) innerDict.objectForKey( KEY_NAME ) );
		setAuthenticationType( (NSString) innerDict.objectForKey( KEY_AUTH_TYPE ) );
		setUserName( (NSString) innerDict.objectForKey( KEY_USERNAME ) );
		setPassword( (NSString) innerDict.objectForKey( KEY_PASSWORD ) );
		setProxyServer( (NSString) innerDict.objectForKey( KEY_PROXYSERVER ) );
		setProxyPort( (NSNumber) innerDict.objectForKey( KEY_PROXYPORT ) );

	}

	@Override
	protected NSDictionary toDict()
	{
		// AttachAPN receives only name, authentication type, username and password; the proxy
		// settings go only into the APNs entry.
		NSDictionary attachAPNDict = new NSDictionary();

		if ( name != null )
		{
			attachAPNDict.put( KEY_NAME, name );
		}

		if ( authenticationType != null )
		{
			attachAPNDict.put( KEY_AUTH_TYPE, authenticationType );
		}

		if ( userName != null )
		{
			attachAPNDict.put( KEY_USERNAME, userName );
		}

		if ( password != null )
		{
			attachAPNDict.put( KEY_PASSWORD, password );
		}

		// The APNs value is a set holding exactly one dictionary, added while still empty; it is
		// the same object, so the puts below still land inside the set's element.
		NSSet aPNsDictArray = new NSSet();
		NSDictionary apnsDictArrayDict = new NSDictionary();
		aPNsDictArray.addObject( apnsDictArrayDict );

		if ( name != null )
		{
			apnsDictArrayDict.put( KEY_NAME, name );
		}

		if ( authenticationType != null )
		{
			apnsDictArrayDict.put( KEY_AUTH_TYPE, authenticationType );
		}

		if ( userName != null )
		{
			apnsDictArrayDict.put( KEY_USERNAME, userName );
		}

		if ( password != null )
		{
			apnsDictArrayDict.put( KEY_PASSWORD, password );
		}

		if ( proxyServer != null )
		{
			apnsDictArrayDict.put( KEY_PROXYSERVER, proxyServer );
		}

		if ( proxyPort != null )
		{
			apnsDictArrayDict.put( KEY_PROXYPORT, proxyPort );
		}

		// Both AttachAPN and APNs are written even when every field is null and the inner
		// dictionaries are empty, and the common properties are appended last.
		NSDictionary dict = new NSDictionary();
		dict.put( KEY_ATTACHAPN, attachAPNDict );
		dict.put( KEY_APNS, aPNsDictArray );
		appendBasicPropsToDict( dict );

		return dict;
	}

	@Override
	protected String getSupportedPayloadType()
	{
		return PAYLOAD_TYPE;
	}

	private void setName( NSString name )
	{
		this.name = name;
	}

	public void setName( String name )
	{
		if ( name == null )
		{
			this.name = null;
		}
		else
		{
			this.name = new NSString( name );
		}
	}

	public String getName()
	{
		if ( name != null )
		{
			return name.toString();
		}
		else
		{
			return null;
		}
	}

	private void setAuthenticationType( NSString type )
	{
		this.authenticationType = type;
	}

	/**
	 * Wraps the text in a new NSString, and null clears it so both output dictionaries omit the
	 * key.
	 */
	public void setAuthenticationType( String type )
	{
		if ( type == null )
		{
			this.authenticationType = null;
		}
		else
		{
			this.authenticationType = new NSString( type );
		}
	}

	/**
	 * Returns null when the type was never set, was cleared, or was absent from the first APN
	 * entry read by initFromDict.
	 */
	public String getAuthenticationType()
	{
		if ( authenticationType != null )
		{
			return authenticationType.toString();
		}
		else
		{
			return null;
		}
	}

	private void setUserName( NSString userName )
	{
		this.userName = userName;
	}

	public void setUserName( String userName )
	{
		if ( userName == null )
		{
			this.userName = null;
		}
		else
		{
			this.userName = new NSString( userName );
		}
	}

	public String getUserName()
	{
		if ( userName != null )
		{
			return userName.toString();
		}
		else
		{
			return null;
		}
	}

	private void setPassword( NSString password )
	{
		this.password = password;
	}

	public void setPassword( String password )
	{
		if ( password == null )
		{
			this.password = null;
		}
		else
		{
			this.password = new NSString( password );
		}
	}

	public String getPassword()
	{
		if ( password != null )
		{
			return password.toString();
		}
		else
		{
			return null;
		}
	}

	private void setProxyServer( NSString proxyServer )
	{
		this.proxyServer = proxyServer;
	}

	public void setProxyServer( String proxyServer )
	{
		if ( proxyServer == null )
		{
			this.proxyServer = null;
		}
		else
		{
			this.proxyServer = new NSString( proxyServer );
		}
	}

	public String getProxyServer()
	{
		if ( proxyServer != null )
		{
			return proxyServer.toString();
		}
		else
		{
			return null;
		}
	}

	private void setProxyPort( NSNumber proxyPort )
	{
		this.proxyPort = proxyPort;
	}

	/**
	 * Because the argument is a primitive int, this setter cannot clear the proxy port; after the
	 * call it is written into the APNs entry by every toDict.
	 */
	public void setProxyPort( int proxyPort )
	{
		this.proxyPort = new NSNumber( proxyPort );
	}

	/**
	 * Boxed so that an unset proxy port reads as null rather than 0.
	 */
	public Integer getProxyPort()
	{
		if ( proxyPort != null )
		{
			return proxyPort.intValue();
		}
		else
		{
			return null;
		}
	}

}
