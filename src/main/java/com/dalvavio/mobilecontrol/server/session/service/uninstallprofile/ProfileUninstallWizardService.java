/*
 * Forwards profile removal and policy unassignment requests to ProfileUninstallWizard, filling in
 * session data from SessionInformation. The three uninstall methods pass customer id, logged-in
 * user name and transition creator. The two unassign methods pass only the customer id and take no
 * execution date. Calls go through the debug interceptor and then the service-exception
 * interceptor.
 */
package com.dalvavio.mobilecontrol.server.session.service.uninstallprofile;

import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.ProfileUninstallWizard;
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
public class ProfileUninstallWizardService implements Serializable
{

    private static final long serialVersionUID = -4272909080295746914L;

    @Inject
    private SessionInformation     sessionInformation;

    @Inject
    private ProfileUninstallWizard profileUninstallWizard;

    public void uninstallProfileForDevices(final List<Long> devicesForProfileRemoval, final InstalledProfile tmpsInstalledProfile, final Date date)

    {
        profileUninstallWizard.uninstallProfileForDevices(devicesForProfileRemoval, tmpsInstalledProfile, date, sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    // No separate device id list is given here; only the installed profiles, the date and the
    // session values reach the wizard.
    public void uninstallProfiles(final List<InstalledProfile> tmpInstalledProfileList, final Date date)
    {
        profileUninstallWizard.uninstallProfiles(tmpInstalledProfileList, date, sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    public void uninstallProfileForGroups(final List<Long> ids, final InstalledProfile selectedInstalledProfile, final Date execDate)

    {
        profileUninstallWizard.uninstallProfileForGroups(ids, selectedInstalledProfile, execDate, sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    // ids are handed on together with managedObjectId and the customer id; no user name or creator
    // is passed, unlike the uninstall methods.
    public void unassignPolicyForDevices(final List<Long> ids, final Long managedObjectId)
    {
        profileUninstallWizard.unassignPolicyForDevices(ids, managedObjectId, sessionInformation.getCurrentCustomerId());
    }

    // Group form of the method above; the OsPlatform goes last, after the customer id.
    public void unassignPolicyForGroups(final List<Long> ids, final Long managedObjectId, final OsPlatform platform)
    {
        profileUninstallWizard.unassignPolicyForGroups(ids, managedObjectId, sessionInformation.getCurrentCustomerId(), platform);
    }
}
