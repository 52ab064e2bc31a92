package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

import java.io.Serializable;

/**
 * One row of the installed-profile view of a Windows device: the kind of payload, its UUID, the
 * page that shows it and its texts.
 */
public class Config implements Serializable {

    private static final long serialVersionUID = 1L;

    private String configName;

    private String payloadUUID;

    private String page;

    private String description;

    private String details;

    private String info;

    /**
     * All six values are stored as given, without null checks. There are no setters, so a row
     * cannot change once it is built.
     */
    public Config(final String configName, final String payloadUUID, final String page, final String description,
                  final String details, final String info) {
        this.configName = configName;
        this.payloadUUID = payloadUUID;
        this.page = page;
        this.description = description;
        this.details = details;
        this.info = info;
    }

    public String getConfigName() {
        return configName;
    }

    public String getPayloadUUID() {
        return payloadUUID;
    }

    public String getPage() {
        return page;
    }

    public String getDescription() {
        return description;
    }

    public String getDetails() {
        return details;
    }

    public String getInfo() {
        return info;
    }
}
