/*
 * Turns the security app's reports into lists of EventData, one event per threat, web-filter item
 * or man-in-the-middle detection. For scan results, generateDifferenceEventData compares two scans
 * by each detail's combined identifier and passes every added or removed detail to
 * generateEventData. That method picks the event type, severity and parameters from the threat
 * type and whether the threat was cleaned up. The web-filtering and man-in-the-middle methods each
 * build one event per input item. The bean holds no state, so its methods can be called in any
 * order.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.smsec;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.ManInTheMiddleDetectionJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.WebFilteringJson;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanDetail;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanResult;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanSettings;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ThreatType;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventParameter;
import com.dalvavio.mobilecontrol.server.commons.events.EventSeverity;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.WebFilteringAction;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.collections4.CollectionUtils;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class})
public class SecurityAppEventDataGenerator {

  // Found events come first in the list, followed by cleaned-up events. When both scans are null
  // the result is an empty, mutable list.
  public List<EventData> generateDifferenceEventData(ScanResult oldResult,
                                                     ScanResult newResult, Device device) {
    List<EventData> eventDataList = new ArrayList<>();

    if (oldResult == null && newResult == null) {
      return eventDataList;
    }

    // all threats are newly detected
    if (oldResult == null) {
      // With no previous scan, every detail is reported as detected, and each detection date comes
      // from the detail's own quarantine date.
      eventDataList = newResult.getScanDetails()
          .stream()
          .map(detail -> generateEventData(device, detail,
              newResult.getScanSettings(), newResult.getScanDate(), false))
          .collect(Collectors.toList());

      // all threats are cleaned up
    } else if (newResult == null) {
      // With no new scan, every old detail is reported as cleaned up. No settings are passed, so
      // low-reputation and PUA events get IMPLICIT false. The current time is used as the
      // detection date.
      eventDataList = oldResult.getScanDetails()
          .stream()
          .map(detail -> generateEventData(device, detail, null, new Date(), true))
          .collect(Collectors.toList());

      // check for threats that were added or deleted
    } else {
      // Collectors.toMap throws IllegalStateException if two details in one scan share a combined
      // identifier, so each identifier must be unique within a scan.
      Map<String, ScanDetail> detailMapOld = oldResult.getScanDetails()
          .stream()
          .collect(Collectors.toMap(ScanDetail::getCombinedIdentifier,
              scanDetail -> scanDetail));

      Map<String, ScanDetail> detailMapNew = newResult.getScanDetails()
          .stream()
          .collect(Collectors.toMap(ScanDetail::getCombinedIdentifier,
              scanDetail -> scanDetail));

      List<EventData> foundEventDataList = detailMapNew.entrySet()
          .stream()
          .filter(detailEntry -> !detailMapOld.containsKey(detailEntry.getKey()))
          .map(detailEntry -> generateEventData(device, detailEntry.getValue(),
              newResult.getScanSettings(), newResult.getScanDate(), false))
          .collect(Collectors.toList());

      // Details that exist only in the old scan are cleaned up, yet they are built with the new
      // scan's settings and date, because that scan is the one that no longer contains them.
      List<EventData> cleanedUpEventDataList = detailMapOld.entrySet()
          .stream()
          .filter(detailEntry -> !detailMapNew.containsKey(detailEntry.getKey()))
          .map(detailEntry -> generateEventData(device, detailEntry.getValue(),
              newResult.getScanSettings(), newResult.getScanDate(), true))
          .collect(Collectors.toList());

      eventDataList.addAll(foundEventDataList);
      eventDataList.addAll(cleanedUpEventDataList);
    }

    return eventDataList;
  }

  /**
   * Generate the actual event
   *
   * @param device       - the device
   * @param detail       - the reference to the quarantined detail
   * @param scanSettings - the settings which apply to the scan
   * @param scanDate     - the date used as detection date for cleaned up details
   * @param cleanedUp    - was the detail cleaned up?
   * @return created event data
   */
  EventData generateEventData(Device device, ScanDetail detail, ScanSettings scanSettings, Date scanDate,
                              boolean cleanedUp) {
    Map<EventParameter, Object> parameters = new HashMap<>();
    EventType eventType = EventType.SMSEC_THREAT_DETECTED;
    EventSeverity severity = EventSeverity.LOW;

    // This creation timestamp is taken from the clock on every call, so it is separate from the
    // detection date below.
    String eventCreatedIso8601DateString = ZonedDateTime.now(ZoneOffset.UTC).toString();
    String detectedIso8601DateString = null;

    // For a cleaned-up detail the detection date is the scan date passed in, not the detail's
    // quarantine date.
    if (cleanedUp) {
      detectedIso8601DateString = ZonedDateTime.ofInstant(scanDate.toInstant(), ZoneOffset.UTC).toString();

      if (ThreatType.lowrep.equals(detail.getThreatType())) {
        // IMPLICIT is true only when settings are present and detection for this threat type is
        // turned off. For example, a lowrep detail with low-reputation detection disabled gives
        // IMPLICIT true and type SMSEC_LOW_REP_APP_CLEANED_UP, while null settings give false.
        if (scanSettings != null && !scanSettings.getLowRepAppDetectionEnabled()) {
          parameters.put(EventParameter.IMPLICIT, true);
        } else {
          parameters.put(EventParameter.IMPLICIT, false);
        }
        eventType = EventType.SMSEC_LOW_REP_APP_CLEANED_UP;
      } else if (ThreatType.pua.equals(detail.getThreatType())) {
        if (scanSettings != null && !scanSettings.getPuaDetectionEnabled()) {
          parameters.put(EventParameter.IMPLICIT, true);
        } else {
          parameters.put(EventParameter.IMPLICIT, false);
        }
        eventType = EventType.SMSEC_PUA_CLEANED_UP;
      } else {
        eventType = EventType.SMSEC_THREAT_CLEANED_UP;
      }

      // Cleaned-up events take a fixed severity from their event type. Detected events instead
      // compute it from the threat type.
      severity = eventType.getSeverity();
    } else {
      detectedIso8601DateString = ZonedDateTime.ofInstant(detail.getAddedToQuarantine().toInstant(), ZoneOffset.UTC).toString();

      // Any threat type other than lowrep, pua or suspicious keeps the default
      // SMSEC_THREAT_DETECTED set above.
      if (ThreatType.lowrep.equals(detail.getThreatType())) {
        eventType = EventType.SMSEC_LOW_REP_APP_DETECTED;
      } else if (ThreatType.pua.equals(detail.getThreatType())) {
        eventType = EventType.SMSEC_PUA_DETECTED;
      } else if (ThreatType.suspicious.equals(detail.getThreatType())) {
        eventType = EventType.SMSEC_THREAT_DETECTED;
      }

      severity = eventType.getSeverityCalculated(detail.getThreatType());
    }

    parameters.put(EventParameter.SMSEC_IDENTIFIER, detail.getIdentifier());
    parameters.put(EventParameter.SMSEC_TYPE, detail.getThreatType().getTransferName());
    // If the detail has no threat name, its plain name is used instead.
    parameters.put(EventParameter.SMSEC_THREAT, detail.getThreatName() != null ? detail.getThreatName() : detail.getName());
    parameters.put(EventParameter.SMSEC_DETECTED_AT, detectedIso8601DateString);

    // The customer is reached through the device's group, so the device must belong to a group.
    return new EventData(device, device.getDeviceGroup().getCustomer(), eventType, parameters, severity,
        eventCreatedIso8601DateString);
  }

  public List<EventData> generateWebFilteringEvents(Device device, Customer customer, WebFilteringJson webFilteringJson) {
    // A null report or an empty item list returns an immutable empty list, so callers must not add
    // to it.
    if (webFilteringJson == null || CollectionUtils.isEmpty(webFilteringJson.getItems())) {
      return Collections.emptyList();
    }

    List<EventData> eventDataList = new ArrayList<>(webFilteringJson.getItems().size());
    EventType eventType = EventType.WEB_FILTERING;
    for (WebFilteringJson.WebFilteringItemJson item : webFilteringJson.getItems()) {
      // The epoch milliseconds are rendered in UTC; for example, 0 becomes 1970-01-01T00:00Z. The
      // same string is used both as the ADDED_TO_QUARANTINE parameter and as the event's creation
      // timestamp.
      String addedToQuarantine = ZonedDateTime
          .ofInstant(Instant.ofEpochMilli(item.getAddedToQuarantineDate()), ZoneOffset.UTC).toString();
      WebFilteringAction action = item.getAction();

      Map<EventParameter, Object> parameters = new EnumMap<>(EventParameter.class);
      parameters.put(EventParameter.ADDED_TO_QUARANTINE, addedToQuarantine);
      parameters.put(EventParameter.URL, item.getUrl());
      parameters.put(EventParameter.THREAT_ID, item.getThreatId());
      parameters.put(EventParameter.THREAT_NAME, item.getThreatName());
      parameters.put(EventParameter.THREAT_TYPE, item.getThreatType().getJsonValue());
      parameters.put(EventParameter.THREAT_LINK, item.getThreatLink());
      parameters.put(EventParameter.ACTION, action.getJsonValue());

      // Severity depends on the action taken on the item, not on its threat type.
      EventSeverity severity = eventType.getSeverityCalculated(action);
      eventDataList.add(new EventData(device, customer, eventType, parameters, severity, addedToQuarantine));
    }
    return eventDataList;
  }

  public List<EventData> generateManInTheMiddleEvents(Device device, Customer customer, List<ManInTheMiddleDetectionJson> manInTheMiddleDetectionList) {
    if (CollectionUtils.isEmpty(manInTheMiddleDetectionList)) {
      return Collections.emptyList();
    }

    List<EventData> eventDataList = new ArrayList<>(manInTheMiddleDetectionList.size());
    // The clock is read once, so every event from this call shares the same generatedAt value and
    // the same base for its detection time.
    ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
    String generatedAt = now.toString();
    EventType eventType = EventType.MAN_IN_THE_MIDDLE_ATTACK_DETECTED;
    for (ManInTheMiddleDetectionJson item : manInTheMiddleDetectionList) {
      long attackAge = item.getAttackAge();
      // The attack age is counted in seconds back from now; for example, an age of 90 at 12:00:00
      // gives 11:58:30.
      String detectedAt = now.minusSeconds(attackAge).toString();

      Map<EventParameter, Object> parameters = new EnumMap<>(EventParameter.class);
      parameters.put(EventParameter.DETECTED_AT, detectedAt);
      parameters.put(EventParameter.SSID, item.getSsid());
      parameters.put(EventParameter.BSSID, item.getBssid());
      parameters.put(EventParameter.ATTACKING_TYPES, item.getAttackingTypes());

      // Every man-in-the-middle event gets the fixed severity of its event type, whatever the
      // attack type.
      EventSeverity severity = eventType.getSeverity();
      eventDataList.add(new EventData(device, customer, eventType, parameters, severity, generatedAt));
    }
    return eventDataList;
  }
}
