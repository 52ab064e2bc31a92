package com.dalvavio.mobilecontrol.server.commons.transition;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransitionTask;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityGraph;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;
import javax.persistence.metamodel.Attribute;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * DAO to handle several tasks on {@link Transition}s. Transactions within this DAO are marked with {@code NOT_SUPPORTED}
 * per default !!
 *
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class TransitionDAO extends AbstractDAO<Transition> {
    private static final Logger LOGGER_SUB = Logger.getLogger(TransitionDAO.class);
    // Fixed state codes used for archiving; as a list built by Arrays.asList it cannot grow or
    // shrink, so callers must not add or remove entries.
    public static final List<Integer> STATES_FOR_ARCHIVE = Arrays.asList(new Integer[]{TransitionState.STATE_RESULT_SUCCESSFUL, TransitionState.STATE_COMPLETELY_FAILED, TransitionState.STATE_SKIPPED});

    /**
     * Deletes a transition is this is not related to a taskbundle transition.
     * If this IS related to a taskbundle transition, the deletion will fail.
     *
     * @param transition
     * @param modifier
     * @throws PersistenceOperationException
     * @throws ConcurrentModificationException
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public void delete(Transition transition, @ObscureToLog String modifier)
            throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {
        // A transition owned by a task bundle task must not be removed on its own, so this check
        // runs before any lookup or change to the database.
        if (transition.getAssociatedTaskBundleTask() != null) {
            // Thrown as the unchecked PersistenceException, not one of the declared checked
            // exceptions, so callers catching only those will not see it.
            throw new PersistenceException("could not delete " + transition + " because it is associated with a task bundle transition");
        }

        //check if the transition exists
        Transition transitionToBeDeleted = getById(transition.getTransitionId());

        //and delete the transition - update time and user will be set to the given entry.
        em.remove(setUpdateInfoAndMerge(transitionToBeDeleted, modifier));

        //delayed transitions are added to the queue after deleting the transition
        TransitionUtils.startNextDelayedTransition(transition.getDevice(), em, LOGGER_SUB);
    }

    /**
     * Deletes all transitions with given ids.
     *
     * @param transitionIds
     * @param modifier
     * @throws PersistenceOperationException
     * @throws ConcurrentModificationException
     * @throws ObjectNotFoundException
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public void deleteTransitions(List<Long> transitionIds, @ObscureToLog String modifier)
            throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {
        // Runs inside this method's own new transaction; a failure on any id aborts the whole
        // batch, including deletions that already ran.
        for (Long transitionId : transitionIds) {
            // Ids with no matching row are skipped silently rather than raising
            // ObjectNotFoundException.
            Transition tmpTransition = em.find(Transition.class, transitionId);
            if (tmpTransition != null) {
                // Each call also starts the next delayed transition for that device, once per
                // deleted transition.
                delete(tmpTransition, modifier);
            }
        }
    }

    /**
     * lists all transitions for a given customer
     *
     * @param customerId
     * @return
     * @throws PersistenceOperationException
     */
    public List<Transition> list(final Long customerId) throws PersistenceOperationException {
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.find_all_for_customer", Transition.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * lists all transitions without the given executor ids
     *
     * @param executorNodes the nodes to exclude
     * @param status        the list of states to check
     * @param since         the date to check
     * @return
     * @throws PersistenceOperationException if the list could not be retrieved by any reason
     */
    public List<Transition> listWithoutGivenExecutors(List<String> executorNodes, List<Integer> status, Date since,
                                                      int limit) throws PersistenceOperationException {
        // Status list, excluded executor nodes and date are bound to param1 to param3 by position;
        // reordering them changes the query's meaning.
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.select_all_without_given_executor", Transition.class);
        tq.setParameter("param1", status);
        tq.setParameter("param2", executorNodes);
        tq.setParameter("param3", since);
        // A limit of zero or less leaves the result unbounded.
        if (limit > 0) {
            tq.setMaxResults(limit);
        }
        return tq.getResultList();
    }

    public Number countWithoutGivenExecutors(List<String> executorNodes, List<Integer> status, Date since) throws PersistenceOperationException {
        // Takes the same parameters as listWithoutGivenExecutors so that the count matches the
        // list when no limit is set.
        TypedQuery<Number> tq = em.createNamedQuery("Transition.count_all_without_given_executor", Number.class);
        tq.setParameter("param1", status);
        tq.setParameter("param2", executorNodes);
        tq.setParameter("param3", since);
        return tq.getSingleResult();
    }

    public List<Transition> listWithoutAnyExecutors(List<Integer> status, Date until, int limit)
            throws PersistenceOperationException {
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.select_all_without_any_executor", Transition.class);
        tq.setParameter("param1", status);
        tq.setParameter("param2", until);
        // Unlike the other list methods, the limit is applied unconditionally, so callers must
        // pass a positive value.
        return tq.setMaxResults(limit).getResultList();
    }

    public List<Transition> list(final Long deviceId, final Long customerId) throws PersistenceOperationException {
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.find_all_for_deviceId", Transition.class);
        tq.setParameter("param1", deviceId);
        tq.setParameter("param2", customerId);
        return tq.getResultList();
    }

    /**
     * Lists all transitions of a device and loads their transition properties via an entity graph.
     *
     * @param deviceId
     * @param customerId
     * @return
     * @throws PersistenceOperationException
     */
    public List<Transition> listByDeviceIdWithTransitionProperties(final Long deviceId, final Long customerId)
            throws PersistenceOperationException {
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.find_all_for_deviceId", Transition.class);
        tq.setParameter("param1", deviceId);
        tq.setParameter("param2", customerId);
        // The load graph fetches transitionProperties together with the transitions, so reading
        // them later with no open session does not fail.
        EntityGraph<Transition> graph = em.createEntityGraph(getType());
        graph.addAttributeNodes(new Attribute[]{Transition_.transitionProperties});
        tq.setHint("javax.persistence.loadgraph", graph);
        return tq.getResultList();
    }

    public List<Transition> list(final Long deviceId, final Long customerId, final List<Integer> states)
            throws PersistenceOperationException {
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.find_all_for_device_with_status", Transition.class);
        tq.setParameter("param1", deviceId);
        tq.setParameter("param2", customerId);
        tq.setParameter("param3", states);
        return tq.getResultList();
    }

    /**
     * List all transitions of one device having a certain type. Will take the result set in order of the transitions
     * config scheduled date.
     *
     * @param deviceId      The device's id.
     * @param customerId    The customer who owns the device.
     * @param transitionType The desired transition type.
     * @param maxResults    The desired maximum amount of items in the result list.
     * @return the list.
     */
    public List<Transition> listByTypeSortedByScheduledDate(Long deviceId, Long customerId, TransitionType
            transitionType, int maxResults) {
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectByDeviceAndType", Transition.class);
        tq.setParameter("param1", deviceId);
        tq.setParameter("param2", customerId);
        tq.setParameter("param3", transitionType);

        // A maxResults of zero or less returns every matching transition.
        if (maxResults > 0) {
            tq.setMaxResults(maxResults);
        }
        return tq.getResultList();
    }

    /**
     * Fetch the latest transition created for this device regarding to a certain type
     *
     * @param deviceId       The device id
     * @param customerId     The customer ID who owns the device
     * @param transitionType The desired transition type
     * @param loadProperties If the transition properties of the result should be initialized as well
     * @return the entity which is latest configured or null if no entity found
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Transition getLatestTransition(Long deviceId, Long customerId, TransitionType transitionType, boolean
            loadProperties) {
        Transition result = null;
        // A limit of 1 returns only the first row of the scheduled-date ordering, which is taken
        // as the latest.
        final List<Transition> list = listByTypeSortedByScheduledDate(deviceId, customerId, transitionType, 1);
        if (!list.isEmpty()) {
            result = list.get(0);
            if (loadProperties) {
                // initialize transitionProperties to ensure that we do not get a LazyInitializationException.
                result.getTransitionProperties().size();
            }
        }

        // Null when the device has no transition of this type.
        return result;

    }

    /**
     * Get all transitions of a certain customer, which contains two property pairs.
     *
     * @param customerName
     * @param propKey1
     * @param propValue1
     * @param propKey2
     * @param propValue2
     * @return
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Transition> listByTwoPropertiesAndCustomerName(String customerName,
                                                               String propKey1, String propValue1,
                                                               String propKey2, String propValue2)
            throws PersistenceOperationException {
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectByTwoPropertiesAndCustomerName", Transition.class);

        // Named parameters here, unlike the positional-style names param1..paramN used by the
        // other queries.
        tq.setParameter("customerName", customerName);

        tq.setParameter("propKey1", propKey1);
        tq.setParameter("propValue1", propValue1);

        tq.setParameter("propKey2", propKey2);
        tq.setParameter("propValue2", propValue2);

        return tq.getResultList();
    }

    /**
     * Like the method {@link #listByTwoPropertiesAndCustomerName}, but
     * without the customer restriction.
     *
     * @param propKey1
     * @param propValue1
     * @param propKey2
     * @param propValue2
     * @return
     * @throws PersistenceOperationException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Transition> listByTwoProperties(
            String propKey1, String propValue1,
            String propKey2, String propValue2) throws PersistenceOperationException {
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectByTwoProperties", Transition.class);

        tq.setParameter("propKey1", propKey1);
        tq.setParameter("propValue1", propValue1);

        tq.setParameter("propKey2", propKey2);
        tq.setParameter("propValue2", propValue2);

        return tq.getResultList();
    }

    /**
     * Counts all transitions only for the given device, but only those transitions,
     * which are not part of a task bundle.
     *
     * @param device
     * @param status
     * @return
     * @throws PersistenceOperationException
     */
    public int countTransitionsByDeviceAndStatusWhichAreNotPartOfATaskbundle(Device device, List<Integer> status)
            throws PersistenceOperationException {
        TypedQuery<Number> tq = em.createNamedQuery("Transition.countByDeviceAndStatusWhichAreNotPartOfTaskbundle", Number.class);
        tq.setParameter("param1", device.getDeviceId());
        tq.setParameter("param2", status);
        // The query result is read as a Number and narrowed to int, so a count above
        // Integer.MAX_VALUE would be truncated.
        return tq.getSingleResult().intValue();
    }

    @Override
    protected Class<Transition> getType() {
        return Transition.class;
    }

    /**
     * Lists all {@link TaskBundleTransitionTask}s related to a given transition.
     *
     * @param transitionId
     * @return the list of related tasks
     * @throws PersistenceOperationException
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<TaskBundleTransitionTask> listTaskBundleTransitionTasksByTransitionId(Long transitionId)
            throws PersistenceOperationException {
        TypedQuery<TaskBundleTransitionTask> tq =
                em.createNamedQuery("Transition.select_taskbundletransitiontasks_by_taskbundletransitionid",
                        TaskBundleTransitionTask.class);
        tq.setParameter("param1", transitionId);
        List<TaskBundleTransitionTask> taskBundleTransitionTasks = tq.getResultList();
        return taskBundleTransitionTasks;
    }

    /**
     * Count all task bundle transition tasks of the given transition, which aren't yet finalized.
     *
     * @param transitionId
     * @return count of not final transition task bundle tasks, 0 if the query fails
     * @throws PersistenceOperationException
     */
    public long countNotFinalTaskBundleTransitionTasksByTransitionId(Long transitionId)
            throws PersistenceOperationException {
        long count = 0;
        try {
            TypedQuery<Long> tq =
                    em.createNamedQuery("Transition.count_taskbundletransitiontasks_by_taskbundletransitionid",
                            Long.class);
            tq.setParameter("param1", transitionId);
            // Only states outside the final set are counted.
            tq.setParameter("statusList", TransitionState.FINAL_TRANSITON_STATES);
            count = tq.getSingleResult();
        } catch (Exception e) {
            LOGGER_SUB.debug(e);
        }
        return count;
    }

    /**
     * Search for the first task bundle transition task of the given bundle,
     * which is not yet final.
     *
     * @param transitionId
     * @return
     * @throws PersistenceOperationException
     * @throws ObjectNotFoundException if no task could be found
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TaskBundleTransitionTask getFirstNotFinalTaskBundleTransitionTaskByTransitionId(Long transitionId)
            throws PersistenceOperationException, ObjectNotFoundException {
        TypedQuery<TaskBundleTransitionTask> tq =
                em.createNamedQuery("Transition.select_first_taskbundletransitiontask_by_taskbundletransitionid",
                        TaskBundleTransitionTask.class);
        tq.setParameter("param1", transitionId);
        // getSingleResult throws when no task is open; more than one matching row also throws
        // unless the named query itself returns a single row.
        tq.setParameter("statusList", TransitionState.FINAL_TRANSITON_STATES);
        return tq.getSingleResult();
    }

    /**
     * Searches for a transition which has the given transition id, belongs to the given device, and is in one of the given states.
     *
     * @param transitionId the transition id to find
     * @param deviceId     the device id the transition is associated with
     * @param states       the states a transition is allowed to be in
     * @return an empty optional if no matching transition was found, otherwise the transition wrapped within an {@link Optional}
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Optional<Transition> getByTransitionIdDeviceIdAndStates(final Long transitionId, final Long deviceId, final List<Integer> states) {
        final TypedQuery<Transition> tq = em.createNamedQuery("Transition.get_by_transition_id_device_id_and_states", Transition.class);
        tq.setParameter("param1", transitionId);
        tq.setParameter("param2", deviceId);
        tq.setParameter("param3", states);
        try {
            final Transition transition = tq.getSingleResult();
            return Optional.of(transition);
        } catch (final NoResultException e) {
            LOGGER_SUB.debug(e.getMessage());
            return Optional.empty();
        }
    }


    /**
     * Deletes transitions using the inherited delete method, without executing any further actions like
     * starting delayed transitions.
     *
     * @param transitions the transitions to delete
     * @param modifier    the deletion will be set in the updatehistory with this modifier value
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void deleteWithoutFurtherActions(List<Transition> transitions, @ObscureToLog String modifier) {
        // Checked before the blank modifier, so a null list is reported even when the modifier is
        // also invalid.
        if (transitions == null) {
            throw new IllegalArgumentException("Transitions must not be null");
        }
        if (StringUtils.isBlank(modifier)) {
            throw new IllegalArgumentException("Modifier must not be blank");
        }
        for (Transition t : transitions) {
            // Calls the inherited delete directly, bypassing the task bundle check and the start
            // of the next delayed transition done by this class's delete.
            super.delete(t, modifier);
        }
    }

    /**
     * Check if there are uncompleted {@link Transition}s for {@link TransitionType#migrate_device} for the given {@link Device}.
     *
     * @param customerId The customer id of the {@link Device}.
     * @param deviceId The {@link Device} id of the {@link Device} for which to check for uncompleted {@link Transition}s for {@link TransitionType#migrate_device}.
     * @return {@code true} if a {@link Transition} has been found, {@code false} otherwise.
     */
    public boolean checkMigrationTransitionExistsForDevice(final Long customerId, final Long deviceId) {
        final TypedQuery<Long> tq = em.createNamedQuery("Transition.select_by_customer_id_and_device_and_type_and_state", Long.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", deviceId);
        tq.setParameter("param3", TransitionType.migrate_device);
        // Fixed state codes counted as uncompleted for migrations; any other state is treated as
        // completed.
        tq.setParameter("param4", Arrays.asList(new Integer[]{TransitionState.STATE_NEW, TransitionState.STATE_RETRY, TransitionState.STATE_WAIT_FOR_APP_CENTRAL_MIGRATE_SYNC, TransitionState.STATE_RESULT_SUCCESSFUL}));
        final Long result = tq.getSingleResult();

        // Any count of one or more means a migration transition exists.
        return result > 0;
    }

    /**
     * Count the number of transitions for an device which have a state that is not included in the provided
     * list of transition states.
     *
     * @param deviceId the id of the device for which the transitions should be counted
     * @param excludedTransitionStates the list of transition states which should be not counted
     * @return the number of transactions the device which have a state which are not included in the provided
     *         list of transition states
     */
    public long countTransitionForDeviceWhereStatusNotInExcludedStates(final long deviceId,
                                                                            final List<Integer> excludedTransitionStates) {
        // With no excluded states the method returns 0 without querying, rather than counting
        // every transition of the device.
        if(CollectionUtils.isEmpty(excludedTransitionStates)) {
            return 0;
        }
        // The query name restricts the count to transitions with no task bundle task.
        final TypedQuery<Long> tq = em.createNamedQuery("Transition.count_by_device_id_and_taskbundle_task_is_null_and_state_not_in", Long.class);
        tq.setParameter("param1", deviceId);
        tq.setParameter("param2", excludedTransitionStates);
        return tq.getSingleResult();
    }

    /**
     * Count the number of transitions which have the provided state(s), have been executed by the provided node and where
     * the updatehistory date of the transition is lower equal than the provided update date.
     *
     * @param transitionStates the transition states which should considered
     * @param updateDate       the last update date which is used as upper limit
     * @param executorNodeName the node which should been assigned as current executor of the transitions
     * @return the number of transitions which have the provided state(s), have been executed by the provided node
     *         and where the updatehistory date of the transition is lower equal than the provided update date.
     */
    public long countTransitionsByStatusWithUpdateDateLowerEqualThan(List<Integer> transitionStates, Date updateDate, String executorNodeName) {
        final TypedQuery<Long> tq = em.createNamedQuery("Transition.count_all_by_status_executor_with_update_date_lower_equal_than", Long.class);
        // The executor node is bound to param2 and the date to param3, the reverse of their order
        // in the method signature.
        tq.setParameter("param1", transitionStates);
        tq.setParameter("param2", executorNodeName);
        tq.setParameter("param3", updateDate);
        return tq.getSingleResult();
    }
}
