/*
 * Models the root SMCProfile XML element for Simple XML. formatVersion and uuid are required
 * attributes; name, identifier and the container flag are optional; Meta is an optional child
 * element; and each ProfileSection is a repeated child. Every constructor chains to the
 * three-argument one, which creates an empty Meta and an empty section list, so callers can add
 * sections straight away.
 */
package com.dalvavio.mobilecontrol.android.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The Android profile document sent to the SMC client: identifying attributes, a meta block and
 * the profile sections.
 */
@Root(name = "SMCProfile")
public class SMCProfile implements Serializable {

    private static final long serialVersionUID = 5522893478123160915L;

    @Attribute(name = "formatVersion", required = true)
    private String formatVersion;

    @Attribute(name = "uuid", required = true)
    private String uuid;

    @Attribute(name = "name", required = false)
    private String name;

    @Attribute(name = "identifier", required = false)
    private String identifier;

    /**
     * A primitive boolean, so an absent attribute leaves it false rather than null.
     */
    @Attribute(name = "isContainerProfile", required = false)
    private boolean isContainerProfile;

    @Element(name = "Meta", required = false)
    private Meta meta;

    /**
     * With inline = true, the ProfileSection elements sit directly under SMCProfile with no
     * wrapping list element around them.
     */
    @ElementList(entry = "ProfileSection", required = false, inline = true)
    private ArrayList<ProfileSection> profileSections;

    /**
     * Used by the XML reader, which fills the attributes from the document.
     */
    public SMCProfile() {
        this(null, null, null);
    }

    public SMCProfile(String formatVersion, String uuid) {
        this(formatVersion, uuid, null);
    }

    public SMCProfile(String formatVersion, String uuid, String name) {
        this.formatVersion = formatVersion;
        this.uuid = uuid;
        this.name = name;
        // Created here so getMeta returns an object from the start, until setMeta replaces it.
        meta = new Meta();
        profileSections = new ArrayList<ProfileSection>();
    }

    public String getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(String formatVersion) {
        this.formatVersion = formatVersion;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public boolean getIsContainerProfile() {
        return isContainerProfile;
    }

    public void setIsContainerProfile(boolean isContainerProfile) {
        this.isContainerProfile = isContainerProfile;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * Returns the profile's own list, not a copy, so changes made through it change the profile.
     */
    public List<ProfileSection> getProfileSections() {
        return profileSections;
    }

    /**
     * Appends in call order, which is also the order the sections are written as children. The
     * method relies on the list that the constructor creates.
     */
    public void addProfileSection(ProfileSection profileSection) {
        profileSections.add(profileSection);
    }

}
