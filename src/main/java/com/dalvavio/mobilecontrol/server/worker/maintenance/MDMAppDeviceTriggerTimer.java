/*
 * Once a minute, and only on the cluster master, sends a delayed sync trigger to each managed
 * Android, iOS and Windows Phone device whose next app sync is due and whose last trigger is old
 * enough. doWork computes two time limits, and loadDevices turns them into a criteria query over
 * devices and their properties, capped at MAX_DEVICES_PER_ITERATION rows. doWork then builds a
 * platform-specific TriggerMessage for each device, sends it through Messaging and records the
 * send time in the device's "Last MDM App Sync Trigger" property. The next run's query reads that
 * property, so a successful send holds the device back for the configured gap.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.apns.APNSConnectionManagerForApp;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyPK_;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty_;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.os.Os_;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.AndroidNotificationService;
import com.dalvavio.mobilecontrol.server.worker.cluster.ClusterNodeController;
import com.dalvavio.mobilecontrol.server.worker.windowsappnotify.WindowsAppNotificationService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.jboss.logging.Logger;

/**
 * This will trigger the MDM-App to perform a sync.
 *
 */
@Singleton
@Startup
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@DependsOn({"MdmSystemConfiguration", "ClusterNodeController"})
@Interceptors({DebugMethodCallInterceptor.class})
@ConcurrencyManagement(value = ConcurrencyManagementType.CONTAINER)
public class MDMAppDeviceTriggerTimer implements Serializable {

  private static final long serialVersionUID = -7048541925088627621L;

  private static final Logger LOGGER = Logger.getLogger(MDMAppDeviceTriggerTimer.class);

  // Caps one run; further due devices wait for a later minute's run.
  private static final Integer MAX_DEVICES_PER_ITERATION = 100;

  @Inject
  MdmSystemConfiguration config;

  @Inject
  ClusterNodeController clusterNodeController;

  @PersistenceContext
  EntityManager em;

  @Inject
  AndroidNotificationService androidNotificationService;

  @Inject
  WindowsAppNotificationService windowsAppNotificationservice;

  @Inject
  APNSConnectionManagerForApp apnsConnectionManagerForApp;

  @Inject
  Messaging messagingService;

  // Non-persistent, so it fires at second 15 of every minute while the server runs and is not kept
  // across restarts. REQUIRES_NEW overrides the class-level NOT_SUPPORTED, so the query and
  // property updates run in a transaction of their own.
  @Schedule(minute = "*/1", second = "15", hour = "*", persistent = false)
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void doWork() {
    // this does only run on master node
    if (!clusterNodeController.isMasterNode()) {
      LOGGER.debug("skipping mdm app trigger timer, because this is not the master node");
      return;
    }

    // latest last trigger time that still allows a new trigger
    long lastTriggerAttempt = System.currentTimeMillis() - config.getCoreMinAppTriggerAttemptGap();

    // get the current time
    long nextSyncTrigger = System.currentTimeMillis();

    // fetch devices
    LOGGER.debug("getting all devices for mdm app synchronization trigger (" +
        "Next MDM App Sync Trigger lower equal than " + nextSyncTrigger + ", " +
        "Last MDM App Sync Trigger lower equal than " + lastTriggerAttempt + ")");
    // Example: with the clock at N and a configured gap of 600,000 ms, a device qualifies only if
    // its last trigger is at or before N − 600,000 and its next-sync value is at or before N. The
    // two limits come from separate clock reads taken a moment apart.
    List<Device> devices = loadDevices(lastTriggerAttempt, nextSyncTrigger);
    LOGGER.debug("found " + devices.size() + " matching devices for this iteration");

    // trigger devices
    for (Device device : devices) {

      // Set in one of the three platform branches below; any other platform reaches continue, so
      // no message is sent and no timestamp is written.
      TriggerMessage triggerMessage;

      // build the trigger message
      if (device.getOs().isAndroidPlatform()) {
        triggerMessage = TriggerMessage.buildAndroidSmcTriggerMessage(device.getDeviceId());
      } else if (device.getOs().isIosPlatform()) {
        triggerMessage = TriggerMessage.buildIosAppTriggerMessage(device.getDeviceId(), "iosapp.silent");
      } else if (device.getOs().isWinPhonePlatform()) {
        triggerMessage = TriggerMessage.buildWindowsAppTriggerMessage(device.getDeviceId(), "wns.sync");
      } else {
        // don't trigger not concerned devices
        continue;
      }

      // set the trigger delay
      triggerMessage.setDelayInSeconds((int) TimeUnit.MINUTES.toSeconds(5));

      // trigger device
      try {
        // The delay set just above is 5 minutes, or 300 seconds. The timestamp is written only
        // after sendTriggerMessage returns; a MessagingException skips it, so the device is picked
        // up again on a later run.
        messagingService.sendTriggerMessage(triggerMessage);

        // update last trigger timestamp
        device.setProperty("Last MDM App Sync Trigger", String.valueOf(System.currentTimeMillis()), DevicePropertyType.server);
      } catch (MessagingException e) {
        // Handled per device, so one failed send does not stop the loop over the remaining
        // devices.
        ExceptionConstants.handleKnownException(LOGGER, e, "Trigger failed");
      }
    }
  }

