package com.dalvavio.mobilecontrol.server.rs.login;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This object collects some properties about a successful web service login.
 * It is used to give back a session uuid and to know who is logged in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginData {
    /**
     * The logger is static, so Jackson does not serialize it; the annotation only makes that
     * explicit.
     */
    @JsonIgnore
    private static final Logger logger = Logger.getLogger(LoginData.class);

    private Long customerId;
    private String userName;
    private String authToken;
    private Date loginDate;
    private Set<String> rights;
    private Map<String, String> customerProperties;

    /**
     * Jackson uses this constructor and fills the private fields when it reads the cached JSON.
     */
    protected LoginData() {
        // needed for json mapper

    }

    /**
     * Creates a new collection object for user data.
     *
     * @param userName
     * @param rights
     * @param loginDate
     * @param authToken
     * @param customerId
     */
    public LoginData(String userName, Set<String> rights, Date loginDate, String authToken, Long customerId) {
        super();
        this.loginDate = loginDate;
        this.rights = rights;
        this.userName = userName;
        this.authToken = authToken;
        this.customerId = customerId;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @return the authToken
     */
    public String getAuthToken() {
        return authToken;
    }

    /**
     * @return the loginDate
     */
    public Date getLoginDate() {
        return loginDate;
    }

    /**
     * Returns the rights of the logged in user.
     */
    public Set<String> getRights() {
        return rights;
    }

    /**
     * Returns the customer id of the logged in user.
     */
    public Long getCustomerId() {
        return customerId;
    }

    /**
     * Returns the property map of the logged in user
     */
    public Map<String, String> getCustomerProperties() {
        return customerProperties;
    }

    /**
     * Items will be created lazy.
     *
     * @param propKey
     * @param propValue
     */
    public void setCustomerProperty(String propKey, String propValue) {
        // The map is created on first use, so getCustomerProperties returns null until a property
        // has been set.
        if (customerProperties == null) {
            customerProperties = new HashMap<>();
        }
        customerProperties.put(propKey, propValue);
    }

    /**
     * Returns a desired item from the map if available or <code>null</code>
     * if no property is stored under the given key.
     *
     * @param propKey
     */
    public String getCustomerProperty(String propKey) {
        // This makes up for the lazy map, so callers never see a NullPointerException when no
        // property was ever set.
        if (customerProperties == null) {
            return null;
        }
        return customerProperties.get(propKey);
    }

    /**
     * Transforms this object into a json string.
     *
     * @return the json representation or <code>null</code> if an error happens
     */
    public String toJsonString() {
        StringWriter sw = new StringWriter();
        try {
            // Only the getters are serialized. getCustomerProperty takes an argument and so is not
            // treated as a property. The token itself is part of the stored JSON.
            JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValue(sw, this);
            return sw.toString();
        } catch (IOException e) {
            logger.error("cannot write rs login data", e);
            return null;
        } finally {
            // Closing a StringWriter has no effect; the string is already taken out before this
            // runs.
            IOUtils.closeQuietly(sw);
        }
    }

    /**
     * Creates a {@link LoginData} object from the given json string.
     *
     * @param json the string have to match the syntax of the objects of this class
     * @return the object or <code>null</code> if an error happens
     */
    public static LoginData fromJson(String json) {
        // An empty input returns null without logging, unlike malformed JSON, which is logged as
        // an error.
        if (StringUtils.isEmpty(json)) {
            return null;
        }

        try {
            // Unknown JSON fields are ignored because of the class annotation, so an entry written
            // with more fields can still be read.
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, LoginData.class);
        } catch (IOException e) {
            logger.error("cannot read rs login data", e);
            return null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The auth token and the customer properties are left out on purpose so the token never
        // appears in logs.
        StringBuilder builder = new StringBuilder();
        builder.append("LoginData [");
        if (customerId != null) {
            builder.append("customerId=");
            builder.append(customerId);
            builder.append(", ");
        }
        if (userName != null) {
            builder.append("username=");
            builder.append(AdditionalStringUtils.obfuscate(userName));
            builder.append(", ");
        }
        if (loginDate != null) {
            builder.append("loginDate=");
            builder.append(loginDate);
            builder.append(", ");
        }
        if (rights != null) {
            builder.append("rightssize=");
            builder.append(rights.size());
        }
        builder.append("]");
        return builder.toString();
    }

}
