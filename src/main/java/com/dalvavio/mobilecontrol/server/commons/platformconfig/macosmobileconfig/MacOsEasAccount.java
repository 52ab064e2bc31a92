/*
 * Models an account payload of type com.apple.ews.account. The constructor fills the common
 * payload properties, including a new uppercase random UUID, and initFromDict reads host, address,
 * credentials, OAuth and SSL settings from a plist dictionary. toDict first adds the common
 * properties through appendBasicPropsToDict and then writes each set field. getClone copies the
 * object by passing the toDict output into a fresh instance's fromDict, so only what toDict writes
 * carries over.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

/**
 * Class that implements the Exchange account payload from a mobile config file.
 */
public class MacOsEasAccount extends MacOsPayload {
  /**
   * Used both as the payload type set in the constructor and as the value returned by
   * getSupportedPayloadType.
   */
  public static final String PAYLOAD_TYPE = "com.apple.ews.account";

  protected static final String KEY_HOST = "Host";
  protected static final String KEY_SSL = "SSL";
  protected static final String KEY_EMAILADDRESS = "EmailAddress";
  protected static final String KEY_USERNAME = "UserName";
  protected static final String KEY_PASSWORD = "Password";
  protected static final String KEY_OAUTH = "OAuth";
  protected static final String KEY_OAUTHSIGNINURL = "OAuthSignInURL";
  /**
   * Declared public, but neither read nor written anywhere in this class.
   */
  public static final String KEY_HEADERMAGIC = "HeaderMagic";

  private NSString host;
  private NSString eMailAddress;
  private NSString userName;
  private NSString password;
  private NSNumber oauth;
  private NSString oauthSignInUrl;
  private NSNumber ssl;

  public MacOsEasAccount() {
    setPayloadType(MacOsEasAccount.PAYLOAD_TYPE);
    setPayloadVersion(1);
    setPayloadDescription("Configures device for use with Microsoft Exchange account services.");
    setPayloadOrganization("");
    setPayloadDisplayName("");
    // The identifier is the UUID with dashes turned into dots. For example, "A1B2C3D4-E5F6-..."
    // becomes "A1B2C3D4.E5F6...". Each instance gets a new pair of values.
    String uuid = UUID.randomUUID().toString().toUpperCase();
    setPayloadUUID(uuid);
    setPayloadIdentifier(uuid.replaceAll("-", "."));
  }

  @Override
  protected void initFromDict(NSDictionary dict) {
    // The casts choose the private overloads, which store null for missing keys; a value of the
    // wrong plist type throws ClassCastException.
    setHost((NSString) dict.objectForKey(KEY_HOST));
    setEMailAddress((NSString) dict.objectForKey(KEY_EMAILADDRESS));
    setUserName((NSString) dict.objectForKey(KEY_USERNAME));
    setPassword((NSString) dict.objectForKey(KEY_PASSWORD));
    setOauth((NSNumber) dict.objectForKey(KEY_OAUTH));
    setOauthSignInUrl((NSString) dict.objectForKey(KEY_OAUTHSIGNINURL));
    setSsl((NSNumber) dict.objectForKey(KEY_SSL));
  }

  @Override
  protected String getSupportedPayloadType() {
    return MacOsEasAccount.PAYLOAD_TYPE;
  }

  @Override
  protected NSDictionary toDict() {
    NSDictionary dict = new NSDictionary();

    // The common payload properties go in first, ahead of the account fields.
    appendBasicPropsToDict(dict);

    if (host != null) {
      dict.put(MacOsEasAccount.KEY_HOST, host);
    }
    if (eMailAddress != null) {
      dict.put(MacOsEasAccount.KEY_EMAILADDRESS, eMailAddress);
    }
    if (userName != null) {
      dict.put(MacOsEasAccount.KEY_USERNAME, userName);
    }
    if (password != null) {
      dict.put(MacOsEasAccount.KEY_PASSWORD, password);
    }
    // OAuth is written only when it is true, so a stored false disappears on output. SSL, by
    // contrast, is written whenever it is set, even when false.
    if ((oauth != null) && oauth.boolValue()) {
      dict.put(MacOsEasAccount.KEY_OAUTH, oauth);
    }
    if (oauthSignInUrl != null) {
      dict.put(MacOsEasAccount.KEY_OAUTHSIGNINURL, oauthSignInUrl);
    }

    if (ssl != null) {
      dict.put(MacOsEasAccount.KEY_SSL, ssl);
    }

    return dict;
  }

