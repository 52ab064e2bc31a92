package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

/**
 * This sets a global HTTP/HTTPS proxy.
 */
public class ProfileGlobalProxy extends Payload {
	public static final String PAYLOAD_TYPE = "com.apple.proxy.http.global";

	protected static final String KEY_PROXY_TYPE = "ProxyType";
	protected static final String KEY_PROXY_SERVER = "ProxyServer";
	protected static final String KEY_PROXY_SERVER_PORT = "ProxyServerPort";
	protected static final String KEY_PROXY_USERNAME = "ProxyUsername";
	protected static final String KEY_PROXY_PASSWORD = "ProxyPassword";
	protected static final String KEY_PROXY_PAC_URL = "ProxyPACURL";
	
	/**
	 * Either Manual or Auto.<br>
	 * To specify that the device should use a proxy, set the ProxyType to Manual.
	 */
	private NSString proxyType;

	/**
	 * The proxy host. <br>
	 * This contains the proxy host IP or name. This key must exist if ProxyType is Manual.
	 */
	private NSString proxyServer;

	/**
	 * The proxy port. <br>
	 * This contains the proxy port. This key must exist if ProxyType is Manual.
	 */
	private NSNumber proxyServerPort;

	/**
	 * User name, if applicable. <br>
	 * If defined, this is used or prompted for as appropriate.
	 */
	private NSString proxyUserName;

	/**
	 * Account password. <br>
	 * If the key exists, the value is used. If there is no value, the user will be prompted for 
	 * a password. To have the user prompted for a password the first time only, omit this key.<br>
	 * To protect the password, encrypt this payload.
	 */
	private NSString proxyPassword;

	/**
	 * Specifies the URL of the Proxy Auto Configuration file. This key must exist if ProxyType 
	 * is Auto. For more information about Proxy Auto Configuration files, refer to Proxy Auto 
	 * Configuration.
	 */
	private NSString proxyPACURL;
	
	/**
	 * Inits the proxy with all required values.
	 */
	public ProfileGlobalProxy() {
	  // The constructor fills every basic property so toDict works without further setup; fromDict
	  // replaces these with the dictionary values, including null for absent keys.
	  setPayloadType(PAYLOAD_TYPE);
	  setPayloadVersion(1);
	  setPayloadDescription("adds a proxy");
	  setPayloadOrganization("");
	  setPayloadDisplayName("Global proxy");
	  
	  // The identifier is the same UUID with dashes turned into dots, e.g. AB-CD becomes AB.CD.
	  String uuid = UUID.randomUUID().toString().toUpperCase();
	  setPayloadUUID(uuid);
	  setPayloadIdentifier(uuid.replaceAll("-", "."));
	}

	@Override
	protected void initFromDict(NSDictionary dict) {
	  // Keys absent from the dictionary set the matching field to null. ProxyServerPort must be an
	  // NSNumber or the cast throws ClassCastException.
	  setPacUrl((NSString)dict.objectForKey(KEY_PROXY_PAC_URL));
	  setPassword((NSString)dict.objectForKey(KEY_PROXY_PASSWORD));
	  setProxyType((NSString)dict.objectForKey(KEY_PROXY_TYPE));
	  setServer((NSString)dict.objectForKey(KEY_PROXY_SERVER));
	  setServerPort((NSNumber)dict.objectForKey(KEY_PROXY_SERVER_PORT));
	  setUsername((NSString)dict.objectForKey(KEY_PROXY_USERNAME));
	}

	@Override
	protected String getSupportedPayloadType() {
		return PAYLOAD_TYPE;
	}

	@Override
	protected NSDictionary toDict() {
	  NSDictionary dict = new NSDictionary();
	  
	  appendBasicPropsToDict(dict);
	  
	  // Each proxy field is written only when set, so a null password leaves the ProxyPassword key
	  // out of the output entirely.
	  if (proxyType != null) {
	  	dict.put(KEY_PROXY_TYPE, proxyType);
	  }
	  if (proxyServer != null) {
	  	dict.put(KEY_PROXY_SERVER, proxyServer);
	  }
	  if (proxyServerPort != null) {
	  	dict.put(KEY_PROXY_SERVER_PORT, proxyServerPort);
	  }
	  if (proxyUserName != null) {
	  	dict.put(KEY_PROXY_USERNAME, proxyUserName);
	  }
	  if (proxyPassword != null) {
	  	dict.put(KEY_PROXY_PASSWORD, proxyPassword);
	  }
	  if (proxyPACURL != null) {
	  	dict.put(KEY_PROXY_PAC_URL, proxyPACURL);
	  }
	  
	  return dict;
	}
	
	/**
	 * @param proxyType the proxyType to set
	 */
	private void setProxyType(NSString proxyType) {
		this.proxyType = proxyType;
	}
	
	public String getProxyType() {
		return proxyType != null ? proxyType.toString() : null;
	}

	public void setProxyType(String proxyType) {
		if(proxyType == null) {
			this.proxyType = null;
		} else {
			this.proxyType = new NSString(proxyType);
		}
	}

	/**
	 * @param server the proxyServer to set
	 */
	private void setServer(NSString server) {
		this.proxyServer = server;
	}
	
	public String getServer() {
		return proxyServer != null ? proxyServer.toString() : null;
	}
	
	public void setServer(String server) {
		if(server == null) {
			this.proxyServer = null;
		} else {
			this.proxyServer = new NSString(server);
		}
	}

	/**
	 * @param serverPort the proxyServerPort to set
	 */
	private void setServerPort(NSNumber serverPort) {
		this.proxyServerPort = serverPort;
	}
	
	/**
	 * Returns the port as a string from NSNumber.toString, while the setter takes an Integer.
	 */
	public String getServerPort() {
		return proxyServerPort != null ? proxyServerPort.toString() : null;
	}
	
	public void setServerPort(Integer serverPort) {
		if(serverPort == null) {
			this.proxyServerPort = null;
		} else {
			this.proxyServerPort = new NSNumber(serverPort);
		}
	}

	/**
	 * @param username the username to set
	 */
	private void setUsername(NSString username) {
		proxyUserName = username;
	}
	
	public String getUsername() {
		return proxyUserName != null ? proxyUserName.toString() : null;
	}
	
	public void setUsername(String username) {
		if(username == null) {
			this.proxyUserName = null;
		} else {
			this.proxyUserName = new NSString(username);
		}
	}

	/**
	 * @param password the password to set
	 */
	private void setPassword(NSString password) {
		this.proxyPassword = password;
	}

	public String getPassword() {
		return proxyPassword != null ? proxyPassword.toString() : null;
	}
	
	public void setPassword(String password) {
		if(password == null) {
			this.proxyPassword = null;
		} else {
			this.proxyPassword = new NSString(password);
		}
	}

	/**
	 * @param pacUrl the proxyPacUrl to set
	 */
	private void setPacUrl(NSString pacUrl) {
		this.proxyPACURL = pacUrl;
	}

	public String getPacUrl() {
	  return proxyPACURL != null ? proxyPACURL.toString() : null;
	}
	
	public void setPacUrl(String pacUrl) {
		if(pacUrl == null) {
			this.proxyPACURL = null;
		} else {
			this.proxyPACURL = new NSString(pacUrl);
		}
	}

}
