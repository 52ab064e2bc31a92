/*
 * Holds the settings of an EAP client configuration as plist objects. initFromDict reads them from
 * an NSDictionary, and toDict writes them back. Single values are kept as NSNumber or NSString:
 * public setters wrap plain Java values, while private overloads of the same names store what the
 * dictionary holds, including null. The three array settings are copied element by element between
 * NSArray and typed arrays. A null field means the key is unset, and toDict leaves out null fields
 * and empty arrays, so an unset key stays absent on output instead of turning into a default.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import org.apache.commons.lang3.ArrayUtils;

public class MacOsEAPClientConfiguration extends MacOsPayload {
  /**
   * Each key name is used both when reading in initFromDict and when writing in toDict, so
   * renaming a constant changes both directions at once.
   */
  protected static final String KEY_EAPFASTPROVISIONPAC = "EAPFASTProvisionPAC";
  protected static final String KEY_EAPFASTPROVISIONPACANONYMOUSLY = "EAPFASTProvisionPACAnonymously";
  protected static final String KEY_EAPFASTUSEPAC = "EAPFASTUsePAC";
  protected static final String KEY_ONETIMEUSERPASSWORD = "OneTimeUserPassword";
  protected static final String KEY_OUTERIDENTITY = "OuterIdentity";
  protected static final String KEY_TTLSINNERAUTHENTICATION = "TTLSInnerAuthentication";
  protected static final String KEY_USERNAME = "UserName";
  protected static final String KEY_USERPASSWORD = "UserPassword";

  /**
   * Public string constants that callers can pass to setTtlsInnerAuthentication; the setter stores
   * any string and does not check it against these values.
   */
  public static final String VALUE_TTLSINNERAUTHENTICATION_PAP = "PAP";
  public static final String VALUE_TTLSINNERAUTHENTICATION_CHAP = "CHAP";
  public static final String VALUE_TTLSINNERAUTHENTICATION_MSCHAP = "MSCHAP";
  public static final String VALUE_TTLSINNERAUTHENTICATION_MSCHAPV2 = "MSCHAPv2";

  protected static final String KEY_ACCEPTEAPTYPES = "AcceptEAPTypes";
  /**
   * Integer values that callers can pass in the array given to setAcceptEAPTypes, where each one
   * is turned into an NSNumber through intValue.
   */
  public static final Integer VALUE_EAPACCEPTTYPES_TLS = 13;
  public static final Integer VALUE_EAPACCEPTTYPES_TTLS = 21;
  public static final Integer VALUE_EAPACCEPTTYPES_LEAP = 17;
  public static final Integer VALUE_EAPACCEPTTYPES_PEAP = 25;
  public static final Integer VALUE_EAPACCEPTTYPES_EAPFAST = 43;
  public static final Integer VALUE_EAPACCEPTTYPES_EAPSIM = 18;

  protected static final String KEY_PAYLOADCERTIFICATEANCHORID = "PayloadCertificateAnchorUUID";
  protected static final String KEY_TLSTRUSTEDSERVERNAMES = "TLSTrustedServerNames";

  /**
   * Both TLS version keys hold free-form strings, and nothing here checks their format or that the
   * minimum is not above the maximum.
   */
  protected static final String KEY_TLSMINIMUMVERSION = "TLSMinimumVersion";
  protected static final String KEY_TLSMAXIMUMVERSION = "TLSMaximumVersion";

  /**
   * Null stands for an absent key. The boolean getters report false for null, so an absent key and
   * an explicit false look the same through getters but differ in toDict output.
   */
  private NSNumber eapFASTProvisionPAC;
  private NSNumber eapFASTProvisionPACAnonymously;
  private NSNumber eapFASTUsePAC;
  private NSNumber oneTimeUserPassword;
  private NSString outerIdentity;
  private NSString ttlsInnerAuthentication;
  private NSString userName;
  private NSString userPassword;
  /**
   * These three arrays stay null until a setter or initFromDict fills them.
   */
  private NSNumber[] acceptEAPTypes;
  private NSString[] tlsTrustedServerNames;
  private NSString[] payloadCertificateAnchorUUIDs;
  private NSString tlsMinimumVersion;
  private NSString tlsMaximumVersion;

  @Override
  protected void initFromDict(NSDictionary dict) {
    // The cast chooses the private NSNumber overload, which stores null when the key is missing;
    // the public boolean overload could not take a null.
    setEapFASTProvisionPAC((NSNumber) dict.objectForKey(MacOsEAPClientConfiguration.KEY_EAPFASTPROVISIONPAC));
    setEapFASTProvisionPACAnonymously(
        (NSNumber) dict.objectForKey(MacOsEAPClientConfiguration.KEY_EAPFASTPROVISIONPACANONYMOUSLY));
    setEapFASTUsePAC((NSNumber) dict.objectForKey(MacOsEAPClientConfiguration.KEY_EAPFASTUSEPAC));
    // profiles saved before the key was corrected hold the flag under "OneTimePassword"
    NSObject oneTimeUserPassword = dict.objectForKey(MacOsEAPClientConfiguration.KEY_ONETIMEUSERPASSWORD);
    // When both keys are present the current key wins. A value found under the fallback key is
    // later written by toDict under OneTimeUserPassword only.
    setOneTimeUserPassword((NSNumber) (oneTimeUserPassword != null ? oneTimeUserPassword : dict.objectForKey("OneTimePassword")));
    setOuterIdentity((NSString) dict.objectForKey(MacOsEAPClientConfiguration.KEY_OUTERIDENTITY));
    setTtlsInnerAuthentication((NSString) dict.objectForKey(MacOsEAPClientConfiguration.KEY_TTLSINNERAUTHENTICATION));
    setUserName((NSString) dict.objectForKey(MacOsEAPClientConfiguration.KEY_USERNAME));
    setUserPassword((NSString) dict.objectForKey(MacOsEAPClientConfiguration.KEY_USERPASSWORD));

    setTlsMinimumVersion((NSString) dict.objectForKey(MacOsEAPClientConfiguration.KEY_TLSMINIMUMVERSION));
    setTlsMaximumVersion((NSString) dict.objectForKey(MacOsEAPClientConfiguration.KEY_TLSMAXIMUMVERSION));

    // Each element is cast on its own, so a non-number entry throws ClassCastException. When the
    // key is absent, acceptEAPTypes keeps whatever value it held before this call.
    NSArray eapTypes = (NSArray) dict.objectForKey(MacOsEAPClientConfiguration.KEY_ACCEPTEAPTYPES);
    if (eapTypes != null) {
      acceptEAPTypes = new NSNumber[eapTypes.count()];
      for (int i = 0; i < eapTypes.count(); i++) {
        acceptEAPTypes[i] = (NSNumber) eapTypes.objectAtIndex(i);
      }
    }
    // The same copy as for the EAP types: an entry that is not a string throws ClassCastException,
    // and an absent key leaves the field unchanged.
    NSArray trustedServerNames = (NSArray) dict.objectForKey(MacOsEAPClientConfiguration.KEY_TLSTRUSTEDSERVERNAMES);
    if (trustedServerNames != null) {
      tlsTrustedServerNames = new NSString[trustedServerNames.count()];
      for (int i = 0; i < trustedServerNames.count(); i++) {
        tlsTrustedServerNames[i] = (NSString) trustedServerNames.objectAtIndex(i);
      }
    }
    // The same copy pattern, with each entry cast to NSString.
    NSArray certificateAnchorUUID = (NSArray) dict.objectForKey(MacOsEAPClientConfiguration.KEY_PAYLOADCERTIFICATEANCHORID);
    if (certificateAnchorUUID != null) {
      payloadCertificateAnchorUUIDs = new NSString[certificateAnchorUUID.count()];
      for (int i = 0; i < certificateAnchorUUID.count(); i++) {
        payloadCertificateAnchorUUIDs[i] = (NSString) certificateAnchorUUID.objectAtIndex(i);
      }
    }
  }

  @Override
  protected String getSupportedPayloadType() {
    return null;
  }

  @Override
  protected NSDictionary toDict() {
    // Unlike the account payload, no appendBasicPropsToDict call is made here, so the result holds
    // only the EAP keys below.
    NSDictionary dict = new NSDictionary();
    // Each scalar is written only when non-null. Keys never read or set therefore never appear,
    // while an explicit false or an empty string is still written.
    if (eapFASTProvisionPAC != null) {
      dict.put(MacOsEAPClientConfiguration.KEY_EAPFASTPROVISIONPAC, eapFASTProvisionPAC);
    }
    if (eapFASTProvisionPACAnonymously != null) {
      dict.put(MacOsEAPClientConfiguration.KEY_EAPFASTPROVISIONPACANONYMOUSLY, eapFASTProvisionPACAnonymously);
    }
    if (eapFASTUsePAC != null) {
      dict.put(MacOsEAPClientConfiguration.KEY_EAPFASTUSEPAC, eapFASTUsePAC);
    }
    if (oneTimeUserPassword != null) {
      dict.put(MacOsEAPClientConfiguration.KEY_ONETIMEUSERPASSWORD, oneTimeUserPassword);
    }
    if (outerIdentity != null) {
      dict.put(MacOsEAPClientConfiguration.KEY_OUTERIDENTITY, outerIdentity);
    }
    if (ttlsInnerAuthentication != null) {
      dict.put(MacOsEAPClientConfiguration.KEY_TTLSINNERAUTHENTICATION, ttlsInnerAuthentication);
    }
    if (userName != null) {
      dict.put(MacOsEAPClientConfiguration.KEY_USERNAME, userName);
    }
    if (userPassword != null) {
      dict.put(MacOsEAPClientConfiguration.KEY_USERPASSWORD, userPassword);
    }


    // The version strings are written exactly as stored, without any check.
    if (tlsMinimumVersion != null) {
      dict.put(MacOsEAPClientConfiguration.KEY_TLSMINIMUMVERSION, tlsMinimumVersion);
    }
    if (tlsMaximumVersion != null) {
      dict.put(MacOsEAPClientConfiguration.KEY_TLSMAXIMUMVERSION, tlsMaximumVersion);
    }



    // ArrayUtils.isNotEmpty is false for both null and length zero. For example,
    // setAcceptEAPTypes(new Integer[0]) results in no AcceptEAPTypes key at all.
    if (ArrayUtils.isNotEmpty(acceptEAPTypes)) {
      dict.put(MacOsEAPClientConfiguration.KEY_ACCEPTEAPTYPES, new NSArray(acceptEAPTypes));
    }
    if (ArrayUtils.isNotEmpty(tlsTrustedServerNames)) {
      dict.put(MacOsEAPClientConfiguration.KEY_TLSTRUSTEDSERVERNAMES, new NSArray(tlsTrustedServerNames));
    }
    if (ArrayUtils.isNotEmpty(payloadCertificateAnchorUUIDs)) {
      dict.put(MacOsEAPClientConfiguration.KEY_PAYLOADCERTIFICATEANCHORID, new NSArray(payloadCertificateAnchorUUIDs));
    }
    return dict;
  }

  /**
   * Used by initFromDict to store the dictionary value directly, null included.
   */
  private void setEapFASTProvisionPAC(NSNumber eapFASTProvisionPAC) {
    this.eapFASTProvisionPAC = eapFASTProvisionPAC;
  }

  /**
   * @param eapFASTProvisionPAC
   *        the eapFASTProvisionPAC to set
   */
  public void setEapFASTProvisionPAC(boolean eapFASTProvisionPAC) {
    // Once this boolean setter is used, the field can no longer be set back to null through the
    // public API, so toDict writes the key from then on.
    this.eapFASTProvisionPAC = new NSNumber(eapFASTProvisionPAC);
  }

  /**
   * Falls back to false when the key was never set.
   */
  public boolean getEapFASTProvisionPAC() {
    if (eapFASTProvisionPAC != null) {
      return eapFASTProvisionPAC.boolValue();
    }
    return false;
  }

  private void setEapFASTProvisionPACAnonymously(NSNumber eapFASTProvisionPACAnonymously) {
    this.eapFASTProvisionPACAnonymously = eapFASTProvisionPACAnonymously;
  }

  /**
   * @param eapFASTProvisionPACAnonymously
   *        the eapFASTProvisionPACAnonymously to set
   */
  public void setEapFASTProvisionPACAnonymously(boolean eapFASTProvisionPACAnonymously) {
    // Like the other boolean setters, this wraps the value so that toDict always writes the key
    // afterwards.
    this.eapFASTProvisionPACAnonymously = new NSNumber(eapFASTProvisionPACAnonymously);
  }

  public boolean getEapFASTProvisionPACAnonymously() {
    if (eapFASTProvisionPACAnonymously != null) {
      return eapFASTProvisionPACAnonymously.boolValue();
    }
    return false;
  }

  private void setEapFASTUsePAC(NSNumber eapFASTUsePAC) {
    this.eapFASTUsePAC = eapFASTUsePAC;
  }

  /**
   * @param eapFASTUsePAC
   *        the eapFASTUsePAC to set
   */
  public void setEapFASTUsePAC(boolean eapFASTUsePAC) {
    // Wraps the flag; after this call the key is always written by toDict.
    this.eapFASTUsePAC = new NSNumber(eapFASTUsePAC);
  }

  public boolean getEapFASTUsePAC() {
    if (eapFASTUsePAC != null) {
      return eapFASTUsePAC.boolValue();
    }
    return false;
  }

  private void setOneTimeUserPassword(NSNumber oneTimeUserPassword) {
    this.oneTimeUserPassword = oneTimeUserPassword;
  }

  /**
   * @param oneTimeUserPassword
   *        the oneTimeUserPassword to set
   */
  public void setOneTimeUserPassword(boolean oneTimeUserPassword) {
    // After this call toDict writes the flag under OneTimeUserPassword.
    this.oneTimeUserPassword = new NSNumber(oneTimeUserPassword);
  }

  public boolean getOneTimeUserPassword() {
    if (oneTimeUserPassword != null) {
      return oneTimeUserPassword.boolValue();
    }
    return false;
  }

  private void setOuterIdentity(NSString outerIdentity) {
    this.outerIdentity = outerIdentity;
  }

  /**
   * @param outerIdentity
   *        the outerIdentity to set
   */
  public void setOuterIdentity(String outerIdentity) {
    // Passing null clears the field, so toDict leaves OuterIdentity out.
    if (outerIdentity == null) {
      this.outerIdentity = null;
    } else {
      this.outerIdentity = new NSString(outerIdentity);
    }
  }

  /**
   * Converts the stored NSString back to a Java String, or returns null when unset.
   */
  public String getOuterIdentity() {
    if (outerIdentity != null) {
      return outerIdentity.toString();
    }
    return null;
  }

  private void setTtlsInnerAuthentication(NSString ttlsInnerAuthentication) {
    this.ttlsInnerAuthentication = ttlsInnerAuthentication;
  }

  /**
   * @param ttlsInnerAuthentication
   *        the ttlsInnerAuthentication to set
   */
  public void setTtlsInnerAuthentication(String ttlsInnerAuthentication) {
    // Null clears the field. Any other string is stored unchecked, even one that is not among the
    // VALUE_TTLSINNERAUTHENTICATION_ constants.
    if (ttlsInnerAuthentication == null) {
      this.ttlsInnerAuthentication = null;
    } else {
      this.ttlsInnerAuthentication = new NSString(ttlsInnerAuthentication);
    }
  }

  public String getTtlsInnerAuthentication() {
    if (ttlsInnerAuthentication != null) {
      return ttlsInnerAuthentication.toString();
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
    // Null clears the field, so toDict leaves UserName out.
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

  private void setUserPassword(NSString userPassword) {
    this.userPassword = userPassword;
  }

  /**
   * @param userPassword
   *        the userPassword to set
   */
  public void setUserPassword(String userPassword) {
    // The password is kept as a plain NSString and written out unchanged by toDict whenever it is
    // non-null.
    if (userPassword == null) {
      this.userPassword = null;
    } else {
      this.userPassword = new NSString(userPassword);
    }
  }

  public String getUserPassword() {
    if (userPassword != null) {
      return userPassword.toString();
    }
    return null;
  }

  /**
   * 
   * @return
   *         the acceptEAPTypes
   */
  public Integer[] getAcceptEAPTypes() {
    // Builds a new Integer array on each call. For example, stored NSNumbers 13 and 21 come back
    // as {13, 21}, and changing the returned array does not affect this object.
    if (acceptEAPTypes == null) {
      return null;
    }
    Integer[] ret = new Integer[acceptEAPTypes.length];
    for (int i = 0; i < acceptEAPTypes.length; i++) {
      ret[i] = acceptEAPTypes[i].intValue();
    }
    return ret;
  }

  /**
   * @param acceptEAPTypes
   *        the acceptEAPTypes to set
   */
  public void setAcceptEAPTypes(Integer[] acceptEAPTypes) {
    if (acceptEAPTypes == null) {
      this.acceptEAPTypes = null;
    } else {
      // A new NSNumber array is built, so the caller's array can change later without affecting
      // this object. A null element throws NullPointerException at intValue.
      this.acceptEAPTypes = new NSNumber[acceptEAPTypes.length];
      for (int i = 0; i < acceptEAPTypes.length; i++) {
        this.acceptEAPTypes[i] = new NSNumber(acceptEAPTypes[i].intValue());
      }
    }
  }

  /**
   * @return
   *         the tlsTrustedServerNames
   */
  public String[] getTlsTrustedServerNames() {
    if (tlsTrustedServerNames == null) {
      return null;
    }
    // Returns a fresh array of Java Strings, so callers cannot change the stored NSString array
    // through it.
    String[] ret = new String[tlsTrustedServerNames.length];
    for (int i = 0; i < tlsTrustedServerNames.length; i++) {
      ret[i] = tlsTrustedServerNames[i].toString();
    }
    return ret;
  }

  /**
   * @param tlsTrustedServerNames
   *        the tlsTrustedServerNames to set
   */
  public void setTlsTrustedServerNames(String[] tlsTrustedServerNames) {
    if (tlsTrustedServerNames == null) {
      this.tlsTrustedServerNames = null;
    } else {
      // Copies into a new NSString array of the same length, one element per input string.
      this.tlsTrustedServerNames = new NSString[tlsTrustedServerNames.length];
      for (int i = 0; i < tlsTrustedServerNames.length; i++) {
        this.tlsTrustedServerNames[i] = new NSString(tlsTrustedServerNames[i]);
      }
    }
  }

  /**
   * @return
   *         the payloadCertificateAnchorUUIDs
   */
  public String[] getPayloadCertificateAnchorUUIDs() {
    if (payloadCertificateAnchorUUIDs == null) {
      return null;
    }
    // Each stored NSString is converted to a new String in a new array.
    String[] ret = new String[payloadCertificateAnchorUUIDs.length];
    for (int i = 0; i < payloadCertificateAnchorUUIDs.length; i++) {
      ret[i] = payloadCertificateAnchorUUIDs[i].toString();
    }
    return ret;
  }

  /**
   * @param uuids
   *        the payloadCertificateAnchorUUIDs to set
   */
  public void setPayloadCertificateAnchorUUIDs(String[] uuids) {
    if (uuids == null) {
      payloadCertificateAnchorUUIDs = null;
    } else {
      payloadCertificateAnchorUUIDs = new NSString[uuids.length];
      // The loop bound is the new array's length, which equals uuids.length.
      for (int i = 0; i < payloadCertificateAnchorUUIDs.length; i++) {
        payloadCertificateAnchorUUIDs[i] = new NSString(uuids[i]);
      }
    }
  }

  private void setTlsMinimumVersion(NSString tlsMinimumVersion) {
    this.tlsMinimumVersion = tlsMinimumVersion;
  }

  /**
   * Sets the minimum TLS protocol version for TLS session negotiation.
   * 
   * @param tlsMinimumVersion
   *        The minimum TLS version
   */
  public void setTlsMinimumVersion(String tlsMinimumVersion) {
    // Null clears the field, so toDict leaves TLSMinimumVersion out.
    if (tlsMinimumVersion == null) {
      this.tlsMinimumVersion = null;
    } else {
      this.tlsMinimumVersion = new NSString(tlsMinimumVersion);
    }
  }

  public String getTlsMinimumVersion() {
    if (tlsMinimumVersion != null) {
      return tlsMinimumVersion.toString();
    }
    return null;
  }

  private void setTlsMaximumVersion(NSString tlsMaximumVersion) {
    this.tlsMaximumVersion = tlsMaximumVersion;
  }

  /**
   * Sets the maximum TLS protocol version for TLS session negotiation.
   * 
   * @param tlsMaximumVersion
   *        The maximum TLS version
   */
  public void setTlsMaximumVersion(String tlsMaximumVersion) {
    // Null clears the field, so toDict leaves TLSMaximumVersion out.
    if (tlsMaximumVersion == null) {
      this.tlsMaximumVersion = null;
    } else {
      this.tlsMaximumVersion = new NSString(tlsMaximumVersion);
    }
  }

  public String getTlsMaximumVersion() {
    if (tlsMaximumVersion != null) {
      return tlsMaximumVersion.toString();
    }
    return null;
  }

}
