package com.dalvavio.mobilecontrol.server.rs.winphoneprofile;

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
 * This class represents a windows phone profile.
 * It is used as result for the webservice.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSWinphoneProfileResult {

    /**
     * The logger is static, so Jackson would not serialise it anyway; the annotation keeps it
     * explicitly out of the JSON form.
     */
    @JsonIgnore
    private static final Logger logger = Logger.getLogger(RSWinphoneProfileResult.class);

    /**
     * The name of the windows phone profile.
     */
    @XmlElement(required = true, nillable = false)
    protected String name;

    /**
     * The version of the windows phone profile.
     */
    @XmlElement(required = false, nillable = false)
    protected String version;

    /**
     * The RCS object id of the windows phone profile.
     */
    @XmlElement(required = true, nillable = false)
    protected Long rcsObjectId;

    /**
     * True if the profile belongs to the given customer, false otherwise
     */
    @XmlElement(required = true, nillable = false)
    protected boolean editable;

    public RSWinphoneProfileResult(ManagedObject managedObjectProfile, Long customerId) {
        name = managedObjectProfile.getName();
        rcsObjectId = managedObjectProfile.getManagedObjectId();
        version = managedObjectProfile.getVersion();
        // Compared as customerId.equals(...), so a null customerId throws, while a profile
        // customer id of null just gives false; a profile is editable only when its owning
        // customer matches the caller's.
        editable = customerId.equals(managedObjectProfile.getCustomer().getCustomerId());
    }

    public RSWinphoneProfileResult() {
        // The no-argument constructor is what Jackson and JAXB use, so a parsed result is editable
        // unless the input sets editable to false.
        editable = true;
    }

    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * @return the rcsObjectId
     */
    public Long getRcsObjectId() {
        return this.rcsObjectId;
    }

    /**
     * @return true if the profile belongs to the given customer, false otherwise
     */
    public boolean isEditable() {
        return this.editable;
    }

    /**
     * Parse the JSON string and return a RSWinphoneProfileResult
     *
     * @param json json string
     * @return new RSWinphoneProfileResult
     * @throws WebApplicationException with status 400 if the json could not be read
     */
    public static RSWinphoneProfileResult valueOf(String json) {
        try {
            // Unknown JSON properties are skipped because of the class level ignoreUnknown
            // setting, not because of this mapper.
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, RSWinphoneProfileResult.class);
        } catch (IOException e) {
            logger.error("could not read rs winphone profile", e);
            // Any read failure, malformed JSON included, is logged and reported to the client as
            // HTTP 400 instead of a server error.
            throw new WebApplicationException(400);
        }
    }

}
