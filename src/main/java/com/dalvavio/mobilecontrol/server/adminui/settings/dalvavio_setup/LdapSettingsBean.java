/*
 * Provides one rights check for the LDAP settings tab. Unlike the other settings beans, it holds
 * no state and adds no visibility condition.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;

import java.io.Serializable;

import javax.faces.view.ViewScoped;
import javax.inject.Named;

@Named("ldapSettingsBean")
@ViewScoped
public class LdapSettingsBean implements Serializable {
	private static final long serialVersionUID = 4390647193469930467L;

    public boolean checkUpdateLdapTab(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("UPDATE_LDAP_SETTINGS", methodCallByUi);
	}
	
}
