/*
 * Models one CalDAV account payload as a set of optional plist values that are read from and
 * written to an NSDictionary. The constructor fills the common payload properties and gives the
 * instance a fresh identity. initFromDict fills the fields from a parsed dictionary through the
 * private wrapper setters, and toDict writes the common properties followed by every field that is
 * non-null. The public setters and getters convert between Java values and plist wrappers, and
 * null means the key is absent.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

public class CalDAV extends Payload
{

	public static final String PAYLOAD_TYPE              = "com.apple.caldav.account";
	public static final String KEY_ACCOUNT_DESCRIPTION   = "CalDAVAccountDescription";
	public static final String KEY_HOST_NAME             = "CalDAVHostName";
	public static final String KEY_USER_NAME             = "CalDAVUsername";
	public static final String KEY_PASSWORD              = "CalDAVPassword";
	public static final String KEY_USE_SSL               = "CalDAVUseSSL";
	public static final String KEY_PORT                  = "CalDAVPort";
	public static final String KEY_PRINICPAL_URL         = "CalDAVPrincipalURL";

	/**
	 * The fields keep the plist wrapper types so toDict can put them into the dictionary without
	 * conversion; a null field marks a key that toDict leaves out.
	 */
	private NSString accountDescription;
	private NSString hostName;
	private NSString username;
	private NSString password;
	private NSNumber useSSL;
	private NSNumber port;
	private NSString url;

	public CalDAV()
	{
		setPayloadType( PAYLOAD_TYPE );
		setPayloadVersion( 1 );
		setPayloadDescription( "This payload configures a CalDAV account." );
		setPayloadOrganization( "" );
		setPayloadDisplayName( "CalDAV" );

		// Each instance draws its own random UUID, uppercased, which serves as both its UUID and
		// the basis of its identifier.
		String uuid = UUID.randomUUID()
		                  .toString()
		                  .toUpperCase();
		setPayloadUUID( uuid );
		// The identifier reuses the UUID with every hyphen turned into a dot, so a UUID beginning
		// "AB12-CD34" yields an identifier beginning "AB12.CD34".
		setPayloadIdentifier( uuid.replaceAll( "-", "." ) );
	}

	@Override
	protected void initFromDict( NSDictionary dict )
	{
		// objectForKey gives null for an absent key, which clears the field, while a value of
		// another plist type makes the cast throw ClassCastException. The casts select the private
		// overloads, which store the wrapper object as it is.
		setAccountDescription( (NSString) dict.objectForKey( KEY_ACCOUNT_DESCRIPTION ) );
		setHostName( (NSString) dict.objectForKey( KEY_HOST_NAME ) );
		setUsername( (NSString) dict.objectForKey( KEY_USER_NAME ) );
		setPassword( (NSString) dict.objectForKey( KEY_PASSWORD ) );
		setUseSSL( (NSNumber) dict.objectForKey( KEY_USE_SSL ) );
		setPort( (NSNumber) dict.objectForKey( KEY_PORT ) );
		setUrl( (NSString) dict.objectForKey( KEY_PRINICPAL_URL ) );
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
		// The common payload properties go in first and the account keys follow; a null field adds
		// no key.
		appendBasicPropsToDict( dict );

		if ( accountDescription != null )
		{
			dict.put( KEY_ACCOUNT_DESCRIPTION, accountDescription );
		}

		if ( hostName != null )
		{
			dict.put( KEY_HOST_NAME, hostName );
		}

		if ( hostName != null )
		{
			dict.put( KEY_HOST_NAME, hostName );
		}

		if ( username != null )
		{
			dict.put( KEY_USER_NAME, username );
		}

		if ( password != null )
		{
			dict.put( KEY_PASSWORD, password );
		}

		if ( useSSL != null )
		{
			dict.put( KEY_USE_SSL, useSSL );
		}

		if ( port != null )
		{
			dict.put( KEY_PORT, port );
		}

		if ( url != null )
		{
			dict.put( KEY_PRINICPAL_URL, url );
		}

		return dict;
	}

	private void setAccountDescription( NSString accountDescription )
	{
		this.accountDescription = accountDescription;
	}

	/**
	 * Wraps the text in a new NSString; null clears the field so toDict omits the key.
	 */
	public void setAccountDescription( String accountDescription )
	{
		if ( accountDescription == null )
		{
			this.accountDescription = null;
		}
		else
		{
			this.accountDescription = new NSString( accountDescription );
		}
	}

	/**
	 * Returns the wrapped text, or null when the field was never set, was cleared, or was missing
	 * from the dictionary given to initFromDict.
	 */
	public String getAccountDescription()
	{
		if ( accountDescription != null )
		{
			return accountDescription.toString();
		}
		else
		{
			return null;
		}
	}

	private void setHostName( NSString hostName )
	{
		this.hostName = hostName;
	}

	public void setHostName( String hostName )
	{
		if ( hostName == null )
		{
			this.hostName = null;
		}
		else
		{
			this.hostName = new NSString( hostName );
		}
	}

	public String getHostName()
	{
		if ( hostName != null )
		{
			return hostName.toString();
		}
		else
		{
			return null;
		}
	}

	private void setUsername( NSString username )
	{
		this.username = username;
	}

	public void setUsername( String username )
	{
		if ( username == null )
		{
			this.username = null;
		}
		else
		{
			this.username = new NSString( username );
		}
	}

	public String getUsername()
	{
		if ( username != null )
		{
			return username.toString();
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

	private void setUseSSL( NSNumber useSSL )
	{
		this.useSSL = useSSL;
	}

	/**
	 * A null argument clears the field so toDict omits the key; otherwise the SSL key is written.
	 */
	public void setUseSSL( Boolean useSSL )
	{
		// The null test comes first because new NSNumber takes a primitive boolean, so unboxing a
		// null Boolean would throw NullPointerException.
		this.useSSL = useSSL == null ? null : new NSNumber( useSSL );
	}

	public Boolean getUseSSL()
	{
		if ( useSSL != null )
		{
			// Null here means the key is absent, which is different from false.
			return useSSL.boolValue();
		}
		else
		{
			return null;
		}
	}

	private void setPort( NSNumber port )
	{
		this.port = port;
	}

	/**
	 * Because the argument is a primitive int, the port is non-null after this call and every
	 * later toDict writes the port key.
	 */
	public void setPort( int port )
	{
		this.port = new NSNumber( port );
	}

	/**
	 * A boxed Integer is returned so that an unset port reads as null rather than zero.
	 */
	public Integer getPort()
	{
		if ( port != null )
		{
			return port.intValue();
		}
		else
		{
			return null;
		}
	}

	private void setUrl( NSString url )
	{
		this.url = url;
	}

	public void setUrl( String url )
	{
		if ( url == null )
		{
			this.url = null;
		}
		else
		{
			this.url = new NSString( url );
		}
	}

	public String getUrl()
	{
		if ( url != null )
		{
			return url.toString();
		}
		else
		{
			return null;
		}
	}

}
