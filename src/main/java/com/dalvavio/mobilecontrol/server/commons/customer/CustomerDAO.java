/*
 * Stateless EJB data-access layer for customer entities and their key-value properties, built on
 * the JPA entity manager inherited from AbstractDAO and on named queries bound through the PARAM
 * constants. New customers are created through save or saveAndCloneMtaSettings. The latter copies
 * from the MTA customer its whitelisted properties, compliance criteria sets, device groups, and
 * managed-object and app-reputation assignments, then re-encrypts the MTA APNS keystore password
 * under the new customer's own key. Single properties are written by
 * insertOrUpdateCustomerProperty, which the bulk, event-lock, privacy and APNS methods all call
 * directly on this instance, so those writes join whatever transaction the outer method is running
 * in. The remaining methods list, count or delete customers and properties, sync external users
 * from LDAP asynchronously, and derive fingerprint properties from stored certificates.
 */
package com.dalvavio.mobilecontrol.server.commons.customer;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetTools;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceViolationAction;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventParameter;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectHandlerBean;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.privacyevent.PrivacyEvent;
import com.dalvavio.mobilecontrol.server.commons.privacyevent.PrivacyEventSource;
import com.dalvavio.mobilecontrol.server.commons.privacyevent.PrivacyEventType;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertInfo;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.ejb.AccessTimeout;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The class-wide NOT_SUPPORTED means any method without its own TransactionAttribute, such as
 * getByCustomerProperty or countTotalCustomers, runs with the caller's transaction suspended when
 * invoked through the container. Method attributes take effect only for calls that go through the
 * bean reference. Calls on this inside the class, as in insertOrUpdateCustomerProperties, simply
 * run in the transaction context that is already active.
 */
