/*
 * Builds the detailed admin-user view returned over REST. On top of what the base result copies,
 * it takes the audit fields, the login counters and a converted copy of the user's property map
 * from an MdmUser. The MdmUser constructor serves the outbound direction. The same class is read
 * back from JSON through valueOf, which relies on the no-argument constructor and the setters.
 */
package com.dalvavio.mobilecontrol.server.rs.adminuser;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAdminUserResultDetail extends RSAdminUserResult {

    @JsonIgnore
    private final static Logger logger = Logger.getLogger(RSAdminUserResultDetail.class);

    @XmlElement(required = false, nillable = true)
    protected Date updateDate;

    @XmlElement(required = true, nillable = false)
    protected Date insertDate;

    @XmlElement(required = false, nillable = true)
    protected String updatedby;

    @XmlElement(required = false, nillable = true)
    protected String insertedby;

    /**
     * A primitive, so it is 0 rather than null when the no-argument constructor is used or the
     * JSON omits it.
     */
    @XmlElement(required = false, nillable = true)
    protected int failedLoginAttempts;

    @XmlElement(required = false, nillable = true)
    protected Date lastLoginDate;

    /**
     * Keyed like the source map. It stays null, not empty, when the user has no property map, so a
     * serializer sees an absent value rather than an empty object.
     */
    @XmlElement(required = false, nillable = true)
    private Map<String, RSAdminUserProperty> adminUserProperties;

    public RSAdminUserResultDetail(MdmUser user) {
        // The base constructor runs first and fills the inherited fields from the same user.
        super(user);

        updateDate = user.getUpdateDate();
        insertDate = user.getInsertDate();
        updatedby = user.getUpdatedBy();
        insertedby = user.getInsertedBy();
        failedLoginAttempts = user.getFailedLoginAttempts();
        lastLoginDate = user.getLastLoginDate();

        // Each MdmUserProperty is wrapped in a new RSAdminUserProperty under its original key. For
        // example, a source map with two entries yields a new HashMap with the same two keys, and
        // the two maps are not shared.
        if (user.getMdmUserProperties() != null) {

            adminUserProperties = new HashMap<>();

            for(Map.Entry<String, MdmUserProperty> entry: user.getMdmUserProperties().entrySet()) {
                RSAdminUserProperty rsProp = new RSAdminUserProperty(entry.getValue());
                adminUserProperties.put(entry.getKey(), rsProp);
            }

        }

    }

    /**
     * Needed by Jackson to create an empty instance before filling it through setters; all fields
     * then start as null or 0.
     */
    public RSAdminUserResultDetail() {
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Date getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    public String getUpdatedby() {
        return updatedby;
    }

    public void setUpdatedby(String updatedby) {
        this.updatedby = updatedby;
    }

    public String getInsertedby() {
        return insertedby;
    }

    public void setInsertedby(String insertedby) {
        this.insertedby = insertedby;
    }

    public int getFailedLoginAttempts() {
        return failedLoginAttempts;
    }

    public void setFailedLoginAttempts(int failedLoginAttempts) {
        this.failedLoginAttempts = failedLoginAttempts;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public Map<String, RSAdminUserProperty> getAdminUserProperties() {
        return adminUserProperties;
    }

    public void setAdminUserProperties(Map<String, RSAdminUserProperty> adminUserProperties) {
        this.adminUserProperties = adminUserProperties;
    }

    /**
     * Parses a JSON string into this type, skipping unknown fields because of the class
     * annotation. Any IOException is logged and turned into HTTP 400, so the checked exception
     * never reaches the caller.
     */
    public static RSAdminUserResultDetail valueOf(String s) {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(s, RSAdminUserResultDetail.class);
        } catch (IOException e) {
            logger.error("could not read RSAdminUserResultDetail object", e);
            throw new WebApplicationException(400);
        }
    }
}
