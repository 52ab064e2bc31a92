package com.dalvavio.mobilecontrol.server.commons.ldap;

/**
 * Enum that lists the supported LDAP types.
 *
 */
public enum LdapServerType {
  ActiveDirectory,
  Domino,
  eDirectory,
  RedHatDirectory,
  Zimbra,
  Unknown;
}