@Stateless
@Interceptors({ DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class })
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class CustomerDAO extends AbstractDAO<Customer> {

    private static final Logger LOGGER = Logger.getLogger(CustomerDAO.class);

    // Named-parameter names bound on the named queries. Each query decides which of these names it
    // declares, and JPA rejects setParameter with a name the query does not have.
    private static final String PARAM1 = "param1";
    private static final String PARAM2 = "param2";
    private static final String PARAM3 = "param3";
    private static final String PARAM_CUSTOMER_ID = "customerId";
    // Supplies the per-customer AES keys, derived from a customer id, and the core SSL key store
    // and its password used in this class.
    @Inject
    protected MdmSystemConfiguration mdmSystemConfiguration;
    @Inject
    private Event<ErrorEvent> errorEvents;
    @Inject
    private ManagedObjectHandlerBean managedObjectHandlerBean;
    // A single injected LDAP client. updateExternalUserForCustomer connects it at the start of
    // each run and closes it in its finally block.
    @Inject
    protected LdapLookupService lookupService;
    @Inject
    private DeviceDAO deviceDAO;

    // Thrown by both save methods when another customer already uses the name. As a
    // NonUniqueResultException it is an unchecked JPA PersistenceException, so callers are not
    // forced to catch it.
    private static class CustomerNonUniqueResultException extends NonUniqueResultException {

        private static final long serialVersionUID = -830299957594981477L;

        public CustomerNonUniqueResultException(final Customer customer) {
            super("a customer with name \"" + customer.getName() + "\" already exists");
        }
    }

    /**
     * Returns an empty object reference with an id set.
     *
     * @param customerId
     *
     * @return
     */
    public Customer getReference(final Long customerId) {
        // getReference does not read the row. A missing id only surfaces as an
        // EntityNotFoundException when a non-id field of the proxy is first accessed.
        return em.getReference(Customer.class, customerId);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Customer getByCloudId(final String cloudId, final Object... collectionsToFetch) throws PersistenceOperationException, ObjectNotFoundException {
        // Looks the customer up by its cloud id. The single-result handling and the optional eager
        // fetching of collectionsToFetch are left to getByTypedQuery.
        TypedQuery<Customer> tq = em.createNamedQuery("Customer.findByCloudId", Customer.class);
        tq.setParameter(PARAM1, cloudId);
        return getByTypedQuery(tq, collectionsToFetch);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Customer getByName(final String customerName, final Object... collectionsToFetch) throws PersistenceOperationException, ObjectNotFoundException {
        TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectCustomerByNameEquals", Customer.class);
        tq.setParameter(PARAM1, customerName);
        // If getByTypedQuery signals a missing match with NoResultException, the method returns
        // null instead of propagating it, so callers such as getUserManagementModeByCustomerName
        // test the result for null.
        try {
            return getByTypedQuery(tq, collectionsToFetch);
        } catch (NoResultException e) {
            LOGGER.debug("Stacktrace of caught error", e);
            return null;
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Customer save(final Customer customer, @ObscureToLog final String modifier) throws PersistenceOperationException, CustomerNonUniqueResultException,
            ConcurrentModificationException, ObjectNotFoundException {
        // The name check runs before any write. It reads every customer whose name equals the
        // given one and serves both the insert path and the update path.
        final TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectCustomerByNameEquals", Customer.class);
        tq.setParameter(PARAM1, customer.getName());
        List<Customer> checkResult = tq.getResultList();
        // A null id marks a new customer. Any existing row with the same name rejects it;
        // otherwise insert info and NAC usernames are set before persist.
        if (customer.getCustomerId() == null) {
            if (CollectionUtils.isNotEmpty(checkResult)) {
                throw new CustomerNonUniqueResultException(customer);
            } else {
                setInsertInfo(customer, modifier);
                setInitialNacSettings(customer);
                em.persist(customer);
                // The SSL trust store password is set only after em.persist, from the value
                // currently held in the customer's own config.SSLTrustStorePassword property.
                CustomerUtils.setSslTruststorePassword(customer, customer.getPropertyValue("config.SSLTrustStorePassword"),
                        mdmSystemConfiguration);
                return customer;
            }
        } else {
            // check that there is only this customer or none with this name
            for (final Customer custo : checkResult) {
                if (!custo.getCustomerId().equals(customer.getCustomerId())) {
                    throw new CustomerNonUniqueResultException(customer);
                }
            }
            // Existing customers are merged through the inherited
            // mergeWithUpdateInfoAndExceptionHandling, which also receives the modifier.
            return mergeWithUpdateInfoAndExceptionHandling(customer, modifier);
        }
    }

    // Fills the two NAC usernames only where they are blank, using one shared random UUID. A
    // customer with neither set gets the same value in both, and an existing non-blank value is
    // never replaced.
    protected void setInitialNacSettings(Customer customer) {
        final String uuid = UUID.randomUUID().toString();
        if (StringUtils.isBlank(customer.getPropertyValue("nac.ciscoise.username"))) {
            customer.setProperty("nac.ciscoise.username", uuid);
        }
        if (StringUtils.isBlank(customer.getPropertyValue("nac.checkpoint.username"))) {
            customer.setProperty("nac.checkpoint.username", uuid);
        }
    }

    // Runs in its own transaction, so the new customer and everything cloned for it are committed
    // together, independent of the caller. Unlike save, it rejects the call whenever any customer
    // already has the name. The cloning below happens only for a customer without an id, while
    // reEncryptMtaCustomerPropertiesForNewCustomer runs in both cases.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void saveAndCloneMtaSettings(final Customer customer, @ObscureToLog final String modifier) throws PersistenceOperationException, CustomerNonUniqueResultException,
            ConcurrentModificationException {
        final TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectCustomerByNameEquals", Customer.class);
        tq.setParameter(PARAM1, customer.getName());
        final List<Customer> checkResult = tq.getResultList();
        if (CollectionUtils.isNotEmpty(checkResult)) {
            throw new CustomerNonUniqueResultException(customer);
        }
        if (customer.getCustomerId() == null) {
            // From here the MTA customer, loaded by Customer.MTA_CUSTOMER_ID, must exist. A null
            // result from em.find would fail in cloneMtaProperties before anything is persisted.
            customer.setInsertedBy(modifier);
            // We start cloning, if this is a new Customer, modelled on the MTA-Customer
            final Customer mtaCustomer = em.find(Customer.class, Customer.MTA_CUSTOMER_ID);
            // clone of customer properties
            cloneMtaProperties(mtaCustomer, customer);
            // The collections are replaced with empty sets before persist, so the new customer
            // starts with none and holds only the clones added below.
            customer.setComplianceCriteriaSets(new HashSet<>());
            customer.setDeviceGroups(new HashSet<>());
            setInitialNacSettings(customer);
            em.persist(customer);
            // Persist comes before the criteria-set, device-group and assignment cloning, so those
            // clones point to a customer that is already managed.
            CustomerUtils.setSslTruststorePassword(customer, customer.getPropertyValue("config.SSLTrustStorePassword"), mdmSystemConfiguration);
            // clone of compliance criteria sets and compliance criterias
            LOGGER.info("cloning compliance criteria sets for customer \"" + customer + "\" from mta customer");
            final Set<ComplianceCriteriaSet> mtaComplianceCriteriaSets = mtaCustomer.getComplianceCriteriaSets();
            // A null MTA set collection only logs here and is skipped by the null check below; an
            // empty one simply yields no clones.
            if (CollectionUtils.isEmpty(mtaComplianceCriteriaSets)) {
                LOGGER.info("could not clone mta compliance set, because it is not configured");
            }
            // collect all compliance criteria sets, so they are available to restore the mta group settings
            final Map<Long, ComplianceCriteriaSet> mtaIdToCreatedSet = new HashMap<>();
            // mtaIdToCreatedSet maps each MTA set id to its clone. For example, if MTA set 12 is
            // cloned into a new set, any MTA device group pointing to set 12 later gets that new
            // set.
            if (mtaComplianceCriteriaSets != null) {
                for (ComplianceCriteriaSet critSet : mtaComplianceCriteriaSets) {
                    // duplicate builds the copy for the new customer. Its device-group links are
                    // emptied because the new customer's groups are created afterwards and
                    // attached through mtaIdToCreatedSet.
                    final ComplianceCriteriaSet complianceCriteriaSetclone = ComplianceCriteriaSetTools.duplicate(customer, critSet, critSet.getName());
                    complianceCriteriaSetclone.setEmployeeDeviceGroups(new HashSet<>());
                    complianceCriteriaSetclone.setCorporateDeviceGroups(new HashSet<>());
                    // The criteria are copied aside and the set's collection is emptied. The set
                    // is then persisted first, each criterion is persisted before being added
                    // back, and each criterion's violation actions are handled the same way.
                    final Set<ComplianceCriteria> clonedComplianceCriterias = new HashSet<>(complianceCriteriaSetclone.getComplianceCriterias());
                    complianceCriteriaSetclone.setComplianceCriterias(new HashSet<>());
                    complianceCriteriaSetclone.setCustomer(customer);
                    complianceCriteriaSetclone.setInsertedBy(modifier);
                    em.persist(complianceCriteriaSetclone);
                    for (ComplianceCriteria complianceCriteriaClone : clonedComplianceCriterias) {
                        final Set<ComplianceViolationAction> clonedComplianceViolationActions =
                                new HashSet<>(complianceCriteriaClone.getComplianceViolationActions());
                        complianceCriteriaClone.setComplianceViolationActions(new HashSet<>());
                        em.persist(complianceCriteriaClone);
                        complianceCriteriaSetclone.getComplianceCriterias().add(complianceCriteriaClone);
                        for (ComplianceViolationAction action : clonedComplianceViolationActions) {
                            em.persist(action);
                            complianceCriteriaClone.getComplianceViolationActions().add(action);
                        }
                    }
                    customer.getComplianceCriteriaSets().add(complianceCriteriaSetclone);
                    // Registered under the MTA set's id, which is the key the device-group loop
                    // looks up.
                    mtaIdToCreatedSet.put(critSet.getComplianceCriteriaSetId(), complianceCriteriaSetclone);
                }
            }
            // clone device groups
            LOGGER.info("cloning device groups for customer \"" + customer + "\" from mta customer");
            final Set<DeviceGroup> mtaDeviceGroups = mtaCustomer.getDeviceGroups();
            // Each MTA device group gets a fresh DeviceGroup with its name and description copied.
            // Both getCorporateComplianceCriteriaSet and getEmployeeComplianceCriteriaSet are
            // dereferenced, so every MTA group needs both sets.
            for (DeviceGroup deviceGroup : mtaDeviceGroups) {
                DeviceGroup groupClone = new DeviceGroup();
                groupClone.setInsertedBy(modifier);
                groupClone.setCustomer(customer);
                groupClone.setName(deviceGroup.getName());
                groupClone.setDescription(deviceGroup.getDescription());
                final Long critSetIdCorp = deviceGroup.getCorporateComplianceCriteriaSet().getComplianceCriteriaSetId();
                final Long critSetIdEmpl = deviceGroup.getEmployeeComplianceCriteriaSet().getComplianceCriteriaSetId();
                // A clone's set is assigned only if the MTA group's set id matches one of the MTA
                // customer's sets. Otherwise that set stays unset on the clone.
                for (ComplianceCriteriaSet critSet : mtaCustomer.getComplianceCriteriaSets()) {
                    if (critSet.getComplianceCriteriaSetId().equals(critSetIdCorp)) {
                        groupClone.setCorporateComplianceCriteriaSet(mtaIdToCreatedSet.get(critSetIdCorp));
                    }
                    if (critSet.getComplianceCriteriaSetId().equals(critSetIdEmpl)) {
                        groupClone.setEmployeeComplianceCriteriaSet(mtaIdToCreatedSet.get(critSetIdEmpl));
                    }
                }
                // merge returns the managed copy, and that returned instance is the one added to
                // the customer.
                groupClone = em.merge(groupClone);
                customer.getDeviceGroups().add(groupClone);
            }
            /*
             * We put all packages that are assigned to the cloned MTA customers to the new customer as well. With new revision 
             */
            LOGGER.info("assigning all managed objects for " + customer + " from mta customer");
            // The new customer's own managed-object set is reset. The link is made from each MTA
            // managed object's assigned-customer side instead.
            customer.setManagedObjects(new HashSet<>());

            final Set<ManagedObject> managedObjects = mtaCustomer.getManagedObjects();
            for (ManagedObject managedObject : managedObjects) {
                // add customer to the assigned customers
                managedObject.getAssignedCustomers().add(customer);
                managedObject.setUpdatedBy(modifier);

                // recalculate the checksum of ManagedObject and increment the revision
                final String checksum = ManagedObjectUtils.calculateObjectChecksum(managedObject);
                // The checksum is recalculated after the customer was added to the assigned
                // customers. The revision then goes up by one (4 becomes 5), and
                // createUpdateRevision is called with the changed object.
                managedObject.setChecksum(checksum);
                managedObject.setRevision(managedObject.getRevision() + 1);
                managedObjectHandlerBean.createUpdateRevision(managedObject);
            }

            LOGGER.info("assigning all app reputations for " + customer + " from mta customer");
            customer.setAppReputations(new HashSet<>());

            // App reputations are only linked, by adding the customer to each one's assigned
            // customers and setting updatedBy. No checksum or revision step applies to them.
            final Set<AppReputation> appReputations = mtaCustomer.getAppReputations();
            for (AppReputation appReputation : appReputations) {
                // add customer to the assigned customers
                appReputation.getAssignedCustomers().add(customer);
                appReputation.setUpdatedBy(modifier);
            }
        }
        // Runs on both branches and derives the new customer's key from getCustomerId().
        reEncryptMtaCustomerPropertiesForNewCustomer(customer);
    }

    // Copies the raw stored value of each key on MTA_CLONED_CUSTOMER_PROPERTIES_WHITELIST; keys
    // not on the list are never copied. Values are not re-encrypted here; the APNS password is set
    // separately by reEncryptMtaCustomerPropertiesForNewCustomer.
    protected void cloneMtaProperties(final Customer mtaCustomer, final Customer newCustomer) {
        LOGGER.info("cloning customer properties for customer \"" + newCustomer + "\" from mta customer");
        final Set<Map.Entry<String, CustomerProperty>> mtaProperties = mtaCustomer.getCustomerProperties().entrySet();
        for (Map.Entry<String, CustomerProperty> mtaProperty : mtaProperties) {
            if (CustomerPropertyKeys.MTA_CLONED_CUSTOMER_PROPERTIES_WHITELIST.contains(mtaProperty.getKey())) {
                newCustomer.setProperty(mtaProperty.getKey(), mtaProperty.getValue().getValue());
            }
        }
    }

    // Moves the MTA APNS keystore password to the given customer. It is decrypted with the key
    // generateCustomerSpecificKey derives from the MTA customer id and encrypted again with the
    // key derived from the target customer's id. A blank MTA value leaves the target property
    // untouched.
    void reEncryptMtaCustomerPropertiesForNewCustomer(final Customer customer) {
        final Customer mtaCustomer = em.find(Customer.class, Customer.MTA_CUSTOMER_ID);
        // clone of the ios keystore password
        LOGGER.info("cloning APNS keystore password for customer \"" + customer + "\" from mta customer");
        final String mtaApnsPassword = mtaCustomer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD");
        if (StringUtils.isNotBlank(mtaApnsPassword)) {
            final byte[] mtaAesKey = mdmSystemConfiguration.generateCustomerSpecificKey(mtaCustomer.getCustomerId());
            // Starts empty. If decryption fails, the error is logged and this empty value is what
            // gets encrypted for the target customer.
            String mtaApnsPasswordPlain = StringUtils.EMPTY;
            try {
                mtaApnsPasswordPlain = new String(AES.decodeAndDecrypt(mtaApnsPassword, mtaAesKey), StandardCharsets.UTF_8);
            } catch (final DecryptionException e) {
                LOGGER.error("could not decode mta APNS keystore password: ", e);
            } finally {
                // The key bytes are zeroed in finally, on success and failure alike. The same
                // happens for the target key below.
                CommonUtilities.clearByteArrays(mtaAesKey);
            }
            final byte[] clonedAesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
            try {
                customer.setProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD", AES.encryptAndEncode(mtaApnsPasswordPlain.getBytes(StandardCharsets.UTF_8),
                        clonedAesKey));
            } catch (final EncryptionException e) {
                LOGGER.error("could not re-encode mta APNS keystore password for customer \"" + customer + "\": ", e);
            } finally {
                CommonUtilities.clearByteArrays(new byte[][] { clonedAesKey });
            }
        }
    }

    // Runs in a new transaction and calls getByName on this directly, so the eager fetch of
    // customerProperties happens inside that transaction. It returns null when no customer has the
    // name.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public String getUserManagementModeByCustomerName(final String customerName) throws NonUniqueException {
        final Customer tempCustomer = this.getByName(customerName, Customer_.customerProperties);
        if (tempCustomer != null) {
            return tempCustomer.getPropertyValue("general.usermanagement.mode");
        } else {
            return null;
        }
    }

    public List<CustomerProperty> listCustomPropertiesByCustomerId(final Long customerId) throws NonUniqueException {
        // Binds the customer id as param1 and CustomerPropertyType.custom as param2.
        final TypedQuery<CustomerProperty> tq = em.createNamedQuery("CustomerProperty.selectAllByType", CustomerProperty.class);
        tq.setParameter(PARAM1, customerId);
        tq.setParameter(PARAM2, CustomerPropertyType.custom);
        try {
            return tq.getResultList();
        } catch (NoResultException e) {
            LOGGER.info("could not find a custom customer properties for customer id " + customerId);
            LOGGER.debug(e);
            return null;
        }
    }

    public String getCustomerPropertyValueByCustomerIdAndPropKey(Long customerId,
            String propertyKey) throws PersistenceOperationException, NonUniqueException {
        String result = null;
        final TypedQuery<String> tq = em.createNamedQuery("CustomerProperty.selectValueByCustomerAndKey", String.class);
        tq.setParameter(PARAM1, customerId);
        tq.setParameter(PARAM2, propertyKey);
        try {
            // A missing property is logged at debug level and yields null rather than an
            // exception.
            result = tq.getSingleResult();
        } catch (NoResultException e) {
            LOGGER.debug("could not find a value for customer property with key " + propertyKey + " for customer "
                    + customerId);
            LOGGER.debug(e);
        }
        return result;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAllPropertiesLike(final Long customerId, final String propertyKey) {
        final Query deleteQuery = em.createNamedQuery("CustomerProperty.deleteByCustomerAndPropertyKeyLike");
        deleteQuery.setParameter(PARAM1, customerId);
        deleteQuery.setParameter(PARAM2, propertyKey);
        deleteQuery.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAllManagedObjectProperties(final Long customerId, final String propertyKey) {
        final Query deleteQuery = em.createNamedQuery("ManagedObjectProperty.DeleteByCustomerAndPropertyKey");
        deleteQuery.setParameter("customerId", customerId);
        deleteQuery.setParameter(PARAM1, propertyKey);
        deleteQuery.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void disable(final Long customerId) {
        final Query updateQuery = em.createNamedQuery("Customer.updateSetDisabled");
        updateQuery.setParameter("customerId", customerId);
        updateQuery.executeUpdate();
    }

    // Runs in its own transaction. The assigned-object ids are read first, and an empty id list
    // deletes nothing. Otherwise the ActiveAssignedObject rows for those ids are deleted before
    // the AssignedObject rows themselves.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void deleteAllAsignedObjects(Long customerId) {
        final TypedQuery<Number> tq = em.createNamedQuery("AssignedObject.NQ_SELECT_ALL_IDS_BY_CUSTOMERID", Number.class);
        tq.setParameter(PARAM1, customerId);

        final List<Number> ids = tq.getResultList();
        if (!ids.isEmpty()) {
            Query q = em.createNamedQuery("ActiveAssignedObject.NQ_DELETE_ALL_BY_ASSIGNEDOBJECTID");
            q.setParameter(PARAM1, ids);
            q.executeUpdate();

            q = em.createNamedQuery("AssignedObject.NQ_DELETE_ALL_BY_ASSIGNEDOBJECTID");
            q.setParameter(PARAM1, ids);
            q.executeUpdate();
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Customer> list() throws PersistenceOperationException {
        final TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectAllCustomers", Customer.class);
        return tq.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Customer> listAllNonMta() throws PersistenceOperationException {
        final TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectAllNonMta", Customer.class);
        return tq.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Long> listAllNonMtaIdsWithValidApnsSettings() throws PersistenceOperationException {
        final TypedQuery<Long> tq = em.createNamedQuery("Customer.selectAllNonMtaWithValidApnsSettings", Long.class);
        // Binds the current time in epoch milliseconds, the same unit saveApnsSettings writes into
        // the APNS expiry date property.
        tq.setParameter(PARAM1, System.currentTimeMillis());
        return tq.getResultList();
    }

    /**
     * Get a list of all Customer IDs for customers where the given property key is not available.
     *
     * @param propertyKey   key to check for
     *
     * @param limit
     * @return
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listCustomerIdsWherePropertyKeyDoesNotExist(String propertyKey, int limit) {
        // A limit of 0 or less means no cap. With a limit of 50, at most 50 ids are returned.
        TypedQuery<Long> tq = em.createNamedQuery("Customer.selectAllCustomerIdsWherePropertyKeyNotExists", Long.class);
        tq.setParameter(PARAM1, propertyKey);
        if (limit > 0) {
            tq.setMaxResults(limit);
        }
        return tq.getResultList();
    }

    /**
     * Get a count of all Customer IDs for customers where the given property key is not available.
     *
     * @param propertyKey   key to check for
     * @return
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public long countCustomerIdsWherePropertyKeyNotExists(String propertyKey) {
        TypedQuery<Number> tq = em.createNamedQuery("Customer.countAllCustomerIdsWherePropertyKeyNotExists", Number.class);
        tq.setParameter(PARAM1, propertyKey);
        // The count arrives as a Number and is widened with longValue, so the call does not depend
        // on which numeric type the provider returns.
        return tq.getSingleResult().longValue();
    }

    /**
     * Get a list of all Customer IDs for, customers where the given property key is available.
     *
     * @param propertyKey   key to check for
     * @param limit number of entries - 0 if all should be returned
     * @return
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listCustomerIdsWherePropertyKeyExists(String propertyKey, int limit) {
        // Same limit rule as listCustomerIdsWherePropertyKeyDoesNotExist: 0 or less returns every
        // match.
        TypedQuery<Long> tq = em.createNamedQuery("Customer.selectAllCustomerIdsWherePropertyKeyExistsOrderByUpdateDateAsc", Long.class);
        tq.setParameter(PARAM1, propertyKey);
        if (limit > 0) {
            tq.setMaxResults(limit);
        }
        return tq.getResultList();
    }

    /**
     * Get a count of all Customer IDs for customers where the given property key is available.
     *
     * @param propertyKey   key to check for
     * @return
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public long countCustomerIdsWherePropertyKeyExists(String propertyKey) {
        TypedQuery<Number> tq = em.createNamedQuery("Customer.countAllCustomerIdsWherePropertyKeyExists", Number.class);
        tq.setParameter(PARAM1, propertyKey);
        return tq.getSingleResult().longValue();
    }

    /**
     * Return the first customer that does not yet have a value for the given key.
     *
     * @param propertyKey
     *
     * @return if none are found returns null
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Customer getFirstCustomerWherePropertyKeyDoesNotExist(String propertyKey) {
        TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectAllWherePropertyKeyNotExists", Customer.class);
        tq.setParameter(PARAM1, propertyKey);
        // Caps the query at one row. An empty result gives null rather than an exception.
        final List<Customer> result = tq.setMaxResults(1).getResultList();
        return !result.isEmpty() ? result.get(0) : null;
    }

    /**
     * Return all customers that have a property with given property_key set
     *
     * @param propertyKey The key of the property.
     *
     * @return The list of all customers that have a value for the given property key.
     */
    public List<Customer> listAllWherePropertyKeyExists(String propertyKey) {
        TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectAllWhereExistsPropertyKey", Customer.class);
        tq.setParameter(PARAM1, propertyKey);
        return tq.getResultList();
    }

    /**
     * Returns a customer from the customer properties based on the key-value pair
     *
     * @param customerPropertyKey   The key of the property.
     * @param customerPropertyValue The Value of the property.
     *
     * @return The found customer from property pair
     *
     * @throws ObjectNotFoundException in case there are no objects found
     */
    public Customer getByCustomerProperty(final String customerPropertyKey, final String customerPropertyValue,
            final Object... collectionsToFetch) throws ObjectNotFoundException {
        final TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectAllByProperty", Customer.class);
        tq.setParameter(PARAM1, customerPropertyKey);
        tq.setParameter(PARAM2, customerPropertyValue);
        // Single-result handling and eager fetching of collectionsToFetch are left to
        // getByTypedQuery, as in getByCloudId.
        return super.getByTypedQuery(tq, collectionsToFetch);
    }

    public Customer getByCustomerPropertyAndCustomerName(final String customerPropertyKey, final String customerPropertyValue,
            final String customerName, final Object... collectionsToFetch) throws ObjectNotFoundException {
        final TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectAllByPropertyAndNameEquals", Customer.class);
        tq.setParameter(PARAM1, customerPropertyKey);
        tq.setParameter(PARAM2, customerPropertyValue);
        tq.setParameter(PARAM3, customerName);
        return super.getByTypedQuery(tq, collectionsToFetch);
    }

    /**
     * Returns a list of customers from the customer-properties based on the key-value pair
     *
     * @param customerPropertyKey   The key of the property.
     * @param customerPropertyValue The Value of the property.
     *
     * @return The list of found customers
     *
     * @throws PersistenceOperationException
     */
    public List<Customer> listByCustomerProperty(final String customerPropertyKey, final String customerPropertyValue) throws PersistenceOperationException {
        final TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectAllByProperty", Customer.class);
        tq.setParameter(PARAM1, customerPropertyKey);
        tq.setParameter(PARAM2, customerPropertyValue);
        return tq.getResultList();
    }

    /**
     * Returns a list of customers which have the specified property value.
     * The key does not need to be specified.
     *
     * @param customerPropertyValue
     *
     * @return
     *
     * @throws PersistenceOperationException
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Customer> listByCustomerPropertyValue(final String customerPropertyValue) throws PersistenceOperationException {
        final TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectAllByPropertyValue", Customer.class);
        tq.setParameter(PARAM1, customerPropertyValue);
        return tq.getResultList();
    }

    /**
     * Count the customers with a certain customer property and property value.
     *
     * @param customerPropertyKey   The key of the property.
     * @param customerPropertyValue The value of the property.
     *
     * @return The count.
     *
     * @throws PersistenceOperationException
     */
    public Long countByCustomerPropertyValue(final String customerPropertyKey, final String customerPropertyValue) throws PersistenceOperationException {
        final TypedQuery<Long> tq = em.createNamedQuery("Customer.countAllByProperty", Long.class);
        tq.setParameter(PARAM1, customerPropertyKey);
        tq.setParameter(PARAM2, customerPropertyValue);
        // The count query is expected to yield exactly one row, which getSingleResult returns.
        return tq.getSingleResult();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<ExtendedCustomer> listExtendendCustomer() throws PersistenceOperationException {
        final List<ExtendedCustomer> extended = new ArrayList<>();

        // Each row is a positional Object[]: 0 id, 1 name, 2 disabled, 3 valid-until, 4 SMC
        // licenses, 5 Android, 6 iOS, 7 Windows Phone and 8 macOS counts, 9 user management mode,
        // 10 total devices, 11 Windows desktop and 12 Chrome OS counts. From index 13 on come
        // optional property keys. Changing the query's select list means changing these indices.
        final TypedQuery<Object[]> tq = em.createNamedQuery("Customer.selectAllNonMtaExtended", Object[].class);
        List<Object[]> result = tq.getResultList();
        for (Object[] values : result) {
            // A transient Customer is built from the columns only; it is never persisted or
            // attached.
            Customer customer = new Customer();
            customer.setCustomerId((Long) values[0]);
            customer.setName((String) values[1]);
            customer.setDisabled((Boolean) values[2]);
            customer.setValidUntil((Date) values[3]);
            customer.setSmcLicenses((Long) values[4]);

            // Null counts become 0. For example, a customer without Android devices gets
            // androidCount 0.
            long androidCount = values[5] != null ? (Long) values[5] : 0;
            long iosCount = values[6] != null ? (Long) values[6] : 0;
            long winPhoneCount = values[7] != null ? (Long) values[7] : 0;
            long macOsCount = values[8] != null ? (Long) values[8] : 0;
            long totaldevices = values[10] != null ? (Long) values[10] : 0;
            long winDesktopCount = values[11] != null ? (Long) values[11] : 0;
            long chromeOsCount = values[12] != null ? (Long) values[12] : 0;

            // Every non-null column from index 13 on is treated as a property key and set to
            // "true" on the transient customer. The customer later passed to hasAdvancedFeatures
            // carries these properties.
            for (int i = 13; i < values.length; i++) {
                if (values[i] != null) {
                    customer.setProperty((String) values[i], "true");
                }
            }

            String userManagementMode = (String) values[9];
            // A blank mode is reported as "none".
            if (StringUtils.isBlank(userManagementMode)) {
                userManagementMode = "none";
            }

            // The argument order differs from the column order: total, Android, Chrome OS, iOS,
            // macOS, Windows Phone, Windows desktop.
            ExtendedCustomer extendedCustomer = new ExtendedCustomer(customer, totaldevices, androidCount, chromeOsCount, iosCount, macOsCount, winPhoneCount, winDesktopCount,
                    userManagementMode, CustomerUtils.hasAdvancedFeatures(customer));

            extended.add(extendedCustomer);
        }
        return extended;
    }

    /**
     * retrieves all external users from the ldap server, that are assigned to the given customer and writes updated
     * values like E-mail-address, Firstname and lastname back to the database.
     *  @param customerId
     */
    @AccessTimeout(value = 5, unit = TimeUnit.MINUTES)
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateExternalUserForCustomer(Long customerId) {
        // Runs asynchronously in its own transaction. The ExternalUser entities loaded here stay
        // managed, so the field changes made by updateExternalUserFromLdap are written at commit
        // without an explicit merge.
        final Customer customer = em.find(Customer.class, customerId);
        // load the external users, that are assigned to the customer via lazy loading
        final Set<User> users = customer.getUsers();
        LOGGER.info("updating external users for " + customer);
        byte[] aesKey = null;
        try {
            // The connection needs the customer's trust store, the core SSL key store and its
            // password, and the LDAP config. That config is read from the customer using the
            // per-customer AES key.
            final KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfiguration);
            final KeyStore sslKeyStore = mdmSystemConfiguration.getCoreSSLKeyStoreKeyStore();
            final String sslKeyStorePwd = mdmSystemConfiguration.getCoreSSLKeyStorePassword();
            aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
            final LdapServerConfig ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, aesKey);
            lookupService.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);
            for (final User user : users) {
                // Every user of the customer is cast to ExternalUser. A failed cast, like any
                // other exception in this block, ends the loop and is reported through the catch
                // block.
                final ExternalUser externalUser = (ExternalUser) user;
                // get the user from the ldap server detailed via the guid
                final LdapLookupResult result = lookupService.getDetailedByGuid(externalUser.getGuid(), ldapServerConfig.getAlternativeGUID());
                // A user the lookup returns null for keeps its stored values.
                if (result != null) {
                    updateExternalUserFromLdap(externalUser, result);
                }
            }
            LOGGER.info("update external users for " + customer + " successful");
        } catch (Exception e) {
            // One random error id goes into both the fired ErrorEvent and the log line, so the two
            // can be matched.
            String errid = UUID.randomUUID().toString();
            String msg = "could not update external users";
            errorEvents.fire(new ErrorEvent(e, new Date(), customer.getName(), null, null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.LDAP, errid));
            LOGGER.error("[id=" + errid + "] " + msg, e);
        } finally {
            // close runs after both success and failure. An exception from close is only logged,
            // so the finally block still reaches the key clearing.
            if (lookupService != null) {
                try {
                    lookupService.close();
                } catch (Exception e) {
                    LOGGER.error("could not close ldap lookup service", e);
                }
            }
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    public List<Long> listCustomerIdsByLegacyNACFingerprintV1(final String fingerprint) throws PersistenceOperationException {
        final TypedQuery<Long> tq = em.createNamedQuery("Customer.selectByFingerprint", Long.class);
        tq.setParameter(PARAM1, fingerprint);
        return tq.getResultList();
    }

    public List<Long> listCustomerIdsByNACFingerprintV2(final String fingerprint) {
        final TypedQuery<Long> tq = em.createNamedQuery("Customer.selectByNacFingerprintV2", Long.class);
        tq.setParameter(PARAM1, fingerprint);
        return tq.getResultList();
    }

    /**
     * Returns the combined upload file size of all Android apps of a single customer.
     *
     * @param customerId
     *
     * @return
     */
    public Long getAppUploadFileSizeAndroidByCustomerId(Long customerId) {
        // Any exception, including a failed query, is logged at debug level and reported as 0. A
        // null single result is returned as null. The iOS, macOS and document variants below
        // follow the same rule.
        Long result = 0L;
        try {
            final TypedQuery<Long> tq = em.createNamedQuery("Customer.selectAppUploadFileSizeAndroid", Long.class);
            tq.setParameter(PARAM_CUSTOMER_ID, customerId);
            result = tq.getSingleResult();
        } catch (Exception e) {
            LOGGER.debug(e);
        }
        return result;
    }

    /**
     * Returns the combined upload file size of all iOS apps of a single customer.
     *
     * @param customerId
     *
     * @return
     */
    public Long getAppUploadFileSizeIosByCustomerId(Long customerId) {
        Long result = 0L;
        try {
            final TypedQuery<Long> tq = em.createNamedQuery("Customer.selectAppUploadFileSizeIos", Long.class);
            tq.setParameter(PARAM_CUSTOMER_ID, customerId);
            result = tq.getSingleResult();
        } catch (Exception e) {
            LOGGER.debug(e);
        }
        return result;
    }

    /**
     * Returns the combined upload file size of all macOS apps of a single customer.
     *
     * @param customerId
     *
     * @return
     */
    public Long getAppUploadFileSizeMacOsByCustomerId(Long customerId) {
        Long result = 0L;
        try {
            final TypedQuery<Long> tq = em.createNamedQuery("Customer.selectAppUploadFileSizeMacOs", Long.class);
            tq.setParameter(PARAM_CUSTOMER_ID, customerId);
            result = tq.getSingleResult();
        } catch (Exception e) {
            LOGGER.debug(e);
        }
        return result;
    }

    /**
     * Returns the combined upload file size of all documents of a single customer.
     *
     * @param customerId
     *
     * @return
     *
     * @throws PersistenceOperationException
     */
    public Long getDocUploadFileSizeByCustomerId(Long customerId) throws PersistenceOperationException {
        Long result = 0L;
        try {
            final TypedQuery<Long> tq = em.createNamedQuery("Customer.selectDocUploadFileSize", Long.class);
            tq.setParameter(PARAM_CUSTOMER_ID, customerId);
            result = tq.getSingleResult();
        } catch (Exception e) {
            LOGGER.debug(e);
        }
        return result;
    }

    /**
     * Returns a list of customers that have a property with the given key and a value assigned.
     * Does not fetch all contained entries.
     *
     * @param propKey customer property key
     *
     * @return
     *
     * @throws PersistenceOperationException
     */
    public List<Customer> listAllNotEmptyPropertiesByPropKey(final String propKey) throws PersistenceOperationException {
        final TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectAllByPropertyNotEmpty", Customer.class);
        tq.setParameter(PARAM1, propKey);
        return tq.getResultList();
    }

    public long countTotalCustomers() throws PersistenceOperationException {
        TypedQuery<Number> tq = em.createNamedQuery("Customer.countAllCustomers", Number.class);
        return tq.getSingleResult().longValue();
    }

    protected void updateExternalUserFromLdap(final ExternalUser externalUser, final LdapLookupResult result) {
        // Each null LDAP attribute is stored as an empty string, so a lookup that lacks a value
        // clears the old one instead of keeping it. The display name is filled from the username.
        externalUser.setEmail(result.getEmail() == null ? "" : result.getEmail());
        externalUser.setDistinguishedName(result.getDistinguishedName() == null ? "" : result.getDistinguishedName());
        externalUser.setFirstName(result.getFirstname() == null ? "" : result.getFirstname());
        externalUser.setLastName(result.getLastName() == null ? "" : result.getLastName());
        externalUser.setUserName(result.getUsername() == null ? "" : result.getUsername());
        externalUser.setDisplayName(result.getUsername() == null ? "" : result.getUsername());
    }

    public List<Customer> listBySspReferenced(ManagedObject managedObject) throws PersistenceOperationException {
        // A managed object without an id returns an empty list without running the query.
        // countBySspReferenced returns 0 in the same case.
        if (managedObject.getManagedObjectId() == null) {
            return Collections.emptyList();
        }
        final TypedQuery<Customer> tqCustomer = em.createNamedQuery("ManagedObject.select_all_customers_using_as_ssp_package", Customer.class);
        tqCustomer.setParameter(PARAM1, managedObject.getManagedObjectId());
        return tqCustomer.getResultList();
    }

    public Long countBySspReferenced(ManagedObject managedObject) throws PersistenceOperationException {
        if (managedObject.getManagedObjectId() == null) {
            return 0L;
        }
        final TypedQuery<Long> tqCustomer = em.createNamedQuery("ManagedObject.count_all_customers_using_as_ssp_package", Long.class);
        tqCustomer.setParameter(PARAM1, managedObject.getManagedObjectId());
        return tqCustomer.getSingleResult();
    }


    @Override
    protected Class<Customer> getType() {
        return Customer.class;
    }

    public void setDeviceDAO(DeviceDAO deviceDAO) {
        this.deviceDAO = deviceDAO;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getCustomerPropertyValue(final Long customerId, final String customerPropertyKey) throws PersistenceOperationException, ObjectNotFoundException {
        // Reads one property by its composite key (customer id plus property key) with em.find. A
        // null argument, a missing row or a stored null value all give null.
        if (customerId != null && customerPropertyKey != null) {
            final CustomerPropertyPK cpPk = new CustomerPropertyPK();
            cpPk.setCustomerId(customerId);
            cpPk.setPropertyKey(customerPropertyKey);
            final CustomerProperty customerProperty = em.find(CustomerProperty.class, cpPk);
            return customerProperty != null ? customerProperty.getValue() : null;
        }
        return null;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public CustomerProperty insertOrUpdateCustomerProperty(final Long customerId, final String customerPropertyKey, final String value, @ObscureToLog final String modifier) {
        if (customerId != null && customerPropertyKey != null) {
            final CustomerPropertyPK customerPropertyPK = new CustomerPropertyPK();
            customerPropertyPK.setCustomerId(customerId);
            customerPropertyPK.setPropertyKey(customerPropertyKey);
            CustomerProperty customerProperty = em.find(CustomerProperty.class, customerPropertyPK);
            if (customerProperty == null) {
                customerProperty = new CustomerProperty();
                customerProperty.setValue(value);
                customerProperty.setPropertyKey(customerPropertyKey);
                customerProperty.setInsertedBy(modifier);
                customerProperty.setCustomer(em.getReference(Customer.class, customerId));
                customerProperty.setType(CustomerPropertyType.internal);
                em.persist(customerProperty);
            } else {
                // The found entity is managed, so the change is written when the transaction
                // flushes or commits.
                customerProperty.setValue(value);
                customerProperty.setUpdatedBy(modifier);
            }
            return customerProperty;
        }
        return null;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomerProperty insertOrUpdateCustomerPropertyInRunningTransaction(final Long customerId, final String customerPropertyKey, final String value, @ObscureToLog final String modifier) {
        // Calls on this rather than through the container. The REQUIRES_NEW attribute of
        // insertOrUpdateCustomerProperty therefore does not apply, and the write stays in the
        // transaction this method joined.
        return this.insertOrUpdateCustomerProperty(customerId, customerPropertyKey, value, modifier);
    }

    /**
     * Create or update multiple properties using a key-value map.
     *
     * @param customer
     * @param keyValuePairs
     * @param modifier
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void insertOrUpdateCustomerProperties(Customer customer, Map<String, String> keyValuePairs, @ObscureToLog String modifier) {
        // A null customer, a customer without an id, and a null or empty map are all rejected
        // before any write.
        if (customer == null
                || customer.getCustomerId() == null
                || MapUtils.isEmpty(keyValuePairs)) {
            throw new IllegalArgumentException();
        }
        insertOrUpdateCustomerProperties(customer.getCustomerId(), keyValuePairs, modifier);
    }

    /**
     * Create or update multiple properties using a key-value map.
     *
     * @param customerId
     * @param keyValuePairs
     * @param modifier
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void insertOrUpdateCustomerProperties(Long customerId, Map<String, String> keyValuePairs, @ObscureToLog String modifier) {
        if (customerId == null || MapUtils.isEmpty(keyValuePairs)) {
            throw new IllegalArgumentException();
        }
        // Each entry goes through insertOrUpdateCustomerProperty on this, so all writes share one
        // transaction. An entry with a null key is skipped by that method without a write.
        for (Map.Entry<String, String> entry : keyValuePairs.entrySet()) {
            // one by one, so repeated calls just update existing properties
            insertOrUpdateCustomerProperty(customerId, entry.getKey(), entry.getValue(), modifier);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateAfterPostEventData(final Long customerId, final List<EventData> eventDataList) {
        // Each flag is true if at least one event of that type is in the list. Several events of
        // one type still lead to a single write.
        boolean apnsExpiredEventSuccessfullyFired = eventDataList.stream().anyMatch(event -> EventType.CUSTOMER_APNS_EXPIRED.equals(event.getType()));

        boolean noApnsEventSuccessfullyFired = eventDataList.stream().anyMatch(event -> EventType.CUSTOMER_NO_APNS_CERTIFICATE.equals(event.getType()));

        boolean apnsRevokedEventSuccessfullyFired = eventDataList.stream().anyMatch(event -> EventType.CUSTOMER_APNS_REVOKED.equals(event.getType()));

        boolean depTermsEventSuccessfullyFired = eventDataList.stream().anyMatch(event -> EventType.CUSTOMER_DEP_REQUIRES_ACCEPTING_TERMS_OF_USE.equals(event.getType()));

        // Required-app events are kept individually, because each one produces its own lock
        // property.
        List<EventData> afwRequiredAppNotApprovedEventSuccessfullyFired =
                eventDataList.stream().filter(event -> EventType.AFW_REQUIRED_APP_NOT_APPROVED.equals(event.getType())).collect(Collectors.toList());

        if (apnsExpiredEventSuccessfullyFired) {
            // Lock properties get the value "1" and the modifier "system". An existing lock is
            // simply rewritten with the same value.
            insertOrUpdateCustomerProperty(customerId, "event.lock.customerApnsExpired", "1", "system");
        }

        if (noApnsEventSuccessfullyFired) {
            insertOrUpdateCustomerProperty(customerId, "event.lock.noCustomerApns", "1", "system");
        }

        if (apnsRevokedEventSuccessfullyFired) {
            insertOrUpdateCustomerProperty(customerId, "event.lock.customerApnsRevoked", "1", "system");
        }

        if (depTermsEventSuccessfullyFired) {
            insertOrUpdateCustomerProperty(customerId, "event.lock.depAcceptingTermsRequired", "1", "system");
        }

        afwRequiredAppNotApprovedEventSuccessfullyFired.forEach(event -> {
            String appId = (String) event.getParameters().get(EventParameter.APP_IDENTIFIER);

            // Example: an event whose APP_IDENTIFIER parameter is "com.example.app" writes
            // event.lock.requiredAppNotApproved.com.example.app. A missing identifier becomes the
            // text "null" in the key through string concatenation.
            String customerPropertyKey = "event.lock.requiredAppNotApproved." + appId;

            insertOrUpdateCustomerProperty(customerId, customerPropertyKey, "1", "system");
        });
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void migrateNACFingerprintToV2(List<Long> customerIds) throws CertificateException {
        // Example: a property nac.cert.b64data.abc gets a sibling nac.cert.v2.fingerprint.abc
        // holding that certificate's fingerprint. The REAP variant below works the same with its
        // own prefixes.
        fingerprintPropertyMigrationToV2(customerIds, "nac.cert.b64data.", "nac.cert.v2.fingerprint.");
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void migrateREAPFingerprintToV2(List<Long> customerIds) throws CertificateException {
        fingerprintPropertyMigrationToV2(customerIds, "reap.cert.b64data.", "reap.cert.v2.fingerprint.");
    }

    public Map<String, String> listCustomerPropertiesByKeys(Long customerId, List<String> keys) {
        if (customerId != null && keys != null) {
            TypedQuery<CustomerProperty> tqCp = em.createNamedQuery("CustomerProperty.selectAllByCustomerAndPropertyKeys", CustomerProperty.class);
            tqCp.setParameter(PARAM1, customerId);
            tqCp.setParameter(PARAM2, keys);

            // Properties with null values are dropped before toMap, because Collectors.toMap
            // throws on null values. A null id or key list throws IllegalArgumentException instead
            // of returning an empty map.
            return tqCp.getResultList().stream().filter(cp -> cp.getValue() != null).collect(Collectors.toMap(CustomerProperty::getPropertyKey, CustomerProperty::getValue));
        } else {
            throw new IllegalArgumentException();
        }
    }

    protected void fingerprintPropertyMigrationToV2(final List<Long> customerIds, final String certKey, final String fingerprintKey)
            throws CertificateException {
        // A null or empty id list is rejected up front.
        if (CollectionUtils.isEmpty(customerIds)) {
            throw new IllegalArgumentException("Customer ids should not be null/empty");
        }
        for (Long customerId : customerIds) {
            // certKey plus "%" is bound for each customer, with one query per customer id.
            TypedQuery<CustomerProperty> tq = em.createNamedQuery("CustomerProperty.selectByCustomerAndPropertyKeyLike", CustomerProperty.class);
            tq.setParameter(PARAM1, customerId);
            tq.setParameter(PARAM2, certKey + "%");

            for (CustomerProperty prop : tq.getResultList()) {
                // readCertificate parses the stored value. A CertificateException stops the loop
                // and propagates, so later customers in the list are not processed.
                final CertInfo info = CertInfo.readCertificate(prop.getValue());

                // The original certificate property stays in place; only the fingerprint property
                // under the swapped prefix is inserted or updated, with modifier "system".
                insertOrUpdateCustomerProperty(customerId, prop.getPropertyKey().replaceAll(certKey, fingerprintKey), info.getFingerprint(), "system");
            }
        }
    }

    public void clearEm() {
        // Detaches every managed entity. Changes not yet flushed are not written afterwards.
        this.em.clear();
    }

    public DeviceDAO getDeviceDAO() {
        return deviceDAO;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void modifyCustomerLocationCapability(Long customerId, boolean locateGranted, String userName, final String reason) {
        // The property write and the privacy event share this method's new transaction, so both
        // commit or neither does. The event type follows the flag, and the source is always
        // ADMIN_UI; modifyCustomerAppsVisibility below uses the same pattern.
        insertOrUpdateCustomerProperty(customerId, "general.locateCapabilityGranted", BooleanParser.parseStringNumber(locateGranted), userName);
        PrivacyEvent event = new PrivacyEvent();
        event.setPrivacyEventType(locateGranted ? PrivacyEventType.LOCALIZATION_AUTHORIZATION_GRANTED : PrivacyEventType.LOCALIZATION_AUTHORIZATION_REVOKED);
        event.setCustomer(em.getReference(Customer.class, customerId));
        event.setUserName(userName);
        event.setReason(reason);
        event.setSource(PrivacyEventSource.ADMIN_UI);
        em.persist(event);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void modifyCustomerAppsVisibility(Long customerId, boolean appsVisibilityGranted, String userName, final String reasonShowInstalledApps) {
        insertOrUpdateCustomerProperty(customerId, "general.appsVisibilityGranted", BooleanParser.parseStringNumber(appsVisibilityGranted), userName);
        PrivacyEvent event = new PrivacyEvent();
        event.setPrivacyEventType(appsVisibilityGranted ? PrivacyEventType.APPS_VISIBILITY_GRANTED : PrivacyEventType.APPS_VISIBILITY_REVOKED);
        event.setCustomer(em.getReference(Customer.class, customerId));
        event.setUserName(userName);
        event.setReason(reasonShowInstalledApps);
        event.setSource(PrivacyEventSource.ADMIN_UI);
        em.persist(event);
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public boolean isLegacySspConfiguration(final Customer customer) {
        // Only presence matters: any non-null stored value marks the configuration as legacy.
        return getCustomerPropertyValue(customer.getCustomerId(), CustomerPropertyKeys.SSP_LEGACY_PROPERTY) != null;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deletePropertiesByCustomerId(Long customerId) {
        final Query q = em.createNamedQuery("CustomerProperty.delete_by_customer_id");
        q.setParameter(PARAM1, customerId);
        q.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deletePropertiesByCustomerIdAndKey(Long customerId, String key) {
        // Bulk delete of one key. Deleting a key that does not exist affects zero rows and raises
        // no error, which saveApnsSettings relies on for keys that may be absent.
        final Query q = em.createNamedQuery("CustomerProperty.delete_by_customer_and_propertykey");
        q.setParameter(PARAM1, customerId);
        q.setParameter(PARAM2, key);
        q.executeUpdate();
    }

    public List<Customer> listCustomersForApnsRenewal(String currentApnsKeystore, String currentApnsTopic) {
        TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectAllForApnsRenewal", Customer.class);
        tq.setParameter(PARAM1, currentApnsKeystore);
        tq.setParameter(PARAM2, currentApnsTopic);
        return tq.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void updateCustomerPropertyKey(Long customerId, String oldPropertyKey, String newPropertyKey) {
        final Query q = em.createNamedQuery("CustomerProperty.updatePropertyKeyForCustomer");
        q.setParameter(PARAM1, customerId);
        q.setParameter(PARAM2, oldPropertyKey);
        q.setParameter(PARAM3, newPropertyKey);
        q.executeUpdate();
    }

    public List<Long> listCustomerIdsByPropertyValue(String propertyKey, String propertyValue, int limit) {
        TypedQuery<Long> tq = em.createNamedQuery("Customer.selectCustomerIdsByPropertyValue", Long.class);
        tq.setParameter(PARAM1, propertyKey);
        tq.setParameter(PARAM2, propertyValue);
        // Same limit rule as the other listing methods: 0 or less returns every matching id.
        if (limit > 0) {
            tq.setMaxResults(limit);
        }
        return tq.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void saveApnsSettings(Long customerId, @ObscureToLog String modifier, String keyStore, @ObscureToLog String pw, @ObscureToLog String appleId, Date validTo, String topic) {
        // Every write goes through insertOrUpdateCustomerProperty on this and runs in one
        // transaction together with the deletes below. A null validTo keeps the previous expiry
        // value.
        insertOrUpdateCustomerProperty(customerId, "APPLE_PUSHSERVER_PKCS12_KEYSTORE", keyStore, modifier);
        insertOrUpdateCustomerProperty(customerId, "APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD", pw, modifier);
        insertOrUpdateCustomerProperty(customerId, "APPLE_PUSHSERVER_APPLEID", appleId, modifier);
        insertOrUpdateCustomerProperty(customerId, "APPLE_PUSHSERVER_TOPIC", topic, modifier);
        if (validTo != null) {
            // The expiry is stored as epoch milliseconds in text form. For example, a date
            // 1,000,000 ms after the epoch becomes "1000000", which is comparable with the time
            // bound in listAllNonMtaIdsWithValidApnsSettings.
            insertOrUpdateCustomerProperty(customerId, "APNS expiry date", String.valueOf(validTo.getTime()), modifier);
        }
        // delete the previous APNS revoked property
        deletePropertiesByCustomerIdAndKey(customerId, "APNS revoked");
        // delete the apns violation properties for the customer
        deletePropertiesByCustomerIdAndKey(customerId, "event.lock.customerApnsExpired");
        // These are the APNS locks that updateAfterPostEventData writes as "1". Removing them
        // resets that state for the newly saved certificate. The DEP terms and required-app locks
        // are left alone.
        deletePropertiesByCustomerIdAndKey(customerId, "event.lock.noCustomerApns");
        deletePropertiesByCustomerIdAndKey(customerId, "event.lock.customerApnsRevoked");
    }
}
