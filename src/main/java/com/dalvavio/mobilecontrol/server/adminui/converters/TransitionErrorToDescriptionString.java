package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.settings.apple_setup.AppleSetupTabsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * Returns a description of the transition's descriptionCode.
 */
@FacesConverter("transitionErrorToDescriptionString")
public class TransitionErrorToDescriptionString implements Converter<Object> {

    /**
     * Output-only converter: it returns null for any submitted text.
     */
    @Override
    public Object getAsObject(final FacesContext context, final UIComponent component, final String newValue) {
        return null;
    }

    @Override
    public String getAsString(final FacesContext context, final UIComponent component, final Object value) {

        // Unboxes the value as an Integer, so a null value throws NullPointerException and any
        // other type throws ClassCastException.
        final int code = (int) value;

        // Maps each numeric error code from a transition to a localized description key. Case
        // order has no effect because every branch returns at once. To add a code, add a case with
        // its message key.
        switch (code) {

            // -92 is listed first, out of numeric order. Its position changes nothing because each
            // case returns.
            case -92:
                return Utilities.getLocalizedMessage("errordescr_server_access_denied");

            case -26:
                return Utilities.getLocalizedMessage("errordescr_server_device_resultfile_not_found");

            case -27:
                // -27 and -13 both map to the same generic internal-error text.
                return Utilities.getLocalizedMessage("errordescr_server_internal_error");

            case -34:
                return Utilities.getLocalizedMessage("errordescr_server_ldap_unavailable");

            case -35:
                return Utilities.getLocalizedMessage("errordescr_server_ldap_config_invalid");

            case -42:
                return Utilities.getLocalizedMessage("errordescr_server_export_placeholder_value_missing");

            case -43:
                return Utilities.getLocalizedMessage("errordescr_server_iosmdm_apns_not_available");

            case -44:
                return Utilities.getLocalizedMessage("errordescr_server_iosmdm_apns_notification_failed");

            case -45:
                return Utilities.getLocalizedMessage("errordescr_server_iosmdm_error");

            case -46:
                return Utilities.getLocalizedMessage("errordescr_server_device_claims_to_be_busy");

            case -48:
                return Utilities.getLocalizedMessage("errordescr_server_task_bundle_predecessor_deleted");

            case -49:
                return Utilities.getLocalizedMessage("errordescr_server_config_value_missing");

            case -50:
                return Utilities.getLocalizedMessage("errordescr_server_gcm_notification_failed");

            case -51:
                return Utilities.getLocalizedMessage("errordescr_server_gcm_data_not_available");

            case -52:
                return Utilities.getLocalizedMessage("errordescr_server_email_notification_failed");

            case -72:
                return Utilities.getLocalizedMessage("errordescr_server_windowsMobile_mpns_registration_missing");

            case -73:
                return Utilities.getLocalizedMessage("errordescr_server_timeout_client_command");

            case -74:
                return Utilities.getLocalizedMessage("errordescr_server_wns_unknown");

            case -75:
                return Utilities.getLocalizedMessage("errordescr_server_wns_invalid_credentials");

            case -76:
                return Utilities.getLocalizedMessage("errordescr_server_wns_channel_throttled");

            case -77:
                return Utilities.getLocalizedMessage("errordescr_server_wns_dropped");

            case -78:
                return Utilities.getLocalizedMessage("errordescr_server_wns_unregistered");

            case -79:
                return Utilities.getLocalizedMessage("errordescr_server_internal_error_timeout");

            case -80:
                return Utilities.getLocalizedMessage("errordescr_server_container_could_not_be_found_or_created");

            case -81:
                return Utilities.getLocalizedMessage("errordescr_server_not_found");

            case -82:
                return Utilities.getLocalizedMessage("errordescr_server_general");

            case -83:
                return Utilities.getLocalizedMessage("errordescr_server_cancel");

            case -84:
                return Utilities.getLocalizedMessage("errordescr_server_not_supported");

            case -85:
                return Utilities.getLocalizedMessage("errordescr_server_wrong_argument");

            case -86:
                return Utilities.getLocalizedMessage("errordescr_server_already_exist");

            case -87:
                return Utilities.getLocalizedMessage("errordescr_server_in_use");

            case -88:
                return Utilities.getLocalizedMessage("errordescr_server_completion");

            case -89:
                return Utilities.getLocalizedMessage("errordescr_server_not_ready");

            case -90:
                // -90 uses the same "unknown" key as the default branch, so listed and unlisted
                // codes can show identical text.
                return Utilities.getLocalizedMessage("errordescr_server_unknown");

            case -91:
                return Utilities.getLocalizedMessage("errordescr_server_corrupt");

            case -93:
                return Utilities.getLocalizedMessage("errordescr_server_locked");

            case -94:
                return Utilities.getLocalizedMessage("errordescr_server_write");

            case -95:
                return Utilities.getLocalizedMessage("errordescr_server_command_failed_multiple_times");

            case -96:
                return Utilities.getLocalizedMessage("errordescr_server_feature_not_enabled");

            case -97:
                return Utilities.getLocalizedMessage("errordescr_server_device_bypass_code_not_found");

            case -98:
                return Utilities.getLocalizedMessage("errordescr_server_device_not_supervised");

            case -99:
                return Utilities.getLocalizedMessage("errordescr_server_albp_bad_request");

            case -100:
                return Utilities.getLocalizedMessage("errordescr_server_albp_not_found_or_bypass_code_invalid");

            case -101:
                return Utilities.getLocalizedMessage("errordescr_server_albp_internal_server_error");

            case -102:
                return Utilities.getLocalizedMessage("errordescr_server_albp_connection_failed");

            case -103:
                return Utilities.getLocalizedMessage("errordescr_server_related_app_unenrolled");

            case -104:
                return Utilities.getLocalizedMessage("errordescr_server_related_app_already_activated");

            case -105:
                return Utilities.getLocalizedMessage("errordescr_server_device_os_not_matching_with_enrollment_transition");

            case -106:
                return Utilities.getLocalizedMessage("errordescr_server_device_afw_enrolled_afw_user_unknown");

            case -107:
                return Utilities.getLocalizedMessage("errordescr_server_afw_no_device_found_for_id");

            case -108:
                return Utilities.getLocalizedMessage("errordescr_server_afw_no_install_found_for_id");

            case -109:
                return Utilities.getLocalizedMessage("errordescr_server_afw_app_permission_not_accepted");

            case -110:
                return Utilities.getLocalizedMessage("errordescr_server_afw_error_general");

            case -111:
                return Utilities.getLocalizedMessage("errordescr_server_afw_enrolled_regular_device_profile_installation");

            case -112:
                return Utilities.getLocalizedMessage("errordescr_server_afw_enrolled_regular_app_installation");

            case -113:
                return Utilities.getLocalizedMessage("errordescr_server_afw_not_enrolled_afw_app_installation");

            case -114:
                return Utilities.getLocalizedMessage("errordescr_server_device_user_required");

            case -115:
                return Utilities.getLocalizedMessage("errordescr_server_action_not_supported_by_current_device_enrollment_mode");

            case -116:
                return Utilities.getLocalizedMessage("errordescr_server_localization_failed");

            case -117:
                return Utilities.getLocalizedMessage("errordescr_server_localization_failed_permission_denied");

            case -118:
                return Utilities.getLocalizedMessage("errordescr_client_does_not_support_desired_enrollment_mode");

            case -119:
                return Utilities.getLocalizedMessage("errordescr_server_execution_timeout");

            case -120:
                // There is no case for -121 or for -132 to -138; those codes fall to the default
                // "unknown" text.
                return Utilities.getLocalizedMessage("errordescr_server_install_package_not_verified");

            case -122:
                return Utilities.getLocalizedMessage("errordescr_server_install_app_imported_no_file_content");

            case -123:
                return Utilities.getLocalizedMessage("errordescr_server_afw_product_not_compatible_with_device");

            case -124:
                return Utilities.getLocalizedMessage("errordescr_server_afw_product_not_available_in_country");

            case -125:
                return Utilities.getLocalizedMessage("errordescr_server_afw_product_not_approved");

            case -126:
                return Utilities.getLocalizedMessage("errordescr_server_apns_push_topic_changed");

            case -127:
                return Utilities.getLocalizedMessage("errordescr_server_afw_enterprise_not_enrolled");

            case -128:
                return Utilities.getLocalizedMessage("errordescr_server_afw_too_many_devices_per_user");

            case -129:
                return Utilities.getLocalizedMessage("errordescr_server_fcm_notification_failed");

            case -130:
                return Utilities.getLocalizedMessage("errordescr_server_fcm_data_not_available");

            case -131:
                return Utilities.getLocalizedMessage("errordescr_server_scep_password_cache_full");

            case -139:
                return Utilities.getLocalizedMessage("errordescr_server_scep_connection_failed");

            case -140:
                return Utilities.getLocalizedMessage("errordescr_server_central_connection_failed");

            case -143:
                return Utilities.getLocalizedMessage("errordescr_server_apple_vpp_not_configured");

            case -144:
                return Utilities.getLocalizedMessage("errordescr_server_apple_vpp_communication_failed");

            case -145:
                return Utilities.getLocalizedMessage("errordescr_server_afw_no_user_found_for_id");

            case -146:
                return Utilities.getLocalizedMessage("errordescr_server_afw_google_internal_error");

            case -147:
                return Utilities.getLocalizedMessage("errordescr_server_apple_user_enrollment_managed_apple_id_is_missing");

            case -148:
                // The zero and small negative codes below were grouped apart from the rest. Zero
                // means no error and is rendered like any other code.
                return Utilities.getLocalizedMessage("errordescr_server_android_legacy_enrollment_not_supported");

            case -13:
                return Utilities.getLocalizedMessage("errordescr_server_internal_error");

            case -10:
                return Utilities.getLocalizedMessage("errordescr_server_process_transition_error");

            case -5:
                return Utilities.getLocalizedMessage("errordescr_server_export_timeout");

            case -4:
                return Utilities.getLocalizedMessage("errordescr_server_notified_timeout");

            case -1:
                return Utilities.getLocalizedMessage("errordescr_server_device_busy");

            case 0:
                return Utilities.getLocalizedMessage("errordescr_server_noerror");

            case -18:
                return Utilities.getLocalizedMessage("errordescr_server_illegal_export_method");

            case -28:
                return Utilities.getLocalizedMessage("errordescr_server_command_unknown");

            case -55:
                return Utilities.getLocalizedMessage("errordescr_server_device_not_managed");

            case -53:
                return Utilities.getLocalizedMessage("errordescr_server_windowsMobile_mpns_notification_failed");

            case -54:
                return Utilities.getLocalizedMessage("errordescr_server_device_already_enrolled");

            case -56:
                return Utilities.getLocalizedMessage("errordescr_server_iosmdm_apns_no_cert");

            case -57:
                // This case takes its message key from the header bundle rather than the
                // errordescr set. The text receives a link to the APNS tab of the Apple setup page
                // as its parameter.
                return Utilities.getLocalizedMessage("header_apnsCertExpired", new String[] { AppleSetupTabsBean.AppleSetupTabs.APNS.buildUrlToTab() });

            case -58:
                // Like -57, the text receives the APNS settings tab link as its parameter.
                return Utilities.getLocalizedMessage("errordescr_server_iosmdm_apns_cert_revoked", new String[] { AppleSetupTabsBean.AppleSetupTabs.APNS
                        .buildUrlToTab() });

            case -59:
                return Utilities.getLocalizedMessage("errordescr_server_iosmdm_apns_connection_failed");

            case -60:
                return Utilities.getLocalizedMessage("errordescr_server_iosapp_apns_token_not_available");

            case -61:
                return Utilities.getLocalizedMessage("errordescr_server_iosapp_apns_udid_not_available");

            case -62:
                return Utilities.getLocalizedMessage("errordescr_server_iosapp_apns_data_not_available");

            case -63:
                return Utilities.getLocalizedMessage("errordescr_server_iosapp_apns_connection_failed");

            case -64:
                return Utilities.getLocalizedMessage("errordescr_server_device_os_wrong");

            case -65:
                return Utilities.getLocalizedMessage("errordescr_server_gcm_notification_connection_failed");

            case -66:
                return Utilities.getLocalizedMessage("errordescr_server_user_interaction_timeout");

            case -67:
                return Utilities.getLocalizedMessage("errordescr_server_app_already_installed_unmanaged");

            case -68:
                return Utilities.getLocalizedMessage("errordescr_server_out_of_memory");

            case -69:
                return Utilities.getLocalizedMessage("errordescr_server_permission_denied");

            case -70:
                return Utilities.getLocalizedMessage("errordescr_server_cancelled_by_user");

            case -71:
                return Utilities.getLocalizedMessage("errordescr_server_no_passcode_set");

            default:
                // Any code without its own case, including positive codes other than 0, shows the
                // generic "unknown" description.
                return Utilities.getLocalizedMessage("errordescr_server_unknown");
        }
    }
}
