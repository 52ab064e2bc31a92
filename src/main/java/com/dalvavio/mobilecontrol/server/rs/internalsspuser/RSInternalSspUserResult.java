/*
 * Serves as the JSON/XML summary of an internal user that getList returns. The InternalUser
 * constructor copies the scalar fields and reduces the groups to their IDs. valueOf parses the
 * same JSON back, which lets the type be built from a string.
 */
package com.dalvavio.mobilecontrol.server.rs.internalsspuser;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * Unknown JSON properties are ignored when parsing, so extra fields sent by a client do not make
 * valueOf fail.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSInternalSspUserResult
{
    @JsonIgnore
    private static final Logger logger = Logger.getLogger(RSInternalSspUserResult.class);

    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected Long userId;
    
    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected String firstName;
    
    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected String lastName;
    
    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected String loginName;
    
    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected String email;
    
    /**
     * Holds group IDs rather than group objects, and is the only optional field.
     */
    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
    protected List<Long> internalSspUserGroupIds;

    
    /**
     * The no-argument constructor is used by JAXB and Jackson, which set the fields through the
     * setters.
     */
    public RSInternalSspUserResult()
    {

    }
    
    /**
     * Requires getGroups() to be non-null and loaded, since it is streamed. The order of the IDs
     * follows the iteration order of the group collection.
     */
    public RSInternalSspUserResult(InternalUser internalUser)
    {
        this.userId = internalUser.getUserId();
        this.firstName = internalUser.getFirstName();
        this.lastName = internalUser.getLastName();
        this.loginName = internalUser.getLoginName();
        this.email = internalUser.getEmail();
        this.internalSspUserGroupIds = internalUser.getGroups().stream()
                                                               .map(group -> group.getInternalUserGroupId())
                                                               .collect(Collectors.toList());
    }
	
    public Long getUserId()
    {
        return userId;
    }

    public void setUserId(Long userId)
    {
        this.userId = userId;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public List<Long> getInternalSspUserGroupIds()
    {
        return internalSspUserGroupIds;
    }

    public void setInternalSspUserGroupIds(List<Long> internalSspUserGroupIds)
    {
        this.internalSspUserGroupIds = internalSspUserGroupIds;
    }

    /**
     * Follows the static valueOf(String) convention that JAX-RS can use to convert string
     * parameters. Any JSON that cannot be parsed is logged and answered with 400.
     */
    public static RSInternalSspUserResult valueOf(String s)
    {
        try
        {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(s, RSInternalSspUserResult.class);
        }
        catch (IOException e)
        {
            logger.error("could not read RSInternalSspUserResult object", e);
            throw new WebApplicationException(400);
        }
    }
}
