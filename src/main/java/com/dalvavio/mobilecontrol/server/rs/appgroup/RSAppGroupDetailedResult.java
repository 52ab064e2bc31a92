package com.dalvavio.mobilecontrol.server.rs.appgroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.Date;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.codec.binary.Base64;

/**
 * JSON-enabled domain object for a list of applications.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAppGroupDetailedResult extends RSAppGroupResult {

    /**
     * @param app
     *         must not be null
     * @param customerId
     *         customer ID of user
     */
    public RSAppGroupDetailedResult(final AppReputation app, final Long customerId) {
        // The superclass reads name, id and owning customer from app, so app and its customer must
        // be non-null before any field here is set.
        super(app, customerId);
        this.updateDate = app.getUpdateDate();
        this.updatedBy = app.getUpdatedBy();
        this.insertDate = app.getInsertDate();
        this.insertedBy = app.getInsertedBy();

        // Any failure while decoding or parsing the stored list, including a null or malformed
        // value, is logged and turned into HTTP 400, so the caller never receives a half-built
        // result.
        try {
            // The stored app list is Base64 text wrapping the JSON bytes; it is decoded first and
            // then parsed into the list wrapper.
            final AppReputationListJson appRepJson = AppReputationListJson.readFromBytes(Base64.decodeBase64(app
                    .getAppList()));

            // If the parser yields no wrapper, appList stays null even though the field is
            // declared required and not nillable.
            if (appRepJson != null) {
                this.appList = appRepJson.getApps();
            }
        } catch (final Exception e) {
            logger.error("could not read AppReputationListJson object", e);
            throw new WebApplicationException(400);
        }
    }

    /**
     * Used by JAXB and Jackson to build an instance before filling fields; editable starts true
     * through the superclass constructor.
     */
    public RSAppGroupDetailedResult() {
        super();
        // no-op.
    }

    /**
     * The date this entry was last updated.
     * <p>
     * Can be null if this app group was never edited, nillable
     *
     * @see #getUpdateDate()
     * @see #setUpdateDate(Date)
     */
    @XmlElement(required = false, nillable = true)
    protected Date updateDate;

    /**
     * The date this entry was first created.
     * <p>
     * Cannot be null, not nillable
     *
     * @see #getInsertDate()
     * @see #setInsertDate(Date)
     */
    @XmlElement(required = true, nillable = false)
    protected Date insertDate;

    /**
     * The name of the person/user, who last updated this.
     * <p>
     * Nillable
     *
     * @see #getUpdatedBy()
     * @see #setUpdatedBy(String)
     */
    @XmlElement(required = false, nillable = true)
    protected String updatedBy;

    /**
     * The name of the person/user, who created this.
     * <p>
     * Nillable
     *
     * @see #getInsertedBy()
     * @see #setInsertedBy(String)
     */
    @XmlElement(required = false, nillable = true)
    protected String insertedBy;

    /**
     * The apps contained in this group.
     * <p>
     * Not nillable.
     *
     * @see #getAppList()
     * @see #setAppList(List)
     */
    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected List<AppReputationJson> appList;

    /**
     * The date this entry was last updated.
     * <p>
     * Can be null if this app group was never edited, nillable
     *
     * @see #updateDate
     */
    public Date getUpdateDate() {
        return this.updateDate;
    }

    /**
     * The date this entry was last updated.
     * <p>
     * Can be null if this app group was never edited, nillable
     *
     * @see #updateDate
     */
    public void setUpdateDate(final Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * The date this entry was first created.
     *
     * @see #insertDate
     */
    public Date getInsertDate() {
        return this.insertDate;
    }

    /**
     * The date this entry was first created.
     *
     * @see #insertDate
     */
    public void setInsertDate(final Date insertDate) {
        this.insertDate = insertDate;
    }

    /**
     * The name of the person/user, who last updated this.
     * <p>
     * Nillable
     *
     * @see #updatedBy
     */
    public String getUpdatedBy() {
        return this.updatedBy;
    }

    /**
     * The name of the person/user, who last updated this.
     * <p>
     * Nillable
     *
     * @see #updatedBy
     */
    public void setUpdatedBy(final String updatedBy) {
        this.updatedBy = updatedBy;
    }

    /**
     * The name of the person/user, who created this.
     * <p>
     * Nillable
     *
     * @see #insertedBy
     */
    public String getInsertedBy() {
        return this.insertedBy;
    }

    /**
     * The name of the person/user, who created this.
     * <p>
     * Nillable
     *
     * @see #insertedBy
     */
    public void setInsertedBy(final String insertedBy) {
        this.insertedBy = insertedBy;
    }

    /**
     * The apps contained in this group.
     *
     * @see #appList
     */
    public List<AppReputationJson> getAppList() {
        return this.appList;
    }

    /**
     * The apps contained in this group.
     *
     * @see #appList
     */
    public void setAppList(final List<AppReputationJson> appList) {
        this.appList = appList;
    }

    /**
     * Only the size of appList is printed, or "-" when it is null, so a large group does not flood
     * the log.
     */
    @Override
    public String toString() {
        String applist = "-";
        if (this.appList != null) {
            applist = String.valueOf(this.appList.size());
        }
        return "RSAppGroupDetailedResult [updateDate=" + this.updateDate + ", insertDate=" + this.insertDate
                + ", updatedBy=" + AdditionalStringUtils.obfuscate(this.updatedBy) + ", insertedBy="
                + AdditionalStringUtils.obfuscate(this.insertedBy)
                + ", appList=" + applist
                + ", appGroupId=" + this.appGroupId
                + ", name=" + AdditionalStringUtils.obfuscate(this.name)
                + ", editable=" + this.editable
                + "]";
    }

}
