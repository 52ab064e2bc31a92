/*
 * Stateless EJB data access for AndroidProfile. It hands the entity's named query names to the
 * generic AbstractProfileDAO through the overridden hook methods, and adds listing by type, by
 * assigned customer and by duplicated identifier. The class runs methods without a transaction
 * unless a method overrides this. duplicate creates its own transaction: it loads a profile the
 * customer can see, builds a copy owned by that customer, decrypts the file with the original
 * owner's key, rewrites it, encrypts it with the target customer's key, stores the object, then
 * persists the copy and its first revision.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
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
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.TypedQuery;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * {@link AndroidProfileDAO} extends {@link AbstractProfileDAO} for {@link AndroidProfile} entities.
 */
@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class AndroidProfileDAO extends AbstractProfileDAO<AndroidProfile> {

    // Used only in duplicate, to log a failure before it is rethrown.
    private static final Logger LOGGER_SUB = Logger.getLogger(AndroidProfileDAO.class);

	// Supplies the per-customer key bytes that duplicate uses to decrypt and re-encrypt profile
	// files.
	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;

	// Its isCentralBackend flag is passed on when the duplicated MdmFile is built.
	@Inject
	private SystemProperties systemProperties;

	// REQUIRES_NEW gives the copy its own transaction that commits or rolls back apart from the
	// caller, which em.persist needs because the class default runs without a transaction.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public AndroidProfile duplicate(Long originalProfileId, Long customerId, @ObscureToLog String modifier) throws EncryptionException {

		// check if original profile can be seen by the current user
		final AndroidProfile original = getByManagedObjectIdAndCustomerIdInAssignedCustomers(originalProfileId, customerId, false, false, ManagedObject_.managedObjectProperties);

		// create dependencies
		final Customer customer = em.getReference(Customer.class, customerId);

		// The copy belongs to the caller's customer, not the original owner, and takes its type,
		// description, object type and version from the original.
		final AndroidProfile duplicate = new AndroidProfile();
		duplicate.setName("Copy of " + original.getName());
		// A fresh UUID keeps the copy's identifier apart from the original's. It is also written
		// into the XML content as identifier and uuid.
		final String identifier = UUID.randomUUID().toString();
		duplicate.setAndroidProfileIdentifier(identifier);
		duplicate.setCustomer(customer);
		duplicate.setAndroidProfileType(original.getAndroidProfileType());
		duplicate.setDescription(original.getDescription());
		duplicate.setManagedObjectType(original.getManagedObjectType());
		duplicate.setVersion(original.getVersion());
		duplicate.setInsertedBy(modifier);

		// check if item exists
		validateUniqueness(duplicate, AndroidProfile.NQ_SELECT_PROFILES_BY_NAME);

		// set the assigned customer
		final Set<Customer> customers = new HashSet<>();
		// The owning customer is also the only assigned customer, so at first only that customer
		// can see the copy.
		customers.add(customer);
		duplicate.setAssignedCustomers(customers);

		// copy properties
		if (original.getManagedObjectProperties() != null) {
			for (final Map.Entry<String, ManagedObjectProperty> prop : original.getManagedObjectProperties().entrySet()) {
				// Only the property value is passed to setProperty, so the copy gets its own
				// property entries and shares no ManagedObjectProperty objects with the original.
				duplicate.setProperty(prop.getKey(), prop.getValue().getValue());
			}
		}
		// Runs after the copy loop so that it works on the copied properties.
		removeMigrationProperties(duplicate);

        // Declared outside the try so the finally block can close bis.
        ByteArrayOutputStream out = null;
        ByteArrayInputStream bis = null;

		// decrypt & encrypt file
		final byte[] decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(original.getCustomer().getCustomerId());
        // Reading uses the original owner's key and writing uses the target customer's key. The
        // finally block clears both arrays on success and on failure.
        final byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);
		// try-with-resources closes the decrypting stream once the bytes are read.
		try (MdmFileInputStream in = new MdmFileInputStream(original.getCustomer(), original.getMdmFile(), decryptionKey);) {
			final AndroidProfileType androidProfileType = original.getAndroidProfileType();

			// Holds the whole decrypted file in memory.
			final byte[] data = IOUtils.toByteArray(in);

			final Serializer serializer = new SafePersister();

			MdmFile mdmFile = null;
			SMCProfile loadedProfile = null;

			// Example: an original named "Wifi" at version 3 gives "Copy of Wifi (3)" inside the
			// XML.
			final String newProfileName = duplicate.getName() + " (" + duplicate.getVersion() + ")";

			// configuration types are stored as XML profiles, any other type is kept as JSON

			if ((AndroidProfileType.DEVICE_CONFIGURATION.equals(androidProfileType)
					|| AndroidProfileType.CONTAINER_CONFIGURATION.equals(androidProfileType)
					|| AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(androidProfileType) || AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(androidProfileType))) {
				// These four configuration types are parsed as SMCProfile XML so that the name,
				// identifier and uuid inside the content can be replaced.
				loadedProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(data));
				loadedProfile.setName(newProfileName);
				loadedProfile.setIdentifier(identifier);
				loadedProfile.setUuid(identifier);

				for (final ProfileSection ps : loadedProfile.getProfileSections()) {
					// Gives each section a new uuid so no section id is shared with the original.
					ps.setUuid(UUID.randomUUID().toString());
				}

				out = new ByteArrayOutputStream();
				serializer.write(loadedProfile, out);
				bis = new ByteArrayInputStream(out.toByteArray());

				// Re-serialized XML is encrypted with the target key and stored as "<copy
				// name>.smcprofile".
				mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, duplicate.getName() + ".smcprofile", "application/xml", encryptionKey, systemProperties.isCentralBackend());
			} else {
				// For every other type the decrypted bytes are kept unchanged and only
				// re-encrypted, stored as "<copy name>.json".
				bis = new ByteArrayInputStream(data);
				mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, duplicate.getName() + ".json", "application/json", encryptionKey, systemProperties.isCentralBackend());
			}
			mdmFile.setInsertedBy(modifier);

			duplicate.setMdmFile(mdmFile);
			// Called after setMdmFile so the new file is attached when the object is saved.
			s3ObjectDAO.saveS3ObjectFromManagedObject(duplicate);
		} catch (Exception e) {
			LOGGER_SUB.error("could not duplicate profile", e);
			// Any parse, IO or encryption failure becomes an IllegalStateException. As a runtime
			// exception from an EJB, it makes the container roll back the new transaction.
			throw new IllegalStateException("could not duplicate profile", e);
		} finally {
            IOUtils.closeQuietly(bis);
			CommonUtilities.clearByteArrays(encryptionKey, decryptionKey);
		}

		// The copy starts at revision 0. The checksum is computed last, after every field above
		// has been set.
		duplicate.setRevision(0L);
		duplicate.setChecksum(ManagedObjectUtils.calculateObjectChecksum(duplicate));
		// Persisting the profile cascades to its new MdmFile, and the listener copies insertedBy
		// onto that file.
		em.persist(duplicate);
		// Runs after persist so the revision is built from the saved copy.
		managedObjectHandlerBean.createPersistRevision(duplicate, modifier);

		return duplicate;
	}

	// Returns profiles visible to the customer whose type is in the given list, sorted by name.
	public List<AndroidProfile> listByType(Long customerId, List<AndroidProfileType> types) throws PersistenceOperationException {
		final TypedQuery<AndroidProfile> tq = em.createNamedQuery(AndroidProfile.NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE, AndroidProfile.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", types);
		return tq.getResultList();
	}

    // Returns (id, identifier) pairs for profiles linked to the customer through
    // assignedCustomers.
    public List<ObjectIdNameDTO> listIdProfileIdentifierByAssignedCustomer(final Long customerId) {
        final TypedQuery<ObjectIdNameDTO> tq = em.createNamedQuery(AndroidProfile.NQ_SELECT_ID_PROFILEIDENTIFIER_BY_ASSIGNED_CUSTOMER, ObjectIdNameDTO.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

	// The hooks below tell AbstractProfileDAO which entity class, named queries and object type to
	// use for its generic operations.
	@Override
	protected Class<AndroidProfile> getType() {
		return AndroidProfile.class;
	}

	@Override
	protected String getSingleObjectQuery() {
		return AndroidProfile.NQ_GET;
	}

	@Override
	protected String getListQuery() {
		return AndroidProfile.NQ_SELECT_ALL_FOR_CUSTOMER;
	}

	@Override
	protected ManagedObjectType getManagedObjectType() {
		return ManagedObjectType.androidProfile;
	}

	@Override
	protected String getSingleOwnedObjectQuery() {
		return AndroidProfile.NQ_GET_OWNED;
	}

	@Override
	protected String getQueryForUniquenessValidation() {
		return AndroidProfile.NQ_SELECT_PROFILES_BY_NAME;
	}

    // REQUIRED overrides the class default, so this query joins or opens a transaction.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<AndroidProfile> listByCustomerOwnerAndDuplicatedProfileIdentifer(Long customerOwnerId) {
        final TypedQuery<AndroidProfile> tq = this.em.createNamedQuery(AndroidProfile.NQ_SELECT_BY_CUSTOMER_OWNER_AND_DUPLICATED_PROFILE_IDENTIFIER, AndroidProfile.class);
        tq.setParameter("param1", customerOwnerId);
        return tq.getResultList();
    }
}
