/*
 * Stateless EJB that validates, queries and copies IosProfile entities on top of
 * AbstractProfileDAO. The base class learns the entity class, the named queries for single, owned,
 * list and name-uniqueness lookups, and the object type through the hooks overridden at the end.
 * Calls run outside a transaction by default. duplicate opens its own transaction, and the
 * duplicated-identifier listing joins or starts one. The other methods each run one named query,
 * mostly scoped by a customer id, and return the rows directly or reshaped into a map.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile;

import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Payload;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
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
 * Data access object for IosProfile.
 */
//CS IGNORE MethodList FOR NEXT LINE. REASON: good methods structure
@Stateless()
@LocalBean
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({
        DebugMethodCallInterceptor.class,
        DaoExceptionInterceptor.class })
public class IosProfileDAO extends AbstractProfileDAO<IosProfile>
{
    private static final Logger LOGGER_SUB = Logger.getLogger(IosProfileDAO.class);

    // This configuration supplies the per-customer keys that duplicate uses to decrypt and
    // re-encrypt profile content.
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private SystemProperties systemProperties;

    // The method runs the inherited check for the given query first. Only for objects with a null
    // id does it then reject an identifier already used by a profile linked to the same customer.
    // An already persisted profile would otherwise find itself. po.getCustomer() must be non-null
    // for new objects. SUPPORTS lets the check join the caller's transaction, as it does inside
    // duplicate.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void validateUniqueness(IosProfile po, String namedQuery) throws PersistenceOperationException, NonUniqueException
    {
        super.validateUniqueness(po, namedQuery);

        if (po.getManagedObjectId() == null)
        {
            // iOS profiles need to have an unique iosProfileIdentifier per customer
            TypedQuery<IosProfile> tq = em.createNamedQuery(IosProfile.NQ_GET_BY_PROFILE_ID, IosProfile.class);
            tq.setParameter("param1", po.getIosProfileIdentifier());
            tq.setParameter("param2", po.getCustomer().getCustomerId());

            List<IosProfile> checkResult = tq.getResultList();

            if (CollectionUtils.isNotEmpty(checkResult))
            {
                // NonUniqueResultException is an unchecked JPA exception. It therefore escapes
                // without being declared and is a different type from the declared
                // NonUniqueException.
                throw new NonUniqueResultException("an managedObject with this identifier \""
                                                   + po.getIosProfileIdentifier() + "\" already exists for this customer");
            }
        }
    }
    
