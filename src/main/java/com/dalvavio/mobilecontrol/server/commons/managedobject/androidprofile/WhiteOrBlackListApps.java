/*
 * Serializable list of apps, each a display name plus package identifier, that turns itself into a
 * JSON string through a shared Jackson mapper; the nested app type has the no-argument constructor
 * and setters Jackson needs to read such JSON back.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonException;

/**
 * The apps of a Knox white or black list, written as JSON into the restrictions profile section.
 */
public class WhiteOrBlackListApps implements Serializable {

    private static final long serialVersionUID = -1840575120396542851L;

    /**
     * Starts empty rather than null; setApps can replace it, including with null.
     */
    private List<AndroidApp> apps = new ArrayList<>();

    public List<AndroidApp> getApps() {
        return apps;
    }

    public void setApps(List<AndroidApp> apps) {
        this.apps = apps;
    }

    /**
     * Any exception from the mapper is rethrown as the unchecked javax.json JsonException with the
     * cause kept, so callers need no try block; what is written follows the bean getters of this
     * class and of AndroidApp.
     */
    public String toJson() {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsString(this);
        } catch (Exception e) {
            throw new JsonException("could not write white or black list apps to json", e);
        }
    }

    /**
     * One app of the list: its display name and package name.
     */
    public static class AndroidApp implements Serializable {

        private static final long serialVersionUID = 2609180617329146524L;

        private String name;

        private String identifier;

        /**
         * Lets Jackson create an instance and fill name and identifier through the setters.
         */
        public AndroidApp() {
            // for JSON mapping
        }

        public AndroidApp(String name, String identifier) {
            this.name = name;
            this.identifier = identifier;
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
    }
}
