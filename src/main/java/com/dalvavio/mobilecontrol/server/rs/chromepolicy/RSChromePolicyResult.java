/*
 * Carries a Chrome policy summary (name, version, object id and an editable flag) between the REST
 * layer and clients. It is built either from a ManagedObject for the calling customer or from JSON
 * through valueOf. Editable is the only derived value: it is true when the policy's owning
 * customer matches the caller.
 */
package com.dalvavio.mobilecontrol.server.rs.chromepolicy;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSChromePolicyResult {

    @JsonIgnore
    private final static Logger logger = Logger.getLogger(RSChromePolicyResult.class);


    @XmlElement(required = true, nillable = false)
    protected String name;

    @XmlElement(required = true, nillable = false)
    protected String version;

    @XmlElement(required = true, nillable = false)
    protected Long rcsObjectId;

    @XmlElement(required = true, nillable = false)
    protected boolean editable;

    /**
     * Editable compares the caller's customerId with the policy owner's id using Long.equals.
     * Customer 7 viewing a policy owned by customer 7 gets true, while a policy owned by customer
     * 3 gets false. customerId must not be null, since equals is called on it.
     */
    public RSChromePolicyResult(ManagedObject managedObjectPolicy, Long customerId) {
        this.name = managedObjectPolicy.getName();
        this.rcsObjectId = managedObjectPolicy.getManagedObjectId();
        this.version = managedObjectPolicy.getVersion();
        this.editable = customerId.equals(managedObjectPolicy.getCustomer().getCustomerId());
    }

    /**
     * Jackson creates instances through this constructor, so JSON that omits editable yields true.
     */
    public RSChromePolicyResult() {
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
     * A static valueOf(String) lets JAX-RS turn a string parameter into this type. A parse failure
     * is logged and answered with HTTP 400 rather than a server error.
     */
    public static RSChromePolicyResult valueOf(String json) {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, RSChromePolicyResult.class);
        } catch (IOException e) {
            logger.error("could not read rs chrome policy", e);
            throw new WebApplicationException(400);
        }
    }

}
