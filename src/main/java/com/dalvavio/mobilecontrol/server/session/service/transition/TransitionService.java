/*
 * Session-bound access to transitions via TransitionDAO. Lookups by id and listings add the
 * current customer id from SessionInformation, while the deletes add the logged-in user name
 * instead. The count and task-bundle-task methods forward only their own arguments. Calls go
 * through the debug interceptor and then the service-exception interceptor.
 */
package com.dalvavio.mobilecontrol.server.session.service.transition;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransitionTask;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors( {
        DebugMethodCallInterceptor.class,
        ServiceExceptionInterceptor.class
})
public class TransitionService implements Serializable
{

    private static final long serialVersionUID = 3939411170951499237L;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private TransitionDAO      transitionDAO;


    // collectionsToFetch is forwarded as is; with no extra arguments Java passes an empty array,
    // not null. The customer id goes along with the id to the owner-checked DAO lookup.
    public Transition get(final Long id, final Object... collectionsToFetch)
    {
        return transitionDAO.getByIdWithOwnerCheck(id, sessionInformation.getCurrentCustomerId(), collectionsToFetch);
    }

    public void delete(final Transition transition)
    {
        transitionDAO.delete(transition, sessionInformation.getLoggedInUserName());
    }

    // Takes ids rather than an entity, unlike delete above; both record the logged-in user name.
    public void deleteTransitions(final List<Long> transitionIds)
    {
        transitionDAO.deleteTransitions( transitionIds, sessionInformation.getLoggedInUserName());
    }

    public List<Transition> list()
    {
        return transitionDAO.list(sessionInformation.getCurrentCustomerId());
    }

    // Overload of list() that still passes the customer id alongside the device id.
    public List<Transition> list(final Long deviceId)
    {
        return transitionDAO.list(deviceId, sessionInformation.getCurrentCustomerId());
    }

    public List<Transition> listByDeviceIdWithProperties(final Long deviceId)
    {
        return transitionDAO.listByDeviceIdWithTransitionProperties(deviceId, sessionInformation.getCurrentCustomerId());
    }

    // No session value is passed here: the device object and the state codes are all the DAO
    // receives.
    public Integer countTransitionsByDeviceAndStatusWhichAreNotPartOfATaskbundle(final Device device, final List<Integer> transitionStates)
    {
        return transitionDAO.countTransitionsByDeviceAndStatusWhichAreNotPartOfATaskbundle(device, transitionStates);
    }

    public List<TaskBundleTransitionTask> listTaskBundleTransitionTasksByTransitionId(final Long transitionId)
    {
        return transitionDAO.listTaskBundleTransitionTasksByTransitionId(transitionId);
    }
}
