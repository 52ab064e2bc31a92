/*
 * Holds the settings of one CardDAV account payload and moves them between Java values and a plist
 * NSDictionary. Construction sets the common payload properties and a new random identity.
 * initFromDict copies each known key from a parsed dictionary into its field, and toDict writes
 * the common properties and then only those fields that are non-null. The public accessors wrap
 * and unwrap plist types, and a null field stands for a key that is not present.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

public class CardDAV extends Payload
{

	public static final String PAYLOAD_TYPE              = "com.apple.carddav.account";
	public static final String KEY_ACCOUNT_DESCRIPTION   = "CardDAVAccountDescription";
	public static final String KEY_HOST_NAME             = "CardDAVHostName";
	public static final String KEY_USER_NAME             = "CardDAVUsername";
	public static final String KEY_PASSWORD              = "CardDAVPassword";
	public static final String KEY_USE_SSL               = "CardDAVUseSSL";
	public static final String KEY_PORT                  = "CardDAVPort";
	public static final String KEY_PRINICPAL_URL         = "CardDAVPrincipalURL";

	/**
	 * These are stored as plist objects, ready to be placed into the dictionary by toDict; null
	 * means the matching key is left out.
	 */
	private NSString accountDescription;
	private NSString hostName;
	private NSString username;
	private NSString password;
	private NSNumber useSSL;
	private NSNumber port;
	private NSString url;

	public CardDAV()
	{
		setPayloadType( PAYLOAD_TYPE );
		setPayloadVersion( 1 );
		setPayloadDescription( "This payload configures a CardDAV account." );
		setPayloadOrganization( "" );
		setPayloadDisplayName( "CardDAV" );

		// The UUID is random for each new payload and is uppercased before use.
		String uuid = UUID.randomUUID()
		                  .toString()
		                  .toUpperCase();
		setPayloadUUID( uuid );
		// The identifier is the same UUID with dots in place of hyphens, so "AB12-CD34-..."
		// becomes "AB12.CD34....".
		setPayloadIdentifier( uuid.replaceAll( "-", "." ) );
	}

	@Override
	protected void initFromDict( NSDictionary dict )
	{
		// A key that is missing gives null and leaves the field empty, while a value of the wrong
		// plist type fails the cast with ClassCastException. The casts route each value to the
		// private overload, which keeps the wrapper itself.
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
		// The common properties are added before the CardDAV keys, and any field still null
		// contributes nothing.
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
	 * A non-null argument is wrapped in a new NSString, and null clears the field so the key is
	 * dropped from toDict output.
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
	 * Unwraps the stored text, returning null if the field is unset or cleared, or if initFromDict
	 * found no such key.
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
	 * After a non-null call the SSL key is always present in toDict output; null removes it.
	 */
	public void setUseSSL( Boolean useSSL )
	{
		if ( useSSL == null )
		{
			this.useSSL = null;
		}
		else
		{
			// This is reached only for a non-null argument, because NSNumber is built from a
			// primitive boolean and unboxing null would throw NullPointerException.
			this.useSSL = new NSNumber( useSSL );
		}
	}

	public Boolean getUseSSL()
	{
		if ( useSSL != null )
		{
			// A null result signals that the key is absent, not that SSL is off.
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
	 * The int parameter cannot be null, so once called the port stays set and toDict always
	 * includes it.
	 */
	public void setPort( int port )
	{
		this.port = new NSNumber( port );
	}

	/**
	 * The return type is a boxed Integer so that a missing port comes back as null instead of 0.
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
