/*
 * Stateless session bean that stores and queries macOS policies through the inherited entity
 * manager, and gives the base profile DAO the entity class, named queries and managed object type
 * it needs for its generic operations. It adds a per-customer check that a policy identifier is
 * unique. It can duplicate a policy: the stored configuration plist is decrypted with the source
 * customer's key, it and each embedded payload get fresh identifiers, it is encrypted again with
 * the target customer's key, and the copy is persisted with a first revision. It also offers
 * lookups by type, by a missing property and by assigned customer. Methods run outside a container
 * transaction unless they declare their own.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy;

import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Payload;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.NonUniqueResultException;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

/**
 * NOT_SUPPORTED suspends any caller transaction for methods that don't override it, and every call
 * passes through the debug and exception interceptors.
 */
@SuppressWarnings("PMD.TooManyMethods")
@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class MacOsPolicyDAO extends AbstractProfileDAO<MacOsPolicy> {

    // Logs the errors that duplicate and the per-app VPN lookup catch.
    private final static Logger LOGGER_SUB = Logger.getLogger(MacOsPolicyDAO.class);

    // Derives the per-customer keys used to decrypt and encrypt stored configuration files.
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    // Read only for the central-backend flag that is passed when the duplicated file is built.
    @Inject
    private SystemProperties systemProperties;

    /**
     * check if the policy identifier is already assigned to the same customer
     */
    @Override
    public void validateUniqueness(final MacOsPolicy managedObject, String namedQuery) throws PersistenceOperationException,
            NonUniqueException {

        // The base check with the given named query runs first, and the identifier check below
        // only adds to it.
        super.validateUniqueness(managedObject, namedQuery);

        // Only policies without an id yet are checked, so saving an existing policy never collides
        // with its own stored identifier.
        if (managedObject.getManagedObjectId() == null) {

            TypedQuery<MacOsPolicy> checkQuery = em.createNamedQuery("MacOsPolicy.get_by_policyId",
                    MacOsPolicy.class);
            checkQuery.setParameter("param1", managedObject.getMacOsPolicyIdentifier());
            checkQuery.setParameter("param2", managedObject.getCustomer().getCustomerId());

            // A single row with the same identifier and customer id is enough to reject the
            // policy.
            List<MacOsPolicy> checkResult = checkQuery.getResultList();
            if (CollectionUtils.isNotEmpty(checkResult)) {
                throw new NonUniqueResultException("an managedObject with this identifier \""
                        + managedObject.getMacOsPolicyIdentifier() + "\" already exists for this customer");
            }
        }
    }


    // Copies a policy that the customer can see into a new policy owned by that customer and
    // assigned only to it, in a new transaction. The copy keeps the original's property values,
    // gets a random identifier and a re-encrypted file with renewed payload identifiers, and is
    // stored at revision 0 with a recorded first revision.
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public MacOsPolicy duplicate(final Long originalProfileId, final Long customerId, @ObscureToLog final String modifier)
            throws IOException, EncryptionException {

        // get original profile with all properties to be able to override
        // all - may cause problems if
        // profile in revision is using another property!

        MacOsPolicy original = getByManagedObjectIdAndCustomerIdInAssignedCustomers(originalProfileId, customerId, false, false,
                ManagedObject_.managedObjectProperties);
        // Only a reference is taken, without loading the row; it becomes both the owner and the
        // sole assigned customer.
        Customer customer = em.getReference(Customer.class, customerId);

        MacOsPolicy duplicate = new MacOsPolicy();

        // general things belonging to moc in plist, too!!
        duplicate.setName("Copy of " + original.getName());
        // One UUID serves as the suffix of the policy identifier and, further down, as the
        // top-level payload UUID, so the two always match.
        String randomUUID = UUID.randomUUID().toString();
        String identifier = "com.dalvavio.mobilecontrol." + randomUUID;
        duplicate.setMacOsPolicyIdentifier(identifier);

        duplicate.setCustomer(customer);
        duplicate.setDescription(original.getDescription());
        // Type, version and policy type are copied as they are, while the name gets a prefix, e.g.
        // "Wifi" becomes "Copy of Wifi".
        duplicate.setManagedObjectType(original.getManagedObjectType());
        duplicate.setVersion(original.getVersion());
        duplicate.setMacOsPolicyType(original.getMacOsPolicyType());

        duplicate.setInsertedBy(modifier);

        // Runs before anything is written, so a name clash stops the copy. Since the duplicate has
        // no id, the identifier check runs as well.
        validateUniqueness(duplicate, "MacOsPolicy.get_by_name");

        Set<Customer> customers = new HashSet<Customer>();
        customers.add(customer);
        duplicate.setAssignedCustomers(customers);

        // Only each property's value is passed on, keyed by name; an original with no property map
        // yields a copy with no properties.
        if (original.getManagedObjectProperties() != null) {
            for (Map.Entry<String, ManagedObjectProperty> prop : original.getManagedObjectProperties().entrySet()) {
                duplicate.setProperty(prop.getKey(), prop.getValue().getValue());
            }
        }

        // Runs after all properties are copied, so it works on the full copied set.
        removeMigrationProperties(duplicate);

        ByteArrayInputStream bis = null;
        // Decryption uses the original owner's key and encryption uses the target customer's key,
        // so a policy shared from another customer is re-keyed for its new owner.
        byte[] decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(original.getCustomer().getCustomerId());
        byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);

        try (MdmFileInputStream in = new MdmFileInputStream(original.getCustomer(), original.getMdmFile(),
                decryptionKey)) {
            byte[] data = IOUtils.toByteArray(in);
            MdmFile mdmFile = null;

            // avoid duplications of payloadUUIDs in payloads !!!!
            MacOsMobileConfig mobileConfig = null;
            mobileConfig = MacOsMobileConfig.fromPlist(data);

            // The top level gets the new identifier and UUID so the copy never reuses the
            // original's.
            mobileConfig.setPayloadUUID(randomUUID);
            mobileConfig.setPayloadIdentifier(identifier);

            // Every public getter is called by reflection. Each result that is a Payload gets one
            // new UUID, used as both its identifier and its UUID. Results that are not payloads,
            // including null, are ignored. An exception from a single getter is logged, and the
            // loop goes on with the next one.
            Method[] methods = MacOsMobileConfig.class.getMethods();
            for (Method method : methods) {
                if (method.getName().startsWith("get")) {
                    try {
                        Object object = method.invoke(mobileConfig);
                        if (object instanceof Payload) {
                            String uuid = UUID.randomUUID().toString();
                            Method methodToInvoke = object.getClass().getMethod("setPayloadIdentifier", String.class);
                            if (methodToInvoke != null) {
                                methodToInvoke.invoke(object, uuid);
                            }
                            methodToInvoke = object.getClass().getMethod("setPayloadUUID", String.class);
                            if (methodToInvoke != null) {
                                methodToInvoke.invoke(object, uuid);
                            }
                        }
                    } catch (Exception e) {
                        LOGGER_SUB.error("could not update UUID for:" + method, e);
                    }
                }
            }
            // Serialized back as UTF-8 and stored as a new encrypted file named after the
            // duplicate, e.g. "Copy of Wifi.mobileconfig".
            byte[] profileData = mobileConfig.toPlist().getBytes(StandardCharsets.UTF_8);
            bis = new ByteArrayInputStream(profileData);
            mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis,
                    duplicate.getName() + ".mobileconfig", "application/x-apple-aspen-config", encryptionKey, systemProperties.isCentralBackend());
            mdmFile.setInsertedBy(modifier);
            duplicate.setMdmFile(mdmFile);
            // Called only after the new file is attached to the duplicate.
            s3ObjectDAO.saveS3ObjectFromManagedObject(duplicate);

        } catch (Exception e) {
            LOGGER_SUB.error("could not duplicate profile: ", e);
            throw new IOException("could not duplicate profile", e);
        } finally {
            // Runs on both success and failure: the stream is closed and both derived keys are
            // wiped.
            IOUtils.closeQuietly(bis);
            //Clear byte arrays of credentials in memory
            CommonUtilities.clearByteArrays(decryptionKey, encryptionKey);
        }

        // The checksum is computed only after every field and the file are set, so it covers the
        // final state of the copy.
        duplicate.setRevision(0l);
        duplicate.setChecksum(ManagedObjectUtils.calculateObjectChecksum(duplicate));
        em.persist(duplicate);
        // The revision record is created after the persist, once the duplicate is managed.
        managedObjectHandlerBean.createPersistRevision(duplicate, modifier);

        return duplicate;
    }

    /**
     * Returns all profiles for which the profile type matches one of the given types.
     *
     * @param customerId the customerId to query
     * @param types      the list of types to query
     * @return the list of profiles
     * @throws PersistenceOperationException if a persistence error occurs
     */
    public List<MacOsPolicy> listByType(final Long customerId, final List<MacOsPolicyType> types)
            throws PersistenceOperationException {

        // The whole type list is bound as the second parameter.
        TypedQuery<MacOsPolicy> tq = em.createNamedQuery("MacOsPolicy.select_all_for_customer_by_type",
                MacOsPolicy.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", types);

        return tq.getResultList();
    }


    /**
     * reads all profiles which have no per-app-vpn property for a given customer.
     *
     * @param customerId the customer
     * @return list of profiles which have no per-app-vpn property
     * @throws PersistenceOperationException
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public List<MacOsMobileConfig> findAllMobileConfigsByCustomerIdAndPerAppVpnPropertyNotExist(Long customerId) throws PersistenceOperationException {
        // Loads the customer's policies that lack a property named PerAppVpnInfo, then decrypts
        // and parses the file of each one. A file that cannot be read or parsed is logged and left
        // out, so the result can be shorter than the policy list. A query failure is logged and
        // rethrown.
        TypedQuery<MacOsPolicy> tq = em.createNamedQuery("MacOsPolicy.select_by_customer_id_and_property_not_exists",
                MacOsPolicy.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", "PerAppVpnInfo");
        List<MacOsPolicy> policies;
        try {
            policies = tq.getResultList();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error(String.format("%s: %s", "could not load profile list - database error", e.getMessage()));
            LOGGER_SUB.debug("Stacktrace of caught error", e);
            throw e;
        }

        List<MacOsMobileConfig> result = new LinkedList<>();
        for (MacOsPolicy policy : policies) {
            // A key is derived for each policy from that policy's own customer and is wiped in
            // finally, whether parsing succeeds or fails.
            byte[] decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(policy.getCustomer().getCustomerId());
            try (MdmFileInputStream in = new MdmFileInputStream(policy.getCustomer(), policy.getMdmFile(),
                    decryptionKey)) {
                byte[] data = IOUtils.toByteArray(in);
                MacOsMobileConfig ar = MacOsMobileConfig.fromPlist(data);
                result.add(ar);
            } catch (Exception e) {
                LOGGER_SUB.error("could not load profile from file \"" + policy.getMdmFile().getFileName() + "\"", e);
            } finally {
                CommonUtilities.clearByteArrays(decryptionKey);
            }
        }
        return result;
    }

    // These overrides give the base class the entity class, named queries and managed object type
    // that its generic operations use.
    @Override
    protected Class<MacOsPolicy> getType() {
        return MacOsPolicy.class;
    }

    @Override
    protected String getSingleObjectQuery() {
        return "MacOsPolicy.get";
    }

    @Override
    protected String getListQuery() {
        return "MacOsPolicy.select_all_for_customer";
    }

    @Override
    protected ManagedObjectType getManagedObjectType() {
        return ManagedObjectType.macosPolicy;
    }

    @Override
    protected String getSingleOwnedObjectQuery() {
        return "MacOsPolicy.get_owned";
    }

    @Override
    protected String getQueryForUniquenessValidation() {
        // The same name query is passed explicitly in duplicate.
        return "MacOsPolicy.get_by_name";
    }

    /**
     * return a list of profileId and profile identifier by assigned customerId.
     */
    public List<ObjectIdNameDTO> listIdProfileIdentifierByAssignedCustomer(Long customerId) {
        // The named query builds the DTOs directly from the selected id and identifier.
        TypedQuery<ObjectIdNameDTO> tq = em.createNamedQuery("MacOsPolicy.select_id_profileidentifier_by_assigned_customer",
                ObjectIdNameDTO.class);
        tq.setParameter("param1", customerId);

        return tq.getResultList();
    }

    /**
     * return a list of profile names and profile identifiers by assigned customerId.
     */
    public Map<String, String> listNameProfileIdentifierByAssignedCustomer(Long customerId) {
        TypedQuery<Object[]> tq = em.createNamedQuery("MacOsPolicy.select_name_identifier_by_assigned_customer",
                Object[].class);
        tq.setParameter("param1", customerId);

        List<Object[]> queryResult = tq.getResultList();
        // Column 0 (name) becomes the key and column 1 (identifier) the value. Collectors.toMap
        // throws IllegalStateException on a duplicate key, so two assigned policies with the same
        // name make the call fail.
        Map<String, String> result = queryResult.stream().collect(Collectors.toMap(array -> (String) array[0], array -> (String) array[1]));

        return result;
    }


}
