/*
 * Data bean for one app entry, bound by JAXB through @XmlRootElement and by Jackson, which skips
 * unknown keys. Both use the no-argument constructor and the setters, while code builds entries
 * with the three-argument one. equals is not overridden, so two entries with the same values are
 * still different objects in sets and lists.
 */
package com.dalvavio.mobilecontrol.server.commons.appreputation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One app of an app reputation list (app group): display name, identifier (package name, bundle
 * id or GUID) and an optional download URL.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppReputationJson implements Serializable {

    private static final long serialVersionUID = -4452018093357167015L;

    private String name;

    private String identifier;

    private String fileUrl;

    public AppReputationJson() {
        // for JSON mapping
    }

    /**
     * No argument is checked, so any of them may be null, for example fileUrl when there is no
     * download.
     */
    public AppReputationJson(String name, String identifier, String fileUrl) {
        this.name = name;
        this.identifier = identifier;
        this.fileUrl = fileUrl;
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

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    public String toString() {
        return "AppReputationJson [name=" + name + ", identifier=" + identifier + ", fileUrl=" + fileUrl + "]";
    }
}
