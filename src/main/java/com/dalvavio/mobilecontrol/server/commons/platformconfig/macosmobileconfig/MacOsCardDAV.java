/*
 * Describes a CardDAV account payload: host, port, SSL flag, principal URL, credentials and a
 * display description, each kept as an optional plist value. The constructor sets the fixed
 * payload fields and a random UUID-based identity. initFromDict loads all seven keys from a
 * dictionary, and toDict emits the shared payload properties and then whichever fields are set.
 * Public accessors work in plain Java types and convert to and from the plist objects, using null
 * for "not set".
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

public class MacOsCardDAV extends MacOsPayload{
	public static final String PAYLOAD_TYPE = "com.apple.carddav.account";

	//The name of the CardDAV account.
	public static final String KEY_ACCOUNT_DESCRIPTION = "CardDAVAccountDescription";
	//CardDAV server host name or IP address
	public static final String KEY_HOST_NAME = "CardDAVHostName";
	//Username
	public static final String KEY_USER_NAME = "CardDAVUsername";
	//Password
	public static final String KEY_PASSWORD = "CardDAVPassword";
	//Set to true to enable SSL for the account
	public static final String KEY_USE_SSL = "CardDAVUseSSL";
	//Port number for the server
	public static final String KEY_PORT = "CardDAVPort";
	//URL for the principal.
	public static final String KEY_PRINICPAL_URL = "CardDAVPrincipalURL";
	
	/**
	 * Every field starts as null, meaning unset, and an unset field is skipped by toDict.
	 */
	private NSString accountDescription;
	private NSString hostName;
	private NSString username;
	private NSString password;
	private NSNumber useSSL;
	private NSNumber port;
	private NSString url;

	
	public MacOsCardDAV(){
		setPayloadType(PAYLOAD_TYPE);
		setPayloadVersion(1);
		setPayloadDescription("This payload configures a CardDAV account.");
		setPayloadOrganization("");
		setPayloadDisplayName("CardDAV");
		
		// A single random base yields the UUID and, with its dashes replaced by dots, the
		// identifier.
		String base = UUID.randomUUID().toString().toUpperCase();
		setPayloadUUID(base);
		setPayloadIdentifier(base.replaceAll("-", "."));
	}
	
	@Override
	protected void initFromDict(NSDictionary dict) {
		setAccountDescription((NSString) dict.objectForKey(KEY_ACCOUNT_DESCRIPTION));
		setHostName((NSString) dict.objectForKey(KEY_HOST_NAME));
		setUsername((NSString) dict.objectForKey(KEY_USER_NAME));
		setPassword((NSString) dict.objectForKey(KEY_PASSWORD));
		setUseSSL((NSNumber) dict.objectForKey(KEY_USE_SSL));
		setPort((NSNumber) dict.objectForKey(KEY_PORT));
		setUrl((NSString) dict.objectForKey(KEY_PRINICPAL_URL));
	}

	@Override
	protected String getSupportedPayloadType() {
		return PAYLOAD_TYPE;
	}

	@Override
	protected NSDictionary toDict() {
		NSDictionary dict = new NSDictionary();
		// The shared payload properties come first; account fields are added only when non-null,
		// so nothing is written for values that were never set.
		appendBasicPropsToDict(dict);
		
		if(accountDescription != null){
			dict.put(KEY_ACCOUNT_DESCRIPTION, accountDescription);
		}
		if(hostName != null){
			dict.put(KEY_HOST_NAME, hostName);
		}
		if(hostName != null){
			dict.put(KEY_HOST_NAME, hostName);
		}
		if(username != null){
			dict.put(KEY_USER_NAME, username);
		}
		if(password != null){
			dict.put(KEY_PASSWORD, password);
		}
		if(useSSL != null){
			dict.put(KEY_USE_SSL, useSSL);
		}
		if(port != null){
			dict.put(KEY_PORT, port);
		}
		if(url != null){
			dict.put(KEY_PRINICPAL_URL, url);
		}

		return dict;
	}

	/**
	 * initFromDict uses these private NSString setters to keep parsed objects as they are, null
	 * included; the public String overloads wrap text in a new NSString and map null to a cleared
	 * field.
	 */
	private void setAccountDescription(NSString accountDescription){
		this.accountDescription = accountDescription;
	}
	
	public void setAccountDescription(String accountDescription){
		if(accountDescription == null){
			this.accountDescription = null;
		} else {
			this.accountDescription = new NSString(accountDescription);
		}
	}

	public String getAccountDescription(){
		if(accountDescription != null){
			return accountDescription.toString();
		} else {
			return null;
		}
	}
	
	private void setHostName(NSString hostName){
		this.hostName = hostName;
	}

	public void setHostName(String hostName){
		if(hostName == null){
			this.hostName = null;
		} else {
			this.hostName = new NSString(hostName);
		}
	}

	public String getHostName(){
		if(hostName != null){
			return hostName.toString();
		} else {
			return null;
		}
	}
	
	private void setUsername(NSString username){
		this.username = username;
	}

	public void setUsername(String username){
		if(username == null){
			this.username = null;
		} else {
			this.username = new NSString(username);
		}
	}
	
	public String getUsername(){
		if(username != null){
			return username.toString();
		} else {
			return null;
		}
	}

	private void setPassword(NSString password){
		this.password = password;
	}
	
	public void setPassword(String password){
		if(password == null){
			this.password = null;
		} else {
			this.password = new NSString(password);
		}
	}

	public String getPassword(){
		if(password != null){
			return password.toString();
		} else {
			return null;
		}
	}
	
	private void setUseSSL(NSNumber useSSL){
		this.useSSL = useSSL;
	}
	
	public void setUseSSL(boolean useSSL){
		this.useSSL = new NSNumber(useSSL);
	}

	/**
	 * An unset flag reads as false, the same as an explicit false, so callers cannot tell the two
	 * apart here.
	 */
	public boolean getUseSSL(){
		if(useSSL != null){
			return useSSL.boolValue();
		} else {
			return false;
		}
	}

	private void setPort(NSNumber port){
		this.port = port;
	}
	
	/**
	 * For example, setPort(443) stores an integer NSNumber that toDict writes under "CardDAVPort"
	 * and getPort returns as 443.
	 */
	public void setPort(int port){
		this.port = new NSNumber(port);
	}

	/**
	 * Returns a boxed Integer so that an unset port comes back as null rather than 0.
	 */
	public Integer getPort(){
		if(port != null){
			return port.intValue();
		} else {
			return null;
		}
	}

	private void setUrl(NSString url){
		this.url = url;
	}

	public void setUrl(String url){
		if(url == null){
			this.url = null;
		} else {
			this.url = new NSString(url);
		}
	}
	
	public String getUrl(){
		if(url != null){
			return url.toString();
		} else {
			return null;
		}
	}
}
