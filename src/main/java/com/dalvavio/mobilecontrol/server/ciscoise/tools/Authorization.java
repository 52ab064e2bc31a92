/*
 * Resolves a Basic authorization header to the Customer it belongs to, returning null on every
 * rejection. A cache keyed by the full header string is checked first; on a miss the credentials
 * are decoded, matched against the customer property "nac.ciscoise.username", checked for
 * "nac.type" and verified against the stored PBKDF2 hash. Only a successful verification adds the
 * header to the cache.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.tools;

import com.dalvavio.mobilecontrol.server.clientapi.backend.nacauthorization.NacAuthorizationCache;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;

import java.nio.charset.StandardCharsets;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Stateless EJB; each call passes through DebugMethodCallInterceptor, and no per-call data is kept
 * in fields.
 */
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class Authorization {

    private static final Logger LOGGER = Logger.getLogger(Authorization.class);
    private static final String USER_PWD_SEPARATOR = ":";
    private static final String AUTH_TYPE_BASIC = "Basic";

    @Inject
    private NacAuthorizationCache nacAuthCache;
    
    @PersistenceContext
    private EntityManager em;
    
    @Inject
    private CustomerDAO customerDAO;
    
    /**
     * Returns null for an empty header, a decoded value without a colon, a username matching zero
     * or several customers, a customer whose nac.type is not "cisco_ise", or a wrong password.
     */
    public Customer authorizeSession(String auth) {
        String authorization = auth;
        // check if a basic auth header exists
        if (StringUtils.isEmpty(authorization)) {
            LOGGER.info("could not find valid authorization header in request");
            return null;
        }
        // check if authorized user is known
        if (nacAuthCache.getCustomer(auth) != null) {
            // A cache hit skips decoding and the password check, so the same header string keeps
            // succeeding for as long as the cache holds it.
            LOGGER.info("found cached authenticated user");
            return nacAuthCache.getCustomer(authorization);
        }
        // decode auth username/password
        authorization = authorization.replaceFirst(AUTH_TYPE_BASIC, "");
        // After the scheme word is removed, surrounding spaces are trimmed so only the Base64 text
        // is decoded, and the decoded bytes are read as UTF-8.
        authorization = authorization.trim();
        authorization = new String(Base64.decodeBase64(authorization), StandardCharsets.UTF_8);
        if (authorization.indexOf(USER_PWD_SEPARATOR) == -1) {
            LOGGER.info("could not find valid authorization header in request");
            return null;
        }
        // split username/password
        final String[] usernamePassword = authorization.split(USER_PWD_SEPARATOR, 2);
        // The split above is limited to two parts so a password may contain colons: "a:b:c" gives
        // user "a" and password "b:c"; only the username is trimmed.
        final String username = usernamePassword[0].trim();
        LOGGER.info("trying to authenticate request with user name=\"" + AdditionalStringUtils.obfuscate(username) + "\"");
        
        // check if customerid exists
        final Long checkResult = customerDAO.countByCustomerPropertyValue("nac.ciscoise.username", username);
        // Exactly one match is required, so a username shared by two customers is rejected like an
        // unknown one.
        if (checkResult != 1L) {
            LOGGER.info("could not find a customer with cisco ise user \"" + AdditionalStringUtils.obfuscate(username) + "\"");
            return null;
        }
        // load all customer properties
        final Customer customer = customerDAO.getByCustomerProperty("nac.ciscoise.username", username, 
                Customer_.customerProperties);

        final String nacType = customer.getPropertyValue("nac.type");
        // check if cisco ise is configured
        if (nacType != null && "cisco_ise".equals(nacType)) {
            final String pwd = customer.getPropertyValue("nac.ciscoise.password");
            // check if the password is valid
            if (UserPasswordUtils.verifyPasswordPBKDF2(usernamePassword[1], pwd)) {
                // The raw header, not the username, becomes the cache key, matching the lookup at
                // the top of the method.
                nacAuthCache.addNewUser(auth, customer);
                LOGGER.info("user \"" + AdditionalStringUtils.obfuscate(username) + "\" successfully authenticated");
                return customer;
            }
            LOGGER.info("given cisco ise login credentials are invalid");
            return null;
        }
        LOGGER.info("cisco ise is not configured for customer=\"" + customer.getCustomerId() + "\"");
        return null;
    }
    
}
