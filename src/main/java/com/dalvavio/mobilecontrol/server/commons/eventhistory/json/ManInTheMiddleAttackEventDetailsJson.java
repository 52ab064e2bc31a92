package com.dalvavio.mobilecontrol.server.commons.eventhistory.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.ManInTheMiddleAttackingType;

import java.util.List;

/**
 * POJO mapper class containing details about the man in the middle attack.
 *
 */
@JsonIgnoreProperties
public class ManInTheMiddleAttackEventDetailsJson {

    /**
     * required is only checked by Jackson on creator properties. For plain field binding a missing
     * bssid stays null.
     */
    @JsonProperty(value = "bssid", required = true)
    private String bssid;

    @JsonProperty(value = "attackingTypes", required = true)
    private List<ManInTheMiddleAttackingType> attackingTypes;

    /**
     * Instantiates a new ManInTheMiddleAttackEventDetailsJson object
     */
    public ManInTheMiddleAttackEventDetailsJson() {
    }

    /**
     * Instantiates a new ManInTheMiddleAttackEventDetailsJson object
     *
     * @param bssid          the bssid
     * @param attackingTypes the attackingTypes
     */
    public ManInTheMiddleAttackEventDetailsJson(String bssid,
            List<ManInTheMiddleAttackingType> attackingTypes) {
        // The list is stored by reference, so later changes by the caller show through this
        // object.
        super();

        this.bssid = bssid;
        this.attackingTypes = attackingTypes;
    }

    /**
     * Used for logging. Prints the list through its own toString, and "null" when unset.
     */
    @Override
    public String toString() {
        return "ManInTheMiddleAttackEventDetailsJson [bssid=" + bssid
                + ", attackingTypes=" + attackingTypes + "]";
    }

    /**
     * @return bssid of the access point
     */
    public String getBssid() {
        return bssid;
    }

    /**
     * <p>
     * Sets the bssid.
     * </p>
     *
     * @param bssid bssid of access point
     */
    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    /**
     * @return list of attacking types
     */
    public List<ManInTheMiddleAttackingType> getAttackingTypes() {
        return attackingTypes;
    }

    /**
     * <p>
     * Sets the attacking types.
     * </p>
     *
     * @param attackingTypes List of attacking types
     */
    public void setAttackingTypes(List<ManInTheMiddleAttackingType> attackingTypes) {
        this.attackingTypes = attackingTypes;
    }
}
