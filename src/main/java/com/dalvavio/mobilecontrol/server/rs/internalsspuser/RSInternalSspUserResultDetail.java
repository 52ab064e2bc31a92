/*
 * Carries the extended, audit-level view of an internal user for the REST layer, adding insert and
 * update timestamps, the names recorded as inserter and updater, the failed-login count and the
 * last login date to whatever the superclass holds. The InternalUser constructor first lets the
 * superclass fill its part and then copies these six values across. The no-arg constructor and the
 * setters serve JSON and XML binding. valueOf turns a JSON string into an instance and maps any
 * parse failure to a 400 Bad Request response.
 */
package com.dalvavio.mobilecontrol.server.rs.internalsspuser;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;

import java.io.IOException;
import java.util.Date;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * Unknown JSON properties are skipped while reading, so a payload with extra fields still parses
 * instead of failing.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSInternalSspUserResultDetail extends RSInternalSspUserResult {

    @JsonIgnore
    private static final Logger logger = Logger.getLogger(RSInternalSspUserResultDetail.class);

    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
    protected Date updateDate;

    /**
     * This is the only audit field marked required and non-nillable in both the JSON and XML
     * bindings; the others may be absent or null.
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
     * Held as a primitive int, so an instance made by the no-arg constructor reports 0 until a
     * value is set.
     */
    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
    protected int failedLoginAttempts;

    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
    protected Date lastLoginDate;

    public RSInternalSspUserResultDetail() {
    }

    public RSInternalSspUserResultDetail(InternalUser user) {
        // The superclass fills its own fields from the same user first; the user must not be null,
        // or this call and the getters below fail.
        super(user);

        updateDate = user.getUpdateDate();
        insertDate = user.getInsertDate();
        updatedby = user.getUpdatedBy();
        insertedby = user.getInsertedBy();
        failedLoginAttempts = user.getFailedLoginAttempts();
        lastLoginDate = user.getLastLoginDate();
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Date getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    public String getUpdatedby() {
        return updatedby;
    }

    public void setUpdatedby(String updatedby) {
        this.updatedby = updatedby;
    }

    public String getInsertedby() {
        return insertedby;
    }

    public void setInsertedby(String insertedby) {
        this.insertedby = insertedby;
    }

    public int getFailedLoginAttempts() {
        return failedLoginAttempts;
    }

    public void setFailedLoginAttempts(int failedLoginAttempts) {
        this.failedLoginAttempts = failedLoginAttempts;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    /**
     * A static factory that takes a single String, the shape JAX-RS looks for when converting a
     * request value into this type; it parses the string as JSON with the shared unconfigured
     * mapper.
     */
    public static RSInternalSspUserResultDetail valueOf(String s) {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(s, RSInternalSspUserResultDetail.class);
        } catch (IOException e) {
            logger.error("could not read RSInternalSspUserResultDetail object", e);
            throw new WebApplicationException(Status.BAD_REQUEST.getStatusCode());
        }
    }
}
