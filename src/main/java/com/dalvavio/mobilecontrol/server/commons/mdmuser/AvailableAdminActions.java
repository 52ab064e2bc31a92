/*
 * Lists the device actions an administrator may run on a device right now. Each constant pairs a
 * message key, a device action name, the admin right it needs and a predicate over a
 * DeviceActionDTO. getAvailableDeviceActions wraps the device and customer in one DTO and keeps
 * the constants whose right MdmUserUtils grants to the user and whose predicate accepts the DTO.
 * It then maps the survivors to DeviceAction objects.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmuser;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceAction;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceActionDTO;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Enum for the different actions that can be executed for Administrators on a device.
 */
public enum AvailableAdminActions {
    /**
     * Arguments follow the constructor order: message key, device action, admin right, predicate.
     * For LOCATE that is "inv_devices_location_showLocation", "action_locate", "DEVICE_LOCATE",
     * gated by the locate transition check for the admin creator.
     */
    LOCATE("inv_devices_location_showLocation", "action_locate", "DEVICE_LOCATE",
            dto -> TransitionUtils.isLocateTransitionAvailable(dto.getDevice(), dto.getCustomer(),
                    TransitionCreator.admin)),
    UNENROLL("inv_devices_decommissionDevice", "action_decommission", "DEVICE_DECOMMISSION",
            dto -> TransitionUtils.isDecommissionTransitionAvailable(dto.getDevice(), TransitionCreator.admin)),
    LOCK("inv_devices_lock", "action_lock", "DEVICE_LOCK",
            dto -> TransitionUtils.isLockTransitionAvailable(dto.getDevice(), dto.getCustomer(),
                    TransitionCreator.admin)),
    DELETE("general_button_delete", "action_delete", "DEVICE_DELETE",
            dto -> TransitionUtils.isDeleteTransitionAvailable(dto.getDevice(), TransitionCreator.admin)),
    WIPE("inv_devices_wipe", "action_wipe", "DEVICE_WIPE",
            dto -> TransitionUtils.isWipeTransitionAvailable(dto.getDevice(), dto.getCustomer(),
                    TransitionCreator.admin)),
    /**
     * Shares the DEVICE_WIPE right with WIPE, so one granted right can surface both actions, each
     * still gated by its own transition check.
     */
    WIPE_AFW("inv_devices_wipe_afw", "action_wipe_afw", "DEVICE_WIPE",
            dto -> TransitionUtils.isWipeAfwTransitionAvailable(dto.getDevice(), dto.getCustomer(),
                    TransitionCreator.admin)),
    /**
     * This predicate is the only one that passes no TransitionCreator; it asks about the device
     * alone.
     */
    SEND_MESSAGE("inv_devices_sendTextSMS", "action_send_message", "TEXTSMS_CREATE",
            dto -> TransitionUtils.isSendMessageTransitionAvailable(dto.getDevice()));
    private String deviceAction;
    private String adminRight;
    private String messageKey;
    private Predicate<DeviceActionDTO> check;

    /**
     * The first string is the message key even though the deviceAction field is declared first, so
     * swapping arguments here silently mixes up keys and rights.
     */
    private AvailableAdminActions(String messageKey, String deviceAction, String adminRight,
                                  Predicate<DeviceActionDTO> check) {
        this.messageKey = messageKey;
        this.deviceAction = deviceAction;
        this.adminRight = adminRight;
        this.check = check;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getDeviceAction() {
        return deviceAction;
    }

    public String getAdminRight() {
        return adminRight;
    }

    public Predicate<DeviceActionDTO> getCheck() {
        return check;
    }

    /**
     * Returns a list of available device actions for administrators.
     *
     * @param device   that is checked
     * @param mdmUser  {@link MdmUser} of the administrator
     * @param customer {@link Customer} that is checked
     * @return List of available administrator actions
     */
    public static List<DeviceAction> getAvailableDeviceActions(Device device, MdmUser mdmUser, Customer customer) {
        // A single DTO is built and shared by every predicate tested below.
        DeviceActionDTO dto = new DeviceActionDTO(device, customer);

        // values() yields constants in declaration order, so the list keeps that order. The right
        // filter runs first, so a predicate is only tested for actions the user holds the right
        // for. When nothing passes both filters the result is an empty list, never null.
        return Arrays.stream(AvailableAdminActions.values())
                .filter(action -> MdmUserUtils.hasRight(mdmUser, action.getAdminRight()))
                .filter(action -> action.getCheck().test(dto))
                .map(action -> new DeviceAction(action.getDeviceAction()))
                .collect(Collectors.toList());
    }
}
