/*
 * Starts task-bundle transitions through TaskBundleWizard for either explicit devices or device
 * groups. The caller gives only the targets, the managed object id and an execution date.
 * SessionInformation supplies the current customer id, the logged-in user name and the transition
 * creator. Calls go through the debug interceptor and then the service-exception interceptor.
 */
package com.dalvavio.mobilecontrol.server.session.service.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.TaskBundleWizard;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors( {
        DebugMethodCallInterceptor.class,
        ServiceExceptionInterceptor.class
})
public class TaskBundleWizardService implements Serializable
{

    private static final long serialVersionUID = -181682315549741739L;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private TaskBundleWizard   taskBundleWizard;

    // The three session values are read fresh on each call and passed after the caller's
    // arguments, in the order customer id, user name, creator; the group variant below does the
    // same.
    public void createTaskBundleTransitionForDevices(List<Long> devicesIds, final Long managedObjectId, final Date execDate)

    {
        taskBundleWizard.createTaskBundleTransitionForDevices(devicesIds, managedObjectId, execDate, sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    public void createTaskBundleTransitionForDeviceGroups(List<Long> deviceGroupIds, final Long managedObjectId, final Date execDate)

    {
        taskBundleWizard.createTaskBundleTransitionForDeviceGroups(deviceGroupIds, managedObjectId, execDate, sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());

    }

}
