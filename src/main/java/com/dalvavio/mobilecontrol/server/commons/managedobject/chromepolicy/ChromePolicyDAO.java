/*
 * Stateless EJB data access object for ChromePolicy; through its overrides it tells the generic
 * profile base class which named queries, entity class and managed-object type to use. By default,
 * methods run without a transaction. duplicate starts its own new transaction to copy a policy for
 * a customer: it copies name, metadata and properties, re-encrypts the policy file under the
 * target customer's key, then persists the copy and records its first revision. listByType runs
 * the type-filtered named query.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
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
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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

/**
 * DAO class to handle {@link ChromePolicy} entity relevant DB transactions.
 */
@Stateless
@LocalBean
@TransactionAttribute( value = TransactionAttributeType.NOT_SUPPORTED )
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class ChromePolicyDAO extends AbstractProfileDAO<ChromePolicy> {

    private static final Logger LOGGER_SUB = Logger.getLogger( ChromePolicyDAO.class );

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private SystemProperties systemProperties;

    // The overrides up to getType are hooks the inherited base class calls to pick queries and
    // types; each must return a constant that matches ChromePolicy.
    @Override
    protected String getSingleObjectQuery() {
        return ChromePolicy.NQ_GET;
    }

    @Override
    protected String getListQuery() {
        return ChromePolicy.NQ_SELECT_ALL_FOR_CUSTOMER;
    }

    @Override
    protected ManagedObjectType getManagedObjectType() {
        return ManagedObjectType.chromePolicy;
    }

    @Override
    protected String getSingleOwnedObjectQuery() {
        return ChromePolicy.NQ_GET_OWNED;
    }

    @Override
    protected String getQueryForUniquenessValidation() {
        return ChromePolicy.NQ_GET_BY_NAME;
    }

    @Override
    protected Class<ChromePolicy> getType() {
        return ChromePolicy.class;
    }

    // Order matters: the copy gets a unique name check, properties and a re-encrypted file before
    // the checksum is computed and the entity is persisted, so the checksum and the first revision
    // cover the finished state.
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public ChromePolicy duplicate(Long originalPolicyId, Long customerId, @ObscureToLog String modifier) throws NonUniqueException, PersistenceOperationException, ConcurrentModificationException, IOException, EncryptionException {
        // Loads the original only if it is visible to the given customer, and also fetches its
        // property map, which is copied below.
        ChromePolicy original = getByManagedObjectIdAndCustomerIdInAssignedCustomers( originalPolicyId, customerId, false, false, ManagedObject_.managedObjectProperties );

        // getReference gives a proxy for the customer without loading the row, which is enough to
        // set owner and assignment.
        Customer customer = em.getReference( Customer.class, customerId );

        ChromePolicy duplicate = new ChromePolicy();
        // For example, duplicating a policy named "Kiosk" gives "Copy of Kiosk"; duplicating again
        // yields the same name, which the uniqueness check then sees.
        duplicate.setName( "Copy of " + original.getName() );
        // A new random UUID keeps the copy's identifier different from the original's.
        String uuid = UUID.randomUUID().toString();
        duplicate.setChromePolicyIdentifier( uuid );
        duplicate.setCustomer( customer );
        duplicate.setDescription( original.getDescription() );
        duplicate.setManagedObjectType( original.getManagedObjectType() );
        duplicate.setVersion( original.getVersion() );
        duplicate.setChromePolicyType( original.getChromePolicyType() );
        duplicate.setInsertedBy( modifier );
        validateUniqueness(duplicate, ChromePolicy.NQ_GET_BY_NAME);
        Set<Customer> customers = new HashSet<>();
        customers.add( customer );
        duplicate.setAssignedCustomers( customers );

        // Only key and value pairs are copied onto new property entries; the original's
        // ManagedObjectProperty objects are not reused.
        if ( original.getManagedObjectProperties() != null ) {
            for ( Map.Entry<String, ManagedObjectProperty> prop : original
                    .getManagedObjectProperties().entrySet() ) {
                duplicate.setProperty( prop.getKey(), prop.getValue().getValue() );
            }
        }

        removeMigrationProperties( duplicate );

        ByteArrayInputStream bis = null;

        // Two keys are needed because the stored file is decrypted with the original owner's key
        // and re-encrypted with the target customer's key, and these customers may differ.
        byte[] decryptionKey =  mdmSystemConfiguration.generateCustomerSpecificKey( original.getCustomer().getCustomerId() );
        byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey( customerId );

        // try-with-resources closes the decrypting stream; the in-memory stream is closed in
        // finally.
        try ( MdmFileInputStream in = new MdmFileInputStream(original.getCustomer(), original.getMdmFile(), decryptionKey) ){
            byte[] data =  IOUtils.toByteArray( in );
            bis = new ByteArrayInputStream( data );
            // The new file is named after the copy, for example "Copy of Kiosk.json", and is
            // marked as JSON.
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream( bis, duplicate.getName()+".json", "application/json" ,encryptionKey, systemProperties.isCentralBackend() );
            mdmFile.setInsertedBy( modifier );
            duplicate.setMdmFile( mdmFile );
            s3ObjectDAO.saveS3ObjectFromManagedObject( duplicate );
        }
        catch ( Exception e ){
            LOGGER_SUB.error( "could not duplicate policy: ", e );
            throw new IOException( "could not duplicate policy", e );
        }
        finally {
            IOUtils.closeQuietly( bis );
            // Runs on both success and failure, so the key arrays are cleared even when the copy
            // fails.
            CommonUtilities.clearByteArrays( decryptionKey, encryptionKey );
        }
        // The copy starts its own revision history at zero.
        duplicate.setRevision( 0L );
        duplicate.setChecksum(ManagedObjectUtils.calculateObjectChecksum( duplicate ));
        em.persist( duplicate );
        // Called after persist so the revision is created from the saved copy.
        managedObjectHandlerBean.createPersistRevision( duplicate, modifier );
        return duplicate;
    }

    /**
     * Select all Chrome policies (type {@link ChromePolicy}) of the customer whose type is one of the given types.
     * Chrome Policies ordered by name.
     * @param customerId must not be <code>null</code>
     * @param types the chrome policy types to select
     * @return List of chrome policies for selected customer
     * @throws PersistenceOperationException
     */
    @SuppressWarnings( "unchecked" )
    public List<ChromePolicy> listByType( Long customerId, List<ChromePolicyType> types ) throws PersistenceOperationException {
        TypedQuery<ChromePolicy> tq;
        tq = em.createNamedQuery( ChromePolicy.NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE, ChromePolicy.class );
        tq.setParameter( "param1", customerId );
        // The whole list is bound to the IN clause of the named query.
        tq.setParameter( "param2", types );
        return tq.getResultList();
    }
}
