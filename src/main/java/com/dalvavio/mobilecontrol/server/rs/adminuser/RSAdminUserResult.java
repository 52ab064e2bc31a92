/*
 * Flat summary of an admin user returned by the list endpoint: the id, names, login name, email
 * and role id are copied from an MdmUser when the object is built. The class is annotated for both
 * JAXB and Jackson, and Jackson reads ignore unknown JSON properties. The static valueOf lets a
 * string be turned into an instance by parsing it as JSON, and unreadable input ends the request
 * with 400.
 */
package com.dalvavio.mobilecontrol.server.rs.adminuser;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * ignoreUnknown lets valueOf and other Jackson reads accept JSON that carries fields this class
 * lacks.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAdminUserResult {
    @JsonIgnore
    private final static Logger logger = Logger.getLogger(RSAdminUserResult.class);

    @XmlElement(required = true, nillable = false)
    protected Long userId;

    @XmlElement(required = true, nillable = false)
    protected String firstName;

    @XmlElement(required = true, nillable = false)
    protected String lastName;

    @XmlElement(required = true, nillable = false)
    protected String loginName;

    @XmlElement(required = true, nillable = false)
    protected String email;

    @XmlElement(required = true, nillable = false)
    protected Long mdmRoleId;

    /**
     * The no-argument constructor lets JAXB and Jackson create an instance before filling its
     * fields.
     */
    public RSAdminUserResult() {
    }

    /**
     * Only the role's id is kept, not the role object, so the user must have a role attached when
     * this runs.
     */
    public RSAdminUserResult(MdmUser user) {
        this.userId = user.getUserId();
        this.firstName = user.getFirstName();
        this.lastName = user.getLastName();
        this.loginName = user.getLoginName();
        this.email = user.getEmail();
        this.mdmRoleId = user.getMdmRole().getRoleId();
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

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

    public Long getMdmRoleId() {
        return mdmRoleId;
    }

    public void setMdmRoleId(Long mdmRoleId) {
        this.mdmRoleId = mdmRoleId;
    }

    /**
     * A public static valueOf(String) lets JAX-RS convert a string parameter into this type. Here
     * the string is parsed as JSON, and parse failures become a 400 response.
     */
    public static RSAdminUserResult valueOf(String s) {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(s, RSAdminUserResult.class);
        } catch (IOException e) {
            logger.error("could not read RSAdminUserResult object", e);
            throw new WebApplicationException(400);
        }
    }
}
