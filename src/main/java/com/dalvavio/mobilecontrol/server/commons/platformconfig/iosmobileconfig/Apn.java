/*
 * Converts between five APN fields and the nested property-list layout of a managed carrier
 * payload. toDict builds a single-entry apns array inside DefaultsData, adds the domain name, and
 * then adds the shared payload keys through appendBasicPropsToDict, while initFromDict walks the
 * same path back. The password is held as a plain string and becomes UTF-8 data only when written;
 * on reading it is accepted as either data or a string.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * APN payload (com.apple.apn.managed): one entry in DefaultsData/apns of the domain
 * com.apple.managedCarrier, with apn, username, password (data), proxy and proxyPort.
 */
public class Apn extends Payload
{

	/**
	 * These key constants name the plist entries that toDict writes and initFromDict reads, so
	 * changing one changes both directions.
	 */
	public static final String PAYLOAD_TYPE             = "com.apple.apn.managed";
	public static final String KEY_DEFAULTS_DOMAIN_NAME = "DefaultsDomainName";
	public static final String DEFAULTS_DOMAIN_NAME     = "com.apple.managedCarrier";
	public static final String KEY_DEFAULTS_DATA        = "DefaultsData";
	public static final String KEY_APNS                 = "apns";
	public static final String KEY_APN                  = "apn";
	public static final String KEY_USERNAME             = "username";
	public static final String KEY_PASSWORD             = "password";
	public static final String KEY_PROXY                = "proxy";
	public static final String KEY_PROXY_PORT           = "proxyPort";

	private String defaultsDataApnsApn;
	private String defaultsDataApnsUsername;
	private String defaultsDataApnsPassword;
	private String defaultsDataApnsProxy;
	private Integer defaultsDataApnsProxyPort;

	public Apn()
	{
		setPayloadType( PAYLOAD_TYPE );
		setPayloadVersion( 1 );
		setPayloadDescription( "Provides customization of carrier Access Point Name." );
		setPayloadOrganization( "" );
		setPayloadDisplayName( "APN" );

		// Each instance gets a fresh upper-case random UUID, and the identifier is the same text
		// with dots instead of dashes, e.g. 1B4E28BA-2FA1-11D2-883F-0016D3CCA427 becomes
		// 1B4E28BA.2FA1.11D2.883F.0016D3CCA427.
		String uuid = UUID.randomUUID()
		                  .toString()
		                  .toUpperCase();
		setPayloadUUID( uuid );
		setPayloadIdentifier( uuid.replaceAll( "-", "." ) );
	}

	/**
	 * Reads the first entry of DefaultsData/apns; a missing entry leaves all fields null.
	 */
	@Override
	protected void initFromDict( NSDictionary dict )
	{
		// Every lookup is cast directly, so a value of another plist type throws
		// ClassCastException instead of being skipped; DefaultsDomainName is never read back.
		NSDictionary defaultsData = (NSDictionary) dict.objectForKey( KEY_DEFAULTS_DATA );
		if ( defaultsData == null )
		{
			return;
		}
		NSArray apns = (NSArray) defaultsData.objectForKey( KEY_APNS );
		// A missing DefaultsData or an absent or empty apns array returns early, leaving the
		// fields with whatever values they already had.
		if ( apns == null || apns.count() == 0 )
		{
			return;
		}
		// Only index 0 is read, so any further APN entries are dropped and never written back by
		// toDict.
		NSDictionary apnDict = (NSDictionary) apns.objectAtIndex( 0 );

		defaultsDataApnsApn = toStringOrNull( apnDict.objectForKey( KEY_APN ) );
		defaultsDataApnsUsername = toStringOrNull( apnDict.objectForKey( KEY_USERNAME ) );
		defaultsDataApnsPassword = toStringOrNull( apnDict.objectForKey( KEY_PASSWORD ) );
		defaultsDataApnsProxy = toStringOrNull( apnDict.objectForKey( KEY_PROXY ) );
		NSNumber port = (NSNumber) apnDict.objectForKey( KEY_PROXY_PORT );
		// A missing proxyPort yields null rather than zero.
		defaultsDataApnsProxyPort = port != null ? port.intValue() : null;
	}