  /**
   * Loads the managed Android, iOS and Windows Phone devices that are due for an MDM app sync
   * trigger, limited to MAX_DEVICES_PER_ITERATION results.
   *
   * @param lastTriggerAttempt latest allowed value of the last sync trigger
   * @param nextSyncTrigger latest allowed value of the next sync trigger
   * @return the matching devices
   */
  protected List<Device> loadDevices(Long lastTriggerAttempt, Long nextSyncTrigger) {
    LOGGER.debug("loadDevices()");

    CriteriaBuilder cb = em.getCriteriaBuilder();
    CriteriaQuery<Device> cq = cb.createQuery(Device.class);
    Root<Device> root = cq.from(Device.class);

    // All collected predicates are passed to where together, which combines them with AND.
    List<Predicate> predicates = new ArrayList<>();

    // add management state for the select statement
    predicates.add(cb.and(
        new Predicate[]{
            cb.equal(
                root.get(Device_.managedState),
                ManagedState.managed
            )
        }));

    // only the platforms that doWork triggers, so devices of others do not fill the limited result
    predicates.add(root.get(Device_.os).get(Os_.platform).in(OsPlatform.android, OsPlatform.ios, OsPlatform.windowsphone));

    // The inner join means a device with no "Next MDM App Sync Trigger" property is never
    // selected.
    Join<Device, DeviceProperty> triggerJoin = root.join(Device_.deviceProperties, JoinType.INNER);
    predicates.add(cb.and(
        new Predicate[]{
            cb.equal(
                triggerJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey),
                "Next MDM App Sync Trigger"
            )
        }));

    // The stored value text is compared against the decimal string form of the millisecond limit.
    predicates.add(cb.and(
        new Predicate[]{
            cb.lessThanOrEqualTo(
                triggerJoin.get(DeviceProperty_.value),
                String.valueOf(nextSyncTrigger)
            )
        }));

    // A second join over the same property collection gives an independent alias, so one joined
    // row can match the next-sync key while another matches the last-trigger key.
    Join<Device, DeviceProperty> lastTriggerJoin = root.join(Device_.deviceProperties, JoinType.LEFT);
    predicates.add(cb.and(
        new Predicate[]{
            cb.equal(
                lastTriggerJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey),
                "Last MDM App Sync Trigger"
            )
        }));

    // Devices triggered less than the configured gap ago fail this test.
    predicates.add(cb.and(
        new Predicate[]{
            cb.lessThanOrEqualTo(
                lastTriggerJoin.get(DeviceProperty_.value),
                String.valueOf(lastTriggerAttempt)
            )
        }));

    // There is no ordering, so when more than 100 devices are due, the database decides which ones
    // come back.
    cq.select(root).where(predicates.toArray(new Predicate[predicates.size()]));
    TypedQuery<Device> query1 = em.createQuery(cq);

    // add static limit to result list
    return query1.setMaxResults(MAX_DEVICES_PER_ITERATION).getResultList();
  }

}
