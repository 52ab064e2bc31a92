/*
 * Serves as the detailed REST view of a macOS policy. It extends the summary result with audit
 * dates and users, the description and an optional property list, and JAXB and Jackson serialize
 * it through the annotations. Unknown JSON fields are ignored when reading. The constructor does
 * not fill the properties: getDetailed in RSMacOsPolicyBean sets an empty list and then adds one
 * entry per managed object property.
 */
package com.dalvavio.mobilecontrol.server.rs.macospolicy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * RSMacOs Policy with all properties
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSMacOsPolicyDetailedResult extends RSMacOsPolicyResult {

    @XmlElement(required = false, nillable = true)
    protected Date updateDate;

    /**
     * Marked required, unlike updateDate, which may be null when the policy has no update
     * recorded.
     */
    @XmlElement(required = true, nillable = false)
    protected Date insertDate;

    @XmlElement(required = false, nillable = true)
    protected String updatedby;

    @XmlElement(required = false, nillable = true)
    protected String insertedby;

    @XmlElement(required = true, nillable = false)
    protected String description;

    /**
     * Stays null unless setProperties is called, so a policy without managed object properties is
     * sent with no list rather than an empty one.
     */
    @XmlElement(required = false, nillable = true)
    protected List<RSMoProperty> properties;

    /**
     * Initialize with the given mac os policy
     * 
     * @param policy
     *            MacOsPolicy of the managed object
     * @param customerId
     *            the current customer id
     */
    public RSMacOsPolicyDetailedResult(final MacOsPolicy policy, final Long customerId) {
        // Hands the policy and customer id to the summary constructor first, then copies the audit
        // fields and the description from the same policy.
        super(policy, customerId);
        updateDate = policy.getUpdateDate();
        updatedby = policy.getUpdatedBy();
        insertDate = policy.getInsertDate();
        description = policy.getDescription();
        insertedby = policy.getInsertedBy();
    }

    /**
     * Empty constructor for jaxb
     */
    public RSMacOsPolicyDetailedResult() {
        // nothing to do
    }

    /**
     * @return the updatedate
     */
    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * @return the insertdate
     */
    public Date getInsertDate() {
        return insertDate;
    }

    /**
     * @return the updatedby
     */
    public String getUpdatedby() {
        return updatedby;
    }

    /**
     * @return the insertedby
     */
    public String getInsertedby() {
        return insertedby;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the properties
     */
    public List<RSMoProperty> getProperties() {
        return properties;
    }

    /**
     * @param properties
     *            the properties to set
     */
    public void setProperties(final List<RSMoProperty> properties) {
        // Keeps the given list reference, so entries that getDetailed later adds through
        // getProperties land in this list.
        this.properties = properties;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("RSMacOsPolicyDetailed [");

        // Each non-null field is added with a trailing separator. For example, with only
        // insertDate and description set, the output is "RSMacOsPolicyDetailed [insertDate=…,
        // description=…]".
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

        if (updatedby != null) {
            builder.append("updatedby=");
            builder.append(updatedby);
            builder.append(", ");
        }

        if (insertedby != null) {
            builder.append("insertedby=");
            builder.append(insertedby);
            builder.append(", ");
        }

        // The description comes last, so no separator follows it.
        if (description != null) {
            builder.append("description=");
            builder.append(description);
        }

        builder.append("]");
        return builder.toString();
    }
}
