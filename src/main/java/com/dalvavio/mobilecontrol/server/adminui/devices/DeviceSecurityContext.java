/*
 * Decides, for the current user, whether each action and view on the device list is allowed. Each
 * public method passes one fixed right name to the inherited hasUserSufficientRights check, and
 * some also need a feature flag from the injected UserBean (SMC, SmSec or Dalvavio container
 * availability). Being request-scoped, a new instance is created per request, and pages reach it
 * through the EL name deviceSecurityContext. The methods keep no state of their own, so they can
 * be called in any order and as often as needed.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.SecurityContext;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * provides access to security related information on
 * deviceList
 */
@RequestScoped
@Named("deviceSecurityContext")
public class DeviceSecurityContext extends SecurityContext {
	private static final long serialVersionUID = 2617565887120415982L;

	/**
	 * Supplies the isSmcAvailable, isSmSecAvailable and isDalvavioContainerAvailable flags that gate
	 * part of the checks below.
	 */
	@Inject
	private UserBean userBean;

	@Inject
	protected SessionInformation sessionInfo;

	@Inject
	protected SystemProperties systemProperties;

	// android policies
	public boolean hasUninstallAndroidProfileRight() {
		// The right check runs first, and because && short-circuits, the SMC flag is read only
		// when the right is granted. Example: right granted but SMC unavailable gives false. This
		// method uses the same right string and flag as hasAndroidProfileUninstallRight, so the
		// two always return the same value.
		return hasUserSufficientRights("ANDROID_PROFILE_UNINSTALL")
		       && userBean.isSmcAvailable();
	}

	/**
	 * Android profile transfer also needs SMC availability, while the iOS transfer check below
	 * needs only its right.
	 */
	public boolean hasAndroidProfileTransferRight() {
		return hasUserSufficientRights("ANDROID_PROFILE_TRANSFER")
		       && userBean.isSmcAvailable();
	}

	public boolean hasShowAndroidPoliciesRight() {
		// Showing and assigning Android policies depend on the right alone, with no SMC condition,
		// unlike the Android profile checks around them.
		return hasUserSufficientRights("DEVICE_SHOW_ANDROIDPOLICIES");
	}

	public boolean hasAssignAndroidPoliciesRight() {
		return hasUserSufficientRights("ANDROID_POLICY_ASSIGNMENT");
	}

	public boolean hasShowAndroidProfilesRight() {
		// Listing Android profiles is hidden when SMC is unavailable, even for users who hold the
		// right.
		return hasUserSufficientRights("DEVICE_SHOW_ANDROIDPROFILES")
		       && userBean.isSmcAvailable();
	}

	public boolean hasInstAndProfileExportRight() {
		return hasUserSufficientRights("DEVICE_INST_AND_PROFILE_EXPORT");
	}

	public boolean hasAndroidProfileUninstallRight() {
		// Same right and SMC gate as hasUninstallAndroidProfileRight above.
		return hasUserSufficientRights("ANDROID_PROFILE_UNINSTALL")
		       && userBean.isSmcAvailable();
	}

	// ios policies
	public boolean hasIosProfileTransferRight() {
		// None of the iOS checks consult UserBean, so only the user's rights decide them.
		return hasUserSufficientRights("IPHONE_PROFILE_TRANSFER");
	}

	public boolean hasShowIosProfilesRight() {
		return hasUserSufficientRights("DEVICE_SHOW_IOSPROFILES");
	}

	public boolean hasShowIosPoliciesRight() {
		return hasUserSufficientRights("DEVICE_SHOW_IOSPOLICIES");
	}

	public boolean hasAssignIosPoliciesRight() {
		return hasUserSufficientRights("IPHONE_POLICY_ASSIGNMENT");
	}

	public boolean hasIosProfileUninstallRight() {
		return hasUserSufficientRights("IPHONE_PROFILE_UNINSTALL");
	}

	public boolean hasInstIosProfileExportRight() {
		return hasUserSufficientRights("DEVICE_INST_IOS_PROFILE_EXPORT");
	}

	// macos policies
	public boolean hasAssignMacOsPolicyRight() {
		// Assigning a macOS policy is checked against the profile-transfer right, so a user who
		// holds MACOS_PROFILE_TRANSFER passes this check.
		return hasUserSufficientRights("MACOS_PROFILE_TRANSFER");
	}

	public boolean hasShowMacOsPoliciesRight() {
		// The policy view is tied to the DEVICE_SHOW_MACOSPROFILES right, so "profiles" and
		// "policies" share one right name here.
		return hasUserSufficientRights("DEVICE_SHOW_MACOSPROFILES");
	}

