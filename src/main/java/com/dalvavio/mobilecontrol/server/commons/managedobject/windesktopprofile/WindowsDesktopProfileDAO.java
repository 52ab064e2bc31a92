/*
 * Stateless local EJB data access object for Windows Desktop profiles that tells its base class
 * which entity, type and named queries to use, and adds a duplicate operation. Duplication loads
 * the source profile for a customer and copies its fields and properties. It decrypts the source
 * MdmFile with a key for the source's owning customer, gives the XML configuration and each
 * payload reached through its getters new UUIDs, and re-encrypts the result with a key for the
 * target customer. The copy is then checksummed, persisted and recorded as a revision.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Payload;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop.WindowsDesktopConfig;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Date;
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

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

/**
 * Methods run outside a transaction by default; duplicate overrides this with REQUIRES_NEW, so its
 * writes run in a transaction of their own.
 */
@Stateless
@LocalBean
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(value = { DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class })
public class WindowsDesktopProfileDAO extends AbstractProfileDAO<WindowsDesktopProfile>
        implements ProfileDAO<WindowsDesktopProfile> {

    private static final Logger LOGGER_SUB = Logger.getLogger(WindowsDesktopProfileDAO.class);

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private SystemProperties systemProperties;

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public WindowsDesktopProfile duplicate(final Long originalWindowsDesktopProfileId, final Long customerId,
                                           @ObscureToLog final String modifier)
            throws IOException, EncryptionException {
        // The lookup is limited to profiles assigned to customerId and also loads
        // managedObjectProperties, which the property copy loop below reads.
        final WindowsDesktopProfile original = getByManagedObjectIdAndCustomerIdInAssignedCustomers(originalWindowsDesktopProfileId,
                customerId, false, false, ManagedObject_.managedObjectProperties);
        final Customer customer = em.getReference(Customer.class, customerId);

        final WindowsDesktopProfile duplicate = new WindowsDesktopProfile();

        // For example, a source named Office yields Copy of Office, which later also becomes the
        // base of the new file name.
        duplicate.setName("Copy of " + original.getName());
        duplicate.setCustomer(customer);
        duplicate.setDescription(original.getDescription());
        duplicate.setManagedObjectType(original.getManagedObjectType());
        duplicate.setVersion(original.getVersion());
        duplicate.setInsertedBy(modifier);
        duplicate.setInsertDate(new Date());
        duplicate.setInsertedBy(modifier);
        // The name is checked with the by-name query, which matches a name among profiles assigned
        // to a given customer, before any file is decrypted or written.
        validateUniqueness(duplicate, WindowsDesktopProfile.NQ_GET_BY_NAME);

        final Set<Customer> customers = new HashSet<>();
        customers.add(customer);
        duplicate.setAssignedCustomers(customers);

        // Each property is set again on the copy by key and value through setProperty, rather than
        // sharing the source's map.
        if (original.getManagedObjectProperties() != null) {
            for (final Map.Entry<String, ManagedObjectProperty> prop : original
                    .getManagedObjectProperties().entrySet()) {
                duplicate.setProperty(prop.getKey(), prop.getValue().getValue());
            }
        }

        removeMigrationProperties(duplicate);

        ByteArrayInputStream bis = null;
        // The decryption key is derived from the source's owning customer and the encryption key
        // from the target customerId, so copying into another customer re-encrypts the file for
        // that customer; both arrays are wiped in the finally block.
        byte[] decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(original.getCustomer().getCustomerId());
        byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);

        try (MdmFileInputStream in = new MdmFileInputStream(original.getCustomer(),
                original.getMdmFile(), decryptionKey)) {

            byte[] data = IOUtils.toByteArray(in);
            WindowsDesktopConfig config = WindowsDesktopConfig
                    .fromXml(new String(data, StandardCharsets.UTF_8));
            // The config and each payload found below get random UUIDs, so the copy's payload
            // identifiers differ from the source's.
            config.setPayloadUUID(UUID.randomUUID().toString());

            // Every public getter is checked by reflection: a getter whose declared return type is
            // exactly List has its Payload elements renewed, and a getter returning a Payload
            // subtype has that single payload renewed; getters returning any other type, getClass
            // included, are skipped.
            Method[] methods = WindowsDesktopConfig.class.getMethods();
            for (Method method : methods) {
                if (method.getName().startsWith("get")) {
                    try {
                        // see if used class is payload
                        Object returnType = method.getReturnType();
                        if (List.class.equals(returnType)) {
                            Object object = method.invoke(config);
                            List<Object> payloads = (List) object;
                            if (payloads != null) {
                                for (Object payload : payloads) {
                                    if (payload instanceof Payload) {
                                        setNewPayloadUUID((Payload) payload);
                                    }
                                }
                            }
                        } else if (Payload.class.isAssignableFrom((Class) returnType)) {
                            Object object = method.invoke(config);
                            if (object != null) {
                                setNewPayloadUUID((Payload) object);
                            }
                        }
                    } catch (Exception e) {
                        LOGGER_SUB.error("could not update UUID for:" + method, e);
                    }
                }
            }
            byte[] profileData = WindowsDesktopConfig.toXml(config)
                    .getBytes(StandardCharsets.UTF_8);
            bis = new ByteArrayInputStream(profileData);
            // The renewed XML is stored as a new file named after the copy, for example Copy of
            // Office.windowsconfig, and encrypted with the target customer's key.
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis,
                    duplicate.getName() + ".windowsconfig", "application/xml", encryptionKey,
                    systemProperties.isCentralBackend());
            mdmFile.setInsertedBy(modifier);
            duplicate.setMdmFile(mdmFile);
            // This call sits inside the try, so its failures go through the same rethrow rules as
            // decryption errors.
            s3ObjectDAO.saveS3ObjectFromManagedObject(duplicate);
        } catch (Exception e) {
            LOGGER_SUB.error("could not duplicate profile: ", e);
            if (e instanceof EncryptionException) {
                throw (EncryptionException) e;
            }
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new IOException("could not duplicate profile", e);
        } finally {
            // Runs on success and on failure alike, so key clearing does not depend on the copy
            // succeeding.
            IOUtils.closeQuietly(bis);
            CommonUtilities.clearByteArrays(encryptionKey, decryptionKey);
        }

        // Revision and checksum are set only after the file is attached, so the checksum covers
        // the finished copy and is stored with it on persist.
        duplicate.setRevision(0L);
        duplicate.setChecksum(ManagedObjectUtils.calculateObjectChecksum(duplicate));

        em.persist(duplicate);

        // The revision record is created after persist and uses the same modifier as the insert.
        managedObjectHandlerBean.createPersistRevision(duplicate, modifier);
        return duplicate;
    }

    private void setNewPayloadUUID(Payload payload) {
        payload.setPayloadUUID(UUID.randomUUID().toString());
    }

    // These overrides give the base class its entity and queries; the single-object query checks
    // customer assignment, while the owned query checks the owner field.
    @Override
    protected Class<WindowsDesktopProfile> getType() {
        return WindowsDesktopProfile.class;
    }

    @Override
    protected String getSingleObjectQuery() {
        return WindowsDesktopProfile.NQ_GET;
    }

    @Override
    protected String getListQuery() {
        return WindowsDesktopProfile.NQ_SELECT_ALL_FOR_CUSTOMER;
    }

    @Override
    protected ManagedObjectType getManagedObjectType() {
        return ManagedObjectType.windesktopProfile;
    }

    @Override
    protected String getSingleOwnedObjectQuery() {
        return WindowsDesktopProfile.NQ_GET_OWNED;
    }

    @Override
    protected String getQueryForUniquenessValidation() {
        return WindowsDesktopProfile.NQ_GET_BY_NAME;
    }

}
