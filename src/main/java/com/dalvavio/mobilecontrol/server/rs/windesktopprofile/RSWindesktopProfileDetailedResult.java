/*
 * Builds the detailed REST view of a Windows desktop profile by extending the summary result with
 * audit data, description and properties. The main constructor lets the superclass copy name, id,
 * version and the editable flag, then copies the audit dates, author names and description from
 * the same profile. It also turns each managed-object property into an RSMoProperty entry. The
 * no-argument constructor leaves these added fields unset for binding frameworks. All fields are
 * read through getters, and only properties also has a setter.
 */
package com.dalvavio.mobilecontrol.server.rs.windesktopprofile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class represents the detailed result for a WindesktopProfile
 *
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSWindesktopProfileDetailedResult extends RSWindesktopProfileResult {

    /**
     * The required and nillable flags only shape the XML binding; the constructor copies whatever
     * the profile holds, including null.
     */
    @XmlElement(required = false, nillable = true)
    protected Date updateDate;

    @XmlElement(required = true, nillable = false)
    protected Date insertDate;

    @XmlElement(required = false, nillable = true)
    protected String updatedBy;

    @XmlElement(required = false, nillable = true)
    protected String insertedBy;

    @XmlElement(required = true, nillable = false)
    protected String description;

    @XmlElement(required = false, nillable = true)
    protected List<RSMoProperty> properties;

    public RSWindesktopProfileDetailedResult(
            com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile winDesktopProfile,
            Long customerId) {
        // The superclass reads the profile's customer to decide editability, so the profile needs
        // a customer and customerId must be non-null before any field here is set.
        super(winDesktopProfile, customerId);
        updateDate = winDesktopProfile.getUpdateDate();
        updatedBy = winDesktopProfile.getUpdatedBy();
        insertDate = winDesktopProfile.getInsertDate();
        description = winDesktopProfile.getDescription();
        insertedBy = winDesktopProfile.getInsertedBy();
        // A fresh list is installed first because the loop appends through getProperties(), which
        // must return this same list; a profile with no properties therefore yields an empty list
        // rather than null.
        setProperties(new ArrayList<RSMoProperty>());
        // The result has one entry per map value, in the map's own iteration order; only key and
        // value are carried over.
        for (ManagedObjectProperty prop : winDesktopProfile.getManagedObjectProperties().values()) {
            RSMoProperty rsProp = new RSMoProperty();
            rsProp.setPropertyKey(prop.getPropertyKey());
            rsProp.setPropertyValue(prop.getValue());
            getProperties().add(rsProp);
        }
    }

    /**
     * The implicit superclass no-argument constructor runs here, so editable starts as true while
     * properties stays null until set.
     */
    public RSWindesktopProfileDetailedResult() {
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public Date getInsertDate() {
        return insertDate;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public String getInsertedBy() {
        return insertedBy;
    }

    public String getDescription() {
        return description;
    }

    public List<RSMoProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<RSMoProperty> properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        // Only non-null audit fields are printed; description and properties are never included.
        StringBuilder builder = new StringBuilder();
        builder.append("RSWindesktopProfileDetailedResult [");
        if (updateDate != null) {
            builder.append("updateDate=");
            builder.append(updateDate);
            builder.append(", ");
        }
        if (insertDate != null) {
            builder.append("insertDate=");
            builder.append(insertDate);
            builder.append(", ");
        }
        if (updatedBy != null) {
            builder.append("updatedBy=");
            // User names are passed through the AdditionalStringUtils helper rather than appended
            // as stored.
            builder.append(AdditionalStringUtils.obfuscate(updatedBy));
            builder.append(", ");
        }
        if (insertedBy != null) {
            builder.append("insertedBy=");
            builder.append(AdditionalStringUtils.obfuscate(insertedBy));
            builder.append(", ");
        }
        builder.append("]");
        return builder.toString();
    }
}
