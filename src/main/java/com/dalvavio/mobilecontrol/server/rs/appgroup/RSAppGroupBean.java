/*
 * Carries out the app group operations for all platform endpoints. Each endpoint method first
 * resolves the caller's LoginData from the auth token, then works on the AppReputation entity
 * through the DAO, and turns each failure into a WebApplicationException carrying an HTTP status.
 * Create and update run the same pipeline: validateMembers, then validateAppListForPlatform, then
 * parseAppListJsonToString, then a size check against getMaxAppsAmount, then save. Read, update
 * and delete load the group by id within the caller's customer and then check its platform; update
 * and delete also check ownership. The class-level NOT_SUPPORTED attribute makes these methods run
 * outside any container transaction.
 */
package com.dalvavio.mobilecontrol.server.rs.appgroup;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationDAO;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation_;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.AppReputationIsAssignedToComplianceCriteriaSetException;
import com.dalvavio.mobilecontrol.server.commons.exception.AppReputationIsAssignedToProfileException;
import com.dalvavio.mobilecontrol.server.commons.exception.AssignedCustomerInconsistencyException;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.WindowsPhoneTools;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/** Bean centralizing the functionality of the appgroup (App Reputation) endpoints.
 * This way a functional duplication for the different classes for each platform
 * can be avoided.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class RSAppGroupBean {

    private static final Logger LOGGER = Logger.getLogger(RSAppGroupBean.class);

    /**
     * Format pattern whose %s is filled with getMaxAppsAmount(), so the logged text names the
     * 10000 limit.
     */
    public static final String APP_LIST_FOR_APP_GROUP_HAS_MORE_THAN_S_APPS_SET_THATS_NOT_ALLOWED = "app list for app group has more than %s apps set, thats not allowed";
    public static final String CONCURRENCY_ERROR_LOADING_APP_GROUP_LIST = "a concurrency issue occured while retrieving appGroupList";
    /**
     * Logged by getList, which then answers with an empty list instead of an error status.
     */
    public static final String ERROR_LOADING_APP_GROUP_LIST = "a database error occured while retrieving appGroupList";
    public static final String COULD_NOT_UPDATE_APP_GROUP = "could not update app group";
    public static final String COULD_NOT_PERSIST_APP_GROUP = "could not persist app group";
    /**
     * Logged whenever save reports NonUniqueException, on both create and update.
     */
    public static final String UNIQUENESS_FAILURE = "could not save app group, an app group with the name and platform already exists for given customer";
    public static final String COULD_NOT_SAVE_APP_GROUP = "could not save app group";
    public static final String MULTIPART_FORM_DATA_APP_GROUP = "appgroup";

    @PersistenceContext
    private EntityManager em;
    
    /**
     * All reads, saves and deletes of AppReputation go through this DAO, and its checked
     * exceptions are mapped to HTTP statuses in this class.
     */
    @Inject
    private AppReputationDAO appRepDAO;
    
    /**
     * Turns the auth token into LoginData; the customer id scopes every lookup and the user name
     * is passed on to saves, deletes and audit fields.
     */
    @Inject
    private LoginBean login;
    
    /**
     * Used only by loadCustomer, which fetches the owner that is attached to a newly created
     * group.
     */
    @Inject
    private CustomerDAO customerDAO;
    
    /** This call returns the list of app groups of the customer for the given platform.
     * <br>
     * <b>GET</b> /xxappgroup/
     * 
     * @param authToken API Authentication token
     * @param osPlatform platform used for selection
     * @return JSON
     */
    public List<RSAppGroupResult> getList (String authToken, OsPlatform osPlatform) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        
        LOGGER.info(loginData + " get list of app groups");

        List<AppReputation> tmpList;
        try {
            // Only groups belonging to the caller's customer and the requested platform are
            // returned.
            tmpList = appRepDAO.list(loginData.getCustomerId(), osPlatform);
        } catch (PersistenceOperationException e) {
            // A database failure is logged and answered with an empty list, so the response looks
            // the same as for a customer that has no groups.
            LOGGER.error(ERROR_LOADING_APP_GROUP_LIST, e);
            return new ArrayList<>();
        }
        
        // Sized to the number of entities; each entity becomes one result, built with the caller's
        // customer id.
        List<RSAppGroupResult> result = new ArrayList<>(tmpList.size());
        
        for (AppReputation appRepTmp : tmpList) {
            result.add(new RSAppGroupResult(appRepTmp, loginData.getCustomerId()));
        }

        return result;
    }
    
    /** This call returns detailed Data for an App Reputation.
     * <br><br>
     * <b>GET</b> /xxxappgroup/{id: [0-9]*}
     * 
     * @param authToken API Authentication token
     * @param id id of the app group
     * @param platform platform used for selection
     * @return JSON
     */
    public RSAppGroupDetailedResult getDetailed (
            String authToken,
            Long id,
            OsPlatform platform) {
        
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        
        LOGGER.info(loginData + " get app group with id " + id);

        // The lookup is limited to the caller's customer id. Reading needs no ownership check,
        // unlike update and delete; it only needs the lookup and the platform match.
        AppReputation appRep = loadAppReputation(id, loginData.getCustomerId());
        // An id that exists but belongs to another platform gives 400, so for example a GET on an
        // iOS endpoint cannot return an Android group.
        verifyCorrectPlatform(appRep, platform);

        return new RSAppGroupDetailedResult(appRep, loginData.getCustomerId());
    }

    /** Deletes an app group
     * <br><br>
     * <b>DELETE</b> /xxxappgroup/{id}
     * 
     * @param authToken API Authentication token
     * @param id the app groups id
     * @param platform platform used for selection
     */
    public void deleteAppGroup(
            String authToken,
            Long id,
            OsPlatform platform) {

        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        
        LOGGER.info(loginData + " delete app group with id " + id);

        // Passes AppReputation_.complianceCriteria to the DAO as a collection to fetch together
        // with the entity that is about to be deleted.
        AppReputation appReputation = loadAppReputation(id, loginData.getCustomerId(), AppReputation_.complianceCriteria);
        // The platform is checked before ownership, so an id from the wrong platform gets 400
        // before any 401 is possible.
        verifyCorrectPlatform(appReputation, platform);
        verifyOwnedAppReputation(appReputation, loginData.getCustomerId());

        try {
            // Not found maps to 404. Database, concurrency and assignment failures map to 409, so
            // a group still assigned to a profile or to a compliance criteria set stays in place.
            appRepDAO.delete(appReputation, loginData.getUserName());
        } catch (ObjectNotFoundException e) {
            LOGGER.error("could not delete " + "app group with id " + id, e);
            throw new WebApplicationException(Status.NOT_FOUND);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not delete " + "app group with id " + id + " - database error", e);
            throw new WebApplicationException(Status.CONFLICT);
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not delete " + "app group with id " + id + " - concurrency issue", e);
            throw new WebApplicationException(Status.CONFLICT);
        } catch (AppReputationIsAssignedToProfileException e) {
            LOGGER.error("could not delete " + "app group with id " + id + " - app group is assigned to one or more profiles", e);
            throw new WebApplicationException(Status.CONFLICT);
        } catch (AppReputationIsAssignedToComplianceCriteriaSetException e) {
            LOGGER.error("could not delete " + "app group with id " + id + " - app group is assigned to one or more compliance criteria sets", e);
            throw new WebApplicationException(Status.CONFLICT);
        }
    }

    /** Creates an app group.
     * <br>
     * <b>POST</b> /xxxappgroup/
     * 
     * @param authToken API Authentication token
     * @param appRep DTO
     * @param platform platform used for creation
     * @return JSON
     */
    public RSAppGroupDetailedResult createAppGroup(
            String authToken,
            RSAppGroup appRep,
            OsPlatform platform) {
        
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        
        LOGGER.info(loginData + " create new " + "app group");

        // Order matters here. validateAppListForPlatform must run before parseAppListJsonToString,
        // because for Windows Phone it writes each app's identifier into the DTO, and that value
        // is then serialized.
        validateMembers(appRep);
        validateAppListForPlatform(platform, appRep);
        
        // The customer is loaded so the new group has an owner and an assigned-customer set. A
        // missing customer is handled in loadCustomer.
        Customer customer = loadCustomer(loginData.getCustomerId());

        String appListAsJson = parseAppListJsonToString(appRep);
        
        AppReputation newAppRep = generateAppGroup(appRep, customer, appListAsJson);
        // The platform comes from the endpoint, never from the request body.
        newAppRep.setPlatform(platform);

        // The size is the app list length set by generateAppGroup. For example, 10001 apps gives
        // 10001 > 10000 and a 400, while exactly 10000 passes. The check runs only after the
        // customer has been loaded and the list encoded.
        if (newAppRep.getSize() > getMaxAppsAmount()) {
            LOGGER.info(String.format(APP_LIST_FOR_APP_GROUP_HAS_MORE_THAN_S_APPS_SET_THATS_NOT_ALLOWED,getMaxAppsAmount()));
            throw new WebApplicationException(Status.BAD_REQUEST);
        }

        try {
            // The audit field is set just before the save, and each DAO failure on save becomes
            // 409.
            newAppRep.setInsertedBy(loginData.getUserName());
            appRepDAO.save(newAppRep, loginData.getUserName());
        } catch (ConcurrentModificationException e) {
            LOGGER.error(COULD_NOT_SAVE_APP_GROUP, e);
            throw new WebApplicationException(Status.CONFLICT);
        } catch (NonUniqueException e) {
            LOGGER.error(UNIQUENESS_FAILURE, e);
            throw new WebApplicationException(Status.CONFLICT);
        } catch (PersistenceOperationException e) {
            LOGGER.error(COULD_NOT_PERSIST_APP_GROUP, e);
            throw new WebApplicationException(Status.CONFLICT);
        } catch (AssignedCustomerInconsistencyException e) {
            LOGGER.error(COULD_NOT_SAVE_APP_GROUP, e);
            throw new WebApplicationException(Status.CONFLICT);
        }

        // The response is built from the entity just saved, using the caller's customer id.
        return new RSAppGroupDetailedResult(newAppRep, loginData.getCustomerId());
    }

    /** Returns the maximum amount of apps an app group can contain.
     * @return maximum amount of apps
     */
    public long getMaxAppsAmount() {
        // A fixed cap shared by create and update. Both use a strict greater-than, so a group of
        // exactly 10000 apps is accepted.
        return 10000L;
    }

    /** Updates an app group.
     * <br>
     * <b>PUT</b> /xxxappgroup/{id}
     * 
     * @param authToken API Authentication token
     * @param id the app groups id
     * @param appRep json object of the app group
     * @param platform platform used for selection
     */
    public void updateAppGroup(
            String authToken,
            Long id,
            RSAppGroup appRep,
            OsPlatform platform) {
        
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        
        LOGGER.info(loginData + " update app group with id " + id);

        // The platform (400) and ownership (401) are checked before the body is validated. So a
        // malformed body sent for another customer's group gets 401, not 400.
        AppReputation appRepLoaded = loadAppReputation(id, loginData.getCustomerId());
        verifyCorrectPlatform(appRepLoaded, platform);
        verifyOwnedAppReputation(appRepLoaded, loginData.getCustomerId());

        validateMembers(appRep);
        validateAppListForPlatform(platform, appRep);

        try {
            // The fields are overwritten in the same way as generateAppGroup does: the checksum is
            // taken from the Base64 list just stored, and the size from the DTO's list length.
            appRepLoaded.setName(appRep.getName());
            appRepLoaded.setAppList(parseAppListJsonToString(appRep));
            appRepLoaded.setApplistChecksum(AppReputationUtils.generateChecksum(appRepLoaded.getAppList()));
            appRepLoaded.setSize((long) appRep.getAppList().size());
            
            // The cap is checked only after the loaded entity has been changed. The
            // WebApplicationException thrown here matches none of the catch clauses, so it goes
            // out as 400 and the save never runs.
            if (appRepLoaded.getSize() > getMaxAppsAmount()) {
                LOGGER.info(String.format(APP_LIST_FOR_APP_GROUP_HAS_MORE_THAN_S_APPS_SET_THATS_NOT_ALLOWED,getMaxAppsAmount()));
                throw new WebApplicationException(Status.BAD_REQUEST);
            }

            appRepLoaded.setUpdatedBy(loginData.getUserName());

            // The updater's name is stored on the entity and also passed to the DAO; each save
            // exception maps to 409.
            appRepDAO.save(appRepLoaded, loginData.getUserName());
        } catch (ConcurrentModificationException e) {
            LOGGER.error(COULD_NOT_UPDATE_APP_GROUP, e);
            throw new WebApplicationException(Status.CONFLICT);
        } catch (NonUniqueException e) {
            LOGGER.error(UNIQUENESS_FAILURE, e);
            throw new WebApplicationException(Status.CONFLICT);
        } catch (PersistenceOperationException e) {
            LOGGER.error(COULD_NOT_PERSIST_APP_GROUP, e);
            throw new WebApplicationException(Status.CONFLICT);
        } catch (AssignedCustomerInconsistencyException e) {
            LOGGER.error(COULD_NOT_UPDATE_APP_GROUP, e);
            throw new WebApplicationException(Status.CONFLICT);
        }
    }

    /** validate members of appRep DTO
     * @param appRep DTO
     */
    public void validateMembers(RSAppGroup appRep) {
        // A null or empty name gives 400. A name made only of whitespace passes, because isEmpty
        // does not trim.
        if (StringUtils.isEmpty(appRep.getName())) {
            LOGGER.info("given app group has no name");
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
    }

    /** creates an entity object from an appRep DTO
     * @param appRep DTO
     * @param customer the owning customer
     * @param appListAsJson encoded app list
     * @return the new entity
     */
    public AppReputation generateAppGroup(RSAppGroup appRep, Customer customer, String appListAsJson) {
        // Builds an entity that is not yet saved. The app list must be non-null because its size
        // is read; callers make sure of this by running validateAppListForPlatform first.
        AppReputation newAppRep = new AppReputation();
        newAppRep.setName(appRep.getName());
        newAppRep.setAppList(appListAsJson);
        // The checksum is computed over the encoded string passed in, not over the DTO's list.
        newAppRep.setApplistChecksum(AppReputationUtils.generateChecksum(newAppRep.getAppList()));
        newAppRep.setSize((long)appRep.getAppList().size());
        newAppRep.setCustomer(customer);

        // The owning customer is also the only member of the new assigned-customer set.
        Set<Customer> assignedCustomers = new HashSet<>();
        assignedCustomers.add(customer);
        newAppRep.setAssignedCustomers(assignedCustomers);
        return newAppRep;
    }

    /** parses an appList from DTO json into a Base64 encoded json string
     * @param appRep DTO
     * @return appList
     */
    public String parseAppListJsonToString(RSAppGroup appRep) {
        String appListAsJson = null;
        try {
            AppReputationListJson appReputationListJson = new AppReputationListJson();
            appReputationListJson.setApps(appRep.getAppList());
            // The list is wrapped in AppReputationListJson, serialized, turned into UTF-8 bytes
            // and then Base64 encoded, so the stored value is ASCII. For example, 9 JSON bytes
            // become 12 characters.
            appListAsJson = Base64.encodeBase64String(appReputationListJson.toJsonString().getBytes(StandardCharsets.UTF_8));
        } catch (UnknownException e) {
            LOGGER.info("given app group has no parsable app list", e);
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
        return appListAsJson;
    }

    /** validateAppListForPlatform
     * -> empty app list?
     * -> empty app name?
     * -> windows phone: empty url?
     * -> windows phone: set identifier to store in db
     * -> empty app identifier?
     * @param platform platform used for list
     * @param appRep DTO
     */
    public void validateAppListForPlatform(OsPlatform platform, RSAppGroup appRep) {
        // A null list and an empty list both give 400.
        if (CollectionUtils.isEmpty(appRep.getAppList())) {
            LOGGER.info("given app group has no apps in list");
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
        for (AppReputationJson appRepJson : appRep.getAppList()) {
            if (StringUtils.isEmpty(appRepJson.getName())) {
                LOGGER.info("given app group has no name");
                throw new WebApplicationException(Status.BAD_REQUEST);
            } else if (OsPlatform.windowsphone.equals(platform) && StringUtils.isEmpty(appRepJson.getFileUrl())) {
                LOGGER.info("given app group has no fileUrl");
                throw new WebApplicationException(Status.BAD_REQUEST);
            } else if (OsPlatform.windowsphone.equals(platform)) {
                String identifier = WindowsPhoneTools.extractWinPhoneIdentifierFromUrl(appRepJson.getFileUrl());
                appRepJson.setIdentifier(identifier);
            }

            // Checked for every platform after any derivation, so a Windows Phone URL that yields
            // an empty identifier also gives 400. Checking stops at the first bad entry, and
            // Windows Phone entries before it have already had their identifier set on the DTO.
            if (StringUtils.isEmpty(appRepJson.getIdentifier())) {
                LOGGER.info("given app group has no identifier");
                throw new WebApplicationException(Status.BAD_REQUEST);
            }
        }
    }

    /** load AppReputation and handle exceptions if any.
     * @param id App Reputation id
     * @param customerId owning customers id
     * @param collectionsToFetch collections to fetch
     * @return AppReputation
     */
    public AppReputation loadAppReputation(Long id, Long customerId, Object... collectionsToFetch) {
        try {
            // The collections to fetch are passed straight to the DAO. Not found becomes the
            // exception built by ExceptionUtilities, which is thrown; database errors and multiple
            // matches become 409.
            return appRepDAO.find(id, customerId, collectionsToFetch);
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find app reputation with id " + id + ", and customer id " + customerId, LOGGER);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not find app reputation with id " + id + ", and customer id " + customerId + " - database error", e);
            throw new WebApplicationException(Status.CONFLICT);
        } catch (NonUniqueException e) {
            LOGGER.error("could not find app reputation with id " + id + ", and customer id " + customerId + " - conflicting multiple results", e);
            throw new WebApplicationException(Status.CONFLICT);
        }
    }

    /** load Customer and handle exceptions if any.
     * @param customerId customerId
     * @return Customer
     */
    public Customer loadCustomer(Long customerId) {
        Customer customer = null;
        try {
            customer = customerDAO.getById(customerId);
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find customer with id " + customerId, LOGGER);
        } catch (WebApplicationException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.error("could not find customer with id " + customerId + " - database error", e);
            // Any other failure is treated as a database error and answered with 500.
            throw new WebApplicationException(Status.INTERNAL_SERVER_ERROR);
        }
        return customer;
    }

    /** verifyCorrectPlatform
     * @param appRep loaded app group
     * @param platform expected platform
     */
    public void verifyCorrectPlatform(AppReputation appRep, OsPlatform platform) {
        // equals is called on the expected platform, so that argument must be non-null. A group
        // stored with a null platform counts as a mismatch and gives 400.
        if (!platform.equals(appRep.getPlatform())) {
            String error = "app group not exisiting for given platform";
            LOGGER.info(error);
            throw new WebApplicationException(error,Status.BAD_REQUEST);
        }
    }

    /** verifyOwnedAppReputation
     * @param appRep loaded app group
     * @param customerId customer that must own the app group
     */
    public void verifyOwnedAppReputation(AppReputation appRep, Long customerId) {
        // Compares the caller's customer id with the group's owning customer only, not with its
        // assigned customers; a mismatch gives 401. The group must have a loaded customer, and
        // customerId must be non-null.
        if (!customerId.equals(appRep.getCustomer().getCustomerId())) {
            String error = "app reputation not owned, so it can not be modified";
            LOGGER.info(error);
            throw new WebApplicationException(error,Status.UNAUTHORIZED);
        }
    }
}
