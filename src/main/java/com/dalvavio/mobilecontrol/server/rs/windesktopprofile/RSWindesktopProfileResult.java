/*
 * Summary REST view of a managed object shown in profile lists: name, id, version and whether the
 * caller may edit it. The constructor derives editability by comparing the caller's customer id
 * with the object's owning customer. The static valueOf lets a JSON string be turned into this
 * type, and a parse failure surfaces as an HTTP 400 error.
 */
package com.dalvavio.mobilecontrol.server.rs.windesktopprofile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * This class represents the result for a WindesktopProfile
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSWindesktopProfileResult {

    @JsonIgnore
    private static final Logger logger = Logger.getLogger(RSWindesktopProfileResult.class);

    @XmlElement(required = true, nillable = false)
    protected String name;

    @XmlElement(required = false, nillable = false)
    protected String version;

    @XmlElement(required = true, nillable = false)
    protected Long rcsObjectId;

    @XmlElement(required = true, nillable = false)
    protected boolean editable;

    public RSWindesktopProfileResult(ManagedObject mo, Long customerId) {
        this.name = mo.getName();
        this.rcsObjectId = mo.getManagedObjectId();
        this.version = mo.getVersion();
        // Long.equals compares values, so a caller id of 7 against an owner id of 7 gives true,
        // and 7 against 9 gives false; a null customerId throws.
        this.editable = customerId.equals(mo.getCustomer().getCustomerId());
    }

    public RSWindesktopProfileResult() {
        // Objects built without a source object, such as during deserialisation, default to
        // editable.
        this.editable = true;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public Long getRcsObjectId() {
        return rcsObjectId;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * JAX-RS can use a public static valueOf(String) to convert request strings into this type.
     */
    public static RSWindesktopProfileResult valueOf(String s) {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(s, RSWindesktopProfileResult.class);
        } catch (IOException e) {
            logger.error("could not read rs windesktop profile", e);
            // Any IOException from Jackson, such as malformed JSON, is logged with its cause and
            // reported to the client only as status 400.
            throw new WebApplicationException(400);
        }
    }
}