	@Override
	protected NSDictionary toDict()
	{
		// The entry is built even when every field is null; the result is then an empty dictionary
		// inside a one-element apns array.
		NSDictionary apnDict = new NSDictionary();
		if ( defaultsDataApnsApn != null )
		{
			apnDict.put( KEY_APN, defaultsDataApnsApn );
		}
		if ( defaultsDataApnsUsername != null )
		{
			apnDict.put( KEY_USERNAME, defaultsDataApnsUsername );
		}
		if ( defaultsDataApnsPassword != null )
		{
			// The password is written as UTF-8 bytes so the plist carries data, which
			// toStringOrNull decodes the same way on read.
			apnDict.put( KEY_PASSWORD, new NSData( defaultsDataApnsPassword.getBytes( StandardCharsets.UTF_8 ) ) );
		}
		if ( defaultsDataApnsProxy != null )
		{
			apnDict.put( KEY_PROXY, defaultsDataApnsProxy );
		}
		if ( defaultsDataApnsProxyPort != null )
		{
			apnDict.put( KEY_PROXY_PORT, new NSNumber( defaultsDataApnsProxyPort ) );
		}

		NSDictionary defaultsData = new NSDictionary();
		defaultsData.put( KEY_APNS, new NSArray( apnDict ) );

		NSDictionary dict = new NSDictionary();
		dict.put( KEY_DEFAULTS_DOMAIN_NAME, DEFAULTS_DOMAIN_NAME );
		dict.put( KEY_DEFAULTS_DATA, defaultsData );
		// The shared payload keys are added after the carrier keys.
		appendBasicPropsToDict( dict );

		return dict;
	}

	@Override
	protected String getSupportedPayloadType()
	{
		return PAYLOAD_TYPE;
	}

	// the password is data in the payload; a string is accepted as well
	private static String toStringOrNull( NSObject value )
	{
		if ( value == null )
		{
			return null;
		}
		if ( value instanceof NSData )
		{
			return new String( ( (NSData) value ).bytes(), StandardCharsets.UTF_8 );
		}
		// Any type other than data is turned into text with toString; for an NSString that text is
		// its content.
		return value.toString();
	}

	public String getDefaultsDataApnsApn()
	{
		return defaultsDataApnsApn;
	}

	public void setDefaultsDataApnsApn( String defaultsDataApnsApn )
	{
		this.defaultsDataApnsApn = defaultsDataApnsApn;
	}

	public String getDefaultsDataApnsUsername()
	{
		return defaultsDataApnsUsername;
	}

	public void setDefaultsDataApnsUsername( String defaultsDataApnsUsername )
	{
		this.defaultsDataApnsUsername = defaultsDataApnsUsername;
	}

	public String getDefaultsDataApnsPassword()
	{
		return defaultsDataApnsPassword;
	}

	/**
	 * Kept as plain text here and encoded only in toDict.
	 */
	public void setDefaultsDataApnsPassword( String defaultsDataApnsPassword )
	{
		this.defaultsDataApnsPassword = defaultsDataApnsPassword;
	}

	public String getDefaultsDataApnsProxy()
	{
		return defaultsDataApnsProxy;
	}

	public void setDefaultsDataApnsProxy( String defaultsDataApnsProxy )
	{
		this.defaultsDataApnsProxy = defaultsDataApnsProxy;
	}

	public Integer getDefaultsDataApnsProxyPort()
	{
		return defaultsDataApnsProxyPort;
	}

	/**
	 * Any Integer is kept as given, and toDict writes it unchanged as an NSNumber.
	 */
	public void setDefaultsDataApnsProxyPort( Integer defaultsDataApnsProxyPort )
	{
		this.defaultsDataApnsProxyPort = defaultsDataApnsProxyPort;
	}
}
