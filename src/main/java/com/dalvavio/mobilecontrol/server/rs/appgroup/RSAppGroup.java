/*
 * Holds the request body for creating or updating an app group: a name and the list of apps it
 * contains. Jackson binds it from JSON and skips unknown fields. JAXB and Jackson both mark the
 * two fields as required. The static valueOf lets the type also be built from a raw JSON string,
 * with every parse failure reported as 400.
 */
package com.dalvavio.mobilecontrol.server.rs.appgroup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationJson;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/** App group JSON object.
 * It is used to serialize data on input and output.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAppGroup  {

    @JsonIgnore
    private static final Logger logger = Logger.getLogger(RSAppGroup.class);
    
    /**
     * Required in the binding metadata only; an empty name is rejected later by the bean's
     * validateMembers.
     */
    @XmlElement(required=true, nillable=false)
    @JsonProperty(required=true)
    protected String name;

    /**
     * Each entry needs a name and an identifier; the bean's platform check enforces this, and for
     * Windows Phone it fills in the identifier.
     */
    @XmlElement(required=true, nillable=false)
    @JsonProperty(required=true)
    protected List<AppReputationJson> appList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AppReputationJson> getAppList() {
        return appList;
    }

    public void setAppList(List<AppReputationJson> appList) {
        this.appList = appList;
    }

    /** Tries to convert given JSON into RSAppGroup object.
     * @param rsDefaultValuesString JSON string of RSAppGroup.
     * @return RSAppGroup object.
     */
    public static RSAppGroup valueOf(String rsDefaultValuesString) {
        // Any exception while parsing, such as malformed JSON or fields of the wrong type, is
        // logged and answered with 400, so callers never see Jackson's own exceptions.
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(rsDefaultValuesString, RSAppGroup.class);
        } catch (Exception e) {
            logger.error("could not read RSAppGroup object", e);
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
    }
    
}
