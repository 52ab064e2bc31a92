/*
 * Provides a stateless EJB that gives data access for Windows IoT policies; AbstractProfileDAO
 * does the generic lookups using the entity class and query names that the hooks at the bottom
 * return. The class default is NOT_SUPPORTED, but duplicate runs in its own new transaction, so
 * the copy, its file and its first revision are committed together. duplicate decrypts the
 * original's configuration with the source customer's key, gives every payload a new UUID,
 * re-encrypts the XML with the target customer's key, and persists the copy. Each call passes
 * through the two interceptors listed on the class.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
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
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windowsiot.WindowsIotConfig;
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

@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors( value = {DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class WindowsIotPolicyDAO extends AbstractProfileDAO<WindowsIotPolicy> implements ProfileDAO<WindowsIotPolicy> {

    private static final Logger LOGGER_SUB = Logger.getLogger(WindowsIotPolicyDAO.class);

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;
    
    @Inject
    private SystemProperties systemProperties;

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public WindowsIotPolicy duplicate(final Long originalWindowsIotPolicyId, 
                                      final Long customerId,
                                      final String modifier) throws IOException, EncryptionException {

        // Finds the original only if it is assigned to customerId, and fetches its properties
        // along with it so the copy loop below can read them.
        final WindowsIotPolicy original = getByManagedObjectIdAndCustomerIdInAssignedCustomers(originalWindowsIotPolicyId,
                customerId,
                false,
                false,
                ManagedObject_.managedObjectProperties);
        // getReference returns a proxy without loading the customer row, because only its identity
        // is needed to set the owner and the assignment.
        final Customer customer = em.getReference(Customer.class, customerId);

        final WindowsIotPolicy duplicate = new WindowsIotPolicy();
        // For an original named "Gateway" the copy is "Copy of Gateway"; a second copy made
        // without renaming the first would produce the same name for the uniqueness check below.
        duplicate.setName("Copy of " + original.getName());
        duplicate.setCustomer(customer);
        duplicate.setDescription(original.getDescription());
        duplicate.setManagedObjectType(original.getManagedObjectType());
        duplicate.setVersion(original.getVersion());
        duplicate.setInsertedBy(modifier);
        duplicate.setInsertDate(new Date());
        duplicate.setInsertedBy(modifier);

        // make sure the new profile is unique
        validateUniqueness(duplicate, WindowsIotPolicy.NQ_GET_BY_NAME);

        // The copy is assigned only to the target customer, whatever other customers the original
        // was assigned to.
        final Set<Customer> customers = new HashSet<>();
        customers.add(customer);
        duplicate.setAssignedCustomers(customers);

        // Copies each property's value under its key through setProperty, so the copy does not
        // take over the original's ManagedObjectProperty objects.
        if (original.getManagedObjectProperties() != null) {
            for (final Map.Entry<String, ManagedObjectProperty> prop :
                 original.getManagedObjectProperties().entrySet()) {
                duplicate.setProperty(prop.getKey(), prop.getValue().getValue());
            }
        }

        ByteArrayInputStream bis = null;
        // The file is read with the key of the original's owner and written with the target
        // customer's key, so a policy copied across customers is re-encrypted for its new owner;
        // the finally block wipes both arrays.
        final byte[] decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(original.getCustomer().getCustomerId());
        final byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);
        try {
            // try-with-resources closes the decrypting stream, even when parsing or saving fails.
            try (final MdmFileInputStream in = new MdmFileInputStream(original.getCustomer(), original.getMdmFile(), decryptionKey)) {
                final byte[] data = IOUtils.toByteArray(in);
                final WindowsIotConfig config = WindowsIotConfig.fromXml(new String(data));
                // set new payload UUID
                config.setPayloadUUID(UUID.randomUUID().toString());

                // set new UUID for each payload
                final Method[] methods = WindowsIotConfig.class.getMethods();
                for (final Method method : methods){
                    if (method.getName().startsWith("get")){
                        try {
                            final Object returnType = method.getReturnType();
                            if(List.class.equals(returnType)){
                                final Object object = method.invoke(config, (Object[])null);
                                final List<?> payloads = (List<?>) object;
                                if(payloads != null){
                                    for (final Object payload:payloads){
                                       if(payload instanceof Payload){
                                           setNewPayloadUUID((Payload)payload);
                                       }
                                    }
                                }

                            }else if(Payload.class.equals(returnType)){
                                final Object object = method.invoke(config, (Object[])null);
                                setNewPayloadUUID((Payload)object);
                            }
                        }catch(Exception e){
                            LOGGER_SUB.error("could not update UUID for:" + method, e);
                        }
                    }
                }

                // The edited configuration is serialized back to XML and encoded as UTF-8 before
                // encryption.
                final byte[] policyData = WindowsIotConfig.toXml(config).getBytes(StandardCharsets.UTF_8);

                bis = new ByteArrayInputStream(policyData);
                // Builds a new encrypted file named after the copy, for example "Copy of
                // Gateway.windowsiotconfig", rather than pointing at the original's file.
                final MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis,
                                                                                   duplicate.getName() + ".windowsiotconfig",
                                                                                   "application/xml",
                                                                                   encryptionKey,
                                                                                   systemProperties.isCentralBackend());
                mdmFile.setInsertedBy(modifier);
                duplicate.setMdmFile(mdmFile);
                // The file must already be set on the copy, because this stores object data taken
                // from the managed object.
                s3ObjectDAO.saveS3ObjectFromManagedObject(duplicate);
            }
        }catch(Exception e){
            LOGGER_SUB.error("could not duplicate policy: ", e);
            throw new IOException("could not duplicate policy", e);
        }finally {
            // closeQuietly accepts null, which covers a failure before the stream was created, and
            // the key bytes are cleared on success and failure alike.
            IOUtils.closeQuietly(bis);
            CommonUtilities.clearByteArrays(encryptionKey, decryptionKey);
        }
        // A fresh copy starts at revision 0, and its checksum is computed only after the
        // properties and the file are in place, so it covers the finished copy.
        duplicate.setRevision(0L);
        duplicate.setChecksum(ManagedObjectUtils.calculateObjectChecksum(duplicate));
        // persist cascades to the new MdmFile; the first revision is created from the persisted
        // entity afterwards.
        em.persist(duplicate);
        managedObjectHandlerBean.createPersistRevision(duplicate, modifier);
        return duplicate;
    }

    // Each payload gets an independent random UUID, so no two payloads in the copy share one with
    // each other or with the original.
    private void setNewPayloadUUID(final Payload payload){
        payload.setPayloadUUID(UUID.randomUUID().toString());
    }

    // These hooks supply the entity class, type and named queries that the generic lookups and the
    // uniqueness check in AbstractProfileDAO use.
    @Override
    protected Class<WindowsIotPolicy> getType() {
        return WindowsIotPolicy.class;
    }

    @Override
    protected String getSingleObjectQuery() {
        return WindowsIotPolicy.NQ_GET;
    }

    @Override
    protected String getListQuery() {
        return WindowsIotPolicy.NQ_SELECT_ALL_FOR_CUSTOMER;
    }

    @Override
    protected ManagedObjectType getManagedObjectType() {
        return ManagedObjectType.windowsIotPolicy;
    }

    @Override
    protected String getSingleOwnedObjectQuery() {
        return WindowsIotPolicy.NQ_GET_OWNED;
    }

    @Override
    protected String getQueryForUniquenessValidation() {
        return WindowsIotPolicy.NQ_GET_BY_NAME;
    }

}