    /**
     * Duplicate one profile. UUID's and identifiers are replaced and the copy is owned by
     * and assigned to the given customer.
     *
     * @param originalProfileId the id of the IosProfile to duplicate
     * @param customerId the id of the customer the new profile belongs to
     * @param modifier the user name stored as creator of the new profile
     * @return persisted profile with ID that is ready to be edited and assigned
     * @throws IOException 
     * @throws EncryptionException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public IosProfile duplicate(Long originalProfileId, Long customerId, @ObscureToLog String modifier) 
            throws IOException, EncryptionException
    {
        // The source is loaded through the inherited lookup by profile id and customer id. Its
        // owner may differ from customerId, which is why the owner supplies the decryption key
        // below.
        IosProfile original = getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                originalProfileId, customerId, false, false, ManagedObject_.managedObjectProperties);

        // getReference returns a proxy without reading the customer row. Only its identity is
        // needed for the owner field and the assignment set.
        Customer customer = em.getReference(Customer.class, customerId);

        IosProfile duplicate = new IosProfile();
        // For example, an original named Wifi becomes Copy of Wifi, and copying that copy gives
        // Copy of Copy of Wifi.
        duplicate.setName("Copy of " + original.getName());

        // The same UUID is used as the top-level PayloadUUID and as the suffix of the identifier,
        // e.g. "com.dalvavio.mobilecontrol.<uuid>".
        String randomUUID = UUID.randomUUID().toString();
        String identifier = "com.dalvavio.mobilecontrol." + randomUUID;
        duplicate.setIosProfileIdentifier(identifier);

        duplicate.setCustomer(customer);
        duplicate.setDescription(original.getDescription());
        duplicate.setManagedObjectType(original.getManagedObjectType());
        duplicate.setVersion(original.getVersion());
        duplicate.setIosProfileType(original.getIosProfileType());
        duplicate.setInsertedBy(modifier);

        // The id is still null at this point, so both the name check and the identifier check run.
        // Because the identifier was just generated at random, a failure here is in practice a
        // name clash for this customer.
        validateUniqueness(duplicate, IosProfile.NQ_GET_BY_NAME);

        //Assign the new profile to the same customer
        Set<Customer> customers = new HashSet<>();
        customers.add(customer);
        duplicate.setAssignedCustomers(customers);

        //Transfer the profile properties as well
        if (original.getManagedObjectProperties() != null)
        {
            for (Map.Entry<String, ManagedObjectProperty> prop : original.getManagedObjectProperties().entrySet())
            {
                // Only the property values are copied. setProperty receives a key and a plain
                // value, so the original's ManagedObjectProperty objects are never handed to the
                // duplicate.
                duplicate.setProperty(prop.getKey(), prop.getValue().getValue());
            }
        }

        // IMPORTANT: remove the migration properties
        removeMigrationProperties(duplicate);

        ByteArrayInputStream bis = null;
        // The content is decrypted with the original owner's key and re-encrypted with
        // customerId's key. A copy made for another customer is therefore stored under that
        // customer's key. Both arrays are zeroed in finally.
        byte[] decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(original.getCustomer().getCustomerId());
        byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);
        try (MdmFileInputStream in = new MdmFileInputStream(original.getCustomer(), original.getMdmFile(), decryptionKey))
        {
            IosProfileType iosProfileType = original.getIosProfileType();

            // These three types hold plist mobileconfig content with UUIDs to replace. Every other
            // type is copied byte for byte and stored as JSON.
            if (IosProfileType.configuration.equals(iosProfileType) ||
                IosProfileType.importedConfiguration.equals(iosProfileType) ||
                IosProfileType.provisioning.equals(iosProfileType))
            {
                byte[] data = IOUtils.toByteArray(in);

                MobileConfig mobileConfig = MobileConfig.fromPlist(data);
                // Update UUID and identifier
                mobileConfig.setPayloadUUID(randomUUID);
                mobileConfig.setPayloadIdentifier(identifier);

                // The loop walks every public getter of MobileConfig, including inherited ones
                // such as getClass. It gives fresh UUIDs to each returned Payload and to each
                // Payload inside a returned List. A getter that needs arguments or throws lands in
                // the catch and is only logged, so the remaining getters are still processed.
                for (Method method : MobileConfig.class.getMethods())
                {
                    if (method.getName().startsWith("get"))
                    {
                        try
                        {
                            Object object = method.invoke(mobileConfig);

                            setPayloadIdentifiers(object);

                            // handle list of payloads
                            if (object instanceof List)
                            {
                                List<?> payloadsAsList = (List<?>) object;
                                for (Object objectFromList : payloadsAsList)
                                {
                                    setPayloadIdentifiers(objectFromList);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            LOGGER_SUB.error("could not update UUID for:" + method, e);
                        }
                    }
                }

                // This call comes after the UUIDs are replaced, so it receives mobileConfig with
                // the new per-app VPN UUIDs.
                ManagedObjectUtils.initPerAppVpns(duplicate, mobileConfig);

                // The rebuilt plist is encoded as UTF-8 and stored encrypted under the target
                // customer's key. The central-backend flag is passed through to the file utility.
                byte[] profileData = mobileConfig.toPlist().getBytes(StandardCharsets.UTF_8);
                bis = new ByteArrayInputStream(profileData);


                MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis,
                                                                             duplicate.getName() + ".mobileconfig",
                                                                             "application/x-apple-aspen-config",
                                                                             encryptionKey,
                                                                             systemProperties.isCentralBackend());
                mdmFile.setInsertedBy(modifier);
                duplicate.setMdmFile(mdmFile);
            }
            else
            {
                // other profile types are copied as JSON
                byte[] mdmFileBytes = IOUtils.toByteArray(in);
                bis = new ByteArrayInputStream(mdmFileBytes);

                MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis,
                                                                             duplicate.getName() + ".json",
                                                                             "application/json",
                                                                             encryptionKey,
                                                                             systemProperties.isCentralBackend());
                mdmFile.setInsertedBy(modifier);
                duplicate.setMdmFile(mdmFile);
            }

            // call after the MdmFile has been set
            s3ObjectDAO.saveS3ObjectFromManagedObject(duplicate);
        }
        catch (Exception e)
        {
            // EncryptionException and IOException reach the caller with their own type. Any other
            // Exception from this block, such as a runtime error while parsing or storing, is
            // wrapped in an IOException, so only the declared types leave the method.
            LOGGER_SUB.error("could not duplicate profile: ", e);
            if (e instanceof EncryptionException)
            {
                throw (EncryptionException) e;
            }
            if (e instanceof IOException)
            {
                throw (IOException) e;
            }
            throw new IOException("could not duplicate profile", e);
        }

        finally
        {
            // This runs on both success and failure. bis is still null if opening the input stream
            // failed, which closeQuietly accepts, and the keys are zeroed either way.
            IOUtils.closeQuietly(bis);
            CommonUtilities.clearByteArrays(encryptionKey, decryptionKey);
        }

        // Revision and checksum are set only once the file, properties and fields are final,
        // because the checksum is computed from the duplicate as it stands. Persisting comes
        // before createPersistRevision so the revision record refers to an entity that already has
        // an id.
        duplicate.setRevision(0L);
        duplicate.setChecksum(ManagedObjectUtils.calculateObjectChecksum(duplicate));
        em.persist(duplicate);

        managedObjectHandlerBean.createPersistRevision(duplicate, modifier);
        return duplicate;
    }

    // Anything that is not a Payload is ignored. A Payload gets one new random UUID used as both
    // its identifier and its UUID. A PerAppVpn additionally gets a second, separate upper-case VPN
    // UUID.
    private void setPayloadIdentifiers(Object object)
    {
        if (object instanceof Payload)
        {
            String uuid = UUID.randomUUID().toString();
            ((Payload)object).setPayloadIdentifier(uuid);
            ((Payload)object).setPayloadUUID(uuid);

            if(object instanceof PerAppVpn)
            {
                String vpnUUID = UUID.randomUUID().toString().toUpperCase();
                ((PerAppVpn)object).setVpnUUID(vpnUUID);
            }
        }
    }


    // Returns the profiles linked to customerId whose type is in types, ordered by name. The types
    // list is bound as the IN list.
    public List<IosProfile> listByType(Long customerId, List<IosProfileType> types) throws PersistenceOperationException
    {
        TypedQuery<IosProfile> tq = em.createNamedQuery(IosProfile.NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE, IosProfile.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", types);

        return tq.getResultList();
    }

    /**
     * @return empty list when perAppVpnUuids is empty or list of UUIDs which are referenced by any app
     */
    public List<String> listVpnPayloadReferencedByAnyApp(Set<String> perAppVpnUuids)
    {
        // Returning early means an empty set is never bound to the IN clause.
        if (CollectionUtils.isEmpty(perAppVpnUuids))
        {
            return Collections.emptyList();
        }

        // The lookup searches the VPN property of every managed object, not only this customer's.
        // The query has no DISTINCT, so a UUID referenced by two apps appears twice in the result.
        TypedQuery<String> tq = em.createNamedQuery(IosProfile.NQ_SELECT_PROPERTY_VALUE_WHERE_EXISTS_AS_MANAGEDOBJECT_PROPERTY,
                                                    String.class);
        tq.setParameter("param1", "iOSManagedAppVpnUUID");
        tq.setParameter("param2", perAppVpnUuids);
        return tq.getResultList();
    }

