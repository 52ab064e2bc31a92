package com.dalvavio.mobilecontrol.server.commons.managedobject.revision;

import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.hibernate.Hibernate;
import org.jboss.logging.Logger;

/**
 * The class default is NOT_SUPPORTED, so any method without its own REQUIRED annotation runs
 * outside a transaction.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class ManagedObjectRevisionService {


    /**
     * The logger.
     */
    private static final Logger LOGGER = Logger.getLogger(ManagedObjectRevisionService.class);

	/** The entity manager to use. */
	@PersistenceContext
	protected EntityManager em;


	@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
	public ManagedObjectRevision getLastRevision(Long managedObjectId){
	    // Both overloads read the current revision and checksum from the managed object, then load
	    // the matching revision row.
	    ManagedObject managedObject = em.find(ManagedObject.class, managedObjectId);
            if (managedObject == null) {
                throw new ObjectNotFoundException("Cannot find managedObject for managedObjectId " + managedObjectId);
            }
        // This throws NoResultException when no revision matches the object's current revision and
        // checksum.
        return 	getManagedObjectRevision(managedObjectId, managedObject.getRevision(), managedObject.getChecksum(), ManagedObjectRevision.class);
	}

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public <T extends ManagedObjectRevision> T getLastRevision(Long managedObjectId, Class<T> clazz) {
            ManagedObject managedObject = em.find(ManagedObject.class, managedObjectId);
            if (managedObject == null) {
                throw new ObjectNotFoundException("Cannot find managedObject for managedObjectId " + managedObjectId);
            }
            return getManagedObjectRevision(managedObjectId, managedObject.getRevision(), managedObject.getChecksum(), clazz);
    }

    /**
     * Return a {@link ManagedObjectRevision} with the provided managedObjectId, checksum and revision.
     *
     * @deprecated use getManagedObjectRevision(Long managedObjectId, Long customerId, Long revision, String checksum,
     *        Class clazz) to make sure that the id of the customer is checked
     * @param managedObjectId of the {@link ManagedObjectRevision} to be retrieved
     * @param revision Revision of the {@link ManagedObjectRevision} to be retrieved
     * @param checksum of the {@link ManagedObjectRevision} to be retrieved
     * @param clazz of the {@link ManagedObjectRevision} to be retrieved
     * @param <T> Class of  the {@link ManagedObjectRevision} to be retrieved
     * @return the {@link ManagedObjectRevision} for a given revision of an {@link ManagedObject}
     */

    @Deprecated(since = "R23.13")
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public <T extends ManagedObjectRevision> T getManagedObjectRevision(Long managedObjectId, Long revision, String
            checksum, Class<T> clazz) {

        // The query is matched on object id, revision and checksum only. It does not filter by
        // customer.
        TypedQuery<ManagedObjectRevision> tq = em.createNamedQuery(
                "ManagedObjectRevision.GET_BY_MANAGED_OBJECT_ID_REVISION_CHECKSUM", ManagedObjectRevision.class);
        tq.setParameter("param1", managedObjectId);
        tq.setParameter("param2", revision);
        tq.setParameter("param3", checksum);

        // getSingleResult throws if no row matches or if several rows match. A wrong clazz causes
        // a ClassCastException.
        return clazz.cast(tq.getSingleResult());
    }

    /**
     * Return a {@link ManagedObjectRevision} with the provided managedObjectId, customerId, checksum and revision.
     *
     *
     * @param <T> Class of  the {@link ManagedObjectRevision} to be retrieved
     * @param managedObjectId of the {@link ManagedObjectRevision} to be retrieved
     * @param customerId id of the customer owning the {@link ManagedObjectRevision}
     * @param revision Revision of the {@link ManagedObjectRevision} to be retrieved
     * @param checksum of the {@link ManagedObjectRevision} to be retrieved
     * @param clazz of the {@link ManagedObjectRevision} to be retrieved
     * @return the {@link ManagedObjectRevision} for a given revision of an {@link ManagedObject}, or empty if none
     *         exists
     */

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public <T extends ManagedObjectRevision> Optional<T> getManagedObjectRevision(@Nonnull Long managedObjectId, @Nonnull Long customerId, @Nonnull Long revision, @Nonnull String
            checksum, @Nonnull Class<T> clazz) {

        try {
            // The named query string, including its trailing dot, must match the declared query
            // name exactly.
            TypedQuery<ManagedObjectRevision> tq = em.createNamedQuery(
                    "ManagedObjectRevisiongetByManagedObjectIdChecksumRevisionCustomerId.", ManagedObjectRevision.class);
            tq.setParameter("managedObjectId", managedObjectId);
            tq.setParameter("customerId", customerId);
            tq.setParameter("revision", revision);
            tq.setParameter("checksum", checksum);

            // Unproxying is needed because a lazy proxy of the base type would fail the cast to a
            // subclass.
            return Optional.ofNullable(clazz.cast(Hibernate.unproxy(tq.getSingleResult())));
        } catch (NoResultException noResultException) {

            // A missing revision is an expected outcome here, so it is logged at trace level and
            // returned as empty.
            LOGGER.trace(noResultException);
            return Optional.empty();
        }
    }

}
