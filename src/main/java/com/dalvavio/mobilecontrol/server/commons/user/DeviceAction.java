/*
 * Names the actions that can be run on a device and gives each a fixed rank, so that a collection
 * of actions can be sorted into a set processing order. The ranks live in one static map that is
 * filled once when the class loads. compareTo reads that map through getOrder, while equals and
 * hashCode depend only on the id string. Two different ids can therefore share a rank without
 * being equal.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import java.util.HashMap;
import java.util.Map;

public class DeviceAction implements Comparable<DeviceAction>
{

    /**
     * <code>ACTION_DEFAULT = "action_default"</code>
     */
    public final static String ACTION_DEFAULT = "action_default";

    /**
     * <code>ACTION_DECOMMISSION = "action_decommission"</code>
     */
    public final static String ACTION_DECOMMISSION = "action_decommission";

    /**
     * <code>ACTION_SYNC = "action_sync"</code>
     */
    public final static String ACTION_SYNC = "action_sync";

    /**
     * <code>ACTION_LOCK = "action_lock"</code>
     */
    public final static String ACTION_LOCK = "action_lock";

    /**
     * <code>ACTION_UNLOCK = "action_unlock"</code>
     */
    public final static String ACTION_UNLOCK = "action_unlock";

    /**
     * <code>ACTION_LOCATE = "action_locate"</code>
     */
    public final static String ACTION_LOCATE = "action_locate";

    /**
     * <code>ACTION_RECONFIGURE = "action_reconfigure"</code>
     */
    public final static String ACTION_RECONFIGURE = "action_reconfigure";

    /**
     * <code>ACTION_DELETE = "action_delete"</code>
     */
    public final static String ACTION_DELETE = "action_delete";

    /**
     * <code>ACTION_RESET_APP_PROTECTION = "action_reset_app_protection"</code>
     */
    public final static String ACTION_RESET_APP_PROTECTION = "action_reset_app_protection";

    /**
     * <code>ACTION_RESET_SME = "action_reset_sme"</code>
     */
    public final static String ACTION_RESET_SME = "action_reset_sme";

    /**
     * <code>ACTION_WIPE = "action_wipe"</code>
     */
    public final static String ACTION_WIPE = "action_wipe";

    /**
     * <code>ACTION_WIPE_AFW = "action_wipe_afw"</code>
     */
    public final static String ACTION_WIPE_AFW = "action_wipe_afw";

    /**
     * <code>ACTION_RECONFIGURE_SMC_APP = "action_reconfigure_smc_app"</code>
     */
    public final static String ACTION_RECONFIGURE_SMC_APP = "action_reconfigure_smc_app";

    /**
     * <code>ACTION_RESUME_ENROLLMENT = "action_resume_enrollment"</code>
     */
    public final static String ACTION_RESUME_ENROLLMENT = "action_resume_enrollment";

    /**
     * <code>ACTION_RESUME_SMC_APP_RECONFIGURATION = "action_resume_smc_app_reconfiguration"</code>
     */
    public final static String ACTION_RESUME_SMC_APP_RECONFIGURATION = "action_resume_smc_app_reconfiguration";

    /**
     * <code>ACTION_DEVICE_SCREAM = "action_device_scream"</code>
     */
    public final static String ACTION_DEVICE_SCREAM = "action_device_scream";

    /**
     * <code>ACTION_ENABLE_LOST_MODE = "action_enable_lost_mode"</code>
     */
    public final static String ACTION_ENABLE_LOST_MODE = "action_enable_lost_mode";

    /**
     * <code>ACTION_DISABLE_LOST_MODE = "action_disable_lost_mode"</code>
     */
    public final static String ACTION_DISABLE_LOST_MODE = "action_disable_lost_mode";

    /**
     * Maps an action id to its rank. Package-private and mutable, so code in this package that
     * adds entries changes the sort order for every instance.
     */
    static final Map<String, Integer> ACTION_ORDER = new HashMap<String, Integer>();

    static
    {
        // Post-increment gives the first entry 0 and the seventeenth 16. Ranks rise in the order
        // the puts are written, so reordering these lines reorders the sort. ACTION_DEFAULT gets
        // no entry.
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
    }

    /**
     * Constructor
     * 
     * @param actionId
     */
    public DeviceAction(String actionId)
    {
        // Any string is accepted, including null or an id that matches none of the constants.
        this.actionId = actionId;
    }

    private String actionId;

    /**
     * Returns the actions id
     * 
     * @return id
     */
    public String getId()
    {
        return this.actionId;
    }

    Integer getOrder()
    {
        if (actionId != null)
        {
            // Unknown ids, ACTION_DEFAULT and a null id all fall through to 0. That is the same
            // rank as ACTION_RESUME_ENROLLMENT, so these actions sort alongside it at the front.
            Integer returnValue = ACTION_ORDER.get(actionId);

            if (returnValue != null)
            {
                return returnValue;
            }
        }

        return 0;
    }

    @Override
    public int compareTo(DeviceAction o)
    {
        Integer a = getOrder();
        Integer b = o.getOrder();

        // Sorts by ascending rank. For example, ACTION_SYNC (2) comes before ACTION_WIPE (12), and
        // ACTION_DISABLE_LOST_MODE (16) always comes last among the known ids. Different ids with
        // equal rank compare as 0, so a sorted set keeps only one of them.
        return a.compareTo(b);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Only the id counts, and a null id hashes to 31. This matches equals, which also compares
        // only the id.
        result = prime * result + ((actionId == null) ? 0 : actionId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // DeviceAction even when both have the same id.
        if (getClass() != obj.getClass())
            return false;
        DeviceAction other = (DeviceAction) obj;
        // Two actions with null ids count as equal. Otherwise the ids must match exactly,
        // including case.
        if (actionId == null)
        {
            if (other.actionId != null)
                return false;
        } else if (!actionId.equals(other.actionId))
            return false;
        return true;
    }

}
