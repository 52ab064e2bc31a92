package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.applevpp.OndemandLicenseAssigner;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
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

import org.jboss.logging.Logger;

/**
 * Wizard for creating UninstallApp Transitions for single Devices and for DeviceGroups.
 *
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class AppUninstallWizard {
    private static final Logger LOGGER = Logger.getLogger(AppUninstallWizard.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private OndemandLicenseAssigner vppLicenseAssigner;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Create UninstallApp transition for all devices of each of the selected device groups.
     * Device must have the platform that matches the App's platform
     *
     * @param deviceGroupIds  IDs of selected device groups
     * @param installedApp    installed app to be uninstalled
     * @param scheduledDate   scheduled date for transition
     * @param customerId      ID of customer at which this wizard is started
     * @param createdBy       audit trail info
     * @param transitionCreator  audit trail info
     * @param platform    platform of App - must match platform of device
     *
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void uninstallAppForGroups(List<Long> deviceGroupIds, InstalledApp installedApp,
            Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator,
            OsPlatform platform) {
        // Only PersistenceOperationException is caught and logged here, so a SecurityException for
        // a foreign device or any runtime failure still leaves this asynchronous call.
        try {
            List<Device> selectedDeviceFromGroup = new ArrayList<>();

            // em.find returns null for an unknown group id, so each id passed in must name an
            // existing group.
            for (Long groupId : deviceGroupIds) {
                DeviceGroup deviceGroup = em.find(DeviceGroup.class, groupId);
                for (Device device : deviceGroup.getDevices()) {
                    // Devices whose OS platform differs from the requested platform are skipped,
                    // so a group with only other platforms adds nothing.
                    if (device.getOs().getPlatform().equals(platform)) {
                        selectedDeviceFromGroup.add(device);
                    }
                }
            }

            // An empty list, whether from no ids, empty groups or no platform match, only logs and
            // creates no transitions.
            if (selectedDeviceFromGroup.isEmpty()) {
                LOGGER.info("cancelling uninstall app transition because selected groups do not contain any devices");
            } else {
                // A device that belongs to two selected groups is in the list twice and gets two
                // transitions.
                for (Device device : selectedDeviceFromGroup) {
                    // The first device that throws PersistenceOperationException ends the loop, so
                    // later devices get no transition.
                    createUninstallAppTransition(device.getDeviceId(), installedApp, scheduledDate, customerId,
                            createdBy, transitionCreator);
                }
            }

        } catch (PersistenceOperationException e) {
            String msg = "could not create uninstall app transitions for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    /**
     * Create UninstallApp transition for device.
     *
     * @param deviceId        ID of selected devices
     * @param installedApp    installed app to be uninstalled
     * @param scheduledDate   scheduled date for transition
     * @param customerId      ID of customer at which this wizard is started
     * @param createdBy       audit trail info
     * @param transitionCreator  audit trail info
     *
     * @throws PersistenceOperationException if persistence fails
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void uninstallAppForDevice(Long deviceId, InstalledApp installedApp, Date scheduledDate,
                                            Long customerId, String createdBy, TransitionCreator transitionCreator) {

        // This goes straight to the shared creator; its PersistenceOperationException and
        // SecurityException reach the caller unchanged.
        createUninstallAppTransition(deviceId, installedApp, scheduledDate, customerId, createdBy, transitionCreator);
    }

    /**
     * Create UninstallApp transition for multiple Devices.
     *
     * @param deviceIds       IDs of selected devices
     * @param installedApp    installed app to be uninstalled
     * @param scheduledDate   scheduled date for transition
     * @param customerId      ID of customer at which this wizard is started
     * @param createdBy       audit trail info
     * @param transitionCreator  audit trail info
     *
     * @throws PersistenceOperationException if persistence fails
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void uninstallAppForDevices(List<Long> deviceIds, InstalledApp installedApp, Date scheduledDate,
                                           Long customerId, String createdBy,
                                           TransitionCreator transitionCreator) throws PersistenceOperationException {
        try {
            // One failing device ends the loop, so devices later in the list are not processed.
            for (Long deviceId : deviceIds) {
                createUninstallAppTransition(deviceId, installedApp, scheduledDate, customerId, createdBy,
                        transitionCreator);
            }
        } catch (PersistenceOperationException e) {
            // The exception is logged and not rethrown, so a caller of this asynchronous method
            // sees no failure.
            String msg = "could not create uninstall app transitions for multiple devices";
            LOGGER.error(msg, e);
            //do not rethrow exception
        }
    }

    Transition createUninstallAppTransition(Long deviceId, InstalledApp installedApp, Date scheduledDate,
            Long customerId, String createdBy, TransitionCreator transitionCreator)
            throws PersistenceOperationException {
        
        LOGGER.debug("createUninstallAppTransition()");
        
        try {
            // em.find returns null for an unknown id, so deviceId must name an existing device
            // that has a device group.
            Device device = em.find(Device.class, deviceId);
            // The device's group customer must match the session customer; otherwise a
            // SecurityException is thrown before any transition is built.
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId())) {
                throw new SecurityException("could not create uninstall app transition for " +
                        device + " with session customer id" + customerId);
            }

            // The flag goes to the transition as the string "true" or "false" and is "true" only
            // when the installed app status is exactly "container".
            String isContainerApp = "container".equals(installedApp.getStatus()) ? "true" : "false";

            Transition transition = TransitionUtils.createUninstallAppTransition(device,
                    installedApp.getIdentifier(), isContainerApp, scheduledDate, createdBy, transitionCreator);

            // Every transition starts in state 0 with code 0; the checks below may then move it to
            // -3 with a reason code.
            transition.updateTransitionState(TransitionState.STATE_NEW,
                    TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents);

            //appType is only set for Windows Desktop
            if (device.getOs().isWinDesktopPlatform()) {
                transition.setProperty("appType", installedApp.getStatus());
            }

            // The checks run in order and only the first failing one sets the state: platform
            // gives -64, then not managed gives -55, then enrollment mode gives -115.
            if (!device.getOs().isAndroidPlatform() && !device.getOs().isIosPlatform()
                    && !device.getOs().isWinDesktopPlatform()) {
                LOGGER.info("cancelling transition because " + device + " has wrong OsPlatform");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system", transitionPerformanceEvents);
            } else if (device.getManagedState() == ManagedState.notManaged) {
                LOGGER.info("cancelling uninstall app transition because " + device + " is not managed");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED, "system", transitionPerformanceEvents);
            } else if (!TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition, device, false,
                    createdBy)) {
                LOGGER.info(MessageFormat.format("cancelling transition because {0} does not support the action due to its enrollment mode", device));
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE, "system", transitionPerformanceEvents);
            }

            // Cancelled transitions are persisted too, so each request leaves a record of the
            // outcome.
            em.persist(transition);

            // The state handler runs after persist, so it always receives the stored transition,
            // including a cancelled one.
            transitionStateHandler.handleTransitionState(transition);

            // VPP license unassignment is attempted for every transition, including cancelled
            // ones; the assigner gets the transition to decide.
            vppLicenseAssigner.handleAppleVppLicenseUnassignment(device, transition, installedApp.getIdentifier());

            return transition;
        } catch (PersistenceException e) {
            // The random id appears both in the fired error event and in the thrown message, so
            // the two can be matched.
            String errid = UUID.randomUUID().toString();
            String msg = "could not create uninstall app transition for device with id " + deviceId;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null,
                    ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }

    /** Removes Apple VPP license assignments from multiple devices
     * 
     * @param deviceSerialNumbers  serial numbers of devices
     * @param app App from which App license will be removed
     * @param customer Customer
     * @param createdBy reference user
     * @throws PersistenceOperationException in case of persistence failure
     */
    public void unassignVppLicenseFromDevices(List<String> deviceSerialNumbers, App app, Customer customer, String createdBy)
                            throws PersistenceOperationException {
        
        LOGGER.debug("unassignVppLicenseFromDevices()");

        try {
            // The first device whose unassignment fails ends the loop, and the error is logged,
            // not rethrown.
            for (String serialNumber : deviceSerialNumbers) {
                unassignVppLicenseFromDevice(serialNumber, app, customer, createdBy);                           
            }
        } catch (PersistenceOperationException poe) {
            String msg = "could not remove license for multiple devices";
            LOGGER.error(msg, poe);
            //do not rethrow exception
        }
    }
      
    /** Removes Apple VPP license assignments to a specific device
     * 
     * @param deviceSerialNumber device serial
     * @param app App from which App license will be removed
     * @param customer Customer
     * @param createdBy reference user
     * @throws PersistenceOperationException in case of persistence failure
     */
    public void unassignVppLicenseFromDevice(String deviceSerialNumber, App app, Customer customer, String createdBy)
                            throws PersistenceOperationException {
        
        LOGGER.debug("unassignVppLicenseFromDevice()");

        try {
            // Only PersistenceException is turned into an error event; other exceptions from the
            // assigner pass through unchanged.
            vppLicenseAssigner.handleAppleVppLicenseUnassignment(deviceSerialNumber, customer, app.getIdentifier());           
        } catch (PersistenceException e) {
            String errid = UUID.randomUUID().toString();
            String msg = "could not remove license from app for device with id " + deviceSerialNumber;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null,
                    ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }    
}
