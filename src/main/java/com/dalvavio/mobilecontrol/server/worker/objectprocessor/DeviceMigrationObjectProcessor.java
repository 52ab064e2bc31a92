/*
 * Exports a transition's device to Central, or re-sends the push for a device that an existing
 * mapping row marks as already migrated. For a new export, every assigned managed object must
 * carry the customer's migration flag. The device is then serialised with the task bundles its
 * compliance violations reference and a customer-specific key, and sent to Central. A mapping row
 * is written from the returned Central id. Client-app devices are pushed and left waiting for the
 * app's sync, other devices are deleted locally, and failures become retry or failed states.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.apns.AppApnsResult;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportHttpClient;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUnresolvedReferenceException;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMapping;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMappingDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceState;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportDeviceJSON;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(value = {DebugMethodCallInterceptor.class})
public class DeviceMigrationObjectProcessor extends AbstractObjectProcessor {

    private static final Logger LOGGER = Logger.getLogger(DeviceMigrationObjectProcessor.class);

    @Inject
    private CentralExportHttpClient centralClient;

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private TaskBundleDAO taskBundleDAO;

    // Its mapping rows are both the migration record and the marker that isDeviceMigrated looks
    // for.
    @Inject
    private CentralExportDeviceMappingDAO centralExportDeviceMappingDAO;

    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected void handleTransitionSpecific(Transition transition) {

        // Declared outside the try so the finally block can clear the key bytes on every exit
        // path, including the returns in the catch blocks.
        byte[] decryptionKey = null;

        try {
            Device device = transition.getDevice();

            // On a re-run no new mapping is written. For client-app devices the wait state is set
            // after triggerDevice, so it replaces whatever state the push result set.
            if (isDeviceMigrated(device)) {
                //some devices were already migrated
                //we are sending again the notification to the device
                triggerDevice(transition, device);

                if (DeviceUtils.isManagedByClientApp(device)) {
                    transition.updateTransitionState(TransitionState.STATE_WAIT_FOR_APP_CENTRAL_MIGRATE_SYNC, TransitionErrorCodes.NO_ERROR, "Migration", transitionPerformanceEvents);
                }

                return;
            }

            Customer customer = transition.getCustomer();

            List<TaskBundle> taskBundlesForViolationActions = new ArrayList<>();
            // NumberUtils.isDigits keeps only non-empty all-digit strings. For example, "42"
            // becomes 42L, while null, "", "-3" or "abc" are dropped. A digit string too long for
            // a long makes Long.valueOf throw, which lands in the general catch block.
            List<Long> taskBundleIds = device.getComplianceViolations().stream()
                    .map(ComplianceViolation::getActionTransferTaskBundle)
                    .filter(NumberUtils::isDigits)
                    .map(Long::valueOf)
                    .collect(Collectors.toList());

            taskBundlesForViolationActions = taskBundleDAO.listByCustomerIdAndTaskBundleIds(customer.getCustomerId(), taskBundleIds);

            // Runs before the key is generated and before anything is sent, so a missing flag
            // stops the migration with nothing exported.
            checkMigrationFlags(customer, device);

            decryptionKey = config.generateCustomerSpecificKey(transition.getCustomer().getCustomerId());

            CentralExportDeviceJSON deviceJSON = CentralExportDeviceJSON.fromEntity(customer, device, taskBundlesForViolationActions, decryptionKey);

            customer.getCustomerProperties();

            Long centralDeviceId = centralClient.sendDeviceToCentral(customer, deviceJSON);
            CentralExportDeviceMapping deviceMapping = new CentralExportDeviceMapping();
            deviceMapping.setCentralSmcDeviceId(centralDeviceId);
            deviceMapping.setCustomer(customer);
            deviceMapping.setDeviceId(device.getDeviceId());
            deviceMapping.setDeviceName(device.getName());
            deviceMapping.setEmail(device.getEmail());
            deviceMapping.setInsertDate(new Date());
            deviceMapping.setInsertedBy("Migration");
            deviceMapping.setPlatform(device.getOs().getPlatform());
            // The mapping's UDID prefers a non-blank legacyIosMdmEnrolled property and otherwise
            // falls back to the UDID property.
            if (StringUtils.isNotBlank(device.getPropertyValue("legacyIosMdmEnrolled"))) {
                deviceMapping.setUdid(device.getPropertyValue("legacyIosMdmEnrolled"));
            } else {
                deviceMapping.setUdid(device.getPropertyValue("UDID"));
            }
            if (device.getUser() != null) {
                deviceMapping.setUserName(device.getUser().getDisplayName());
            } else {
                deviceMapping.setUserName("N/A");
            }
            // The mapping state matches the branch below: WAITING_FOR_CENTRAL_SYNC goes with the
            // transition wait state, and MIGRATED goes with local deletion.
            if (DeviceUtils.isManagedByClientApp(device)) {
                deviceMapping.setDeviceState(CentralExportDeviceState.WAITING_FOR_CENTRAL_SYNC);
            } else {
                deviceMapping.setDeviceState(CentralExportDeviceState.MIGRATED);
            }

            // Persisted before the push or deletion, so a later run finds it through
            // isDeviceMigrated and takes the re-send path instead of exporting again.
            centralExportDeviceMappingDAO.persistOrMerge(deviceMapping, "Migration");

            if (DeviceUtils.isManagedByClientApp(device)) {
                triggerDevice(transition, device);
                transition.updateTransitionState(TransitionState.STATE_WAIT_FOR_APP_CENTRAL_MIGRATE_SYNC, TransitionErrorCodes.NO_ERROR, "Migration", transitionPerformanceEvents);
            } else {
                // Non-client-app devices are deleted with "Migration" as the actor and get no push
                // or state change from this method.
                deviceDAO.delete(device.getDeviceId(), "Migration", false, false, false);
            }

            // Flushing inside the try writes pending changes now, so persistence errors are raised
            // here and handled by the catch blocks rather than at commit.
            em.flush();

        } catch (ConcurrentModificationException cme) {
            //device was modified in another transaction, so this one is ignored
            transition.updateTransitionState(TransitionState.STATE_RETRY, TransitionErrorCodes.NO_ERROR, "Migration", transitionPerformanceEvents);
            // This is the only case that sets STATE_RETRY. Every other exception ends the
            // transition as completely failed.
            ExceptionConstants.handleKnownException(LOGGER, cme, "Device migration failed, because device has been modified in another transaction");
            return;
        } catch (CentralExportHttpClient.CentralConnectionException cce) {
            // A Central connection failure is not retried and ends with
            // ERROR_CENTRAL_CONNECTION_FAILED.
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_CENTRAL_CONNECTION_FAILED, "Migration", transitionPerformanceEvents);
            ExceptionConstants.handleKnownException(LOGGER, cce, "Device migration failed, could not establish connection to Central");
            return;
        } catch (Exception e) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_GENERAL, "Migration", transitionPerformanceEvents);
            ExceptionConstants.handleKnownException(LOGGER, e, "Device migration failed");
            return;
        } finally {
            CommonUtilities.clearByteArrays(decryptionKey);
        }
    }

    /**
     * Checks, if device was already migrated
     *
     * @param device device to check
     * @return true, if a device mapping exists for the device
     */
    private boolean isDeviceMigrated(Device device) {
        // Any mapping present for device.getId() counts, whatever its state, so a
        // WAITING_FOR_CENTRAL_SYNC row also leads to the re-send path.
        return centralExportDeviceMappingDAO.getByDeviceIdOpt(device.getId()).isPresent();
    }

    /**
     * This will send the possible Push notifications, depending on the device platform.
     */
    void triggerDevice(Transition transition, Device device) {
        // Client-app iOS devices get a start-migration push from the SmSec app manager when
        // isSmSecOnlyEnrolled holds, otherwise from the app manager. Every non-successful result
        // is recorded as a connection failure, without retry.
        if (device.getOs().isIosPlatform()) {
            if (DeviceUtils.isManagedByClientApp(device)) {
                AppApnsResult apnsResult = null;
                if (DeviceUtils.isSmSecOnlyEnrolled(device)) {
                    apnsResult = this.apnsConnectionManagerForSmSecApp.sendStartMigrationPushNotification(device);

                } else {
                    apnsResult = this.apnsConnectionManagerForApp.sendStartMigrationPushNotification(device);
                }

                if (AppApnsResult.successful.equals(apnsResult)) {
                    transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR, "Migration", transitionPerformanceEvents);
                } else {
                    transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_IOS_APP_APNS_CONNECTION_FAILED, "Migration", transitionPerformanceEvents);
                }
            } else {
                this.triggerDeviceViaAPNS(transition, device);
            }

        } else if (device.getOs().isMacOsPlatform()) {

            this.triggerDeviceViaAPNS(transition, device);

        } else if (device.getOs().isAndroidPlatform()) {

            this.triggerDeviceViaGCM(transition, device);

        } else if (device.getOs().isWinDesktopPlatform()) {

            // Only Windows desktop is handled. Windows phone devices get no push and keep their
            // state.
            this.triggerDeviceViaWNS(transition, device);

        } else if (device.getOs().isChromePlatform()) {
            // Chrome devices are pushed whatever their management type.
            triggerDeviceViaFCM(transition, device, "chrome_extension_app.");
        }
    }


    /**
     * Checks, that all managedObjects have the right property for the central migration
     *
     * @param customer corresponding customer
     * @param device   device to check
     */
    void checkMigrationFlags(Customer customer, Device device) {

        String migrationFlagKey = ManagedObjectUtils.buildExportMigrationFlagPropertyKey(customer.getCustomerId());

        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            ManagedObject managedObject = assignedObject.getAssigned();
            // Null assignments are skipped. The first managed object whose flag is null or empty
            // throws and stops the whole migration, while a whitespace-only value passes because
            // StringUtils.isEmpty does not trim.
            if (managedObject != null) {
                String moMigrationFlag = managedObject.getPropertyValue(migrationFlagKey);

                if (StringUtils.isEmpty(moMigrationFlag)) {
                    throw new CentralExportUnresolvedReferenceException(customer, managedObject,
                            "ManagedObject does not have property CentralExportMigrationFlag", moMigrationFlag);
                }
            }
        }
    }

}
