/*
 * Lists the actions a self-service user may run on a device, each pairing a UI message key, a
 * device action name and a predicate over `DeviceActionDTO`. A configured set of actions is stored
 * as semicolon-separated names by `convertListToString` and read back by `toList`.
 * `getAvailableDeviceActions` then turns that list into `DeviceAction` objects for one device,
 * keeping only actions whose predicate passes for that device and customer.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.google.common.base.Splitter;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceAction;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceActionDTO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public enum SspAvailableUserAction {

    /**
     * Like the other transition-based checks, this passes `TransitionCreator.ssp` so that
     * availability is judged for a self-service request.
     */
    LOCATE(
            "user_settings_ssp_func_locate_device",
            "action_locate",
            dto -> TransitionUtils.isLocateTransitionAvailable(dto.getDevice(), dto.getCustomer(), TransitionCreator
                    .ssp)
    ),

    UNENROLL(
            "user_settings_ssp_func_decommission_device",
            "action_decommission",
            dto -> TransitionUtils.isDecommissionTransitionAvailable(dto.getDevice(), TransitionCreator.ssp)
    ),

    LOCK("user_settings_ssp_func_lock_device",
            "action_lock",
            dto -> TransitionUtils.isLockTransitionAvailable(dto.getDevice(), dto.getCustomer(), TransitionCreator.ssp)
    ),

    DELETE(
            "user_settings_ssp_func_delete_device",
            "action_delete",
            dto -> TransitionUtils.isDeleteTransitionAvailable(dto.getDevice(), TransitionCreator.ssp)
    ),

    /**
     * Only this check uses the allowed OS platforms carried in the DTO.
     */
    RECONFIGURE(
            "user_settings_ssp_func_reconfigure_device",
            "action_reconfigure",
            dto -> TransitionUtils.isReconfigureTransitionAvailable(
                    dto.getDevice(),
                    dto.getSupportedPlatformsForEnrollments(),
                    TransitionCreator.ssp)
    ),

    RESET_APP_PROTECTION_PWD(
            "user_settings_ssp_func_reset_app_protection_password",
            "action_reset_app_protection",
            dto -> DeviceUtils.isResetAppProtectionAvailableForSsp(dto.getDevice())
    ),

    /**
     * With no device action and no check, this entry is always dropped by
     * `getAvailableDeviceActions`; it exists only as a configurable option.
     */
    SHOW_VIOLATIONS(
            "user_settings_ssp_func_show_violations",
            null,
            null
    ),

    RESET_DALVAVIO_CONTAINER_PWD(
            "user_settings_ssp_func_reset_sme_password",
            "action_reset_sme",
            dto -> DeviceUtils.isResetSmeAvailableForSsp(dto.getDevice())
    ),

    SYNC("user_settings_ssp_func_sync_device", "action_sync", dto -> DeviceUtils.isSyncAvailable(dto.getDevice())),

    RECONFIGURE_APP("user_settings_ssp_func_reconfigure_smc_app", "action_reconfigure_smc_app",
            dto -> DeviceUtils.isReconfigureSmcAppAvailableForSsp(dto.getDevice())),

    RESET_PWD("user_settings_ssp_func_unlock_device", "action_unlock",
            dto -> DeviceUtils.isUnlockAvailable(dto.getDevice())),

    /**
     * `LOST_MODE` and `LOST_MODE_DISABLE` share one message key but map to separate enable and
     * disable device actions.
     */
    LOST_MODE(
            "user_settings_ssp_func_lost_mode_allowed",
            "action_enable_lost_mode",
            dto -> DeviceUtils.isEnableLostModeAvailableForSsp(dto.getDevice())
    ),

    LOST_MODE_DISABLE(
            "user_settings_ssp_func_lost_mode_allowed",
            "action_disable_lost_mode",
            dto -> DeviceUtils.isDisableLostModeAvailableForSsp(dto.getDevice())
    ),

    WIPE(
            "user_settings_ssp_func_wipe_device",
            "action_wipe",
            dto -> TransitionUtils.isWipeTransitionAvailable(dto.getDevice(), dto.getCustomer(), TransitionCreator.ssp)
    ),

    SCREAM(
            "user_settings_ssp_func_device_scream",
            "action_device_scream",
            dto -> DeviceUtils.isDeviceScreamAvailableForSsp(dto.getDevice())
    ),

    WIPE_AFW("user_settings_ssp_func_wipe_afwdevice",
            "action_wipe_afw",
            dto -> TransitionUtils.isWipeAfwTransitionAvailable(dto.getDevice(), dto.getCustomer(), TransitionCreator
                    .ssp)
    );

    /**
     * Name passed to `DeviceAction`; null means the entry never becomes a device action.
     */
    private String deviceAction;
    private String messageKey;
    /**
     * Availability test for a single device; null means the entry never becomes a device action.
     */
    private Predicate<DeviceActionDTO> check;

    /**
     * The arguments arrive as message key first and device action second, the reverse of the field
     * declaration order.
     */
    SspAvailableUserAction(String messageKey, String deviceAction, Predicate<DeviceActionDTO> check) {
        this.messageKey = messageKey;
        this.deviceAction = deviceAction;
        this.check = check;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public Predicate<DeviceActionDTO> getCheck() {
        return check;
    }

    /**
     * Appends each constant's name followed by ';', including after the last one. For example,
     * [LOCK, SYNC] gives "LOCK;SYNC;" and an empty list gives "".
     */
    public static String convertListToString(List<SspAvailableUserAction> sspAvailableUserActions) {
        StringBuilder sb = new StringBuilder();
        sspAvailableUserActions.forEach(p -> sb.append(p + ";"));
        return sb.toString();
    }

    public static List<SspAvailableUserAction> toList(String stringList) {
        // A null or blank input returns an immutable empty list, so callers must not add to it.
        if (StringUtils.isBlank(stringList)) {
            return Collections.emptyList();
        }
        List<SspAvailableUserAction> actions = new ArrayList<>();
        // Pieces are trimmed and empty ones skipped, so the trailing ';' written by
        // `convertListToString` is harmless. Unknown names are ignored and duplicates are kept;
        // for example, " LOCK; FOO ;LOCK;" gives [LOCK, LOCK].
        Splitter splitter = Splitter.on(';').trimResults().omitEmptyStrings();
        final Iterable<String> values = splitter.split(stringList);
        for (String value : values) {
            if (EnumUtils.isValidEnum(SspAvailableUserAction.class, value)) {
                actions.add(SspAvailableUserAction.valueOf(value));
            }
        }
        return actions;
    }

    public static List<DeviceAction> getAvailableDeviceActions(List<SspAvailableUserAction> sspActions,
                                                               Device device,
                                                               Customer customer,
                                                               Set<OsPlatform> allowedOsPlatforms) {


        // One DTO is built and shared by every predicate tested below.
        DeviceActionDTO dto = new DeviceActionDTO(device, customer, allowedOsPlatforms);

        // The null filters run before `check.test`, so entries without an action or check never
        // cause a `NullPointerException`. The input order is kept in the result.
        return sspActions.stream()
                .filter(p -> p.deviceAction != null)
                .filter(p -> p.check != null)
                .filter(p -> p.check.test(dto))
                .map(p -> new DeviceAction(p.deviceAction))
                .collect(Collectors.toList());
    }
}