    /**
     * @return Apps referencing any of the provided perAppVpnUuids
     */
    public List<ManagedObject> listAppsReferencingPerAppVpn(Set<String> perAppVpnUuids)
    {
        if (CollectionUtils.isEmpty(perAppVpnUuids))
        {
            return Collections.emptyList();
        }

        // This uses the App entity's named query with the same property key, and it returns the
        // matching managed objects rather than the property values.
        TypedQuery<ManagedObject> tq = em.createNamedQuery(
            "App.select_by_type_app_and_managedobjectproperty_key_equal_and_value_in",
            ManagedObject.class);

        tq.setParameter("param1", "iOSManagedAppVpnUUID");
        tq.setParameter("param2", perAppVpnUuids);
        return tq.getResultList();
    }
    
	public List<ObjectIdNameDTO> listIdProfileIdentifierByAssignedCustomer(Long customerId)
	{
		// The query joins assignedCustomers, so each DTO pairs the id and iosProfileIdentifier of
		// a profile assigned to customerId.
		TypedQuery<ObjectIdNameDTO> tq = em.createNamedQuery(IosProfile.NQ_SELECT_ID_PROFILEIDENTIFIER_BY_ASSIGNED_CUSTOMER,
				ObjectIdNameDTO.class);
		
		tq.setParameter("param1", customerId);
		return tq.getResultList();
	}

