/*
 * Wraps AppUninstallWizard so callers can schedule app removal on devices or device groups, or
 * unassign VPP licenses, without supplying session details. The uninstall methods add customer id,
 * user name and transition creator from SessionInformation. The license method adds only the user
 * name and takes the customer from its caller. Calls pass through the debug interceptor and then
 * the service-exception interceptor.
 */
package com.dalvavio.mobilecontrol.server.session.service.uninstallapp;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.AppUninstallWizard;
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
public class AppUninstallWizardService implements Serializable
{

    private static final long serialVersionUID = 570410495433834683L;

    @Inject
    private AppUninstallWizard appUninstallWizard;

    @Inject
    private SessionInformation sessionInformation;

    public void uninstallAppForDevices(List<Long> deviceIds, final InstalledApp installedApp, final Date execDate)

    {
        appUninstallWizard.uninstallAppForDevices(deviceIds, installedApp, execDate, sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    // Only the group variant takes an OsPlatform, which is passed last, after the three session
    // values.
    public void uninstallAppForGroups(List<Long> devicegroupIds, final InstalledApp installedApp, final Date execDate,
            final OsPlatform platform)

    {
        appUninstallWizard.uninstallAppForGroups(devicegroupIds, installedApp, execDate, sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator(), platform);
    }

    // Targets devices by serial number strings rather than ids, and uses the Customer given by the
    // caller, not the session's current customer id.
    public void unassignVppLicenseFromDevices(final List<String> deviceSerialNumbers, final App app, final Customer customer)
    {
        appUninstallWizard.unassignVppLicenseFromDevices(deviceSerialNumbers, app, customer, sessionInformation.getLoggedInUserName());
    }

}
