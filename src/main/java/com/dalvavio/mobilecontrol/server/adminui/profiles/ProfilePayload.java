package com.dalvavio.mobilecontrol.server.adminui.profiles;

import java.io.Serializable;

/**
 * One section of a container profile as listed in the editor: the shown name, the config type it
 * opens, the uuid of the entry it stands for ("" for sections that exist once) and a short
 * description.
 */
public class ProfilePayload implements Serializable {

    private static final long serialVersionUID = -2954410760513917760L;

    private String name;

    private String type;

    private String uuid;

    private String description;

    /**
     * Here the uuid and description start as "" rather than null. The four-argument constructor
     * and the setters can still pass null.
     */
    public ProfilePayload(String name, String type) {
        this(name, type, "", "");
    }

    public ProfilePayload(String name, String type, String uuid, String description) {
        this.name = name;
        this.type = type;
        this.uuid = uuid;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
