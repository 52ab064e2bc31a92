package com.dalvavio.mobilecontrol.server.rs.internalsspusergroup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * This class is used with userinterface-requests only, it is meant as a container for attributes to modify
 * {@linkplain InternalSspUserGroup}s values,<br />
 * i.e. it holds the values to set name on newly generated {@linkplain InternalSspUserGroup}s
 * or to change the name of existing InternalSspUserGroups
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSInternalSspUserGroup {

    @JsonIgnore private static final Logger logger = Logger.getLogger(RSInternalSspUserGroup.class);

    @XmlElement(required = true, nillable = false)
    protected String name;

    /**
     * Default constructor
     */
    public RSInternalSspUserGroup() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Parses a JSON string into this type; malformed input is logged and turned into HTTP 400.
     */
    public static RSInternalSspUserGroup valueOf(final String s) {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(s, RSInternalSspUserGroup.class);
        } catch (IOException e) {
            logger.error("could not read RSInternalSspUserGroup object", e);
            throw new WebApplicationException(Status.BAD_REQUEST.getStatusCode());
        }
    }
}
