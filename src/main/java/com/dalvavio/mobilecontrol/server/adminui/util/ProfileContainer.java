package com.dalvavio.mobilecontrol.server.adminui.util;

import java.io.Serializable;

/**
 * A profile that can be chosen for removal: name, identifier (unique key of the choice) and
 * description, from a profile of the server or one installed on a device.
 */
public class ProfileContainer implements Serializable {

    private static final long serialVersionUID = 4630577270219134542L;

    private String name;

    /**
     * The key of the choice: Utilities.getListOfAllUniqueProfiles adds only non-blank identifiers,
     * each once. There is no equals or hashCode, so two containers are equal only when they are
     * the same object.
     */
    private String identifier;

    private String description;

    public ProfileContainer() {
    }

    public ProfileContainer(String name, String identifier, String description) {
        this.name = name;
        this.identifier = identifier;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
