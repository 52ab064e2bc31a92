package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.applevpp.OndemandLicenseAssigner;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevisionService;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.jboss.logging.Logger;

/**
 * Checks and creates app install transitions
 */
@TransactionAttribute( value = TransactionAttributeType.NOT_SUPPORTED )
@Stateless
@Interceptors( DebugMethodCallInterceptor.class )
public class AppInstallWizard
{
    private static final Logger LOGGER = Logger.getLogger( AppInstallWizard.class );

    @PersistenceContext
    private EntityManager em;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private ManagedObjectRevisionService revisionService;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private OndemandLicenseAssigner vppLicenseAssigner;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * create app install transition for device groups
     * only devices which contain in at least one group are selected.
     * Additionally it is only checked whether the device platform is the same as the app platform and
     * whether the app is allowed for the management type of the device.
     * This async method does not throw exceptions, errors are only logged.
     *
     * @param managedObjectId
     *            id of app to install
     * @param deviceGroupIds
     *            id of groups that may contain devices available for install
     * @param sendManagedSettingsOnly
     *            Send only managed settings for the install app transition
     */
    @Asynchronous
    @TransactionAttribute( value = TransactionAttributeType.REQUIRES_NEW )
    public void installAppForGroups(
        List<Long> deviceGroupIds,
        Long managedObjectId,
        boolean sendManagedSettingsOnly,
        Date scheduledDate,
        Long customerId,
        String createdBy,
        TransitionCreator transitionCreator )
    {
        try
        {
            // The latest revision of the app decides both the target platform and the allowed
            // management types for every device.
            ManagedObjectRevision managedObjectRevision = revisionService.getLastRevision( managedObjectId );
            OsPlatform platform = managedObjectRevision.getOsPlatform();
            ManagedObjectType type = managedObjectRevision.getManagedObjectType();
            List<Device> selectedDeviceFromGroup = new ArrayList<Device>();
            // The groups are searched one after another with no de-duplication, so a device found
            // in two groups is added twice and gets two install transitions.
            for ( Long groupId : deviceGroupIds )
            {
                // A group id that does not exist yields null, and the loop over its devices then
                // fails with a NullPointerException.
                DeviceGroup deviceGroup = em.find( DeviceGroup.class, groupId );
                for ( Device device : deviceGroup.getDevices() )
                {
                    // A revision with no platform selects no device at all.
                    if ( platform != null && platform.equals( device.getOs().getPlatform() ) &&
                        type.isValidManagementType( device.getManagementType() ) )
                    {
                        selectedDeviceFromGroup.add( device );
                    }
                }
            }
            // Nothing is created when no device qualifies; the method only logs that fact.
            if ( selectedDeviceFromGroup.isEmpty() )
            {
                LOGGER.info( "cancelling install app transition because selected groups do not contain any devices" );
            }
            else
            {
                // Each device is handled in turn, so an exception from one device halts the
                // devices after it, while the ones already processed remain in this transaction.
                for ( Device device : selectedDeviceFromGroup )
                {
                    createInstallAppTransition(
                        device.getDeviceId(),
                        managedObjectId,
                        sendManagedSettingsOnly,
                        scheduledDate,
                        customerId,
                        createdBy,
                        transitionCreator );
                }
            }
        }
        catch ( PersistenceOperationException e )
        {
            final String msg = "could not create install app transitions for multiple devices";
            LOGGER.error( msg, e );
        }
    }

    /**
     * create VPP app install transition for device groups
     *
     * @param deviceGroupIds
     *            ids of groups that may contain devices available for install
     * @param managedObjectId
     *            id of app to install
     * @param sendManagedSettingsOnly
     *            Send only managed settings for the install app transition
     */
    @TransactionAttribute( value = TransactionAttributeType.REQUIRES_NEW )
    public void installVppAppForGroups(
        List<Long> deviceGroupIds,
        Long managedObjectId,
        boolean sendManagedSettingsOnly,
        Date scheduledDate,
        Long customerId,
        String createdBy,
        TransitionCreator transitionCreator )
    {
        // Calling through this bypasses the container, so the call runs synchronously in this
        // method's transaction, without the async behaviour or a new transaction.
        this.installAppForGroups(
            deviceGroupIds,
            managedObjectId,
            sendManagedSettingsOnly,
            scheduledDate,
            customerId,
            createdBy,
            transitionCreator );
    }

