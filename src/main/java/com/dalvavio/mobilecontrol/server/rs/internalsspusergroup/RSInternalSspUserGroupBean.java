package com.dalvavio.mobilecontrol.server.rs.internalsspusergroup;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.NameNotValidException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroupDAO;
import com.dalvavio.mobilecontrol.server.rs.internalsspuser.RSInternalSspUserBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Stateless and transactionless business logic bean providing web access
 * to {@linkplain InternalUserGroup}s
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class RSInternalSspUserGroupBean {

    /**
     * Logs under the internal SSP user bean's name, so group messages appear in that category.
     */
    private static final Logger LOGGER = Logger.getLogger(RSInternalSspUserBean.class);

    @Inject
    protected LoginBean login;

    @Inject
    protected CustomerDAO customerDAO;

    @Inject
    protected InternalUserGroupDAO internalUserGroupDAO;

    /**
     * Retrieves a list of all available {@linkplain InternalUserGroup}s
     *
     * @param authToken session id string
     * @return a list of {@linkplain RSInternalSspUserGroupResult} objects
     */
    public List<RSInternalSspUserGroupResult> getList(final String authToken) {
        // Every method first resolves the session token to login data, which supplies the customer
        // id and user name.
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " get list of internal ssp users");

        verifyCustomerWithInternalDirectory(loginData);

        final List<InternalUserGroup> tmpList;
        try {
            tmpList = internalUserGroupDAO.list(loginData.getCustomerId());
        } catch (PersistenceOperationException e) {
            LOGGER.error("a database error occured while retrieving internal user group list", e);
            return new ArrayList<>();
        }

        // Sized to the loaded list, since each group maps to exactly one result.
        final List<RSInternalSspUserGroupResult> result = new ArrayList<>(tmpList.size());
        for (final InternalUserGroup internalUserGroup : tmpList) {
            result.add(new RSInternalSspUserGroupResult(internalUserGroup));
        }

        return result;
    }

    /**
     * Retrieves a detailed object describing certain {@linkplain InternalUserGroup}.
     *
     * @param authToken session id string
     * @param id        id of requested RSInternalSspUserGroup
     * @return detailed representation of internal user group with given id
     */
    public RSInternalSspUserGroupResultDetail getDetailed(final String authToken, final Long id) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " get internal ssp user group with id " + id);
        verifyCustomerWithInternalDirectory(loginData);

        final InternalUserGroup group = loadInternalUserGroup(id, loginData);
        final RSInternalSspUserGroupResultDetail result = new RSInternalSspUserGroupResultDetail(group);
        return result;
    }

    /**
     * Creates new {@linkplain InternalUserGroup}
     *
     * @param authToken            session id string
     * @param internalSspUserGroup given RSInternalSspUserGroup to handle
     * @return detailed representation of the {@linkplain InternalUserGroup}, containing it's new id
     * @throws NameNotValidException if the given group name is not valid
     */
    public RSInternalSspUserGroupResultDetail createInternalSspUserGroup(final String authToken, final RSInternalSspUserGroup internalSspUserGroup) throws NameNotValidException {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " create new internal ssp user group");

        verifyCustomerWithInternalDirectory(loginData);
        Long customerIdToUse = loginData.getCustomerId();

        // Rejects null, empty and whitespace-only names with 400 before touching the database.
        if(StringUtils.isBlank(internalSspUserGroup.getName())) {
            LOGGER.error("given internal ssp user group has no name");
            throw new WebApplicationException(Status.BAD_REQUEST.getStatusCode());
        }

        final Customer customer = loadCustomer(customerIdToUse);

        final InternalUserGroup internalUserGroup = new InternalUserGroup();
        internalUserGroup.setCustomer(customer);
        internalUserGroup.setName(internalSspUserGroup.getName());
        // Inserter and updater are both set to the current user, so a new group starts with the
        // same value in each.
        internalUserGroup.setInsertedBy(loginData.getUserName());
        internalUserGroup.setUpdatedBy(loginData.getUserName());

        try {
            // Duplicate names, concurrent changes and other persistence errors all map to 409, so
            // clients cannot tell them apart by status.
            internalUserGroupDAO.save(internalUserGroup, loginData.getUserName());
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not save internal ssp user group", e);
            throw new WebApplicationException(409);
        } catch (NonUniqueException e) {
            LOGGER.error("could not save internal ssp user group, an internal ssp user group with this name already exists", e);
            throw new WebApplicationException(409);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not persist internal ssp user group", e);
            throw new WebApplicationException(409);
        }

        return new RSInternalSspUserGroupResultDetail(internalUserGroup);
    }

    /**
     * Updates an existing {@linkplain InternalUserGroup}. Only the name can be updated of an internal user group.
     *
     * @param authToken            session id string
     * @param id                   id of InternalUserGroup to update
     * @param internalSspUserGroup given InternalUserGroup to handle
     * @throws NameNotValidException if the given group name is not valid
     */
    public void updateInternalSspUserGroup(final String authToken, final Long id, final RSInternalSspUserGroup internalSspUserGroup) throws NameNotValidException {
        // Like the other operations, update calls the internal-directory check before
        // loading the group.
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " update internal user group with id " + id);

        verifyCustomerWithInternalDirectory(loginData);

        final InternalUserGroup internalUserGroup = loadInternalUserGroup(id, loginData);

        // Uses isNotEmpty, not isBlank as in create, so a whitespace-only name is accepted here.
        if(StringUtils.isNotEmpty(internalSspUserGroup.getName())) {
            internalUserGroup.setName(internalSspUserGroup.getName());
        }
        internalUserGroup.setUpdatedBy(loginData.getUserName());

        try {
            internalUserGroupDAO.save(internalUserGroup, loginData.getUserName());
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not save internal ssp user group", e);
            throw new WebApplicationException(409);
        } catch (NonUniqueException e) {
            LOGGER.error("could not save internal ssp user group, an internal ssp user group with this name already exists", e);
            throw new WebApplicationException(409);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not persist internal ssp user group", e);
            throw new WebApplicationException(409);
        }
    }

    /**
     * Deletes an existing {@linkplain InternalUserGroup}
     *
     * @param authToken session id string
     * @param id        id of RSInternalSspUserGroup to delete
     */
    public void deleteInternalSspUserGroup(final String authToken, final Long id) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " delete internal user group with id " +id);

        verifyCustomerWithInternalDirectory(loginData);

        // Loading with the owner check first means a group of another customer is never deleted.
        final InternalUserGroup internalUserGroup = loadInternalUserGroup(id, loginData);

        internalUserGroupDAO.delete(internalUserGroup, loginData.getUserName());
    }

    /**
     * InternalSspUserGroups are only available for certain {@linkplain Customer}s.<br />
     * This method checks if the logged on Customer has the InternalDirectory feature.
     * Operations in this webservice are only available for the InternalDirectory-class Customers.
     *
     * @param loginData the data describing the current logging in user
     */
    protected void verifyCustomerWithInternalDirectory(LoginData loginData) {
        // The MTA customer gets 404, while a customer whose user management mode is not "internal"
        // gets 400.
        if(Customer.MTA_CUSTOMER_ID.equals(loginData.getCustomerId())) {
            // operation not supported for mta-customer
            LOGGER.error("InternalSspUser operations are only accessible for Customers with internal directory (customer id: "+loginData.getCustomerId()+")");
            throw new WebApplicationException(404);
        }
        // check if the user management mode is 'internal'
        if(!"internal".equals(loginData.getCustomerProperty("general.usermanagement.mode"))) {
            // operation not available for customer without internal directory
            LOGGER.error("InternalSspUserGroup operations are only accessible for Customers with internal directory (customer id: "+loginData.getCustomerId()+")");
            throw new WebApplicationException(400);
        }
    }

    /**
     * Loads an InternalSspUserGroup by it's id
     * @param loginData         the identifying Login-Data (may be for mta user or ssp user)
     * @param userGroupId           the group's id
     * @param collectionsToFetch to fetch collections additional to the group
     * @return the loaded internal user group
     */
    protected InternalUserGroup loadInternalUserGroup(Long userGroupId, LoginData loginData, Object... collectionsToFetch) {
        InternalUserGroup internalUserGroup = null;
        try {
            internalUserGroup = internalUserGroupDAO.getByIdWithOwnerCheck(userGroupId, loginData.getCustomerId(), collectionsToFetch);
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find internal user group with id "+userGroupId+", and customer id "+loginData.getCustomerId(), LOGGER);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not find internal user group with id "+userGroupId+", and customer id "+loginData.getCustomerId()+" - database error", e);
            throw new WebApplicationException(409);
        }
        return internalUserGroup;
    }

    /**
     * Loads a {@linkplain Customer} by id from the database
     * @param customerId    the id by which the Customer is loaded
     * @return  the loaded {@linkplain Customer}
     */
    protected Customer loadCustomer(Long customerId) {
        Customer customer = null;
        try {
            customer = customerDAO.getById(customerId);
            if (customer == null) {
                // Thrown here so a null result takes the same not-found path as a DAO exception.
                throw new ObjectNotFoundException(customerId.toString());
            }
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find customer with id "+customerId, LOGGER);
        } catch (Exception e) {
            LOGGER.error("could not find customer with id "+customerId+" - database error", e);
            throw new WebApplicationException(500);
        }
        return customer;
    }
}
