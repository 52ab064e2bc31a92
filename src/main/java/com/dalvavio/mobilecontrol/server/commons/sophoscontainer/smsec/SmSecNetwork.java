/*
 * Holds the network section of smsec: whether man-in-the-middle protection is on and whether its
 * events are sent. Both flags default to false, and the two-argument constructor sets both of them
 * together.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName("network")
public class SmSecNetwork {
    /**
     * Starts as false, so a no-arg instance, or JSON that lacks this key, reads as off rather than
     * null.
     */
    @JsonProperty(value = "manInTheMiddleProtection", required = true )
    protected Boolean manInTheMiddleProtection = false;

    /**
     * Also defaults to false and is set independently of the protection flag; nothing here ties
     * the two together.
     */
    @JsonProperty(value = "sendManInTheMiddleProtectionEvents", required = true )
    protected Boolean sendManInTheMiddleProtectionEvents = false;


    public SmSecNetwork() {};
    /**
     * Stores the arguments as given, so a null passed here replaces the false default and is then
     * omitted on write by NON_NULL.
     */
    public SmSecNetwork(Boolean manInTheMiddleProtection, Boolean sendManInTheMiddleProtectionEvents) {
        this.manInTheMiddleProtection = manInTheMiddleProtection;
        this.sendManInTheMiddleProtectionEvents = sendManInTheMiddleProtectionEvents;
    }

    /**
     * Used for logging and debugging output; it prints both flags, including null if one has been
     * set to null.
     */
    @Override
    public String toString() {
        return "SmSecNetwork [manInTheMiddleProtection=" + manInTheMiddleProtection
                + ", sendManInTheMiddleProtectionEvents=" + sendManInTheMiddleProtectionEvents + "]";
    }

    public Boolean getManInTheMiddleProtection() {
        return manInTheMiddleProtection;
    }

    public void setManInTheMiddleProtection(Boolean manInTheMiddleProtection) {
        this.manInTheMiddleProtection = manInTheMiddleProtection;
    }

    public Boolean getSendManInTheMiddleProtectionEvents() {
        return sendManInTheMiddleProtectionEvents;
    }

    public void setSendManInTheMiddleProtectionEvents(Boolean sendManInTheMiddleProtectionEvents) {
        this.sendManInTheMiddleProtectionEvents = sendManInTheMiddleProtectionEvents;
    }
}