	public String getIosProfileIdentifierByManagedObjectId(Long customerId, Long managedObjectId)
	{
		TypedQuery<String> tq = em.createNamedQuery(IosProfile.NQ_SELECT_PROFILEIDENTIFIER_BY_MANAGEDOBJECTID,
				String.class);

		// The argument order differs from the method signature: param1 is the customer and param2
		// is the profile id. getSingleResult throws NoResultException when no profile with that id
		// is assigned to the customer.
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", managedObjectId);
		return tq.getSingleResult();
	}


	// This hook and the ones below tell the inherited lookups which entity class, named queries
	// and object type to use for iOS profiles.
	@Override
	protected Class<IosProfile> getType() {
		return IosProfile.class;
	}

	@Override
	protected String getSingleObjectQuery() {
		return IosProfile.NQ_GET;
	}

	@Override
	protected String getListQuery()
	{
		return IosProfile.NQ_SELECT_ALL_FOR_CUSTOMER;
	}


	@Override
	protected ManagedObjectType getManagedObjectType() {
		return ManagedObjectType.iosProfile;
	}

	@Override
	protected String getSingleOwnedObjectQuery() {
		return IosProfile.NQ_GET_OWNED;
	}

	@Override
	protected String getQueryForUniquenessValidation() {
		return IosProfile.NQ_GET_BY_NAME;
	}

	// REQUIRED overrides the class default of NOT_SUPPORTED, so this query runs in the caller's
	// transaction, or in a new one if the caller has none.
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public List<IosProfile> listByCustomerOwnerAndDuplicatedProfileIdentifer(Long customerOwnerId)
	{
		TypedQuery<IosProfile> tq =
				em.createNamedQuery(IosProfile.NQ_SELECT_BY_CUSTOMER_OWNER_AND_DUPLICATED_PROFILE_IDENTIFIER,
										IosProfile.class);

		tq.setParameter("param1", customerOwnerId);
		return tq.getResultList();
	}

	public Map<String, String> listNameProfileIdentifierByAssignedCustomer(Long customerId)
	{
		TypedQuery<Object[]> tq = em.createNamedQuery(IosProfile.NQ_SELECT_NAME_IDENTIFIER_BY_ASSIGNED_CUSTOMER,
				Object[].class);

		tq.setParameter("param1", customerId);
		List<Object[]> queryResult = tq.getResultList();

		// toMap keys the result by profile name. If two profiles assigned to the customer are both
		// named Wifi, building the map throws IllegalStateException.
		return queryResult.stream().collect(Collectors.toMap(array -> (String)array[0], array -> (String)array[1]));
	}
}