	public boolean hasInstMacOsProfileExportRight() {
		return hasUserSufficientRights("DEVICE_INST_MACOS_PROFILE_EXPORT");
	}

	public boolean hasInstMacOsAppExportRight() {
		return hasUserSufficientRights("DEVICE_INST_MACOS_APP_EXPORT");
	}

	// windows desktop
	public boolean hasShowWindowsDesktopPoliciesRight() {
		// As with macOS, showing Windows desktop policies uses a PROFILES right name and assigning
		// uses a PROFILE_TRANSFER right.
		return hasUserSufficientRights("DEVICE_SHOW_WINDESKTOPPROFILES");
	}

	public boolean hasAssignWindowsDesktopPolicyRight() {
		return hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_TRANSFER");
	}

	public boolean hasInstWDAppExportRight() {
		return hasUserSufficientRights("DEVICE_INST_WINDOWSDESKTOP_APP_EXPORT");
	}

	// windows mobile
	public boolean hasShowWindowsMobilePoliciesRight() {
		// Windows mobile checks use WINPHONE and WINDOWS_PHONE right names.
		return hasUserSufficientRights("DEVICE_SHOW_WINPHONEPROFILES");
	}

	public boolean hasAssignWindowsMobilePolicyRight() {
		return hasUserSufficientRights("WINDOWS_PHONE_PROFILE_TRANSFER");
	}

	// android iot and windows iot policies (no device-side rights of their own; the policy rights apply)
	public boolean hasShowAndroidIotPoliciesRight() {
		return hasUserSufficientRights("ANDROID_IOT_PROFILE_SHOW");
	}

	public boolean hasAssignAndroidIotPoliciesRight() {
		return hasUserSufficientRights("ANDROID_IOT_PROFILE_TRANSFER");
	}

	public boolean hasShowWindowsIotPoliciesRight() {
		return hasUserSufficientRights("WINDOWS_IOT_PROFILE_SHOW");
	}

	public boolean hasAssignWindowsIotPolicyRight() {
		return hasUserSufficientRights("WINDOWS_IOT_PROFILE_TRANSFER");
	}

	// chrome policies
	public boolean hasAssignChromePolicyRight() {
		// Chrome assignment uses CHROME_POLICY_ASSIGN rather than a PROFILE_TRANSFER name like the
		// other platforms.
		return hasUserSufficientRights("CHROME_POLICY_ASSIGN");
	}

	public boolean hasShowChromePoliciesRight() {
		return hasUserSufficientRights("DEVICE_SHOW_CHROME_POLICY");
	}

	public boolean hasInstChromeProfilePolicyRight() {
		return hasUserSufficientRights("DEVICE_INST_CHROME_POLICY_EXPORT");
	}

	public boolean hasInstChromeAppExportRight() {
		return hasUserSufficientRights("DEVICE_INST_CHROME_APP_EXPORT");
	}

	// rights to check
	public boolean hasShowTasksRight() {
		// Whether the task list is shown depends on the TRANSITION_BROWSE right.
		return this.hasUserSufficientRights("TRANSITION_BROWSE");
	}

	public boolean hasLocateRight() {
		return this.hasUserSufficientRights("DEVICE_LOCATE");
	}

	/**
	 * The three decommission checks use separate rights, so holding DEVICE_DECOMMISSION does not
	 * make the container or SmSec variants pass. None of them reads an availability flag here.
	 */
	public boolean hasDecommissionDalvavioContainerRight() {
		return this.hasUserSufficientRights("DEVICE_DECOMMISSION_DALVAVIO_CONTAINER");
	}

	public boolean hasDecommissionSmsecRight() {
		return this.hasUserSufficientRights("DEVICE_DECOMMISSION_SMSEC");
	}

	public boolean hasDecommissionRight() {
		return this.hasUserSufficientRights("DEVICE_DECOMMISSION");
	}

	public boolean hasDeleteRight() {
		return this.hasUserSufficientRights("DEVICE_DELETE");
	}

	public boolean hasCreateRight() {
		return this.hasUserSufficientRights("DEVICE_CREATE");
	}

	public boolean hasUpdateRight() {
		return this.hasUserSufficientRights("DEVICE_UPDATE");
	}

	public boolean hasWipeRight() {
		// Wipe needs SMC availability in addition to DEVICE_WIPE.
		return this.hasUserSufficientRights("DEVICE_WIPE")
			    && userBean.isSmcAvailable();
	}

