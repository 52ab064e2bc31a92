package com.dalvavio.mobilecontrol.server.commons.ldap;

import org.jboss.logging.Logger;

/**
 * Provides helper methods for LDAP lookups.
 */
public class LdapLookupHelper {

  private static final Logger LOGGER = Logger.getLogger(LdapLookupHelper.class);

  /**
   * Encodes input strings to be used in Ldap queries.
   * <p>
   * If <b>null</b> is passed, <b>null</b> is returned.
   *
   * @param input           String that shall be encoded.
   * @param encodeWildcards whether wildcards (*) shall be encoded or not
   * @return encoded input
   */
  public static String encodeForLDAP(String input, boolean encodeWildcards) {
    LOGGER.debug("encodeForLDAP() Input: " + input);
    if (input == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < input.length(); i++) {
      char c = input.charAt(i);
      switch (c) {
        case '\\':
          sb.append("\\5c");
          break;
        case '*':
          if (encodeWildcards) {
            sb.append("\\2a");
          } else {
            sb.append(c);
          }
          break;
        case '(':
          sb.append("\\28");
          break;
        case ')':
          sb.append("\\29");
          break;
        case '\0':
          sb.append("\\00");
          break;
        default:
          sb.append(c);
          break;
      }
    }
    String encodedInput = sb.toString();
    LOGGER.debug("Output: " + encodedInput);
    return encodedInput;
  }

  /**
   * <p>
   * Extract sAMAccountNAme from DNS- and NetBIOS-style usernames.
   * If username is neither NetBIOS- nor DNS-style, <b>null</b> will be encoded, which will fail any LDAP query
   * </p>
   *
   * @param username NetBIOS- or DNS-style login name (e.g. domain\hans or hans@domain.local)
   * @return sAMAccountName-field (e.g. hans)
   */
  public static String extractAndEncodeSamAccountName(String username) {
    String sAMaccountName = null;

    if (username.contains("\\")) {
      // note: need to double escaping because of regex rules!
      String[] splitted = username.split("\\\\");
      if (splitted.length == 2) {
        sAMaccountName = splitted[1];
      }
    } else if (username.contains("@")) {
      String[] splitted = username.split("@");
      if (splitted.length == 2) {
        sAMaccountName = splitted[0];
      }
    }
    return encodeForLDAP(sAMaccountName, false);
  }
}
