/*
 * Turns a transition error code into a localized description for display. getAsString unboxes the
 * value to an int, switches over TransitionErrorCodes constants, and returns the result of
 * Utilities.getLocalizedMessage for the matching key straight from each case. The two APNS
 * certificate cases also pass a link to the APNS tab, built by AppleSetupTabsBean, as a message
 * argument. Codes not listed fall to a default that shares its key with ERROR_UNKNOWN. getAsObject
 * returns null, so the converter is used for output only.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.settings.apple_setup.AppleSetupTabsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * Returns a description of the transition's descriptionCode.
 */
@FacesConverter("transitionErrorToDescriptionString")
public class TransitionErrorToDescriptionString implements Converter<Object> {

    @Override
    public Object getAsObject(final FacesContext context, final UIComponent component, final String newValue) {
        return null;
    }

    /**
     * There is no null check here, unlike the state and type converters, so a null value goes
     * straight to the cast below.
     */
    @Override
    public String getAsString(final FacesContext context, final UIComponent component, final Object value) {

        // Casting Object to int unboxes an Integer. A null value throws NullPointerException, and
        // any other boxed type, such as a Long, throws ClassCastException.
        final int code = (int) value;

        // Java requires each case label to be a distinct compile-time constant, so every
        // TransitionErrorCodes value used here differs from the others. Adding a code whose value
        // equals an existing label will not compile. The order of the cases does not affect which
        // branch runs.
        switch (code) {

            // Each case returns at once, so no case falls through and no break is needed. A new
            // case must also return, or it would fall into the next one.
            case TransitionErrorCodes.ERROR_ACCESS_DENIED:
                return Utilities.getLocalizedMessage("errordescr_server_access_denied");

            // Key names do not always match the constant names. Here the key adds device_ and
            // resultfile, so search the message bundle by key, not by constant.
            case TransitionErrorCodes.ERROR_RESULT_NOT_FOUND:
                return Utilities.getLocalizedMessage("errordescr_server_device_resultfile_not_found");

            // PROCESSOR_WRONG_OBJECTTYPE further down uses this same key, so both codes show
            // identical text.
            case TransitionErrorCodes.ERROR_INTERNAL_ERROR:
                return Utilities.getLocalizedMessage("errordescr_server_internal_error");

            case TransitionErrorCodes.ERROR_LDAP_UNAVAILABLE:
                return Utilities.getLocalizedMessage("errordescr_server_ldap_unavailable");

            // The key shortens CONFIGURATION to config.
            case TransitionErrorCodes.ERROR_LDAP_CONFIGURATION_INVALID:
                return Utilities.getLocalizedMessage("errordescr_server_ldap_config_invalid");

            case TransitionErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING:
                return Utilities.getLocalizedMessage("errordescr_server_export_placeholder_value_missing");

            // The iOS MDM codes in this group use the iosmdm_ key prefix. The app token, UDID and
            // data codes further down use iosapp_ instead.
            case TransitionErrorCodes.ERROR_IOS_DEVICE_APNS_NOT_AVAILABLE:
                return Utilities.getLocalizedMessage("errordescr_server_iosmdm_apns_not_available");

            case TransitionErrorCodes.ERROR_IOS_APNS_NOTIFICATION_FAILED:
                return Utilities.getLocalizedMessage("errordescr_server_iosmdm_apns_notification_failed");

            case TransitionErrorCodes.ERROR_IOS_MDM_ERROR:
                return Utilities.getLocalizedMessage("errordescr_server_iosmdm_error");

            // This is a different key from ERROR_DEVICEBUSY below, which maps to device_busy, so
            // the two busy codes show different texts.
            case TransitionErrorCodes.ERROR_DEVICE_CLAIMS_TO_BE_BUSY:
                return Utilities.getLocalizedMessage("errordescr_server_device_claims_to_be_busy");

            case TransitionErrorCodes.ERROR_TASK_BUNDLE_PREDECESSOR_DELETED:
                return Utilities.getLocalizedMessage("errordescr_server_task_bundle_predecessor_deleted");

            case TransitionErrorCodes.ERROR_CONFIG_VALUE_MISSING:
                return Utilities.getLocalizedMessage("errordescr_server_config_value_missing");

            case TransitionErrorCodes.ERROR_GCM_NOTIFICATION_FAILED:
                return Utilities.getLocalizedMessage("errordescr_server_gcm_notification_failed");

            // The key says data_not_available rather than naming a registration id. The FCM
            // counterpart further down follows the same pattern.
            case TransitionErrorCodes.ERROR_GCM_MISSING_REGISTRATION_ID:
                return Utilities.getLocalizedMessage("errordescr_server_gcm_data_not_available");

            case TransitionErrorCodes.ERROR_EMAIL_NOTIFICATION_FAILED:
                return Utilities.getLocalizedMessage("errordescr_server_email_notification_failed");

            // The key keeps the mixed-case segment windowsMobile.
            // ERROR_WINPHONE_MPNS_NOTIFICATION_FAILED below uses the same segment.
            case TransitionErrorCodes.ERROR_WINPHONE_MPNS_MISSING_REGISTRATION_URL:
                return Utilities.getLocalizedMessage("errordescr_server_windowsMobile_mpns_registration_missing");

            case TransitionErrorCodes.ERROR_TIMEOUT_CLIENT_COMMAND:
                return Utilities.getLocalizedMessage("errordescr_server_timeout_client_command");

            case TransitionErrorCodes.ERROR_WNS_UNKNOWN:
                return Utilities.getLocalizedMessage("errordescr_server_wns_unknown");

            case TransitionErrorCodes.ERROR_WNS_INVALID_CREDENTIALS:
                return Utilities.getLocalizedMessage("errordescr_server_wns_invalid_credentials");

            // The key drops the notification_ part of the constant name and splits the word into
            // channel_throttled.
            case TransitionErrorCodes.ERROR_WNS_NOTIFICATION_CHANNELTHROTTLED:
                return Utilities.getLocalizedMessage("errordescr_server_wns_channel_throttled");

            case TransitionErrorCodes.ERROR_WNS_NOTIFICATION_DROPPED:
                return Utilities.getLocalizedMessage("errordescr_server_wns_dropped");

            // DEVICE_NOT_REGISTERED maps to the shorter key wns_unregistered.
            case TransitionErrorCodes.ERROR_WNS_DEVICE_NOT_REGISTERED:
                return Utilities.getLocalizedMessage("errordescr_server_wns_unregistered");

            // This is one of several timeout codes; client command, execution, export, notified
            // and user interaction timeouts each have their own key. When adding a timeout code,
            // give it its own key rather than reusing one of these.
            case TransitionErrorCodes.ERROR_INTERNAL_ERROR_TIMEOUT:
                return Utilities.getLocalizedMessage("errordescr_server_internal_error_timeout");

            case TransitionErrorCodes.ERROR_CONTAINER_COULD_NOT_BE_FOUND_OR_CREATED:
                return Utilities.getLocalizedMessage("errordescr_server_container_could_not_be_found_or_created");

            case TransitionErrorCodes.ERROR_NOT_FOUND:
                return Utilities.getLocalizedMessage("errordescr_server_not_found");

            case TransitionErrorCodes.ERROR_GENERAL:
                return Utilities.getLocalizedMessage("errordescr_server_general");

            case TransitionErrorCodes.ERROR_CANCEL:
                return Utilities.getLocalizedMessage("errordescr_server_cancel");

            case TransitionErrorCodes.ERROR_NOT_SUPPORTED:
                return Utilities.getLocalizedMessage("errordescr_server_not_supported");

            case TransitionErrorCodes.ERROR_WRONG_ARGUMENT:
                return Utilities.getLocalizedMessage("errordescr_server_wrong_argument");

            case TransitionErrorCodes.ERROR_ALREADY_EXIST:
                return Utilities.getLocalizedMessage("errordescr_server_already_exist");

            case TransitionErrorCodes.ERROR_IN_USE:
                return Utilities.getLocalizedMessage("errordescr_server_in_use");

            case TransitionErrorCodes.ERROR_COMPLETION:
                return Utilities.getLocalizedMessage("errordescr_server_completion");

            case TransitionErrorCodes.ERROR_NOT_READY:
                return Utilities.getLocalizedMessage("errordescr_server_not_ready");

            // This uses the same key as the default branch, so an explicit ERROR_UNKNOWN and any
            // unlisted code render the same text.
            case TransitionErrorCodes.ERROR_UNKNOWN:
                return Utilities.getLocalizedMessage("errordescr_server_unknown");

            case TransitionErrorCodes.ERROR_CORRUPT:
                return Utilities.getLocalizedMessage("errordescr_server_corrupt");

            case TransitionErrorCodes.ERROR_LOCKED:
                return Utilities.getLocalizedMessage("errordescr_server_locked");

            case TransitionErrorCodes.ERROR_WRITE:
                return Utilities.getLocalizedMessage("errordescr_server_write");

            case TransitionErrorCodes.ERROR_COMMAND_FAILED_MULTIPLE_TIMES:
                return Utilities.getLocalizedMessage("errordescr_server_command_failed_multiple_times");

            // The key says enabled where the constant says activated.
            case TransitionErrorCodes.ERROR_FEATURE_NOT_ACTIVATED:
                return Utilities.getLocalizedMessage("errordescr_server_feature_not_enabled");

            case TransitionErrorCodes.ERROR_DEVICE_BYPASS_CODE_NOT_FOUND:
                return Utilities.getLocalizedMessage("errordescr_server_device_bypass_code_not_found");

            case TransitionErrorCodes.ERROR_DEVICE_NOT_SUPERVISED:
                return Utilities.getLocalizedMessage("errordescr_server_device_not_supervised");

            // The four codes in this group keep the albp segment in their keys. The server error
            // case below maps to albp_internal_server_error.
            case TransitionErrorCodes.ERROR_ALBP_BAD_REQUEST:
                return Utilities.getLocalizedMessage("errordescr_server_albp_bad_request");

            case TransitionErrorCodes.ERROR_ALBP_NOT_FOUND_OR_BYPASS_CODE_INVALID:
                return Utilities.getLocalizedMessage("errordescr_server_albp_not_found_or_bypass_code_invalid");

            case TransitionErrorCodes.ERROR_ALBP_SERVER_ERROR:
                return Utilities.getLocalizedMessage("errordescr_server_albp_internal_server_error");

            case TransitionErrorCodes.ERROR_ALBP_CONNECTION_FAILED:
                return Utilities.getLocalizedMessage("errordescr_server_albp_connection_failed");

            case TransitionErrorCodes.ERROR_RELATED_APP_UNENROLLED:
                return Utilities.getLocalizedMessage("errordescr_server_related_app_unenrolled");

            case TransitionErrorCodes.ERROR_RELATED_APP_ALREADY_ACTIVATED:
                return Utilities.getLocalizedMessage("errordescr_server_related_app_already_activated");

            case TransitionErrorCodes.ERROR_DEVICE_OS_NOT_MATCHING_WITH_ENROLLMENT_TRANSITION:
                return Utilities.getLocalizedMessage("errordescr_server_device_os_not_matching_with_enrollment_transition");

            case TransitionErrorCodes.ERROR_DEVICE_AFW_ENROLLED_AFW_USER_UNKNOWN:
                return Utilities.getLocalizedMessage("errordescr_server_device_afw_enrolled_afw_user_unknown");

            case TransitionErrorCodes.ERROR_AFW_NO_DEVICE_FOUND_FOR_ID:
                return Utilities.getLocalizedMessage("errordescr_server_afw_no_device_found_for_id");

            case TransitionErrorCodes.ERROR_AFW_NO_INSTALL_FOUND_FOR_ID:
                return Utilities.getLocalizedMessage("errordescr_server_afw_no_install_found_for_id");

            case TransitionErrorCodes.ERROR_AFW_APP_PERMISSION_NOT_ACCCEPTED:
                return Utilities.getLocalizedMessage("errordescr_server_afw_app_permission_not_accepted");

            // The key reorders the name to afw_error_general.
            case TransitionErrorCodes.ERROR_AFW_GENERAL:
                return Utilities.getLocalizedMessage("errordescr_server_afw_error_general");

            // The key drops device_ and reads afw_enrolled_regular_device_profile_installation.
            // This case and the next two keep the enrolled or not_enrolled part but leave out the
            // not_permitted suffix.
            case TransitionErrorCodes.ERROR_DEVICE_AFW_ENROLLED_DEVICE_PROFILE_INSTALLATION_NOT_PERMITTED:
                return Utilities.getLocalizedMessage("errordescr_server_afw_enrolled_regular_device_profile_installation");

            case TransitionErrorCodes.ERROR_DEVICE_AFW_ENROLLED_REGULAR_APP_INSTALLATION_NOT_PERMITTED:
                return Utilities.getLocalizedMessage("errordescr_server_afw_enrolled_regular_app_installation");

            case TransitionErrorCodes.ERROR_DEVICE_AFW_NOT_ENROLLED_AFW_APP_INSTALLATION_NOT_PERMITTED:
                return Utilities.getLocalizedMessage("errordescr_server_afw_not_enrolled_afw_app_installation");

            case TransitionErrorCodes.ERROR_DEVICE_USER_REQUIRED:
                return Utilities.getLocalizedMessage("errordescr_server_device_user_required");

            case TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE:
                return Utilities.getLocalizedMessage("errordescr_server_action_not_supported_by_current_device_enrollment_mode");

            case TransitionErrorCodes.ERROR_LOCALIZATION_FAILED:
                return Utilities.getLocalizedMessage("errordescr_server_localization_failed");

            // The key extends the previous case's key, localization_failed, with
            // _permission_denied.
            case TransitionErrorCodes.ERROR_LOCALIZATION_PERMISSION_DENIED:
                return Utilities.getLocalizedMessage("errordescr_server_localization_failed_permission_denied");

            // This is the only key in the switch with the errordescr_client_ prefix instead of
            // errordescr_server_.
            case TransitionErrorCodes.ERROR_CLIENT_DOES_NOT_SUPPORT_DESIRED_ENROLLMENT_MODE:
                return Utilities.getLocalizedMessage("errordescr_client_does_not_support_desired_enrollment_mode");

            case TransitionErrorCodes.ERROR_EXECUTION_TIMEOUT:
                return Utilities.getLocalizedMessage("errordescr_server_execution_timeout");

            case TransitionErrorCodes.ERROR_INSTALL_PACKAGE_NOT_VERIFIED:
                return Utilities.getLocalizedMessage("errordescr_server_install_package_not_verified");

            // The key describes the case as install_app_imported_no_file_content rather than as
            // content not uploaded.
            case TransitionErrorCodes.ERROR_IMPORTED_APP_CONTENT_NOT_UPLOADED:
                return Utilities.getLocalizedMessage("errordescr_server_install_app_imported_no_file_content");

            case TransitionErrorCodes.ERROR_AFW_PRODUCT_NOT_COMPATIBLE_WITH_DEVICE:
                return Utilities.getLocalizedMessage("errordescr_server_afw_product_not_compatible_with_device");

            case TransitionErrorCodes.ERROR_AFW_PRODUCT_NOT_AVAILABLE_IN_COUNTRY:
                return Utilities.getLocalizedMessage("errordescr_server_afw_product_not_available_in_country");

            case TransitionErrorCodes.ERROR_AFW_PRODUCT_NOT_APPROVED:
                return Utilities.getLocalizedMessage("errordescr_server_afw_product_not_approved");

            case TransitionErrorCodes.ERROR_APNS_PUSH_TOPIC_CHANGED:
                return Utilities.getLocalizedMessage("errordescr_server_apns_push_topic_changed");

            case TransitionErrorCodes.ERROR_AFW_ENTERPRISE_NOT_ENROLLED:
                return Utilities.getLocalizedMessage("errordescr_server_afw_enterprise_not_enrolled");

            case TransitionErrorCodes.ERROR_AFW_TOO_MANY_DEVICES_PER_USER:
                return Utilities.getLocalizedMessage("errordescr_server_afw_too_many_devices_per_user");

            case TransitionErrorCodes.ERROR_FCM_NOTIFICATION_FAILED:
                return Utilities.getLocalizedMessage("errordescr_server_fcm_notification_failed");

            // This mirrors the GCM case: the key says fcm_data_not_available for a missing
            // registration id.
            case TransitionErrorCodes.ERROR_FCM_MISSING_REGISTRATION_ID:
                return Utilities.getLocalizedMessage("errordescr_server_fcm_data_not_available");

            case TransitionErrorCodes.ERROR_SCEP_PASSWORD_CACHE_FULL:
                return Utilities.getLocalizedMessage("errordescr_server_scep_password_cache_full");

            case TransitionErrorCodes.ERROR_SCEP_CONNECTION_FAILED:
                return Utilities.getLocalizedMessage("errordescr_server_scep_connection_failed");

            case TransitionErrorCodes.ERROR_CENTRAL_CONNECTION_FAILED:
                return Utilities.getLocalizedMessage("errordescr_server_central_connection_failed");

            case TransitionErrorCodes.ERROR_APPLE_VPP_NOT_CONFIGURED:
                return Utilities.getLocalizedMessage("errordescr_server_apple_vpp_not_configured");

            // APPLE_VPP_FAILED maps to the longer key apple_vpp_communication_failed.
            case TransitionErrorCodes.ERROR_APPLE_VPP_FAILED:
                return Utilities.getLocalizedMessage("errordescr_server_apple_vpp_communication_failed");

            // The key drops the google_ part of the constant name.
            case TransitionErrorCodes.ERROR_AFW_NO_GOOGLE_USER_FOUND_FOR_ID:
                return Utilities.getLocalizedMessage("errordescr_server_afw_no_user_found_for_id");

            case TransitionErrorCodes.ERROR_AFW_GOOGLE_INTERNAL_ERROR:
                return Utilities.getLocalizedMessage("errordescr_server_afw_google_internal_error");

            case TransitionErrorCodes.ERROR_APPLE_USER_ENROLLMENT_MANAGED_APPLE_ID_IS_MISSING:
                return Utilities.getLocalizedMessage("errordescr_server_apple_user_enrollment_managed_apple_id_is_missing");

            case TransitionErrorCodes.ERROR_ANDROID_LEGACY_ENROLLMENT_NOT_SUPPORTED:
                return Utilities.getLocalizedMessage("errordescr_server_android_legacy_enrollment_not_supported");

            // This reuses the internal error key from ERROR_INTERNAL_ERROR, so the two are
            // indistinguishable in the UI.
            case TransitionErrorCodes.PROCESSOR_WRONG_OBJECTTYPE:
                return Utilities.getLocalizedMessage("errordescr_server_internal_error");

            case TransitionErrorCodes.ERROR_PROCESS_TRANSITION:
                return Utilities.getLocalizedMessage("errordescr_server_process_transition_error");

            // EXPORTED_TIMEOUT maps to export_timeout, while NOTIFIED_TIMEOUT below keeps
            // notified.
            case TransitionErrorCodes.ERROR_EXPORTED_TIMEOUT:
                return Utilities.getLocalizedMessage("errordescr_server_export_timeout");

            case TransitionErrorCodes.ERROR_NOTIFIED_TIMEOUT:
                return Utilities.getLocalizedMessage("errordescr_server_notified_timeout");

            // DEVICEBUSY maps to device_busy, separate from the device_claims_to_be_busy key used
            // earlier.
            case TransitionErrorCodes.ERROR_DEVICEBUSY:
                return Utilities.getLocalizedMessage("errordescr_server_device_busy");

            // NO_ERROR still goes through the lookup, so a success code renders its own message
            // text.
            case TransitionErrorCodes.NO_ERROR:
                return Utilities.getLocalizedMessage("errordescr_server_noerror");

            // The key shortens the name to illegal_export_method.
            case TransitionErrorCodes.ERROR_ILLEGAL_EXPORTMETHOD_FOR_MANAGED_OBJECT:
                return Utilities.getLocalizedMessage("errordescr_server_illegal_export_method");

            case TransitionErrorCodes.ERROR_COMMAND_UNKNOWN:
                return Utilities.getLocalizedMessage("errordescr_server_command_unknown");

            case TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED:
                return Utilities.getLocalizedMessage("errordescr_server_device_not_managed");

            case TransitionErrorCodes.ERROR_WINPHONE_MPNS_NOTIFICATION_FAILED:
                return Utilities.getLocalizedMessage("errordescr_server_windowsMobile_mpns_notification_failed");

            case TransitionErrorCodes.ERROR_DEVICE_ALREADY_ENROLLED:
                return Utilities.getLocalizedMessage("errordescr_server_device_already_enrolled");

            case TransitionErrorCodes.ERROR_IOS_NO_APNS_CERT:
                return Utilities.getLocalizedMessage("errordescr_server_iosmdm_apns_no_cert");

            // This case uses a header_ key instead of an errordescr_ key. It passes a one-element
            // argument array holding the URL that buildUrlToTab builds for the APNS tab.
            case TransitionErrorCodes.ERROR_IOS_APNS_CERT_EXPIRED:
                return Utilities.getLocalizedMessage("header_apnsCertExpired", new String[] { AppleSetupTabsBean.AppleSetupTabs.APNS.buildUrlToTab() });

            // This passes the same APNS tab URL argument as the expired case, but with an
            // errordescr_ key. buildUrlToTab is called each time this case runs.
            case TransitionErrorCodes.ERROR_IOS_APNS_CERT_REVOKED:
                return Utilities.getLocalizedMessage("errordescr_server_iosmdm_apns_cert_revoked", new String[] { AppleSetupTabsBean.AppleSetupTabs.APNS
                        .buildUrlToTab() });

            case TransitionErrorCodes.ERROR_IOS_APNS_CONNECTION_FAILED:
                return Utilities.getLocalizedMessage("errordescr_server_iosmdm_apns_connection_failed");

            // The app-side APNS codes from here down use the iosapp_ key prefix.
            case TransitionErrorCodes.ERROR_IOS_DEVICE_APP_APNS_TOKEN_NOT_AVAILABLE:
                return Utilities.getLocalizedMessage("errordescr_server_iosapp_apns_token_not_available");

            // Although the constant names a device UDID, its key sits under iosapp_apns_, next to
            // the token and data keys.
            case TransitionErrorCodes.ERROR_IOS_DEVICE_UDID_NOT_AVAILABLE:
                return Utilities.getLocalizedMessage("errordescr_server_iosapp_apns_udid_not_available");

            case TransitionErrorCodes.ERROR_IOS_DEVICE_APP_APNS_DATA_NOT_AVAILABLE:
                return Utilities.getLocalizedMessage("errordescr_server_iosapp_apns_data_not_available");

            case TransitionErrorCodes.ERROR_IOS_APP_APNS_CONNECTION_FAILED:
                return Utilities.getLocalizedMessage("errordescr_server_iosapp_apns_connection_failed");

            case TransitionErrorCodes.ERROR_DEVICE_OS_WRONG:
                return Utilities.getLocalizedMessage("errordescr_server_device_os_wrong");

            // The key adds notification_ and reads gcm_notification_connection_failed.
            case TransitionErrorCodes.ERROR_GCM_CONNECTION_FAILED:
                return Utilities.getLocalizedMessage("errordescr_server_gcm_notification_connection_failed");

            case TransitionErrorCodes.ERROR_USER_INTERACTION_TIMEOUT:
                return Utilities.getLocalizedMessage("errordescr_server_user_interaction_timeout");

            case TransitionErrorCodes.ERROR_APP_ALREADY_INSTALLED_UNMANAGED:
                return Utilities.getLocalizedMessage("errordescr_server_app_already_installed_unmanaged");

            case TransitionErrorCodes.ERROR_OUT_OF_MEMORY:
                return Utilities.getLocalizedMessage("errordescr_server_out_of_memory");

            case TransitionErrorCodes.ERROR_PERMISSION_DENIED:
                return Utilities.getLocalizedMessage("errordescr_server_permission_denied");

            case TransitionErrorCodes.ERROR_CANCELLED_BY_USER:
                return Utilities.getLocalizedMessage("errordescr_server_cancelled_by_user");

            case TransitionErrorCodes.ERROR_NO_PASSCODE_SET:
                return Utilities.getLocalizedMessage("errordescr_server_no_passcode_set");

            // Any int not matched above gets the unknown description instead of an exception.
            default:
                return Utilities.getLocalizedMessage("errordescr_server_unknown");
        }
    }
}
