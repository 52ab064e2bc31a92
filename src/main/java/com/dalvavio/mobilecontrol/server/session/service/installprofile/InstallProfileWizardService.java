package com.dalvavio.mobilecontrol.server.session.service.installprofile;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.InstallProfileWizard;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * Provides delegation methods to the install profile wizard.
 */
@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class InstallProfileWizardService implements Serializable {

    private static final long serialVersionUID = -2525102316442722847L;

    /**
     * The {@link InstallProfileWizard} to delegate to.
     */
    @Inject
    private InstallProfileWizard installProfileWizard;

    /**
     * {@link SessionInformation} used to get information about the session.
     * Example: The current customer id.
     */
    @Inject
    private SessionInformation sessionInformation;

    /**
     * Installs the given profile on the devices with the given ids at the given date.
     *
     * @param devicesForProfileUpdate A list of all devices that have been selected by the user.
     * @param managedObjectId         The primary id of the profile that should be installed.
     * @param execDate                The date, at which the profile should be installed.
     */
    public void installProfileForDevices(final List<Long> devicesForProfileUpdate,
                                         final Long managedObjectId,
                                         final Date execDate) {
        // The customer id, user name and transition creator are always read from the current
        // session at call time, so callers never supply them and cannot act on behalf of another
        // customer or user.
        this.installProfileWizard.installProfileForDevices(devicesForProfileUpdate,
                managedObjectId,
                execDate,
                this.sessionInformation.getCurrentCustomerId(),
                this.sessionInformation.getLoggedInUserName(),
                this.sessionInformation.getTransitionCreator());
    }

    /**
     * Assigns the given profile on the devices with the given ids.
     *
     * @param devicesForProfileUpdate A list of all devices that have been selected by the user.
     * @param managedObjectId         The primary id of the profile that should be assigned.
     * @param androidProfileType      The type of the android profile.
     */
    public void assignAndroidProfileForDevices(final List<Long> devicesForProfileUpdate,
                                               final Long managedObjectId,
                                               final AndroidProfileType androidProfileType,
                                               final boolean assignAsLatest) {

        // Unlike the install methods, no execution date or transition creator is passed, so the
        // assignment carries no schedule of its own. The customer and user still come from the
        // session.
        this.installProfileWizard.assignAndroidPolicyForDevices(devicesForProfileUpdate,
                managedObjectId,
                this.sessionInformation.getCurrentCustomerId(),
                this.sessionInformation.getLoggedInUserName(),
                androidProfileType,
                assignAsLatest);
    }

    /**
     * Assigns the given profile on the devices with the given ids.
     *
     * @param devicesForProfileUpdate A list of all devices that have been selected by the user.
     * @param managedObjectId         The primary id of the profile that should be assigned.
     * @param iosProfileType          The type of the ios profile.
     */
    public void assignIosProfileForDevices(final List<Long> devicesForProfileUpdate,
                                           final Long managedObjectId,
                                           final IosProfileType iosProfileType,
                                           final boolean assignAsLatest) {
        // Mirrors the Android variant, but routes to the iOS assignment path. The profile type
        // must match the platform of the given profile, since each platform has its own wizard
        // method.
        this.installProfileWizard.assignIosPolicyForDevices(devicesForProfileUpdate,
                managedObjectId,
                this.sessionInformation.getCurrentCustomerId(),
                this.sessionInformation.getLoggedInUserName(),
                iosProfileType,
                assignAsLatest);
    }

    /**
     * Installs the given profile on the groups with the given ids at the given date.
     *
     * @param groupIDsForProfileUpdate A list of all groups that have been selected by the user.
     * @param managedObjectId          The primary id of the profile that should be installed.
     * @param execDate                 The date, at which the profile should be installed.
     */
    public void installProfileForGroups(final List<Long> groupIDsForProfileUpdate,
                                        final Long managedObjectId,
                                        final Date execDate) {
        // The same session values as the device install are forwarded, so group and device
        // installs record the same customer, user and creator for one session.
        this.installProfileWizard.installProfileForGroups(groupIDsForProfileUpdate,
                managedObjectId,
                execDate,
                this.sessionInformation.getCurrentCustomerId(),
                this.sessionInformation.getLoggedInUserName(),
                this.sessionInformation.getTransitionCreator());
    }

}