	public boolean hasUpdateNameRight() {
		return this.hasUserSufficientRights("DEVICE_UPDATE_NAME");
	}

	public boolean hasUpdateDescriptionRight() {
		return this.hasUserSufficientRights("DEVICE_UPDATE_DESCRIPTION");
	}

	public boolean hasUpdatePhoneNumberRight() {
		return this.hasUserSufficientRights("DEVICE_UPDATE_PHONE_NUMBER");
	}

	public boolean hasUpdateEmailAddressRight() {
		return this.hasUserSufficientRights("DEVICE_UPDATE_EMAIL_ADDRESS");
	}

	public boolean hasShowDeviceGroupRight() {
		return this.hasUserSufficientRights("DEVICEGROUP_SHOW");
	}

	public boolean hasUpdateDeviceGroupRight() {
		return this.hasUserSufficientRights("DEVICE_UPDATE_DEVICEGROUP");
	}

	public boolean hasUpdateDeviceOwnerRight() {
		return this.hasUserSufficientRights("DEVICE_UPDATE_OWNER");
	}

	public boolean hasUpdateLdapRight() {
		return this.hasUserSufficientRights("DEVICE_UPDATE_LDAP");
	}

	public boolean hasRequestMirroringRight() {
		return this.hasUserSufficientRights("DEVICE_REQUESTMIRRORING");
	}

	public boolean hasResetAppProtectionPasswordRight() {
		return this.hasUserSufficientRights("DEVICE_RESETAPPPROTECTIONPASSWORD");
	}

	public boolean hasContainerActionsRight() {
		return this.hasUserSufficientRights("DEVICE_CONTAINER_ACTIONS");
	}

	public boolean hasSmsecScanNowRight() {
		// The scan-now action is gated by SmSec availability, not SMC, so it can pass on a system
		// where only SmSec is available.
		return this.hasUserSufficientRights("DEVICE_SMSEC_SCAN_NOW")
		       && userBean.isSmSecAvailable();
	}

	public boolean hasLockRight() {
		// Lock and scream both need SMC availability as well as their own right.
		return this.hasUserSufficientRights("DEVICE_LOCK")
		       && userBean.isSmcAvailable();
	}

	public boolean hasScreamRight() {
		return this.hasUserSufficientRights("DEVICE_SCREAM")
		       && userBean.isSmcAvailable();
	}

	public boolean hasUpdateCustomPropertiesRight() {
		return this.hasUserSufficientRights("DEVICE_UPDATE_CUSTOM_PROPERTIES");
	}

	public boolean hasCustomPropertiesExportRight() {
		return this.hasUserSufficientRights("DEVICE_CUSTOM_PROPERTIES_EXPORT");
	}

	public boolean hasInternalPropertiesShowRight() {
		return this.hasUserSufficientRights("DEVICE_SHOW_INTERNAL_PROPERTIES");
	}

	public boolean hasClientPropertiesExportRight() {
		return this.hasUserSufficientRights("DEVICE_CLIENT_PROPERTIES_EXPORT");
	}

	public boolean hasServerPropertiesExportRight() {
		return this.hasUserSufficientRights("DEVICE_SERVER_PROPERTIES_EXPORT");
	}

	public boolean hasAppsShowRight() {
		// Showing installed software needs SMC, while the install-and-app export check below needs
		// only its right.
		return hasUserSufficientRights("DEVICE_SHOW_SOFTWARE")
		       && userBean.isSmcAvailable();
	}

	public boolean hasEnrollRight() {
		return this.hasUserSufficientRights("DEVICE_ENROLL");
	}

	public boolean hasSyncRight() {
		return this.hasUserSufficientRights("DEVICE_SYNC");
	}

	public boolean hasTextSmsCreateRight() {
		// Either SMC or SmSec availability is enough, but the right is always required. Example:
		// right granted, SMC false, SmSec true gives true. Right granted with both flags false
		// gives false. The parentheses keep the OR inside the second operand; without them, SmSec
		// alone would pass without the right.
		return this.hasUserSufficientRights("TEXTSMS_CREATE")
		       && (userBean.isSmcAvailable() || userBean.isSmSecAvailable());
	}

	public boolean hasTransferTaskBundleRight() {
		// Same rule as text SMS creation: the right is needed, plus at least one of SMC or SmSec.
		return this.hasUserSufficientRights("TASKBUNDLE_TRANSFER")
		       && (userBean.isSmcAvailable() || userBean.isSmSecAvailable());
	}

	public boolean hasTransitionExportRight() {
		return this.hasUserSufficientRights("TRANSITION_EXPORT");
	}

