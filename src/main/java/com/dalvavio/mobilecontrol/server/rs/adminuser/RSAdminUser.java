/*
 * Carries the fields of an admin user from a JSON form parameter to the server. JAX-RS passes the
 * raw string to valueOf, the shared unconfigured Jackson mapper fills the fields through the
 * setters, and the getters hand them on. No field is checked here: the XmlElement flags only
 * describe the schema, so a caller must test for missing values itself.
 */
package com.dalvavio.mobilecontrol.server.rs.adminuser;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * Request body for creating or updating an admin user; unknown JSON fields are ignored.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAdminUser {
    /**
     * Static, so it belongs to no request body; JsonIgnore also keeps it out of any JSON mapping.
     */
    @JsonIgnore
    private final static Logger logger = Logger.getLogger(RSAdminUser.class);

    @XmlElement(required = true, nillable = false)
    protected String firstName;

    @XmlElement(required = true, nillable = false)
    protected String lastName;

    @XmlElement(required = true, nillable = false)
    protected String loginName;

    @XmlElement(required = true, nillable = false)
    protected String email;

    /**
     * A Long rather than a long, so an absent role id stays null instead of turning into 0.
     */
    @XmlElement(required = true, nillable = false)
    protected Long userRoleId;

    @XmlElement(required = true, nillable = false)
    protected String password;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Long getUserRoleId() {
        return userRoleId;
    }

    public void setUserRoleId(Long userRoleId) {
        this.userRoleId = userRoleId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Used by JAX-RS for the form parameter "adminuser"; malformed JSON is answered with 400.
     */
    public static RSAdminUser valueOf(String json) {
        try {
            // Unknown fields pass because of the class-level JsonIgnoreProperties, so only syntax
            // or type errors land in the catch. For example, userRoleId sent as "abc" cannot
            // become a Long, Jackson throws an IOException subtype, and the resource method is
            // never called with a half-filled object.
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, RSAdminUser.class);
        } catch (IOException e) {
            // Logged here because the WebApplicationException thrown next carries only the status,
            // not the cause.
            logger.error("could not read RSAdminUser object", e);
            throw new WebApplicationException(400);
        }
    }

}
