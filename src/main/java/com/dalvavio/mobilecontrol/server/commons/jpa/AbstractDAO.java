package com.dalvavio.mobilecontrol.server.commons.jpa;

import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnsupportedClassException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ModifierParamater;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityGraph;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.Attribute;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Defaults to no transaction; methods that touch the database opt in with REQUIRED.
 */
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public abstract class AbstractDAO<E extends Base & HasId>
{
    /**
     * Standard JPA hint key; a graph given under it loads its listed attributes and leaves the
     * rest at their mapped fetch type.
     */
    public static final String LOADGRAPH = "javax.persistence.loadgraph";
    private static final Logger LOGGER = Logger.getLogger(AbstractDAO.class);
    /**
     * Shared named-parameter keys for queries in subclasses; renaming one breaks every query that
     * binds it.
     */
    public static final String PARAM_1 = "param1";
    public static final String PARAM_2 = "param2";
    public static final String PARAM_3 = "param3";
    public static final String PARAM_4 = "param4";
    public static final String PARAM_5 = "param5";
    public static final String PARAM_6 = "param6";
    public static final String CUSTOMER_ID = "customerId";
    public static final String USER_ID = "userId";
    public static final String PROPERTY_KEY = "propertyKey";
    public static final String PROP_VALUE2 = "propValue2";
    public static final String PROP_KEY2 = "propKey2";
    public static final String PROP_VALUE1 = "propValue1";
    public static final String PROP_KEY1 = "propKey1";
    public static final String DEVICE_NAME = "deviceName";
    public static final String CUSTOMER_NAME = "customerName";
    public static final String OS_LIST = "osList";
    public static final String GUID = "guid";
    public static final String DEVICEGROUP_ID = "deviceGroupId";

    @PersistenceContext protected EntityManager em;

    /**
     * Search for entity with TypedQuery.
     *
     * @param tq TypedQuery
     * @param collectionsToFetch (All values must be {@link javax.persistence.metamodel.Attribute}s.
     * You have to specify the fields of the entity that need to be prefetched)
     * @return entity
     * @throws PersistenceOperationException
     * @throws ObjectNotFoundException
     * @throws NonUniqueException
     * @throws UnsupportedClassException
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    protected E getByTypedQuery(TypedQuery<E> tq, final Object... collectionsToFetch) throws PersistenceOperationException,
                                                                                             ObjectNotFoundException,
                                                                                             NonUniqueException
    {
        // Every entry must be a non-null Attribute, otherwise UnsupportedClassException is thrown
        // before any query runs.
        if (collectionsToFetch != null) {
            checkInstances(collectionsToFetch);
        }

        // 1. check for first parameter and fetch graph if necessary
        if (collectionsToFetch != null && collectionsToFetch.length > 0 && collectionsToFetch[0] instanceof Attribute) {
            EntityGraph<E> graph = em.createEntityGraph(getType());
            graph.addAttributeNodes((Attribute<E, ?>) collectionsToFetch[0]);
            tq.setHint(LOADGRAPH, graph);
        }

        // 2. try to find entity
        E entity = tq.getSingleResult();
        if (entity == null) {
            throwNoResultException("'unknown'");
        }

        // 3. fetch remaining collections (starting with 1)
        if (collectionsToFetch != null && collectionsToFetch.length > 1) {
            // For example, with three attributes the first is in the graph and the two at indexes
            // 1 and 2 are initialised here.
            fetchLazies(entity, Arrays.copyOfRange(collectionsToFetch, 1, collectionsToFetch.length));
        }

        return entity;
    }

    /**
     * Get an Object by its primary key.
     *
     * @param entityId
     * @param collectionsToFetch (All values must be {@link javax.persistence.metamodel.Attribute}s.
     * You have to specify the fields of the entity that need to be prefetched)
     * @return
     * @throws PersistenceOperationException
     * @throws ObjectNotFoundException
     * @throws UnsupportedClassException
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public E getById(final Object entityId, final Object... collectionsToFetch) throws PersistenceOperationException,
                                                                                 ObjectNotFoundException
    {
        if (collectionsToFetch != null) {
            checkInstances(collectionsToFetch);
        }

        E entity = null;

        // Same split as getByTypedQuery: the first attribute goes in the load graph, the rest are
        // fetched afterwards.
        if (collectionsToFetch != null && collectionsToFetch.length > 0 && collectionsToFetch[0] instanceof Attribute) {
            EntityGraph<E> graph = em.createEntityGraph(getType());
            {
                graph.addAttributeNodes((Attribute<E, ?>) collectionsToFetch[0]);
                Map<String, Object> hints = new HashMap<>();
                hints.put(LOADGRAPH, graph);
                entity = em.find(getType(), entityId, hints);
            }
        } else {
            // em.find returns null for an unknown id, and the check below turns that into
            // NoResultException.
            entity = em.find(getType(), entityId);
        }

        if (entity == null) {
            throwNoResultException(entityId);
        }

        if (collectionsToFetch != null && collectionsToFetch.length > 1) {
            fetchLazies(entity, Arrays.copyOfRange(collectionsToFetch, 1, collectionsToFetch.length));
        }
        return entity;
    }

    /**
     * Get an object by its primary key including an owner check to the given customer. This variant supports entities implementing the
     * {@link HasOwner} interface only.
     *
     * @param entityId
     * @param customerId The customerId to check only if the user has access.
     * @param collectionsToFetch (All values must be {@link javax.persistence.metamodel.Attribute}s.
     * You have to specify the fields of the entity that need to be prefetched)
     * @return
     * @throws PersistenceOperationException
     * @throws ObjectNotFoundException
     * @throws UnsupportedClassException
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public E getByIdWithOwnerCheck(final Object entityId, final Long customerId, final Object... collectionsToFetch) throws PersistenceOperationException,
                                                                                                                                   ObjectNotFoundException
    {
        // Lookup and the lazy fetches happen before the owner check, so a customer that does not
        // own the entity still causes the load.
        E entity = getById(entityId, collectionsToFetch);
        if (entity instanceof HasOwner) {
            HasOwner hasOwner = (HasOwner) entity;
            // Throws NullPointerException if the owner's customer or its id is null.
            if (!hasOwner.getCustomer().getCustomerId().equals(customerId)) {
                String msg = "The requesting customer " + customerId + " is not the owner of this object: " + entity;
                LOGGER.debug(msg);
                // Reported as not found rather than forbidden, so callers cannot tell a foreign id
                // from a missing one.
                throw new ObjectNotFoundException(msg);
            }
        } else {
            // Always true in this branch; any entity that is not a HasOwner gets this exception.
            if (!(entity instanceof HasOwner)) {
                throw new IllegalArgumentException("You must not call AbstractDAO.getByIdWithOwnerCheck() if the " +
                            "entity does not implement HasOwner");
            }
        }
        return entity;
    }

    /**
     * Check if the entity exists and the customer is allowed to access it. This method requires that the entity
     * implements the HasOwner interface.
     *
     * @param entityId
     * @param customerId
     * @return true if the entity exists and the customer is allowed to access it, otherwise false.
     */
    public boolean checkExistsForOwner(Object entityId, Long customerId)
    {
        // ObjectNotFoundException and NoResultException for a missing id give false;
        // IllegalArgumentException for a non-owner type propagates.
        try {
            getByIdWithOwnerCheck(entityId, customerId);
            return true;
        } catch (ObjectNotFoundException onfex) {
            return false;
        } catch (NoResultException nrex) {
            return false;
        }
    }

    abstract protected Class<E> getType();

    private void checkInstances(final Object... collectionsToFetch)
    {
        for (Object obj : collectionsToFetch) {
            if (obj == null) {
                throw new UnsupportedClassException("You can not use null as object parameter in this case");
            } else {
                if (!(obj instanceof Attribute)) {
                    throw new UnsupportedClassException("You can only use javax.persistence.metamodel.Attribute as object " +
                                                        "parameter in this case and not " + obj.getClass().getSimpleName());
                }
            }
        }
    }

    private void fetchLazies(E entity, final Object... collectionsToFetch)
    {
        if (collectionsToFetch != null) {
            for (Object attribute : collectionsToFetch) {
                if (attribute != null) {
                    fetchLazy(entity, (Attribute<?,?>) attribute);
                }
            }
        }
    }

    /**
     * Finds the getter named "get" plus the capitalized attribute name and calls size() on a
     * Collection or Map result to force loading while the context is open.
     */
    private void fetchLazy(E entity, Attribute<?,?> attribute)
    {
        try {
            final String getterMethodName = "get" + StringUtils.capitalize(attribute.getName());
            Method m = entity.getClass().getMethod(getterMethodName);
            Object result = m.invoke(entity);
            if (result instanceof Collection) {
                ((Collection<?>) result).size();
            } else if (result instanceof Map) {
                ((Map<?,?>) result).size();
            }
        } catch (ReflectiveOperationException ex) {
            // A missing or failing getter is only logged, so a misspelled attribute leaves the
            // collection unloaded without an error.
            LOGGER.error("Trying to fetch a collection that does not exist: " + entity.getClass().getSimpleName() + "->" + attribute, ex);
        }
    }

    /**
     * Helper method for throwing an standardized exception to inform a requesting client that the object he wants to delete/update
     * has been already deleted.
     *
     * @param id
     * @throws NoResultException
     */
    protected void throwNoResultException(final Object id) {
        // Also used for plain lookups, so the "already deleted" wording covers ids that never
        // existed.
        throw new NoResultException("The object of type " + getType().getSimpleName() + " with id " + id + " has already been deleted");
    }

    /**
     * The left join of the root on the attribute, reusing an existing left join on it.
     */
    protected Join<E, ?> leftJoin(Root<E> root, String attributeName) {
        for (Join<E, ?> join : root.getJoins()) {
            if (join.getJoinType() == JoinType.LEFT && attributeName.equals(join.getAttribute().getName())) {
                return join;
            }
        }
        return root.join(attributeName, JoinType.LEFT);
    }

    /**
     * Sets the update info and merges the entity.
     *
     * @param entity
     * @param modifier
     * @return
     * @throws ConcurrentModificationException
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    protected E setUpdateInfoAndMerge(E entity, String modifier) throws ConcurrentModificationException {
        // Sets updatedBy and updateDate on the detached entity before the merge so the merged copy
        // carries them.
        setUpdateInfo(entity, modifier);

        // The returned managed instance, not the argument, holds the merged state.
        return em.merge(entity);
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    protected void setUpdateInfo(E entity, String modifier) {
        entity.setUpdatedBy(modifier);
        entity.setUpdateDate(new Date());
    }

    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    protected void setInsertInfo(E entity, String modifier) {
        entity.setInsertedBy(modifier);
        entity.setInsertDate(new Date());
    }

    /**
     * Helper method for entity removal.
     *
     * @param entityWithId
     * @param modifier
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void delete(HasId entityWithId,
                       @ModifierParamater
                       String modifier) throws PersistenceOperationException,
                                               ConcurrentModificationException,
                                               ObjectNotFoundException
    {
        // Loads by id first, so a missing entity ends in NoResultException before anything is
        // removed.
        E entity = getById(entityWithId.getId());
        // Merges before remove, so the version on the passed entity is checked and the update info
        // is written in the same transaction.
        this.em.remove(setUpdateInfoAndMerge(entity, modifier));
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public E persistOrMerge(E entity, String modifier) throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {
        // if new object => use persist, otherwise use merge
        if (entity.getId() == null) {
            this.setInsertInfo(entity, modifier);
            this.em.persist(entity);
        } else {
            return this.mergeWithUpdateInfoAndExceptionHandling(entity, modifier);
        }
        return entity;
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    protected E mergeWithUpdateInfoAndExceptionHandling(E entity, String modifier) throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {
        //check existence
        this.getById(entity.getId());
        return setUpdateInfoAndMerge(entity, modifier);
    }

    public void setEntityManager(EntityManager em) {
        this.em = em;
    }
}