  private void setHost(NSString host) {
    this.host = host;
  }

  /**
   * @param host
   *        the host to set
   */
  public void setHost(String host) {
    if (host == null) {
      this.host = null;
    } else {
      this.host = new NSString(host);
    }
  }

  public String getHost() {
    if (host != null) {
      return host.toString();
    }
    return null;
  }

  private void setEMailAddress(NSString eMailAddress) {
    this.eMailAddress = eMailAddress;
  }

  /**
   * @param eMailAddress
   *        the eMailAddress to set
   */
  public void setEMailAddress(String eMailAddress) {
    if (eMailAddress == null) {
      this.eMailAddress = null;
    } else {
      this.eMailAddress = new NSString(eMailAddress);
    }
  }

  public String getEMailAddress() {
    if (eMailAddress != null) {
      return eMailAddress.toString();
    }
    return null;
  }

  private void setUserName(NSString userName) {
    this.userName = userName;
  }

  /**
   * @param userName
   *        the userName to set
   */
  public void setUserName(String userName) {
    if (userName == null) {
      this.userName = null;
    } else {
      this.userName = new NSString(userName);
    }
  }

  public String getUserName() {
    if (userName != null) {
      return userName.toString();
    }
    return null;
  }

  private void setSsl(NSNumber ssl) {
    this.ssl = ssl;
  }

  /**
   * @param ssl
   *        the ssl to set
   */
  public void setSsl(boolean ssl) {
    // Any call to this setter means toDict writes SSL from then on, including a false value.
    this.ssl = new NSNumber(ssl);
  }

  public boolean getSsl() {
    if (ssl != null) {
      return ssl.boolValue();
    }
    return false;
  }

  private void setPassword(NSString password) {
    this.password = password;
  }

  /**
   * @param password
   *        the password to set
   */
  public void setPassword(String password) {
    if (password == null) {
      this.password = null;
    } else {
      this.password = new NSString(password);
    }
  }

  public String getPassword() {
    if (password != null) {
      return password.toString();
    }
    return null;
  }

  private void setOauth(NSNumber oauth) {
    this.oauth = oauth;
  }

  /**
   * @param oauth
   *        the oauth to set
   */
  public void setOauth(boolean oauth) {
    this.oauth = new NSNumber(oauth);
  }

  /**
   * Returns false both for an unset flag and for a stored false; after a toDict round trip the two
   * are indistinguishable.
   */
  public boolean getOauth() {
    if (oauth != null) {
      return oauth.boolValue();
    }
    return false;
  }

  private void setOauthSignInUrl(NSString oauthSignInUrl) {
    this.oauthSignInUrl = oauthSignInUrl;
  }

  /**
   * @param oauthSignInUrl
   *        the oauthSignInUrl to set
   */
  public void setOauthSignInUrl(String oauthSignInUrl) {
    if (oauthSignInUrl == null) {
      this.oauthSignInUrl = null;
    } else {
      this.oauthSignInUrl = new NSString(oauthSignInUrl);
    }
  }

  public String getOauthSignInUrl() {
    if (oauthSignInUrl != null) {
      return oauthSignInUrl.toString();
    }
    return null;
  }

  /**
   * The clone's constructor runs first and sets its own defaults and a new UUID before fromDict
   * applies the copied dictionary. An OAuth value of false is not copied, since toDict omits it.
   */
  public MacOsEasAccount getClone() {
    NSDictionary dictionary = toDict();
    MacOsEasAccount clone = new MacOsEasAccount();
    clone.fromDict(dictionary);
    return clone;
  }

}