    /**
     * create app install transition for device
     *
     * @param deviceId
     *            id of device available for install
     * @param managedObjectId
     *            id of app to install
     * @param sendManagedSettingsOnly
     *            Send only managed settings for the install app transition
     * @throws PersistenceOperationException
     */
    @TransactionAttribute( value = TransactionAttributeType.REQUIRES_NEW )
    public void installAppForDevice(
        Long deviceId,
        Long managedObjectId,
        boolean sendManagedSettingsOnly,
        Date scheduledDate,
        Long customerId,
        String createdBy,
        TransitionCreator transitionCreator )
        throws PersistenceOperationException
    {
        // This path skips the group filter; platform, managed state and enrollment mode are
        // checked inside createInstallAppTransition.
        createInstallAppTransition(
            deviceId,
            managedObjectId,
            sendManagedSettingsOnly,
            scheduledDate,
            customerId,
            createdBy,
            transitionCreator );
    }

    /**
     * create app install transition for devices
     *
     * @param deviceIds
     *            ids of device available for install
     * @param managedObjectId
     *            id of app to install
     * @param sendManagedSettingsOnly
     *            Send only managed settings for the install app transition
     */
    @Asynchronous
    @TransactionAttribute( value = TransactionAttributeType.REQUIRES_NEW )
    public void installAppForDevices(
        List<Long> deviceIds,
        Long managedObjectId,
        boolean sendManagedSettingsOnly,
        Date scheduledDate,
        Long customerId,
        String createdBy,
        TransitionCreator transitionCreator )
    {
        try
        {
            for ( Long deviceId : deviceIds )
            {
                createInstallAppTransition(
                    deviceId,
                    managedObjectId,
                    sendManagedSettingsOnly,
                    scheduledDate,
                    customerId,
                    createdBy,
                    transitionCreator );
            }
        }
        catch ( PersistenceOperationException e )
        {
            // need to catch here, because the caller never gets an answer in case of async call
            final String msg = "could not create install app transitions for multiple devices";
            LOGGER.error( msg, e );
        }
    }

    /**
     * create VPP app install transition for devices
     *
     * @param deviceIds
     *            ids of device available for install
     * @param managedObjectId
     *            id of app to install
     * @param sendManagedSettingsOnly
     *            Send only managed settings for the install app transition
     */
    @TransactionAttribute( value = TransactionAttributeType.REQUIRES_NEW )
    public void installVppAppForDevices(
        List<Long> deviceIds,
        Long managedObjectId,
        boolean sendManagedSettingsOnly,
        Date scheduledDate,
        Long customerId,
        String createdBy,
        TransitionCreator transitionCreator )
    {
        // Called directly on this, installAppForDevices runs synchronously in the current
        // transaction rather than asynchronously.
        this.installAppForDevices(
            deviceIds,
            managedObjectId,
            sendManagedSettingsOnly,
            scheduledDate,
            customerId,
            createdBy,
            transitionCreator );
    }

