/*
 * Base for messages that must supply a deduplication id; all share one group id unless a subclass
 * overrides it.
 */
package com.dalvavio.mobilecontrol.server.commons.messaging;

public abstract class FifoMessage {

    private static final String GENERAL_MESSAGE_GROUP_ID = "common";

    public abstract String getDeduplicationId();

    public String getMessageGroupId() {
        return GENERAL_MESSAGE_GROUP_ID;
    }

}
