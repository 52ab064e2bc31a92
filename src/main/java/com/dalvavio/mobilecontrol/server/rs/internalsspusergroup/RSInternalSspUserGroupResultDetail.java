/*
 * Detailed view of an internal user group for REST responses: the id and name from the superclass
 * plus insert and update timestamps and the names recorded as inserter and updater. The entity
 * constructor delegates to the superclass for id and name and then copies the four audit values.
 * The bean's getDetailed and create operations return this type. A no-arg constructor and setters
 * serve JSON and XML binding, and valueOf parses a JSON string, answering malformed input with 400
 * Bad Request.
 */
package com.dalvavio.mobilecontrol.server.rs.internalsspusergroup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;

import java.io.IOException;
import java.util.Date;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSInternalSspUserGroupResultDetail extends RSInternalSspUserGroupResult {

    @JsonIgnore private static final Logger logger = Logger.getLogger(RSInternalSspUserGroupResultDetail.class);

    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
    protected Date updateDate;

    /**
     * This is the only audit field marked required and non-nillable; the update date and both user
     * names may be missing or null.
     */
    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected Date insertDate;

    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
    protected String updatedby;

    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
    protected String insertedby;

    /**
     * Default constructor
     */
    public RSInternalSspUserGroupResultDetail() {
        super();
    }

    /**
     * Constructor
     *
     * @param  group the object to set values from
     */
    public RSInternalSspUserGroupResultDetail(final InternalUserGroup group) {
        // This runs first, so groupId and name come from the same entity before the audit fields
        // are read from it.
        super(group);

        updateDate = group.getUpdateDate();
        insertDate = group.getInsertDate();
        updatedby = group.getUpdatedBy();
        insertedby = group.getInsertedBy();
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(final Date updateDate) {
        this.updateDate = updateDate;
    }

    public Date getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(final Date insertDate) {
        this.insertDate = insertDate;
    }

    public String getUpdatedby() {
        return updatedby;
    }

    public void setUpdatedby(final String updatedby) {
        this.updatedby = updatedby;
    }

    public String getInsertedby() {
        return insertedby;
    }

    public void setInsertedby(final String insertedby) {
        this.insertedby = insertedby;
    }

    public static RSInternalSspUserGroupResultDetail valueOf(final String s) {
        try {
            // Reads into this subclass type so the audit fields are kept; parsing into the base
            // class would skip them as unknown properties.
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(s, RSInternalSspUserGroupResultDetail.class);
        } catch (IOException e) {
            // Any IOException, including malformed or mistyped JSON, is logged and reported to the
            // caller as HTTP 400.
            logger.error("could not read RSInternalSspUserGroupResultDetail object", e);
            throw new WebApplicationException(Status.BAD_REQUEST.getStatusCode());
        }
    }
}
