/*
 * Creates task bundle transitions that assign a task bundle revision to devices, either for one
 * device synchronously or for a list of devices or device groups asynchronously. Every path first
 * loads the revision by its managed object id through the injected TaskBundleWizardTransactional
 * helper. It then hands each device id and that revision back to the helper to create and persist
 * the transition. The single-device overloads funnel into two nine-argument helper calls that
 * differ only in whether an AFW managed-domain flag or a managed Apple ID is passed. The bulk
 * methods load the revision once, reuse it for every device, and log per-device failures without
 * stopping the loop.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleRevision;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransition;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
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
 * By default methods run outside any transaction (NOT_SUPPORTED). The single-device methods
 * override this with SUPPORTS, so they join a caller's transaction when one exists and otherwise
 * also run without one. Every business call passes through DebugMethodCallInterceptor.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class TaskBundleWizard {

    // The logging system
    private static final Logger LOGGER = Logger.getLogger(TaskBundleWizard.class);
    /**
     * Shared text for the logs and error events of both bulk methods; an error id or the device is
     * added around it, never inside it.
     */
    private static final String LOG_COULD_NOT_CREATE_TASK_FOR_DEVICES = "could not create transfer task bundle transitions for multiple devices";

    // The entity manager
    @PersistenceContext
    private EntityManager em;

    /**
     * Receives one ErrorEvent for each device in the bulk methods whose failure was an
     * UnknownException or a PersistenceException.
     */
    @Inject
    private Event<ErrorEvent> errorEvents;

    // Helper that loads task bundle revisions and persists the transitions
    @Inject
    private TaskBundleWizardTransactional transactional;

    /**
     * Used only by the device-group path to turn group ids into devices.
     */
    @Inject
    private DeviceDAO deviceDAO;

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TaskBundleTransition createTaskBundleTransitionForDevice(Long deviceId, Long managedObjectId,
                                            Date scheduledDate, Long customerId,
                                            String createdBy, TransitionCreator transitionCreator) throws UnknownException {
        // Shortest overload: the request is treated as not being an AFW managed-domain enrollment,
        // and through the next overload the SSP configuration id ends up null.
        return this.createTaskBundleTransitionForDevice(deviceId, managedObjectId, scheduledDate, customerId,
                createdBy, transitionCreator, false);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TaskBundleTransition createTaskBundleTransitionForDevice(Long deviceId, Long managedObjectId,
                                   Date scheduledDate, Long customerId,
                                   String createdBy, TransitionCreator transitionCreator, boolean isAfwManagedDomainEnrollment) throws UnknownException {
        // With a boolean argument, the null literal resolves to the boolean/Long overload, so the
        // SSP configuration id is null.
        return this.createTaskBundleTransitionForDevice(deviceId, managedObjectId, scheduledDate, customerId,
                createdBy, transitionCreator, isAfwManagedDomainEnrollment, null);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TaskBundleTransition createTaskBundleTransitionForDevice(Long deviceId, Long managedObjectId,
                                                                    Date scheduledDate, Long customerId,
                                                                    String createdBy, TransitionCreator transitionCreator, String managedAppleId) throws UnknownException {
        // The String argument selects the String/Long overload, again with a null SSP
        // configuration id.
        return this.createTaskBundleTransitionForDevice(deviceId, managedObjectId, scheduledDate, customerId,
                createdBy, transitionCreator, managedAppleId, null);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TaskBundleTransition createTaskBundleTransitionForDevice(Long deviceId, Long managedObjectId,
                                                                    Date scheduledDate, Long customerId,
                                                                    String createdBy, TransitionCreator transitionCreator, boolean isAfwManagedDomainEnrollment, Long sspConfigurationId) throws UnknownException {
        // The revision is loaded first because the helper's create call takes the revision itself,
        // not its managed object id.
        TaskBundleRevision taskBundleRevision = transactional.loadTaskBundleRevision(managedObjectId);
        // Passes null as the managed Apple ID, so only the AFW flag distinguishes this call from
        // the managed Apple ID variant.
        return transactional.createAndPersistTaskBundleTransition(deviceId, taskBundleRevision, scheduledDate, customerId, createdBy,
                transitionCreator, isAfwManagedDomainEnrollment, null, sspConfigurationId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TaskBundleTransition createTaskBundleTransitionForDevice(Long deviceId, Long managedObjectId,
                                                                    Date scheduledDate, Long customerId,
                                                                    String createdBy, TransitionCreator transitionCreator, String managedAppleId, Long sspConfigurationId) throws UnknownException {
        TaskBundleRevision taskBundleRevision = transactional.loadTaskBundleRevision(managedObjectId);
        // Mirror of the call above: the AFW flag is fixed to false and the managed Apple ID is
        // forwarded instead. Example: a call with managedAppleId "x" and no SSP id arrives here
        // with sspConfigurationId null.
        return transactional.createAndPersistTaskBundleTransition(deviceId, taskBundleRevision, scheduledDate, customerId, createdBy,
                transitionCreator, false, managedAppleId, sspConfigurationId);
    }

    /**
     * Returns to the caller at once and runs on a container thread; as a void asynchronous method,
     * nothing it throws reaches the caller. It inherits NOT_SUPPORTED, so each device is handled
     * by a separate helper call rather than inside one shared transaction of this bean.
     */
    @Asynchronous
    public void createTaskBundleTransitionForDevices(List<Long> deviceIds, Long managedObjectId,
                                                     Date scheduledDate, Long customerId,
                                                     String createdBy, TransitionCreator transitionCreator) {

        // Loaded once for the whole list, so if this throws, no device gets a transition. An empty
        // list still performs this load and then does nothing.
        TaskBundleRevision taskBundleRevision = transactional.loadTaskBundleRevision(managedObjectId);

        String errid;
        // Devices are handled in list order, and a duplicate id gets a second helper call.
        for (Long deviceId : deviceIds) {
            try {
                transactional.createAndPersistTaskBundleTransition(deviceId, taskBundleRevision, scheduledDate, customerId, createdBy, transitionCreator);
            } catch (UnknownException e) {
                // A fresh id for each failure ties the log line to the ErrorEvent that carries the
                // same id.
                errid = UUID.randomUUID().toString();
                LOGGER.error("[id=" + errid + "] " + LOG_COULD_NOT_CREATE_TASK_FOR_DEVICES, e);
                errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, LOG_COULD_NOT_CREATE_TASK_FOR_DEVICES, ErrorEvent.ErrorCategory.OTHER, errid));
            } catch (PersistenceException e) {
                errid = UUID.randomUUID().toString();
                LOGGER.error("[id=" + errid + "] " + LOG_COULD_NOT_CREATE_TASK_FOR_DEVICES, e);
                // Same handling as above, but the event is categorised as JPA instead of OTHER.
                errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, LOG_COULD_NOT_CREATE_TASK_FOR_DEVICES, ErrorEvent.ErrorCategory.JPA, errid));
            } catch (Exception e) {
                // Any other exception is only logged, with the device id instead of an error id,
                // and fires no event; the loop then continues with the next device.
                LOGGER.error(LOG_COULD_NOT_CREATE_TASK_FOR_DEVICES + " " + deviceId, e);
            }
        }
    }

    /**
     * Works like the device-list method, except that the device ids come from the given groups.
     */
    @Asynchronous
    public void createTaskBundleTransitionForDeviceGroups(List<Long> deviceGroupIds, Long managedObjectId,
                                                          Date scheduledDate, Long customerId,
                                                          String createdBy, TransitionCreator transitionCreator) {
        TaskBundleRevision taskBundleRevision = transactional.loadTaskBundleRevision(managedObjectId);

        // Passes the group ids, the customer id and the revision's OS platform to the DAO lookup;
        // each device it returns gets one helper call.
        List<Device> devices = deviceDAO.listDevicesByDeviceGroupsIdsAndCustomerIdAndOsPlatform(deviceGroupIds, customerId, taskBundleRevision.getOsPlatform());
        String errid;
        for (Device device : devices) {
            try {
                transactional.createAndPersistTaskBundleTransition(device.getDeviceId(), taskBundleRevision, scheduledDate, customerId, createdBy, transitionCreator);
            } catch (UnknownException e) {
                errid = UUID.randomUUID().toString();
                LOGGER.error("[id=" + errid + "] " + LOG_COULD_NOT_CREATE_TASK_FOR_DEVICES, e);
                errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, LOG_COULD_NOT_CREATE_TASK_FOR_DEVICES, ErrorEvent.ErrorCategory.OTHER, errid));
            } catch (PersistenceException e) {
                errid = UUID.randomUUID().toString();
                LOGGER.error("[id=" + errid + "] " + LOG_COULD_NOT_CREATE_TASK_FOR_DEVICES, e);
                errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, LOG_COULD_NOT_CREATE_TASK_FOR_DEVICES, ErrorEvent.ErrorCategory.JPA, errid));
            } catch (Exception e) {
                // Unlike the id loop, this appends the device object itself to the message,
                // through its toString.
                LOGGER.error(LOG_COULD_NOT_CREATE_TASK_FOR_DEVICES + " " + device, e);
            }
        }
    }

    /**
     * Replaces the injected helper; every later call on this instance uses the given one.
     */
    public void setTransactional(TaskBundleWizardTransactional transactional) {
        this.transactional = transactional;
    }

    /**
     * Runtime-retained method annotation carrying a TransitionType. It is package-private, so only
     * code in this package can refer to it.
     */
    @Retention(value = RetentionPolicy.RUNTIME)
    @Inherited
    @Target(ElementType.METHOD)
    @interface TaskCreationMethod {
        TransitionType type();
    }

}
