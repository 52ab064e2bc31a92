package com.dalvavio.mobilecontrol.server.commons.ldap;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Data class to hold the result of LDAP lookup requests.
 *
 */
public class LdapLookupResult implements Comparable<LdapLookupResult> {

  private String guid;
  private String commonName;
  private String distinguishedName;
  private String email;
  private String fieldGuid;
  private String username;
  private String firstname;
  private String lastName;

  /**
   * A set, so duplicate group names collapse. Iteration order is unspecified.
   */
  private Set<String> memberOfGroups = new HashSet<String>();

  /**
   * @return the guid
   */
  public String getGuid() {
    return guid;
  }

  /**
   * @param guid the guid to set
   */
  void setGuid(String guid) {
    this.guid = guid;
  }

  /**
   * @return the commonName
   */
  public String getCommonName() {
    return commonName;
  }

  /**
   * @param commonName the commonName to set
   */
  void setCommonName(String commonName) {
    this.commonName = commonName;
  }

  /**
   * @return the distinguishedName
   */
  public String getDistinguishedName() {
    return distinguishedName;
  }

  /**
   * Returns the DistinguishedName with a space after every 38 chars (except at the end).
   *
   * @return DistinguishedName String where every 38 chars are followed by a space.
   */
  public String getChunkedDistinguishedName() {
    return distinguishedName == null ? null : distinguishedName.replaceAll("(.{38})(?!$)", "$1 ");
  }

  /**
   * @param distinguishedName the distinguishedName to set
   */
  void setDistinguishedName(String distinguishedName) {
    this.distinguishedName = distinguishedName;
  }

  /**
   * @return the memberOfGroups
   */
  public List<String> getMemberOfGroups() {
    // Returns a copy, so changes to the list do not reach this result.
    return new ArrayList<String>(this.memberOfGroups);
  }

  /**
   * add given value to memberOf attribute if value is not empty or null.
   *
   * @param value
   */
  void addMemberOfGroups(String value) {
    // Trims first, so whitespace-only values are dropped and stored groups carry no outer spaces.
    String val = StringUtils.trimToEmpty(value);
    if (StringUtils.isNotEmpty(val)) {
      this.memberOfGroups.add(val);
    }
  }

  /**
   * @return email address field
   */
  public String getEmail() {
    return email;
  }

  /**
   * Returns the email address with a space after every 38 chars (except at the end).
   *
   * @return email address where every 38 chars are followed by a space.
   */
  public String getChunkedEmail() {
    return email == null ? null : email.replaceAll("(.{38})(?!$)", "$1 ");
  }

  /**
   * @return the fieldGuid
   */
  public String getFieldGuid() {
    return fieldGuid;
  }

  /**
   * @param fieldGuid the fieldGuid to set
   */
  void setFieldGuid(String fieldGuid) {
    this.fieldGuid = fieldGuid;
  }

  /**
   * @param email the email to set
   */
  public void setEmail(String email) {
    this.email = email;
  }

  /*
   *(non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("GUID: " + this.getGuid());
    sb.append(", GUID field: " + (this.getFieldGuid() != null ? this.getFieldGuid() : "default"));
    sb.append(", Common name: " + AdditionalStringUtils.obfuscate(this.getCommonName()));
    sb.append(", Distinguished name: " + AdditionalStringUtils.obfuscate(this.getDistinguishedName()));
    sb.append(", memberOf groups: [");
    // memberOfGroups
    if (this.getMemberOfGroups() != null) {
      Iterator<String> iter = this.getMemberOfGroups().iterator();
      while (iter.hasNext()) {
        String field = iter.next();
        sb.append(AdditionalStringUtils.obfuscate(field));
        if (iter.hasNext()) {
          sb.append(", ");
        }
      }
    }
    sb.append("]");
    sb.append(", Username:");
    sb.append(AdditionalStringUtils.obfuscate(this.getUsername()));
    sb.append(", E-mail address: ");
    sb.append(AdditionalStringUtils.obfuscate(this.getEmail()));

    return sb.toString();
  }

  /**
   * @return The user name
   */
  public String getUsername() {
    return username;
  }

  /**
   * @param username The user name to store with this result.
   */
  public void setUsername(String username) {
    this.username = username;
  }

  /**
   * @return The first name
   */
  public String getFirstname() {
    return firstname;
  }

  /**
   * @param value the firstname to set
   */
  public void setFirstname(String value) {
    this.firstname = value;
  }

  /**
   * @return the lastName
   */
  public String getLastName() {
    return lastName;
  }

  /**
   * @param lastName the lastName to set
   */
  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  /*
   *(non-Javadoc)
   *
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return this.toString().hashCode();
  }

  /*
   *(non-Javadoc)
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    return (this == obj);
  }

  /*
   *(non-Javadoc)
   *
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(LdapLookupResult llr) {
    String compare = this.username;
    if (compare == null) {
      compare = "";
    }

    String compareTo = llr.getUsername();
    if (compareTo == null) {
      compareTo = "";
    }

    return compare.toLowerCase().compareTo(compareTo.toLowerCase());
  }

}
