/*
 * Advances a task bundle transition by one step each time it is processed. It loads the bundle
 * entity for the transition's id. If no not-final tasks remain, it marks the bundle successful.
 * Otherwise it takes the first not-final task from the DAO, re-queues that task's own transition
 * as new with the current time as its schedule, records it as the bundle's current task and marks
 * the bundle in progress.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransition;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransitionTask;

import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class TaskBundleObjectProcessor extends AbstractObjectProcessor {

    private static final Logger LOGGER = org.jboss.logging.Logger.getLogger(TaskBundleObjectProcessor.class);

    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handleTransitionSpecific(Transition transition) {
        // The entity is looked up by the incoming transition's id, which gives access to the task
        // bundle fields and setCurrentTask.
        TaskBundleTransition taskBundleTransition = em.find(TaskBundleTransition.class, transition.getTransitionId());

        if (transitionDAO.countNotFinalTaskBundleTransitionTasksByTransitionId(taskBundleTransition.getTransitionId()) == 0) {
            LOGGER.info(taskBundleTransition + " has no open tasks, set transition to finished");
            taskBundleTransition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        } else {
            try {
                TaskBundleTransitionTask task = transitionDAO.getFirstNotFinalTaskBundleTransitionTaskByTransitionId(transition.getTransitionId());

                LOGGER.debug("starting " + task + " of " + taskBundleTransition);

                // The task's transition is reset to STATE_NEW with a scheduled date of now before
                // the bundle is updated. For example, with three tasks of which two are final, the
                // count above is 1 and the remaining task is the one started here.
                task.getAssociatedTransition().setScheduledDate(new Date());
                task.getAssociatedTransition().updateTransitionState(TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

                taskBundleTransition.setCurrentTask(task);
                taskBundleTransition.updateTransitionState(TransitionState.STATE_TASKBUNDLE_INPROGRESS, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
            } catch (PersistenceOperationException | ObjectNotFoundException e) {
                LOGGER.error("could not handle taskbundle transition, failed to load open task", e);
            }
        }
    }
}
