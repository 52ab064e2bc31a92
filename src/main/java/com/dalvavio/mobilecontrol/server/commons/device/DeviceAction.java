/*
 * Wraps a device action identifier string and orders actions by a fixed rank table, so lists of
 * actions sort in a set sequence. The static block assigns ranks 0 to 17 in the order written.
 * getOrder looks the id up and compareTo compares ranks, while equals and hashCode look only at
 * the id.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import java.util.HashMap;
import java.util.Map;

public class DeviceAction implements Comparable<DeviceAction> {

    public static final String ACTION_DEFAULT                          = "action_default";
    public static final String ACTION_DECOMMISSION                     = "action_decommission";
    public static final String ACTION_SYNC                             = "action_sync";
    public static final String ACTION_LOCK                             = "action_lock";
    public static final String ACTION_UNLOCK                           = "action_unlock";
    public static final String ACTION_LOCATE                           = "action_locate";
    public static final String ACTION_RECONFIGURE                      = "action_reconfigure";
    public static final String ACTION_DELETE                           = "action_delete";
    public static final String ACTION_RESET_APP_PROTECTION             = "action_reset_app_protection";
    public static final String ACTION_RESET_SME                        = "action_reset_sme";
    public static final String ACTION_WIPE                             = "action_wipe";
    public static final String ACTION_WIPE_AFW                         = "action_wipe_afw";
    public static final String ACTION_RECONFIGURE_SMC_APP              = "action_reconfigure_smc_app";
    public static final String ACTION_RESUME_ENROLLMENT                = "action_resume_enrollment";
    public static final String ACTION_RESUME_SMC_APP_RECONFIGURATION   = "action_resume_smc_app_reconfiguration";
    public static final String ACTION_DEVICE_SCREAM                    = "action_device_scream";
    public static final String ACTION_ENABLE_LOST_MODE                 = "action_enable_lost_mode";
    public static final String ACTION_DISABLE_LOST_MODE                = "action_disable_lost_mode";
    public static final String ACTION_REQUEST_REMOTE_CONTROL           = "action_request_remote_control";
    public static final String ACTION_SEND_MESSAGE                     = "action_send_message";

    /**
     * Filled once in the static initialiser and only read afterwards; ACTION_DEFAULT and
     * ACTION_SEND_MESSAGE have no entry.
     */
    static final Map<String, Integer> ACTION_ORDER = new HashMap<>();

    private String actionId;

    static {
        // Each put receives the current counter and then bumps it, so RESUME_ENROLLMENT gets 0,
        // SYNC 2, WIPE 12 and REQUEST_REMOTE_CONTROL 17.
        int i = 0;
        ACTION_ORDER.put(ACTION_RESUME_ENROLLMENT, i++);
        ACTION_ORDER.put(ACTION_RESUME_SMC_APP_RECONFIGURATION, i++);
        ACTION_ORDER.put(ACTION_SYNC, i++);
        ACTION_ORDER.put(ACTION_LOCATE, i++);
        ACTION_ORDER.put(ACTION_LOCK, i++);
        ACTION_ORDER.put(ACTION_UNLOCK, i++);
        ACTION_ORDER.put(ACTION_RESET_APP_PROTECTION, i++);
        ACTION_ORDER.put(ACTION_RESET_SME, i++);
        ACTION_ORDER.put(ACTION_RECONFIGURE, i++);
        ACTION_ORDER.put(ACTION_RECONFIGURE_SMC_APP, i++);
        ACTION_ORDER.put(ACTION_DECOMMISSION, i++);
        ACTION_ORDER.put(ACTION_WIPE_AFW, i++);
        ACTION_ORDER.put(ACTION_WIPE, i++);
        ACTION_ORDER.put(ACTION_DELETE, i++);
        ACTION_ORDER.put(ACTION_DEVICE_SCREAM, i++);
        ACTION_ORDER.put(ACTION_ENABLE_LOST_MODE, i++);
        ACTION_ORDER.put(ACTION_DISABLE_LOST_MODE, i++);
        ACTION_ORDER.put(ACTION_REQUEST_REMOTE_CONTROL, i++);
    }

    public DeviceAction(String actionId) {
        this.actionId = actionId;
    }

    public String getId() {
        return actionId;
    }

    /**
     * A null id, or an id missing from the table, ranks 0, the same rank as
     * ACTION_RESUME_ENROLLMENT, so such actions sort to the front with it.
     */
    Integer getOrder() {
        if (actionId != null) {
            Integer returnValue = ACTION_ORDER.get(actionId);
            if (returnValue != null) {
                return returnValue;
            }
        }
        return 0;
    }

    /**
     * Compares by rank only. SYNC (2) against WIPE (12) gives a negative result, so SYNC sorts
     * first; two actions with equal rank compare as 0 even when their ids differ, and a null
     * argument throws NullPointerException.
     */
    @Override
    public int compareTo(DeviceAction o) {
        Integer a = getOrder();
        Integer b = o.getOrder();
        return a.compareTo(b);
    }

    /**
     * Derived from actionId alone, matching equals, so actions with the same id hash alike; a null
     * id contributes 0, giving 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((actionId == null) ? 0 : actionId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison means an instance of a subclass never equals a DeviceAction, even
        // with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DeviceAction other = (DeviceAction) obj;
        if (actionId == null) {
            if (other.actionId != null) {
                return false;
            }
        } else if (!actionId.equals(other.actionId)) {
            return false;
        }
        return true;
    }
}
