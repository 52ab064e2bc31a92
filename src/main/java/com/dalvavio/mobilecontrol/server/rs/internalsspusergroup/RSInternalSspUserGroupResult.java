/*
 * Summary view of an internal user group for REST responses, holding only the group id and its
 * name. The InternalUserGroup constructor copies both from the entity, and the no-arg constructor
 * and setters let JSON and XML binding rebuild one. valueOf parses a JSON string and turns a parse
 * failure into 400 Bad Request. The detail subclass calls the entity constructor first, so these
 * two fields are set before its own.
 */
package com.dalvavio.mobilecontrol.server.rs.internalsspusergroup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * Unknown properties are ignored on read, which also lets this type parse JSON written for the
 * detail subclass, dropping its extra audit fields.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSInternalSspUserGroupResult {

    @JsonIgnore private static final Logger logger = Logger.getLogger(RSInternalSspUserGroupResult.class);

    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected Long groupId;

    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected String name;

    /**
     * Default constructor
     */
    public RSInternalSspUserGroupResult() {
        super();
    }

    /**
     * Constructor
     *
     * @param internalUserGroup the object to set values from
     */
    public RSInternalSspUserGroupResult(final InternalUserGroup internalUserGroup) {
        super();
        // The entity's internal user group id is exposed under the name groupId; a null entity
        // fails here.
        groupId = internalUserGroup.getInternalUserGroupId();
        name = internalUserGroup.getName();
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(final Long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public static RSInternalSspUserGroupResult valueOf(final String s) {
        try {
            // Reads with the shared unconfigured mapper; an IOException from malformed input is
            // logged and becomes HTTP 400.
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(s, RSInternalSspUserGroupResult.class);
        } catch (IOException e) {
            logger.error("could not read RSInternalSspUserGroupResult object", e);
            throw new WebApplicationException(Status.BAD_REQUEST.getStatusCode());
        }
    }
}
