/*
 * Serves the admin user REST operations by turning session tokens and request DTOs into MdmUser
 * reads and writes. Each public method first resolves the caller through LoginBean's login data
 * cache. It then loads or builds an MdmUser, persists it through MdmUserDAO, and maps failures to
 * WebApplicationException status codes: 400 for missing or unreadable input, 404 for unknown or
 * out-of-scope records, 409 for save and persistence failures, and 500 for unexpected lookup
 * errors. loadMdmUser is the shared gate that loads a user and checks that the caller's customer
 * may touch it.
 */
package com.dalvavio.mobilecontrol.server.rs.adminuser;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserProperty;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.role.MdmRole;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.WebApplicationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * NOT_SUPPORTED means the container runs these methods without a container transaction and
 * suspends any transaction the caller had.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class RSAdminUserBean {
    private static final Logger LOGGER = Logger.getLogger(RSAdminUserBean.class);

    /**
     * Name of the multipart part that getAdminUserFromMultipartForm reads the JSON-encoded admin
     * user from; the deprecated form-based create endpoints depend on it.
     */
    public final static String MULTIPART_FORM_DATA_ADMINUSER = "adminuser";

    /**
     * Used only for primary-key lookups of MdmRole in create and update.
     */
    @PersistenceContext
    private EntityManager em;

    @Inject
    private MdmUserDAO mdmUserDAO;

    @Inject
    private LoginBean login;

    @Inject
    private CustomerDAO customerDAO;

    /**
     * Lists users of the caller's own customer only, taken from the login data, even for MTA
     * callers. A persistence failure is logged and answered with an empty list, so the response
     * looks the same as for a customer with no admin users.
     */
    public List<RSAdminUserResult> getList(String authToken) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " get list of admin users");
        List<MdmUser> tmpList;
        try {
            tmpList = mdmUserDAO.list(loginData.getCustomerId());
        } catch (PersistenceOperationException e) {
            LOGGER.error("a database error occured while retrieving adminUserList", e);
            return new ArrayList<>();
        }
        // Each MdmUser becomes a flat summary DTO, whose constructor reads the id of the user's
        // role.
        List<RSAdminUserResult> result = new ArrayList<>(tmpList.size());
        for (MdmUser mdmUser : tmpList) {
            result.add(new RSAdminUserResult(mdmUser));
        }
        return result;
    }

    /**
     * The property collection is fetched so the detail DTO can read it. loadMdmUser applies the
     * ownership check, so a user of another customer gives 404 unless the caller is MTA.
     */
    public RSAdminUserResultDetail getDetailed(String authToken, Long id) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " get admin user with id " + id);
        MdmUser user = loadMdmUser(id, loginData, MdmUser_.mdmUserProperties);
        RSAdminUserResultDetail result = new RSAdminUserResultDetail(user);
        return result;
    }

    /**
     * A null customer id makes the new user belong to the caller's own customer and skips the MTA
     * check.
     */
    public RSAdminUserResultDetail createAdminUser(String authToken, RSAdminUser adminUser) {
        return createAdminUserWithCustomer(authToken, adminUser, null);
    }

    public RSAdminUserResultDetail createAdminUserWithCustomer(String authToken, RSAdminUser adminUser, Long customerId) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " create new admin user");

        // A non-null customerId names an explicit target customer and is allowed only for MTA
        // callers; verifyMtaCustomer throws 404 for anyone else.
        Long customerIdToUse = customerId;
        if (customerIdToUse != null) {
            verifyMtaCustomer(loginData.getCustomerId());
        } else {
            customerIdToUse = loginData.getCustomerId();
        }

        // Required-field checks run before any database access, and the first missing value ends
        // the request with 400. StringUtils.isEmpty treats both null and "" as missing, while
        // whitespace-only values pass. Because the password is checked last, a request missing
        // both first name and password logs only the first name.
        if (StringUtils.isEmpty(adminUser.getFirstName())) {
            LOGGER.error("given admin user has no first name");
            throw new WebApplicationException(400);
        }
        if (StringUtils.isEmpty(adminUser.getLastName())) {
            LOGGER.error("given admin user has no last name");
            throw new WebApplicationException(400);
        }
        if (StringUtils.isEmpty(adminUser.getLoginName())) {
            LOGGER.error("given admin user has no login name");
            throw new WebApplicationException(400);
        }
        if (StringUtils.isEmpty(adminUser.getEmail())) {
            LOGGER.error("given admin user has no email");
            throw new WebApplicationException(400);
        }
        if (adminUser.getUserRoleId() == null) {
            LOGGER.error("given admin user has no role id");
            throw new WebApplicationException(400);
        }
        if (StringUtils.isEmpty(adminUser.getPassword())) {
            LOGGER.error("given admin user has no password");
            throw new WebApplicationException(400);
        }

        // get customer
        Customer customer = null;
        // A null result is turned into ObjectNotFoundException so both not-found cases go through
        // the ExceptionUtilities handling. WebApplicationException is caught first and rethrown
        // unchanged, so the generic Exception branch cannot turn a status that was already chosen
        // into 500.
        try {
            customer = customerDAO.getById(customerIdToUse);
            if (customer == null) {
                throw new ObjectNotFoundException(customerIdToUse.toString());
            }
        } catch (WebApplicationException e) {
            throw e;
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find customer with id " + customerIdToUse, LOGGER);
        } catch (Exception e) {
            LOGGER.error("could not find customer with id " + customerIdToUse + " - database error", e);
            throw new WebApplicationException(500);
        }

        // get mdm role
        MdmRole mdmRole = null;
        // Same pattern for the role: a null result from em.find becomes ObjectNotFoundException,
        // and any other failure except a WebApplicationException becomes 500.
        try {
            mdmRole = em.find(MdmRole.class, adminUser.getUserRoleId());
            if (mdmRole == null) {
                throw new ObjectNotFoundException(adminUser.getUserRoleId().toString());
            }
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find user role with id " + adminUser.getUserRoleId(), LOGGER);
        } catch (WebApplicationException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.error("could not find user role with id " + adminUser.getUserRoleId() + " - database error", e);
            throw new WebApplicationException(500);
        }

        // create admin user
        MdmUser mdmUser = new MdmUser();
        // The entity takes the resolved Customer object, not the raw id. Both audit fields start
        // as the caller's user name.
        mdmUser.setCustomer(customer);
        mdmUser.setEmail(adminUser.getEmail());
        mdmUser.setFirstName(adminUser.getFirstName());
        mdmUser.setLastName(adminUser.getLastName());
        mdmUser.setLoginName(adminUser.getLoginName());
        mdmUser.setMdmRole(mdmRole);
        // Only the PBKDF2 hash is set on the entity; the clear-text password from the request is
        // not stored on it.
        String hash = UserPasswordUtils.hashPasswordPBKDF2(adminUser.getPassword());
        mdmUser.setPassword(hash);
        mdmUser.setInsertedBy(loginData.getUserName());
        mdmUser.setUpdatedBy(loginData.getUserName());

        // save admin user
        try {
            // All three save failures end as 409, including NonUniqueException for a login name
            // that is already taken and generic persistence errors.
            mdmUserDAO.save(mdmUser, loginData.getUserName());
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not save admin user", e);
            throw new WebApplicationException(409);
        } catch (NonUniqueException e) {
            LOGGER.error("could not save admin user, an admin user with this login name already exists", e);
            throw new WebApplicationException(409);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not persist admin user", e);
            throw new WebApplicationException(409);
        }

        // The response is built from the entity after the save has run.
        return new RSAdminUserResultDetail(mdmUser);
    }


    /**
     * Fetches the property collection, sets propKey to propValue through MdmUser.setProperty, then
     * saves. The empty-string endpoint reaches this method with propValue "". Save failures map to
     * 409 as in create.
     */
    public void setAdminUserProperty(String authToken, Long id, String propKey, String propValue) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " set adminuser property");

        // get admin user
        MdmUser mdmUser = loadMdmUser(id, loginData, MdmUser_.mdmUserProperties);
        mdmUser.setProperty(propKey, propValue);
        try {
            mdmUserDAO.save(mdmUser, loginData.getUserName());
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not save admin user", e);
            throw new WebApplicationException(409);
        } catch (NonUniqueException e) {
            LOGGER.error("could not save admin user, an admin user with this login name already exists", e);
            throw new WebApplicationException(409);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not persist admin user", e);
            throw new WebApplicationException(409);
        }
    }


    /**
     * Builds one DTO per entry from the property value alone, so the map keys are not used. The
     * result follows the map's iteration order.
     */
    public List<RSAdminUserProperty> getAdminUserPropertiesList(String authToken, Long id) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " get list of adminuser properties");

        // get admin user
        MdmUser mdmUser = loadMdmUser(id, loginData, MdmUser_.mdmUserProperties);
        List<RSAdminUserProperty> result = new ArrayList<>(mdmUser.getMdmUserProperties().size());
        for (Map.Entry<String, MdmUserProperty> obj : mdmUser.getMdmUserProperties().entrySet()) {
            result.add(new RSAdminUserProperty(obj.getValue()));
        }

        return result;
    }

    /**
     * The ownership check in loadMdmUser runs before the delete, so a user belonging to another
     * customer yields 404 for non-MTA callers.
     */
    public void deleteAdminUser(String authToken, Long id) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " delete admin user with id " + id);

        // get admin user
        MdmUser mdmUser = loadMdmUser(id, loginData);
        mdmUserDAO.delete(mdmUser, loginData.getUserName());
    }


    /**
     * This is a partial update: only non-empty strings and a non-null role id overwrite stored
     * values, so a field cannot be cleared this way. The password and the owning customer are
     * never changed here.
     */
    public void updateAdminUser(String authToken, Long id, RSAdminUser adminUser) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " update admin user with id " + id);

        // get admin user
        MdmUser mdmUser = loadMdmUser(id, loginData);

        // set values, if not empty
        if (StringUtils.isNotEmpty(adminUser.getEmail())) {
            mdmUser.setEmail(adminUser.getEmail());
        }
        if (StringUtils.isNotEmpty(adminUser.getFirstName())) {
            mdmUser.setFirstName(adminUser.getFirstName());
        }
        if (StringUtils.isNotEmpty(adminUser.getLastName())) {
            mdmUser.setLastName(adminUser.getLastName());
        }
        if (StringUtils.isNotEmpty(adminUser.getLoginName())) {
            mdmUser.setLoginName(adminUser.getLoginName());
        }
        // Unlike create, an unknown role gives a direct 404 instead of going through
        // ExceptionUtilities. The WebApplicationException catch passes it through, so the generic
        // branch does not turn it into 500.
        if (adminUser.getUserRoleId() != null) {
            MdmRole mdmRole = null;
            try {
                mdmRole = em.find(MdmRole.class, adminUser.getUserRoleId());
                if (mdmRole == null) {
                    LOGGER.error("could not find user role with id " + adminUser.getUserRoleId());
                    throw new WebApplicationException(404);
                }
            } catch (WebApplicationException e) {
                throw e;
            } catch (Exception e) {
                LOGGER.error("could not find user role with id " + adminUser.getUserRoleId() + " - database error", e);
                throw new WebApplicationException(500);
            }
            mdmUser.setMdmRole(mdmRole);
        }
        // A login name already used by another user, and any other save failure, ends as 409.
        try {
            mdmUserDAO.save(mdmUser, loginData.getUserName());
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not save admin user", e);
            throw new WebApplicationException(409);
        } catch (NonUniqueException e) {
            LOGGER.error("could not save admin user, an admin user with this login name already exists", e);
            throw new WebApplicationException(409);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not persist admin user", e);
            throw new WebApplicationException(409);
        }
    }


    /**
     * Non-MTA callers get 404 rather than 403, so the response looks the same as for a resource
     * that does not exist.
     */
    protected void verifyMtaCustomer(Long customerId) {
        if (!Customer.MTA_CUSTOMER_ID.equals(customerId)) {
            LOGGER.error("Customer operations are accessible for MTA users only (customer id: " + customerId + ")");
            throw new WebApplicationException(404);
        }
    }


    /**
     * collectionsToFetch is passed straight to the DAO so lazy collections, such as the property
     * map, are loaded with the user. A missing user goes through ExceptionUtilities, while a
     * persistence error gives 409.
     */
    protected MdmUser loadMdmUser(Long userId, LoginData loginData, Object... collectionsToFetch) {
        MdmUser mdmUser = null;
        try {
            mdmUser = mdmUserDAO.getById(userId, collectionsToFetch);
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find admin user with id " + userId + ", and customer id "
                    + loginData.getCustomerId(), LOGGER);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not find admin user with id " + userId + ", and customer id " + loginData.getCustomerId() + " - database error", e);
            throw new WebApplicationException(409);
        }
        // Access is allowed when the user's customer equals the caller's customer, or when the
        // caller is the MTA customer. For example, a caller of customer 7 may read a user of
        // customer 7. A user of customer 9 gives that caller 404 unless 7 is the MTA id.
        if (!mdmUser.getCustomer().getCustomerId().equals(loginData.getCustomerId()) && !Customer.MTA_CUSTOMER_ID.equals(loginData.getCustomerId())) {
            LOGGER.error("adminuser operations are only accessible for MTA users and owning customers (customer id: " + loginData.getCustomerId() + ")");
            throw new WebApplicationException(404);
        }
        return mdmUser;
    }


    /**
     * Expects exactly one form part named "adminuser" holding JSON for RSAdminUser; a missing part
     * or repeated parts give 400.
     */
    public RSAdminUser getAdminUserFromMultipartForm(MultipartFormDataInput input) {
        Map<String, List<InputPart>> uploadForm = input.getFormDataMap();

        List<InputPart> adminUserParts = uploadForm.get(MULTIPART_FORM_DATA_ADMINUSER);
        if (adminUserParts == null) {
            LOGGER.error("could not find adminuser parameter in multipartform data request");
            throw new WebApplicationException(400);
        }
        if (adminUserParts.size() != 1) {
            LOGGER.error("found " + adminUserParts.size() + " adminuser parameter, but should be exactly one");
            throw new WebApplicationException(400);
        }
        RSAdminUser adminUser = null;
        InputStream adminUserIn = null;
        // The part body is read as a stream and parsed by the shared unconfigured Jackson mapper.
        // Any read or parse failure becomes 400, and the finally block closes the stream whether
        // or not parsing succeeded.
        try {
            adminUserIn = adminUserParts.get(0).getBody(InputStream.class, null);
            adminUser = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(adminUserIn, RSAdminUser.class);
        } catch (Exception e) {
            LOGGER.error("could not read admin user from request", e);
            throw new WebApplicationException(400);
        } finally {
            IOUtils.closeQuietly(adminUserIn);
        }
        return adminUser;
    }
}
