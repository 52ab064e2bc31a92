package com.dalvavio.mobilecontrol.server.commons.afw;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectHandlerBean;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

/**
 * Data access object for {@link ApprovedAfwApp}
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({
    DebugMethodCallInterceptor.class,
    DaoExceptionInterceptor.class
})
public class ApprovedAfwAppDAO extends AbstractDAO<ApprovedAfwApp> {

    private static final Logger LOGGER = Logger.getLogger(ApprovedAfwAppDAO.class);

    @Inject
    protected ManagedObjectHandlerBean managedObjectHandlerBean;

    /**
     * Reads the {@link ApprovedAfwApp} specified with the parameters and the given customer ID.
     * @param approvedAppId     Approved app ID
     * @param customerId        Customer ID
     * @return the {@link ApprovedAfwApp} object
     */
    public ApprovedAfwApp getByIdAndCustomerId(Long approvedAppId, Long customerId) {
        // Named query "ApprovedAfwApp.getById" binds the app ID as "param1" and the customer as
        // "customerId"; both names must match the query text.
        TypedQuery<ApprovedAfwApp> tq = em.createNamedQuery(
                "ApprovedAfwApp.getById", ApprovedAfwApp.class);

        tq.setParameter("param1", approvedAppId);
        tq.setParameter("customerId", customerId);

        // Throws NoResultException when the app does not exist for this customer, unlike
        // getByCustomerIdAndProductId, which returns an empty Optional.
        return tq.getSingleResult();
    }

    // SUPPORTS joins a caller's transaction if there is one, so the returned entity stays managed
    // in that context.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Optional<ApprovedAfwApp> getByCustomerIdAndProductId(Long customerId, String productId) {
        TypedQuery<ApprovedAfwApp> tq = em.createNamedQuery(
                "ApprovedAfwApp.selectByCustomerIdAndProductId",
                ApprovedAfwApp.class);

        tq.setParameter("param1", customerId);
        tq.setParameter("param2", productId);

        // A missing app is an expected case here: NoResultException becomes Optional.empty() and
        // is logged only at debug level.
        try {
            return Optional.of(tq.getSingleResult());
        } catch (NoResultException e) {
            LOGGER.debug("Afw app not found by productid: " + productId + ". " + e.getMessage());
        }
        return Optional.empty();
    }

    /**
     * Reads all {@link ApprovedAfwApp} with one of the given Product Ids and the specific Customer ID.
     * Returns only the Product IDs
     * @param customerId    Customer ID
     * @param productIds    List of Product IDs
     * @return the list of Product IDs of found {@link ApprovedAfwApp}
     */
    public List<String> listProductIdsByCustomerIdAndProductIds(Long customerId, List<String> productIds) {
        // Returning early keeps an empty or null list from being bound to the IN parameter, so no
        // query runs for it.
        if (CollectionUtils.isEmpty(productIds)) {
            return Collections.emptyList();
        }

        TypedQuery<String> tq = em.createNamedQuery(
                "ApprovedAfwApp.selectProductIdsByCustomerIdAndProductIds",
                String.class);

        tq.setParameter("param1", customerId);
        tq.setParameter("param2", productIds);

        return tq.getResultList();
    }

    // Arguments come in the order product ID, then customer ID, the reverse of the other lookups.
    public int countByProductId(String productId, Long customerId) {
        TypedQuery<Number> tq = em.createNamedQuery(
                "ApprovedAfwApp.countByProductId", Number.class);

        tq.setParameter("param1", productId);
        tq.setParameter("customerId", customerId);

        // The count is read as Number because the provider may return Long; intValue() narrows it
        // and would wrap above Integer.MAX_VALUE.
        return tq.getSingleResult().intValue();
    }

    /**
     * list all Approved Google Play Apps for a customer
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApprovedAfwApp> listByCustomer(Long customerId) {
        TypedQuery<ApprovedAfwApp> tq = em.createNamedQuery("ApprovedAfwApp.selectAllByCustomer", ApprovedAfwApp.class);
        tq.setParameter("customerId", customerId);
        return tq.getResultList();
    }

    /**
     * Delete all Approved AFW Apps for the customer if the app has no relation with any Bundle.
     * @param customerId Current customerId
     * @param modifier Administrator, which calls the deletion.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAllForCustomer(Long customerId, @ObscureToLog String modifier) {
        List<ApprovedAfwApp> apps = listByCustomer(customerId);
        for (ApprovedAfwApp app : apps) {
            // Touching getTaskBundles() needs an open persistence context if the relation is lazy,
            // which the REQUIRED transaction gives.
            if (app.getTaskBundles().isEmpty()) {
                delete(app, modifier);
            }
        }
    }

    /**
     * @param customerId the customer ID
     * @return returns all ApprovedAfwApps with its properties for the specified customer
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<ApprovedAfwApp> listByCustomerWithProperties(Long customerId) {
        TypedQuery<ApprovedAfwApp> tq = em.createNamedQuery("ApprovedAfwApp.selectAllByCustomer", ApprovedAfwApp.class);
        tq.setParameter("customerId", customerId);

        List<ApprovedAfwApp> resultList = tq.getResultList();

        // to read the ManagedObjectProperties from DB
        resultList.stream().forEach(app -> app.getManagedObjectProperties().size());

        return resultList;
    }

    /**
     * List all Managed Apps' pages with a given String in it
     * @param customerId The ID of the customer
     * @param query The given query to use pages for
     * @return A list of all pages that matches the query
     */
    public List<String> listApprovedAfwAppPagesSuggestions(Long customerId, String query) {
        TypedQuery<String> tq = em.createNamedQuery("ApprovedAfwApp.selectPageSuggestion", String.class);

        tq.setParameter("customerId", customerId);
        // The trailing "%" makes this a prefix match: "Wo" matches "Work" but not "Network".
        // Wildcards typed in the query are passed through unchanged.
        tq.setParameter("query", query + "%");

        return tq.getResultList();
    }

    /**
     * List all Managed Apps' categories with a given String in it
     * @param customerId The ID of the customer
     * @param query The given query to use categories for
     * @return A list of all categories that matches the query
     */
    public List<String> listApprovedAfwAppCategorySuggestions(Long customerId, String query) {
        TypedQuery<String> tq = em.createNamedQuery("ApprovedAfwApp.selectCategorySuggestion", String.class);

        tq.setParameter("customerId", customerId);
        // Prefix match, the same as for pages: "Pro" + "%" gives "Pro%".
        tq.setParameter("query", query + "%");

        return tq.getResultList();
    }

    /*
      * (non-Javadoc)
      *
      * @see
      * com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO#getType()
      */
    @Override
    protected Class<ApprovedAfwApp> getType() {
        return ApprovedAfwApp.class;
    }

    @Override
    protected void setInsertInfo(ApprovedAfwApp entity, String modifier) {
        // A new entity always starts at revision 0; each update adds one, so after two saves of an
        // existing app the revision is 2.
        entity.setRevision(0L);
        super.setInsertInfo(entity, modifier);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    protected void setUpdateInfo(ApprovedAfwApp entity, String modifier) {
        // Increments on the merged managed copy, so the new revision is written when the
        // transaction flushes.
        entity.setRevision(entity.getRevision() + 1L);
        super.setUpdateInfo(entity, modifier);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApprovedAfwApp save(ApprovedAfwApp app, @ObscureToLog String modifier) {

        // A null managedObjectId marks a new entity: it is persisted and a persist revision is
        // recorded; otherwise it is merged and an update revision is recorded.
        if (app.getManagedObjectId() == null) {
            // set info and save new entity
            setInsertInfo(app, modifier);
            em.persist(app);
            // The revision is created after persist, so the app already carries the generated ID
            // that the revision copies.
            managedObjectHandlerBean.createPersistRevision(app);

            return app;
        } else {
            // merge
            ApprovedAfwApp mergedApp = em.merge(app);
            setUpdateInfo(mergedApp, modifier);
            managedObjectHandlerBean.createUpdateRevision(mergedApp);
            return mergedApp;
        }
    }

    // Lets the handler be supplied without injection, for example in tests.
    public void setManagedObjectHandlerBean(ManagedObjectHandlerBean managedObjectHandlerBean) {
        this.managedObjectHandlerBean = managedObjectHandlerBean;
    }
}