	public boolean hasComplianceViolationExportRight() {
		return this.hasUserSufficientRights("COMPLIANCE_VIOLATION_EXPORT");
	}

	public boolean hasComplianceCriteriaShowRight() {
		return this.hasUserSufficientRights("COMPLIANCECRITERIASET_SHOW");
	}

	public boolean hasComplianceCriteriaUpdateRight() {
		return this.hasUserSufficientRights("COMPLIANCECRITERIASET_UPDATE");
	}

	public boolean hasSmSecScanResultExportRight() {
		// Exporting scan results is gated by SmSec availability, matching the scan-now check.
		return hasUserSufficientRights("DEVICE_SMSEC_SCAN_RESULT_EXPORT")
		       && userBean.isSmSecAvailable();
	}

	public boolean hasInstCertificateExportRight() {
		// Certificate export needs SMC availability, unlike the iOS app export check that follows.
		return hasUserSufficientRights("DEVICE_INST_CERTIFICATE_EXPORT")
		       && userBean.isSmcAvailable();
	}

	public boolean hasInstIosAppExportRight() {
		return hasUserSufficientRights("DEVICE_INST_IOS_APP_EXPORT");
	}

	public boolean hasAppsInstallRight() {
		// Install and uninstall each need their own SOFTWARE_ right plus SMC availability.
		return this.hasUserSufficientRights("SOFTWARE_INSTALL")
		       && userBean.isSmcAvailable();
	}

	public boolean hasAppsUninstallRight() {
		return this.hasUserSufficientRights("SOFTWARE_UNINSTALL")
		       && userBean.isSmcAvailable();
	}

	public boolean hasInstAndAppExportRight() {
		return hasUserSufficientRights("DEVICE_INST_AND_APP_EXPORT");
	}

	public boolean hasShowInternalUserRight() {
		return hasUserSufficientRights("INTERNAL_USER_SHOW");
	}

	public boolean hasShowExternalUserRight() {
		return hasUserSufficientRights("EXTERNAL_USER_SHOW");
	}

	/**
	 * Gated by Dalvavio container availability. The right string says SME, not SSW.
	 */
	public boolean hasResetSswPasswordRight() {
		return this.hasUserSufficientRights("DEVICE_RESETSMEPASSWORD")
		       && userBean.isDalvavioContainerAvailable();
	}

	public boolean hasResetActiveSyncIdRight() {
		return this.hasUserSufficientRights("DEVICE_RESET_ACTIVE_SYNC_ID");
	}

	public boolean hasReconfigureSmcAppRight() {
		// Reconfiguring the SMC app requires SMC availability as well as the right.
		return this.hasUserSufficientRights("DEVICE_RECONFIGURE_SMC_APP")
		       && userBean.isSmcAvailable();
	}

	public boolean hasActivationLockBypassRight() {
		return this.hasUserSufficientRights("DEVICE_PERFORM_ACTIVATION_LOCK_BYPASS");
	}

	public boolean hasModifyEasPermissionRight() {
		return this.hasUserSufficientRights("MODIFY_EAS_PERMISSION");
	}

	/**
	 * Requires the Dalvavio container, like the password reset above.
	 */
	public boolean hasModifySmeAutoLockRight() {
		return this.hasUserSufficientRights("DEVICE_MODIFY_SME_AUTO_LOCK")
			    && userBean.isDalvavioContainerAvailable();
	}

	public boolean hasUpdateNacStateRight() {
		return this.hasUserSufficientRights("DEVICE_UPDATE_NAC_STATE");
	}

	public boolean hasResetLoginDataRight() {
		return this.hasUserSufficientRights("DEVICE_RESETLOGINDATA");
	}

	public boolean hasEnforceOsUpdateRights() {
		// Despite the plural in the method name, only the single ENFORCE_OS_UPDATE right is
		// checked.
		return this.hasUserSufficientRights("ENFORCE_OS_UPDATE");
	}

	public boolean hasUpdateClientLogLevelRight() {
		// The three client-log checks use independent rights, so granting download does not imply
		// the right to request or change the log level.
		return this.hasUserSufficientRights("DEVICE_UPDATE_CLIENT_LOG_LEVEL");
	}

	public boolean hasRequestClientLogRight() {
		return this.hasUserSufficientRights("DEVICE_REQUEST_CLIENT_LOG");
	}

	public boolean hasDownloadClientLogRight() {
		return this.hasUserSufficientRights("DEVICE_DOWNLOAD_CLIENT_LOG");
	}
}
