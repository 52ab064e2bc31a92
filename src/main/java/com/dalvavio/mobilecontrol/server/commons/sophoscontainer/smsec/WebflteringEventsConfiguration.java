/*
 * Lists which web filtering events are reported: both blocks and warnings, blocks only, or none.
 * Each option has a JSON transfer name and a label key for the menu. Jackson writes the transfer
 * name and reads it back through getByJsonValue, which turns anything unrecognised into NONE.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Optional;

public enum WebflteringEventsConfiguration {
    // Key to Menu Option labels
    BLOCK_AND_WARN("blockAndWarn","config_android_editConfiguration_smsec_webfilter_event_configuration_blockAndWarn"),
    BLOCK("block","config_android_editConfiguration_smsec_webfilter_event_configuration_block"),
    NONE("none","config_android_editConfiguration_smsec_webfilter_event_configuration_none");

    /**
     * The string used on the wire, which Jackson exposes through getJsonValue.
     */
    private String transferName;
    private String msgKey;

    private WebflteringEventsConfiguration(String transferName, String msgKey) {
        this.transferName = transferName;
        this.msgKey = msgKey;
    }

    @JsonValue
    public String getJsonValue() {
        return transferName;
    }

    public String getMsgKey() {
        return msgKey;
    }

    /**
     * Does a linear, case-sensitive scan of the constants. equals is called on the stored name, so
     * a null input is safe and gives NONE. For example, "block" gives BLOCK, while "BlockAndWarn"
     * gives NONE because the case differs from "blockAndWarn".
     */
    @JsonCreator
    public static WebflteringEventsConfiguration getByJsonValue(String value) {
        Optional<WebflteringEventsConfiguration> webflteringEventsConfiguration =
                Arrays.stream(WebflteringEventsConfiguration.values()).filter(status -> status.getJsonValue().equals(value)).
                        findFirst();
        return webflteringEventsConfiguration.orElse(NONE);
    }
}
