/*
 * Wraps a ProfileSection and adds three display texts that live only in this object. The uuid,
 * type and parameter methods pass straight through to the wrapped section, so they act on
 * whichever section is current and throw a NullPointerException when it is null. The texts start
 * out null and are set independently of the section.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc;

import com.dalvavio.mobilecontrol.android.profile.Parameter;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;

import java.io.Serializable;

/**
 * A ProfileSection of an SMC profile together with the texts the admin UI shows for it (section
 * name, description, details). Only the wrapped section is written into the profile.
 */
public class ProfileSectionExtended implements Serializable {

    private static final long serialVersionUID = 1L;

    private ProfileSection section;

    private String sectionName;

    private String description;

    private String details;

    /**
     * Only the section is taken here; sectionName, description and details stay null until their
     * setters are called.
     */
    public ProfileSectionExtended(ProfileSection section) {
        this.section = section;
    }

    public ProfileSection getSection() {
        return section;
    }

    /**
     * After a swap, getUuid, getType and the parameter methods read and change the new section,
     * while the three texts stay as they were.
     */
    public void setSection(ProfileSection section) {
        this.section = section;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getUuid() {
        return section.getUuid();
    }

    /**
     * Writes the uuid into the wrapped section object, so anyone else holding that same section
     * sees the change.
     */
    public void setUuid(String uuid) {
        section.setUuid(uuid);
    }

    public String getType() {
        return section.getType();
    }

    public Parameter getParameter(String key) {
        return section.getParameter(key);
    }

    public String getParameterValue(String key) {
        return section.getParameterValue(key);
    }

    /**
     * Both addParameter overloads add to the wrapped section; nothing is stored in this wrapper.
     */
    public void addParameter(Parameter parameter) {
        section.addParameter(parameter);
    }

    public void addParameter(String key, String value) {
        section.addParameter(key, value);
    }
}
