/*
 * Wraps one FcmMessage and sets its fields through chained calls, each returning the builder
 * itself. The constructor sets the priority to high. buildMessageJson serialises the message's
 * state at the moment it is called, so it belongs after all the setters.
 */
package com.dalvavio.mobilecontrol.server.worker.androidnotify.fcm.request;

import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.worker.fcm.request.FcmMessage;

public class FcmMessageBuilder {

    protected FcmMessage fcmMessage = new FcmMessage();

    public static enum FcmMessagePriority {

        HIGH, NORMAL

    }

    public FcmMessageBuilder() {

        priority(FcmMessagePriority.HIGH);

    }

    public FcmMessageBuilder to(String to) {

        fcmMessage.setTo(to);

        return this;

    }

    public FcmMessageBuilder addData(String key, Object value) {

        fcmMessage.getData()
                .put(key, value);

        return this;

    }

    public FcmMessageBuilder priority(FcmMessagePriority priority) {

        // The enum name is lowercased, so HIGH is sent as "high" and NORMAL as "normal".
        fcmMessage.setPriority(priority.toString()
                                       .toLowerCase());

        return this;

    }

    public FcmMessageBuilder collapseKey(String collapseKey) {

        fcmMessage.setCollapseKey(collapseKey);

        return this;

    }

    public String buildMessageJson() {

        return JSONTools.toJsonString(fcmMessage);

    }

}