    /**
     * With package visibility, this method is not an EJB business method and runs in the
     * transaction of whichever caller invoked it.
     */
    Transition createInstallAppTransition(
        Long deviceId,
        Long managedObjectId,
        boolean sendManagedSettingsOnly,
        Date scheduledDate,
        Long customerId,
        String createdBy,
        TransitionCreator transitionCreator )
        throws PersistenceOperationException
    {
        LOGGER.debug( "createInstallAppTransition()" );
        try
        {
            Device device = em.find( Device.class, deviceId );

            // The customer check stops installs on devices that belong to a different customer
            // than the session.
            if ( !customerId.equals( device.getDeviceGroup().getCustomer().getCustomerId() ) )
            {
                throw new SecurityException( "could not create install app transition for " +
                    device + " with session customer id" + customerId );
            }

            // get managed object revision
            ManagedObjectRevision managedObjectRevision = revisionService.getLastRevision( managedObjectId );

            Transition transition = TransitionUtils.createInstallAppTransition(
                device,
                managedObjectRevision,
                sendManagedSettingsOnly,
                scheduledDate,
                createdBy,
                transitionCreator );

            // State 0/0 is the starting point; each failed check then sets -3 along with a reason
            // code.
            transition.updateTransitionState( TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents );

            // check OS type
            if ( !checkProperPlatform( device.getOs(), managedObjectRevision ) )
            {
                LOGGER.info( "cancelling transition because " +
                    device + " has wrong OsPlatform" );
                transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG,
                    "system", transitionPerformanceEvents );
            }
            // check managed state
            else if ( !ManagedState.managed.equals( device.getManagedState() ) )
            {
                LOGGER.info( "cancelling install app transition because " + device + " is not managed" );
                transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED,
                    "system", transitionPerformanceEvents );
            }
            // check enrollment mode
            else if (
                !TransitionUtils.validateTransitionForCurrentEnrollmentMode( transition, device, false, createdBy ) )
            {
                LOGGER.info( MessageFormat.format(
                    "cancelling transition because {0} does not support the action due to its enrollment mode",
                    device ) );
                transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE,
                    "system", transitionPerformanceEvents );
            }

            // The transition is persisted even when cancelled, so the record of the outcome is
            // kept.
            em.persist( transition );

            transitionStateHandler.handleTransitionState( transition );

            // check, if this is a VPP app
            final AppRevision appRevision = retrievePossibleVppApp( managedObjectRevision );
            // The VPP license is assigned even when the transition above was cancelled; its result
            // is saved as the "appInstallVppLicenseAssignment" property.
            if ( appRevision != null )
            {
                final boolean isVppLicense =
                    vppLicenseAssigner.handleAppleVppLicenseAssignment( device, transition, appRevision );
                transition.setProperty(
                    "appInstallVppLicenseAssignment",
                    BooleanParser.parseStringText( isVppLicense ) );
            }

            return transition;
        }
        catch ( PersistenceException e )
        {
            final String errid = UUID.randomUUID().toString();
            final String msg = "could not create install app transition for device with id " + deviceId;
            errorEvents.fire( new ErrorEvent(
                e,
                new Date(),
                null,
                createdBy,
                null,
                ErrorEvent.Severity.HIGH,
                msg,
                ErrorEvent.ErrorCategory.JPA,
                errid ) );
            throw new PersistenceOperationException( "[id=" + errid + "] " + msg, e );
        }
    }

    /**
     * Check, if this is platform valid
     * On macOS, pkg file apps require at least version 10.13.6
     *
     * @param installedOs
     *            the OS the app should be installed on
     * @param managedObjectRevision
     *            the app to be installed
     * @return true, if the app is installable on this platform
     */
    protected boolean checkProperPlatform( final Os installedOs, ManagedObjectRevision managedObjectRevision )
    {
        // Only Android, iOS, Windows desktop and macOS are supported; any other platform returns
        // false.
        boolean supported =
            installedOs.isAndroidPlatform() || installedOs.isIosPlatform() || installedOs.isWinDesktopPlatform() ||
                installedOs.isMacOsPlatform();
        if ( installedOs.isMacOsPlatform() )
        {
            // On macOS the revision is cast to AppRevision, so a non-app revision on a macOS
            // device throws ClassCastException.
            final AppRevision appRevision = (AppRevision) managedObjectRevision;
            if ( AppType.macosPkgFile.equals( appRevision.getAppType() ) )
            {
                // Check, if this macOs supports pkg file
                final DefaultArtifactVersion actualVersion =
                    new DefaultArtifactVersion( installedOs.getVersion().replaceAll( " ", "" ) );
                final DefaultArtifactVersion minVersion = new DefaultArtifactVersion( "10.13.6" );
                // Maven version ordering compares numerically piece by piece, so 10.14 counts as
                // greater than 10.13.6 and 10.9 as lower.
                supported = actualVersion.compareTo( minVersion ) >= 0;
            }
        }
        return supported;
    }

    /**
     * Check, if this is a VPP app.
     * This check only compares if managed object is an app and contains the app store id.
     *
     * @param managedObjectRevision
     *            the app to be checked
     * @return the app revision, if it is an VPP app, null otherwise
     */
    protected AppRevision retrievePossibleVppApp( final ManagedObjectRevision managedObjectRevision )
    {
        if ( managedObjectRevision instanceof AppRevision )
        {
            final AppRevision appRevision = (AppRevision) managedObjectRevision;
            final Long adamId = IOSMDMTools.extractAppStoreIdFromLink( appRevision.getFileUrl() );
            // A null result means the file URL holds no App Store id, so the app is not treated as
            // a VPP app.
            if ( adamId != null )
            { // vpp apps need the apple store adam id to be set
                return appRevision;
            }
        }
        return null;
    }

}
