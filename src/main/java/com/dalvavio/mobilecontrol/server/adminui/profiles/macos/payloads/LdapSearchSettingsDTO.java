/*
 * Holds one LDAP search setting (search base, description, scope) as an editable row. Identity
 * rests on the search base alone: equals and hashCode compare it exactly, while compareTo orders
 * rows by it ignoring case. translateScope maps the stored scope to a localized label for display.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

/**
 * Data holder object
 * 
 */
public class LdapSearchSettingsDTO implements Comparable<LdapSearchSettingsDTO> {

	private String searchSettingDescription;
	private String searchSettingSearchBase;
	private String searchSettingScope;

	/**
	 * 
	 * @param searchSettingSearchBase
	 * @param searchSettingDescription
	 * @param searchSettingScope
	 */
	public LdapSearchSettingsDTO(String searchSettingSearchBase, String searchSettingDescription, String searchSettingScope) {
		this.searchSettingDescription = searchSettingDescription;
		this.searchSettingSearchBase = searchSettingSearchBase;
		this.searchSettingScope = searchSettingScope;
	}

	/**
	 * Hashes only the search base, matching equals, so rows that differ only in description or
	 * scope land in the same bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((searchSettingSearchBase == null) ? 0 : searchSettingSearchBase.hashCode());
		return result;
	}

	/**
	 * Description and scope are ignored, so a probe built with only a base matches any row with
	 * that base. The comparison is case-sensitive: "dc=a" and "DC=a" are unequal here, although
	 * compareTo returns 0 for them.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LdapSearchSettingsDTO other = (LdapSearchSettingsDTO) obj;
		if (searchSettingSearchBase == null) {
			if (other.searchSettingSearchBase != null)
				return false;
		} else if (!searchSettingSearchBase.equals(other.searchSettingSearchBase))
			return false;
		return true;
	}

	/**
	 * Sorts rows by search base regardless of case. A null base on either side throws
	 * NullPointerException from compareToIgnoreCase.
	 */
	@Override
	public int compareTo(LdapSearchSettingsDTO o) {
		return searchSettingSearchBase.compareToIgnoreCase(o.getSearchSettingSearchBase());
	}

	/**
	 * @return the searchSettingDescription
	 */
	public String getSearchSettingDescription() {
		return searchSettingDescription;
	}

	/**
	 * @param searchSettingDescription
	 *            the searchSettingDescription to set
	 */
	public void setSearchSettingDescription(String searchSettingDescription) {
		this.searchSettingDescription = searchSettingDescription;
	}

	/**
	 * @return the searchSettingSearchBase
	 */
	public String getSearchSettingSearchBase() {
		return searchSettingSearchBase;
	}

	/**
	 * @param searchSettingSearchBase
	 *            the searchSettingSearchBase to set
	 */
	public void setSearchSettingSearchBase(String searchSettingSearchBase) {
		this.searchSettingSearchBase = searchSettingSearchBase;
	}

	/**
	 * @return the searchSettingScope
	 */
	public String getSearchSettingScope() {
		return searchSettingScope;
	}

	/**
	 * @param searchSettingScope
	 *            the searchSettingScope to set
	 */
	public void setSearchSettingScope(String searchSettingScope) {
		this.searchSettingScope = searchSettingScope;
	}

	/**
	 * Translate the scope into a string
	 * 
	 * @return
	 */
	public String translateScope() {

		// The constant is the receiver of equals, so a null scope does not throw and falls through
		// to the last branch.
		if ("LDAPSearchSettingScopeOneLevel".equals(searchSettingScope)) {
			return Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_ldap_searchSettings_scope_oneLevel");
		} else if ("LDAPSearchSettingScopeSubtree".equals(searchSettingScope)) {
			return Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_ldap_searchSettings_scope_subtree");
		} else {
			// Any other scope value, including null or empty, is shown with the base-scope label.
			return Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_ldap_searchSettings_scope_base");
		}
	}

}
