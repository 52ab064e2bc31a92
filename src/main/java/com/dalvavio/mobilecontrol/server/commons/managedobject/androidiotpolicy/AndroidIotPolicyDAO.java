/*
 * Stateless EJB that serves AndroidIotPolicy entities through AbstractProfileDAO, supplying the
 * entity class, the managed object type and the named queries that the base class runs. Its own
 * logic is duplicate, which copies a policy for a customer. It clones the entity's fields and
 * properties, decrypts the original profile file with the original owner's key, and rewrites the
 * profile XML with new identifiers and a new name. It then encrypts the file with the target
 * customer's key and persists the copy with a first revision. Methods run without a transaction by
 * default, while duplicate starts its own.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class AndroidIotPolicyDAO extends AbstractProfileDAO<AndroidIotPolicy> {

    private static final Logger LOGGER_SUB = Logger.getLogger(AndroidIotPolicyDAO.class);

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private SystemProperties systemProperties;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public AndroidIotPolicy duplicate(Long originalPolicyId, Long customerId, String modifier)
            throws EncryptionException {
        // Loads the original only if it is assigned to customerId, and fetches its managed object
        // properties with it so the copy loop below can read them.
        AndroidIotPolicy original = getByManagedObjectIdAndCustomerIdInAssignedCustomers(originalPolicyId,
            customerId, false, false, ManagedObject_.managedObjectProperties);

        // getReference gives a customer reference without loading its row; this reference becomes
        // the copy's owner and its sole assigned customer.
        Customer customer = em.getReference(Customer.class, customerId);

        AndroidIotPolicy duplicate = new AndroidIotPolicy();
        duplicate.setName("Copy of " + original.getName());
        // One fresh UUID serves as the entity identifier and as the profile's identifier and uuid,
        // which keeps the entity and its file linked.
        String identifier = UUID.randomUUID().toString();
        duplicate.setAndroidIotPolicyIdentifier(identifier);
        duplicate.setCustomer(customer);
        duplicate.setDescription(original.getDescription());
        duplicate.setManagedObjectType(original.getManagedObjectType());
        duplicate.setVersion(original.getVersion());
        duplicate.setInsertedBy(modifier);

        // test if copy will have an unique name, exception will be thrown otherwise
        validateUniqueness(duplicate, AndroidIotPolicy.NQ_SELECT_POLICIES_BY_NAME);

        // The copy is assigned only to the target customer, whatever the original's assignments
        // were.
        Set<Customer> customers = new HashSet<>();
        customers.add(customer);
        duplicate.setAssignedCustomers(customers);

        if (original.getManagedObjectProperties() != null) {
            // Copies each property's key and value; when the original's property map is null, the
            // copy gets no properties.
            for (Map.Entry<String, ManagedObjectProperty> prop : original.getManagedObjectProperties().entrySet()) {
                duplicate.setProperty(prop.getKey(), prop.getValue().getValue());
            }
        }

        ByteArrayOutputStream out = null;
        ByteArrayInputStream bis = null;
        // The file is decrypted with a key derived for the original's owner and re-encrypted with
        // one for customerId, so a copy made for another customer gets a file under that
        // customer's key.
        byte[] decryptionKey =
            mdmSystemConfiguration.generateCustomerSpecificKey(original.getCustomer().getCustomerId());
        byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);

        try (MdmFileInputStream in = new MdmFileInputStream(original.getCustomer(), original.getMdmFile(),
            decryptionKey)) {
            // The whole decrypted profile is read into memory, parsed as SMCProfile XML by Simple
            // XML, and then serialized again.
            byte[] data = IOUtils.toByteArray(in);

            Serializer serializer = new Persister();
            MdmFile mdmFile = null;

            SMCProfile loadedProfile;
            // Example: a copy named "Copy of Kiosk" with version 3 gets the profile name "Copy of
            // Kiosk (3)".
            String newProfileName = duplicate.getName() + " (" + duplicate.getVersion() + ")";

            loadedProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(data));
            loadedProfile.setName(newProfileName);
            loadedProfile.setIdentifier(identifier);
            loadedProfile.setUuid(identifier);

            // Each section gets its own new UUID, so no section shares a uuid with the original's
            // sections.
            for (ProfileSection ps : loadedProfile.getProfileSections()) {
                ps.setUuid(UUID.randomUUID().toString());
            }

            out = new ByteArrayOutputStream();
            serializer.write(loadedProfile, out);
            bis = new ByteArrayInputStream(out.toByteArray());

            // The stored file takes the copy's name plus the .androidiotpolicy suffix as
            // application/xml, e.g. "Copy of Kiosk.androidiotpolicy".
            mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, duplicate.getName() + ".androidiotpolicy",
                "application/xml", encryptionKey, systemProperties.isCentralBackend());
            mdmFile.setInsertedBy(modifier);
            duplicate.setMdmFile(mdmFile);
            s3ObjectDAO.saveS3ObjectFromManagedObject(duplicate);
        } catch (Exception e) {
            LOGGER_SUB.error("could not duplicate profile", e);
            throw new IllegalStateException("could not duplicate profile", e);
        } finally {
            // Runs on success and failure alike, so both key arrays are passed to clearByteArrays
            // even when copying fails.
            IOUtils.closeQuietly(bis);
            CommonUtilities.clearByteArrays(encryptionKey, decryptionKey);
        }

        // The checksum is computed after the file and all fields are set, just before persist, so
        // it reflects the state that is stored.
        duplicate.setRevision(0l);
        duplicate.setChecksum(ManagedObjectUtils.calculateObjectChecksum(duplicate));
        em.persist(duplicate);
        // Records the first revision of the new policy, credited to modifier.
        managedObjectHandlerBean.createPersistRevision(duplicate, modifier);

        return duplicate;
    }

    // These overrides point the base DAO at this entity class, its type and its named queries. The
    // uniqueness query is the same one that duplicate checks the copy's name against.
    @Override
    protected Class<AndroidIotPolicy> getType() {
        return AndroidIotPolicy.class;
    }

    @Override
    protected String getSingleObjectQuery() {
        return AndroidIotPolicy.NQ_GET;
    }

    @Override
    protected String getListQuery() {
        return AndroidIotPolicy.NQ_SELECT_ALL_FOR_CUSTOMER;
    }

    @Override
    protected ManagedObjectType getManagedObjectType() {
        return ManagedObjectType.androidIotPolicy;
    }

    @Override
    protected String getSingleOwnedObjectQuery() {
        return AndroidIotPolicy.NQ_GET_OWNED;
    }

    @Override
    protected String getQueryForUniquenessValidation() {
        return AndroidIotPolicy.NQ_SELECT_POLICIES_BY_NAME;
    }
}
