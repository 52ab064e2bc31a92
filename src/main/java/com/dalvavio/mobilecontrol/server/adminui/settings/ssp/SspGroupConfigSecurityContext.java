/*
 * Answers permission questions for the SSP group configuration settings and their text templates,
 * with one boolean check per action (browse, create, edit, show, delete, export) in each of the
 * two areas. Every check hands a fixed right key and the caller's methodCallByUi flag to
 * SecurityUtilities.hasUserSufficientRights and returns its answer unchanged. The text template
 * managers call these checks with false before acting on a request, and pass their own caller's
 * flag through from their check methods.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.ssp;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.SecurityContext;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;

@RequestScoped
@Named("sspGroupConfigSecurityContext")
public class SspGroupConfigSecurityContext extends SecurityContext {

    private static final long serialVersionUID = 347789298910692529L;


    @Inject protected UserBean userBean;


    /**
     * The flag is forwarded untouched, so what it changes is decided entirely inside
     * SecurityUtilities.
     */
    public boolean checkGroupConfigSettingsBrowse(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights(
                "SSP_GROUPCONFIG_SETTINGS_BROWSE",methodCallByUi);
    }

    public boolean checkGroupConfigSettingsCreate(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights(
                "SSP_GROUPCONFIG_SETTINGS_CREATE",methodCallByUi);
    }

    public boolean checkGroupConfigSettingsEdit(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights(
                "SSP_GROUPCONFIG_SETTINGS_EDIT",methodCallByUi);
    }

    public boolean checkGroupConfigSettingsShow(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights(
                "SSP_GROUPCONFIG_SETTINGS_SHOW",methodCallByUi);
    }

    public boolean checkGroupConfigSettingsDelete(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights(
                "SSP_GROUPCONFIG_SETTINGS_DELETE",methodCallByUi);
    }

    public boolean checkGroupConfigSettingsExport(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights(
                "SSP_GROUPCONFIG_SETTINGS_EXPORT",methodCallByUi);
    }


    /**
     * The text template checks use keys under the SSP_GROUPCONFIG_SETTINGS_TEXTTEMPLATE prefix,
     * separate from the group configuration keys above, so a user may hold rights in one area but
     * not in the other.
     */
    public boolean checkTextTemplateBrowse(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights(
                "SSP_GROUPCONFIG_SETTINGS_TEXTTEMPLATE_BROWSE",methodCallByUi);
    }

    public boolean checkTextTemplateCreate(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights(
                "SSP_GROUPCONFIG_SETTINGS_TEXTTEMPLATE_CREATE",methodCallByUi);
    }

    public boolean checkTextTemplateEdit(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights(
                "SSP_GROUPCONFIG_SETTINGS_TEXTTEMPLATE_EDIT",methodCallByUi);
    }

    public boolean checkTextTemplateShow(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights(
                "SSP_GROUPCONFIG_SETTINGS_TEXTTEMPLATE_SHOW",methodCallByUi);
    }

    public boolean checkTextTemplateDelete(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights(
                "SSP_GROUPCONFIG_SETTINGS_TEXTTEMPLATE_DELETE",methodCallByUi);
    }

    public boolean checkTextTemplateExport(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights(
                "SSP_GROUPCONFIG_SETTINGS_TEXTTEMPLATE_EXPORT",methodCallByUi);
    }
}
