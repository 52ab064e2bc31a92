package com.dalvavio.mobilecontrol.server.rs.appgroup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * JSON-enabled domain object for a list of applications: reduced version for overview display.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAppGroupResult {
    /**
     * Logger instance.
     */
    @JsonIgnore
    protected static final Logger logger = Logger.getLogger(RSAppGroupResult.class);

    /**
     * Constructor.
     *
     * @param app
     * @param customerId
     */
    public RSAppGroupResult(final AppReputation app, final Long customerId) {
        // Requires both app and customerId to be non-null, and app must have a customer; otherwise
        // a NullPointerException is thrown.
        super();
        this.name = app.getName();
        this.appGroupId = app.getAppReputationId();
        // A group is editable only when the caller's customer owns it; groups from any other
        // customer are read-only for this user.
        this.editable = customerId.equals(app.getCustomer().getCustomerId());
    }

    /**
     * Default constructor.
     */
    public RSAppGroupResult() {
        // Deserialized instances default to editable because no owning customer is known at this
        // point.
        super();
        this.editable = true;
    }

    /**
     * The ID of the list.
     * <p>
     * Cannot be null, not nillable.
     *
     * @see #getAppGroupId()
     * @see #setAppGroupId(Long)
     */
    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected Long appGroupId;

    /**
     * The name of the list.
     * <p>
     * Cannot be null, not nillable
     *
     * @see #getName()
     * @see #setName(String)
     */
    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected String name;

    /**
     * Whether the current user can modify this group.
     *
     * @see #isEditable()
     */
    @XmlElement(required = true, nillable = false)
    protected boolean editable;

    /**
     * The ID of the list.
     * <p>
     * Cannot be null, not nillable.
     *
     * @see #appGroupId
     */
    public Long getAppGroupId() {
        return this.appGroupId;
    }

    /**
     * The ID of the list.
     * <p>
     * Cannot be null, not nillable.
     *
     * @see #appGroupId
     */
    public void setAppGroupId(final Long appGroupId) {
        this.appGroupId = appGroupId;
    }

    /**
     * The name of the list.
     *
     * @see #name
     */
    public String getName() {
        return this.name;
    }

    /**
     * The name of the list.
     * <p>
     * Cannot be null.
     *
     * @see #name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Whether the current user can modify this group.
     *
     * @see #editable
     */
    public boolean isEditable() {
        return this.editable;
    }

    /**
     * Whether the current user can modify this group.
     *
     * @see #editable
     */
    public void setEditable(final boolean editable) {
        this.editable = editable;
    }

    /**
     * Read the object from a JSON string.
     *
     * @param value
     * @return {@link RSAppGroupResult}
     */
    public static RSAppGroupResult valueOf(final String value) {
        // Uses the unconfigured shared mapper; unknown JSON properties are still skipped because
        // of the class-level ignoreUnknown setting.
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(value, RSAppGroupResult.class);
        } catch (IOException e) {
            // Malformed input becomes HTTP 400 instead of a server error, so a bad request body is
            // reported as a client fault.
            logger.error("could not read rs app group result", e);
            throw new WebApplicationException(400);
        }
    }
}
