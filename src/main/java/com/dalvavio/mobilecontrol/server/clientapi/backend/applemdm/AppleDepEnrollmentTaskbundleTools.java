/*
 * Schedules a task bundle for a device whose properties name one under the DEP enrollment key. The
 * bundle id is read from the device property and checked against the device's customer through
 * TaskBundleDAO. It is then passed to TaskBundleWizard, which creates a transition dated now and
 * created by the system, and the property is removed afterwards. The bean runs without a
 * transaction by default, but its one method joins the caller's transaction, and the property
 * removal happens within it.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.TaskBundleWizard;

import java.util.Date;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
@LocalBean
public class AppleDepEnrollmentTaskbundleTools {

    private static final Logger LOGGER = Logger.getLogger(AppleDepEnrollmentTaskbundleTools.class);

    @Inject
    protected TaskBundleDAO taskBundleDAO;

    @Inject
    protected TaskBundleWizard taskBundleWizard;


    /**
     * MANDATORY means that calling this method without an active transaction throws an EJB
     * exception instead of starting a new transaction.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void checkAndCreateDepEnrollmentTaskbundleTransition(Device device) {
        // toLong falls back to -1 when the property is missing or not a number. That value, like 0
        // or any negative id, skips the whole block, including the property removal. For example,
        // "abc" gives -1, so nothing happens.
        long taskbundleId = NumberUtils.toLong(device.getPropertyValue("AppleDepEnrollmentInstallTaskBundleId"), -1);
        if (taskbundleId > 0) {
            //noinspection unchecked
            TaskBundle taskbundleCheck = taskBundleDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(taskbundleId, device.getCustomer().getCustomerId(), false, false);
            // The property is removed in every case below: when the bundle is not found for this
            // customer, which only logs a warning, when creating the transition throws
            // UnknownException, and on success. A failed attempt is therefore not repeated.
            if (taskbundleCheck != null) {
                try {
                    LOGGER.info("create task bundle transition for DEP enrollment device " + device);
                    taskBundleWizard.createTaskBundleTransitionForDevice(device.getDeviceId(), taskbundleCheck.getManagedObjectId(), new Date(), device.getCustomer().getCustomerId(), "system", TransitionCreator.system);
                } catch (UnknownException e) {
                    LOGGER.error("could not create a task bundle transiton for task bundle with id " + device.getPropertyValue("AppleDepEnrollmentInstallTaskBundleId") + " for DEP device " + device, e);
                }
            } else {
                LOGGER.warn("could not find DEP enrollment task bundle with id " + taskbundleId + " for " + device);
            }
            // remove device property so the task bundle is not handled again
            device.removeProperty("AppleDepEnrollmentInstallTaskBundleId");
        }
    }

}
