package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.google.common.collect.Lists;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.jboss.logging.Logger;

/**
 * Removes finished transitions (successful, failed or skipped) that were executed more than
 * {@link #KEEP_DAYS} days ago, together with their histories and properties. Tasks of a task
 * bundle are removed with their task bundle transition.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class TransitionCleaner {

    private static final Logger LOGGER = Logger.getLogger(TransitionCleaner.class);

    // finished transitions stay in the task archive for this many days
    static final int KEEP_DAYS = 90;

    // Each batch commits on its own, so a failure rolls back at most this many deletions; 60 ids
    // give batches of 25, 25 and 10.
    private static final int BATCH_SIZE = 25;

    @PersistenceContext
    EntityManager em;

    @Resource
    SessionContext sc;

    public void cleanUpTransitions() {
        LOGGER.info("TransitionCleaner started");

        // calls through the container proxy, so that each batch gets its own transaction
        final TransitionCleaner self = sc.getBusinessObject(TransitionCleaner.class);

        // The cut-off is now minus 90 days in the server's default time zone, e.g. a run at noon
        // on day 100 removes what was executed before noon on day 10.
        final Date executedBefore = Date.from(LocalDateTime.now().minusDays(KEEP_DAYS).atZone(ZoneId.systemDefault()).toInstant());
        // Tasks inside a task bundle are not selected; they are deleted with their bundle.
        final List<Long> transitionIds = em.createNamedQuery(
                        Transition.NQ_SELECT_FINAL_STATE_AND_NOT_PART_OF_TASKBUNDLE_AND_EXECUTION_DATE_BEFORE_GIVEN_DATE, Transition.class)
                .setParameter("param1", TransitionState.FINAL_TRANSITON_STATES)
                .setParameter("param2", executedBefore)
                .getResultList()
                .stream()
                .map(Transition::getTransitionId)
                .collect(Collectors.toList());

        LOGGER.info("Found " + transitionIds.size() + " finished transition(s) executed before " + executedBefore + " to delete");

        // A failing batch is logged and skipped while the remaining batches still run; an empty id
        // list runs no batch at all.
        for (List<Long> idBatch : Lists.partition(transitionIds, BATCH_SIZE)) {
            try {
                self.deleteBatch(idBatch);
            } catch (Exception e) {
                LOGGER.error("could not delete transitions " + idBatch + ": " + e.getMessage());
                LOGGER.debug("Stacktrace of caught error", e);
            }
        }

        LOGGER.info("TransitionCleaner completed");
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void deleteBatch(final List<Long> transitionIds) {
        for (Long transitionId : transitionIds) {
            final Transition transition = em.find(Transition.class, transitionId);
            // Null when the transition was removed after the ids were read; it is then skipped.
            if (transition != null) {
                // histories and properties are removed by cascade, the tasks of a task bundle too
                em.remove(transition);
            }
        }
    }
}
