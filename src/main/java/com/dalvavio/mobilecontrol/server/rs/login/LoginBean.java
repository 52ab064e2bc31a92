package com.dalvavio.mobilecontrol.server.rs.login;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.role.MdmRight;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This bean collects the main logic for the {@link Login} class. This it can use transactions
 * and everything else, which isn't possible in the pure rest class.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class LoginBean {
    private static final Logger LOGGER = Logger.getLogger(LoginBean.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    LoginDataCache loginDataCache;

    @Inject
    CustomerDAO customerDAO;

    @Inject
    MdmUserDAO mdmUserDAO;

    /**
     * Call this method to login and retrieve some rs data.
     *
     * @param customerName
     * @param userName
     * @param password
     * @return a {@link LoginResponse} on success, otherwise {@link Response.Status#UNAUTHORIZED}
     *         or {@link Response.Status#FORBIDDEN}
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public Response login(String customerName, String userName, @ObscureToLog String password) {
        // customer
        Customer customer = customerDAO.getByName(customerName, Customer_.customerProperties);
        if (customer == null) {
            LOGGER.info("could not find customer with name \"" + AdditionalStringUtils.obfuscate(customerName) + "\"");
            return Response.status(Status.UNAUTHORIZED).build();
        }

        // user + mdmrole
        MdmUser mdmUser = mdmUserDAO.getByUserNameAndCustomerName(userName, customerName);
        if (mdmUser == null) {
            LOGGER.info("could not find user with name \"" + AdditionalStringUtils.obfuscate(userName) + "\" in customer \"" + customer.getCustomerId() + "\"");
            return Response.status(Status.UNAUTHORIZED).build();
        }

        // check if customer isn't disabled
        if (customer.getDisabled() == true) {
            LOGGER.info("the customer \"" + customer.getCustomerId() + "\" is disabled");
            return Response.status(Status.FORBIDDEN).build();
        }

        // check if user isn't disabled through the failed login policy
        Integer maxFailedLogins = CustomerUtils.getPasswordPolicyMaxFailedLogins(customer);
        // A missing, zero or negative policy value turns the lockout off. With a limit of 3, a
        // user with 3 recorded failures gets 403 even when the password is right.
        if (maxFailedLogins != null && maxFailedLogins > 0)
            if (mdmUser.getFailedLoginAttempts() >= maxFailedLogins) {
                LOGGER.info("the user \"" + AdditionalStringUtils.obfuscate(mdmUser.getLoginName()) + "\" has reached the maxium attempts for failed logins");
                return Response.status(Status.FORBIDDEN).build();
            }

        // password
        if (UserPasswordUtils.verifyPasswordPBKDF2(password, mdmUser.getPassword()) == false) {
            LOGGER.info("the given password is wrong");

            // failed login
            mdmUser.setFailedLoginAttempts(mdmUser.getFailedLoginAttempts() + 1);

            return Response.status(Status.UNAUTHORIZED).build();
        }

        // successful login
        mdmUser.setFailedLoginAttempts(0);

        // rights
        boolean webserviceAllowed = false;
        // The rights are copied as names into a set so the cached session holds no entity
        // references and can be serialized to JSON.
        Set<String> rights = new HashSet<>(mdmUser.getMdmRole().getMdmRights().size());
        for (MdmRight right : mdmUser.getMdmRole().getMdmRights()) {
            if ("WEBSERVICE_ALLOWED".equals(right.getName())) {
                webserviceAllowed = true;
            }
            rights.add(right.getName());
        }

        // check for special right
        if (webserviceAllowed == false) {
            LOGGER.info("the user \"" + AdditionalStringUtils.obfuscate(mdmUser.getLoginName()) + "\" is missing the needed right to use the webservice");
            return Response.status(Status.FORBIDDEN).build();
        }

        // create auth token
        String authToken = UUID.randomUUID().toString();

        LoginData data = new LoginData(userName, rights, new Date(), authToken, customer.getCustomerId());
        // Only these customer properties are copied into the session; a property missing on the
        // customer is stored with whatever value getPropertyValue returns for it.
        data.setCustomerProperty("PLATFORM_ANDROID_ENABLED",
                customer.getPropertyValue("PLATFORM_ANDROID_ENABLED"));
        data.setCustomerProperty("PLATFORM_IOS_ENABLED",
                customer.getPropertyValue("PLATFORM_IOS_ENABLED"));
        data.setCustomerProperty("PLATFORM_WINDOWSPHONE_ENABLED",
                customer.getPropertyValue("PLATFORM_WINDOWSPHONE_ENABLED"));
        data.setCustomerProperty("PLATFORM_WINDOWSDESKTOP_ENABLED",
                customer.getPropertyValue("PLATFORM_WINDOWSDESKTOP_ENABLED"));
        data.setCustomerProperty("PLATFORM_MACOS_ENABLED",
                customer.getPropertyValue("PLATFORM_MACOS_ENABLED"));
        data.setCustomerProperty("PLATFORM_CHROME_ENABLED",
                customer.getPropertyValue("PLATFORM_CHROME_ENABLED"));
        data.setCustomerProperty("general.usermanagement.mode",
                customer.getPropertyValue("general.usermanagement.mode"));

        // create cache entry

        loginDataCache.getLoginCache().put(authToken, data.toJsonString(), mdmSystemConfiguration.getRsAuthTokenValidity(), TimeUnit.SECONDS);

        // reponse
        LoginResponse responseObject = new LoginResponse(data);
        LOGGER.info(data + " successfully logged in");

        Response response = Response.ok(responseObject, MediaType.APPLICATION_JSON).build();
        return response;
    }

    /**
     * Invalidates the given auth token.
     *
     * @param authToken
     */
    public Response logout(String authToken) {
        // Removing an absent key is harmless here; the response is always 200.
        loginDataCache.getLoginCache().remove(authToken);
        return Response.ok().build();
    }

    /**
     * Extracts the login data from the cache and checks the users rights against the rights in
     * the given allowedRights list. If one of them is missing, the return value is
     * set to {@link Response.Status#FORBIDDEN}. <br/>
     * and {@link Response.Status#UNAUTHORIZED} if there is no login data exists.
     *
     * @param authToken        the auth token the client will send with the header
     * @param allowedRights    the right list for the operation
     * @return <code>null</code> if the authorization was successful, otherwise the error response
     */
    public Response authorize(String authToken, List<String> allowedRights) {
        // get login data from cache
        LoginData data = retrieveLoginDataFromCache(authToken);
        if (data == null) {
            return Response.status(Status.UNAUTHORIZED).build();
        }

        // extend current cache auth token validity
        loginDataCache.getLoginCache().put(authToken, data.toJsonString(), mdmSystemConfiguration.getRsAuthTokenValidity(), TimeUnit.SECONDS);

        // check each right
        for (String requiredRight : allowedRights) {
            if (data.getRights().contains(requiredRight) == false) {
                return Response.status(Status.FORBIDDEN).build();
            }
        }

        // A null return means success, so callers must treat null as "proceed".
        return null; // success
    }

    /**
     * Tries to get the {@link LoginData} by the given auth token from the cache.
     *
     * @param authToken
     * @return the {@link LoginData} or <code>null</code> on error
     */
    public LoginData retrieveLoginDataFromCache(String authToken) {
        String json = loginDataCache.getLoginCache().get(authToken);
        // An expired, unknown or null token and a stored empty string are all reported as a
        // missing session.
        if (StringUtils.isEmpty(json)) {
            LOGGER.info("could not find login data");
            return null;
        }

        return LoginData.fromJson(json);
    }
}
