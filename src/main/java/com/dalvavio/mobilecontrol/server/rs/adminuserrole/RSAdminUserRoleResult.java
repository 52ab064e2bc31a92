/*
 * Carries one admin-user role as id, name and description. It is filled from an MdmRole when
 * building responses, or from JSON through valueOf. It holds no logic beyond copying these three
 * values.
 */
package com.dalvavio.mobilecontrol.server.rs.adminuserrole;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.role.MdmRole;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAdminUserRoleResult {

    @JsonIgnore
    private final static Logger logger = Logger.getLogger(RSAdminUserRoleResult.class);

    @XmlElement(required = true, nillable = false)
    protected Long adminUserRoleId;

    @XmlElement(required = true, nillable = false)
    protected String adminUserRoleName;

    @XmlElement(required = true, nillable = false)
    protected String adminUserRoleDescription;

    /**
     * Used by Jackson and valueOf to build an instance before setting fields; all three fields
     * start as null.
     */
    public RSAdminUserRoleResult() {
    }

    /**
     * Copies the three role fields as they are. A null mdmRole fails here with a
     * NullPointerException.
     */
    public RSAdminUserRoleResult(MdmRole mdmRole) {
        adminUserRoleId = mdmRole.getRoleId();
        adminUserRoleName = mdmRole.getName();
        adminUserRoleDescription = mdmRole.getDescription();
    }

    public Long getAdminUserRoleId() {
        return adminUserRoleId;
    }

    public void setAdminUserRoleId(Long adminUserRoleId) {
        this.adminUserRoleId = adminUserRoleId;
    }

    public String getAdminUserRoleName() {
        return adminUserRoleName;
    }

    public void setAdminUserRoleName(String adminUserRoleName) {
        this.adminUserRoleName = adminUserRoleName;
    }

    public String getAdminUserRoleDescription() {
        return adminUserRoleDescription;
    }

    public void setAdminUserRoleDescription(String adminUserRoleDescription) {
        this.adminUserRoleDescription = adminUserRoleDescription;
    }

    /**
     * Follows the static valueOf(String) form that JAX-RS uses to convert string parameters.
     * Unknown JSON fields are ignored, and a parse error is logged and becomes HTTP 400.
     */
    public static RSAdminUserRoleResult valueOf(String s) {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(s, RSAdminUserRoleResult.class);
        } catch (IOException e) {
            logger.error("could not read rs adminuser role", e);
            throw new WebApplicationException(400);
        }
    }

}
