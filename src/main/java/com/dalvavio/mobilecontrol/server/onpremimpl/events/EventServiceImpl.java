/*
 * Turns incoming on-premise event data into persisted event history records. A list of events
 * arrives at handleEvents, which passes each one to handleEvent and keeps going when one fails; a
 * single event can also arrive at handleEvent directly. handleEvent reloads the customer, drops
 * events the customer utilities report as not relevant, and fills a base EventHistory with the
 * fields every event shares. It then picks a type-specific builder: from the static DECISION_MAP,
 * or from one of two instance methods that need the DAO. That builder wraps the base record in a
 * richer subtype before the customer is updated and the record is saved.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.events;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ThreatType;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.AfwClientConnectionErrorEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.AfwRequiredAppNotApprovedEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.AfwUnapprovedAppUsedInOtherObjectEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.ComplianceViolationEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.DeviceCertExpirationEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.DeviceTaskEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.DeviceUnenrollmentEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistoryDAO;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.ExpirationEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.ImplicitCleanSmSecEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.ManInTheMiddleAttackEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.PlaceholderMissingEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.ProfileCertExpirationEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.SmSecEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.VppMultiUserInviteFailedEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.WebFilteringEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.json.ManInTheMiddleAttackEventDetailsJson;
import com.dalvavio.mobilecontrol.server.commons.events.BasicEventService;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventParameter;
import com.dalvavio.mobilecontrol.server.commons.events.EventService;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.ManInTheMiddleAttackingType;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.WebFilteringAction;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.WebFilteringType;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Stateless bean carrying the BasicEventService qualifier, with every business call routed through
 * DebugMethodCallInterceptor; it keeps no per-call state apart from the injected DAOs.
 */
@BasicEventService
@Stateless
@Interceptors({DebugMethodCallInterceptor.class})
public class EventServiceImpl implements EventService {

    private static final Logger LOGGER = Logger.getLogger(EventServiceImpl.class);

    // catch exceptions for each data... only log exception... continue processing
    public void handleEvents(@Observes @OnPremEvent List<EventData> eventDatas) {
        // Each element is handled on its own, so a bad parameter or an unparseable date in one
        // event never stops the events after it from being stored.
        for (EventData eventData : eventDatas) {
            try {
                handleEvent(eventData);
            } catch (Exception e) {
                // Only the event's string form is logged at error level; the exception and its
                // stack trace appear only when debug logging is enabled.
                LOGGER.error("Could not process event " + eventData);
                LOGGER.debug(e);
            }
        }
    }

    // Saves the finished history record and resolves profile references for the two handlers that
    // are instance methods.
    @Inject
    EventHistoryDAO eventHistoryDAO;
    @Inject
    UserDAO userDAO;
    // Reloads the event's customer and records that event data has been posted for it.
    @Inject
    CustomerDAO customerDAO;



    // Also observes single OnPremEvent events; on that path nothing catches exceptions, so a
    // failure propagates to whoever fired the event.
    public void handleEvent(@Observes @OnPremEvent EventData eventData) {
        // Looks the customer up again by the id carried in the event, passing the
        // customerProperties metamodel attribute. The relevance check and the stored record
        // therefore use the loaded customer, not the object inside the event data.
        final Customer customer = customerDAO.getById(eventData.getCustomer().getId(), Customer_.customerProperties);

        // An event judged irrelevant returns before anything is written: no history row is created
        // and updateAfterPostEventData is not called.
        if(!CustomerUtils.isEventRelevant(customer,eventData)) {
            return;
        }

        final Device device = eventData.getDevice();

        EventHistory eventHistory = new EventHistory();

        eventHistory.setCustomer(customer);
        eventHistory.setSeverity(eventData.getSeverity());
        eventHistory.setType(eventData.getType());
        eventHistory.setDevice(device);
        // Events without a device, such as customer-level renewals, leave the user unset.
        if (device != null) {
            eventHistory.setUser(device.getUser());
        }

        // A missing or malformed reportedAt throws here, before any handler runs or anything is
        // persisted. The value is stored as epoch milliseconds in UTC.
        eventHistory.setReportedAt(stringToDate(eventData.getReportedAt()).getTime());

        // Types that are absent from the map and are not one of the two types checked below stay a
        // plain EventHistory with only the shared fields.
        final EventTypeHandler eventTypeHandler = DECISION_MAP.get(eventData.getType());

        if (eventTypeHandler != null) {
            eventHistory = eventTypeHandler.handle(eventHistory, eventData);
        } else if (EventType.PROFILE_RENEW_INSTALLED_CERTIFICATE.equals(eventData.getType())) {
            eventHistory = handleProfileCertExpiryEvent(eventHistory, eventData);
        } else if (EventType.PLACEHOLDER_MISSING.equals(eventData.getType())) {
            eventHistory = handlePlaceholderMissingEvent(eventHistory, eventData);
        }

        // This runs only after the type-specific handler has succeeded, so an exception from a
        // handler leaves both the customer update and the history insert undone.
        customerDAO.updateAfterPostEventData(eventHistory.getCustomer().getCustomerId(),
                Arrays.asList(eventData));
        // The handler's returned object is what gets saved, not the base record built above. The
        // string passed is the name this service writes for the persisting actor.
        eventHistoryDAO.persistOrMerge(eventHistory, "system");
    }

    // Builds an ExpirationEventHistory from the base record and then wraps that in a
    // profile-certificate record. Every parameter is read by a direct cast, so a value of the
    // wrong type throws ClassCastException.
    private EventHistory handleProfileCertExpiryEvent(EventHistory eventHistory,
            EventData eventData) {
        Long profileId = (Long) eventData.getParameters().get(
                EventParameter.PROFILE_ID);
        String certificateName = (String) eventData.getParameters().get(
                EventParameter.CERTIFICATE_NAME);
        // Unlike the placeholder handler, this one does not check for null and passes PROFILE_ID
        // straight to the DAO.
        ManagedObject profile = eventHistoryDAO.getProfileReference(profileId);

        String expiryDateParam = (String) eventData.getParameters().get(
                EventParameter.EXPIRATION_DATE);
        Date expiryDate = stringToDate(expiryDateParam);

        return new ProfileCertExpirationEventHistory(
                new ExpirationEventHistory(eventHistory, expiryDate),
                certificateName, profile);
    }

    // Same as the profile certificate handler but without a profile lookup, so it can stay static
    // and be registered in DECISION_MAP.
    private static EventHistory handleDeviceCertExpiryEvent(EventHistory eventHistory,
            EventData eventData) {

        String certificateName = (String) eventData.getParameters().get(
                EventParameter.CERTIFICATE_NAME);

        String expiryDateParam = (String) eventData.getParameters().get(
                EventParameter.EXPIRATION_DATE);
        Date expiryDate = stringToDate(expiryDateParam);

        return new DeviceCertExpirationEventHistory(
                new ExpirationEventHistory(eventHistory, expiryDate),
                certificateName);
    }

    private EventHistory handlePlaceholderMissingEvent(EventHistory eventHistory,
            EventData eventData) {
        Long profileId = (Long) eventData.getParameters().get(
                EventParameter.PROFILE_ID);
        // The profile is optional here: without PROFILE_ID the record is stored with a null
        // profile and no lookup is made.
        ManagedObject profile = null;
        if (profileId != null) {
            profile = eventHistoryDAO.getProfileReference(profileId);
        }

        String placeholder = (String) eventData.getParameters().get(
                EventParameter.PLACEHOLDER);

        return new PlaceholderMissingEventHistory(eventHistory, placeholder, profile);
    }

    // Shared by the SmSec detected and cleaned-up types. SMSEC_TYPE is a string converted with
    // ThreatType.fromString. SMSEC_DETECTED_AT goes through stringToDate, so it must carry an
    // offset and must be present.
    private static EventHistory handleSmSecEvent(EventHistory eventHistory,
            EventData eventData) {
        final Map<EventParameter, Object> parameters = eventData
                .getParameters();

        final String identifier = (String) parameters
                .get(EventParameter.SMSEC_IDENTIFIER);
        final String transferName = (String) parameters
                .get(EventParameter.SMSEC_TYPE);
        final ThreatType threatType = ThreatType.fromString(transferName);
        final String threatName = (String) parameters
                .get(EventParameter.SMSEC_THREAT);

        final String detectedAtIdoString = (String) parameters
                .get(EventParameter.SMSEC_DETECTED_AT);
        final Date detectedAt = stringToDate(detectedAtIdoString);

        return new SmSecEventHistory(eventHistory, identifier, threatType,
                threatName, detectedAt);
    }

    private static EventHistory handleSmSecEventImplicitCleanup(EventHistory eventHistory,
            EventData eventData) {
        // This cast cannot fail, because handleSmSecEvent always returns an SmSecEventHistory.
        final SmSecEventHistory smSecEventHistory = (SmSecEventHistory) handleSmSecEvent(eventHistory, eventData);

        // IMPLICIT is passed through as a possibly null Boolean; no default is applied when the
        // parameter is missing.
        final Boolean implicitCleanup = (Boolean) eventData.getParameters().get(EventParameter.IMPLICIT);

        return new ImplicitCleanSmSecEventHistory(smSecEventHistory, implicitCleanup);
    }

    // The threat type and action arrive as JSON-style strings and are mapped through each enum's
    // getByJsonValue.
    private static EventHistory handleWebFilteringEvent(EventHistory eventHistory, EventData eventData) {
        final String url = (String) eventData.getParameters().get(EventParameter.URL);

        final WebFilteringType webFilteringType = WebFilteringType.getByJsonValue((String) eventData.getParameters().get(EventParameter.THREAT_TYPE));

        final WebFilteringAction action = WebFilteringAction.getByJsonValue((String) eventData.getParameters().get(EventParameter.ACTION));

        // This uses ZonedDateTime.parse's default ISO zoned format rather than stringToDate. A
        // trailing region id such as [Europe/Paris] is therefore accepted, while an offset is
        // still required. A null value throws.
        final Instant dateAsInstant = ZonedDateTime.parse((String) eventData.getParameters().get(EventParameter.ADDED_TO_QUARANTINE)).toInstant();
        final Date addedToQuarantine = Date.from(dateAsInstant);

        return new WebFilteringEventHistory(eventHistory, url, webFilteringType, action, addedToQuarantine);
    }

    private static EventHistory handleManInTheMiddleEvent(EventHistory eventHistory, EventData eventData) {
        // Parsed the same way as the web filtering quarantine date: the offset is required and an
        // optional bracketed zone id is accepted.
        final Instant dateAsInstant = ZonedDateTime.parse((String) eventData.getParameters().get(EventParameter.DETECTED_AT)).toInstant();
        final Date detectedAt = Date.from(dateAsInstant);

        final String ssid = (String) eventData.getParameters().get(EventParameter.SSID);

        final String bssid = (String) eventData.getParameters().get(EventParameter.BSSID);

        final Object attackingTypesObject = eventData.getParameters().get(EventParameter.ATTACKING_TYPES);

        final List<ManInTheMiddleAttackingType> attackingTypes;
        // The list is kept only when its first element is an attacking type; other items are then
        // filtered out. For example, [A, "x", B] becomes [A, B], while ["x", A] or an empty list
        // becomes the empty list.
        if (attackingTypesObject != null
                && attackingTypesObject instanceof List
                && !((List) attackingTypesObject).isEmpty()
                && ((List) attackingTypesObject).get(0) instanceof ManInTheMiddleAttackingType) {
            attackingTypes = ((List<?>) attackingTypesObject).stream()
                    .filter(item -> item instanceof ManInTheMiddleAttackingType)
                    .map(item -> (ManInTheMiddleAttackingType) item)
                    .collect(Collectors.toList());
        } else {
            attackingTypes = Collections.emptyList();
        }

        // The BSSID and attacking types are not stored as separate fields. They are bundled into a
        // details object and encoded as one string, while the SSID and detection time are passed
        // to the record on their own.
        final ManInTheMiddleAttackEventDetailsJson detailsJson = new ManInTheMiddleAttackEventDetailsJson(bssid, attackingTypes);

        final String jsonStringB64 = JSONTools.toJsonStringB64(detailsJson);

        return new ManInTheMiddleAttackEventHistory(eventHistory, ssid, jsonStringB64, detectedAt);
    }

    private static EventHistory handleComplianceViolationDetectedEvent(EventHistory eventHistory, EventData eventData) {
        final Map<EventParameter, Object> params = eventData
                .getParameters();

        // The violation type is expected to be stored in the parameters as the enum itself, not as
        // a string, so a string value would fail this cast.
        final ComplianceCriteriaType complianceCriteriaType = (ComplianceCriteriaType) params
                .get(EventParameter.COMLIANCE_VIOLATION_TYPE);

        final String whitelistedAppIdentifier = (String) params
                .get(EventParameter.APP_IDENTIFIER);

        return new ComplianceViolationEventHistory(eventHistory,
                complianceCriteriaType, whitelistedAppIdentifier);
    }

    // One handler covers succeeded, skipped, cancelled and failed tasks; the outcome is kept only
    // through the event type set on the base record.
    private static EventHistory handleDeviceTaskEvent(EventHistory eventHistory, EventData eventData) {
        final String action = (String) eventData.getParameters().get(EventParameter.ACTION);
        return new DeviceTaskEventHistory(eventHistory, action);
    }

    // Registered for first-time enrollment, secondary enrollment and unenrollment alike, and
    // records only the app identifier.
    private static EventHistory handleDeviceUnEnrollmentEvent(EventHistory eventHistory, EventData eventData) {
        final String appIdentifier = (String) eventData.getParameters().get(EventParameter.APP_IDENTIFIER);
        return new DeviceUnenrollmentEventHistory(eventHistory, appIdentifier);
    }

    // Shared by all six customer renewal types, including licences and tokens, despite the local
    // variable's name. A missing EXPIRATION_DATE throws inside stringToDate.
    private static EventHistory handleExpiryEvent(EventHistory eventHistory, EventData eventData) {
        final String apnsExpiryDate = (String) eventData.getParameters().get(
                EventParameter.EXPIRATION_DATE);
        return new ExpirationEventHistory(eventHistory, stringToDate(apnsExpiryDate));
    }

    private static Date stringToDate(String dateAsString) {
        // The offset in the string is required by the formatter and is kept. For example,
        // 10:00+02:00 is stored as 08:00 UTC. A null or malformed string throws.
        final Instant instant = ZonedDateTime.parse(dateAsString, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                .toInstant();
        return Date.from(instant);
    }

    private static EventHistory handleAfwUnapprovedAppUsedInOtherObjectEvent(
            EventHistory eventHistory, EventData eventData) {
        final String appId = (String) eventData.getParameters().get(
                EventParameter.APP_IDENTIFIER);
        return new AfwUnapprovedAppUsedInOtherObjectEventHistory(eventHistory,
                appId);
    }

    private static EventHistory handleAfwRequiredAppNotApprovedEvent(
            EventHistory eventHistory, EventData eventData) {
        final String appId = (String) eventData.getParameters().get(
                EventParameter.APP_IDENTIFIER);
        final String appName = (String) eventData.getParameters().get(
                EventParameter.APP_NAME);
        return new AfwRequiredAppNotApprovedEventHistory(eventHistory, appId,
                appName);
    }

    private static EventHistory handleAfwClientConnectionErrorEvent(
            EventHistory eventHistory, EventData eventData) {
        // The status code must be stored as an Integer; a Long or a String in the map throws
        // ClassCastException.
        final Integer httpStatusCode = (Integer) eventData.getParameters().get(
                EventParameter.HTTP_STATUS_CODE);
        final String error = (String) eventData.getParameters().get(
                EventParameter.ERROR);
        final String errorDescription = (String) eventData.getParameters().get(
                EventParameter.ERROR_DESCRIPTION);

        return new AfwClientConnectionErrorEventHistory(eventHistory,
                httpStatusCode, error, errorDescription);
    }

    private static EventHistory handleVppMultiInviteFailedEvent(
            EventHistory eventHistory, EventData eventData) {
        // All three counts are read as Integer and passed on unchecked, so any of them may be null
        // if the parameter is absent.
        final Integer totalUsers = (Integer) eventData.getParameters().get(
                EventParameter.USER_TOTAL_COUNT);
        final Integer invitationFailCount = (Integer) eventData.getParameters().get(
                EventParameter.FAILED_REGISTRATION_COUNT);
        final Integer emailFailCount = (Integer) eventData.getParameters().get(
                EventParameter.FAILED_SEND_EMAIL_COUNT);

        return new VppMultiUserInviteFailedEventHistory(eventHistory, totalUsers, invitationFailCount,
                emailFailCount);
    }

    // event types handled by a static handler; the remaining types are dispatched in handleEvent
    private static final Map<EventType, EventTypeHandler> DECISION_MAP;

    static {
        // An EnumMap keeps lookups by event type cheap and ordered by enum declaration. Adding a
        // second put for the same type would silently replace the first handler.
        final Map<EventType, EventTypeHandler> actualDecisionMap = new EnumMap<>(EventType.class);

        actualDecisionMap.put(EventType.CUSTOMER_RENEW_APNS_CERTIFICATE, EventServiceImpl::handleExpiryEvent);
        actualDecisionMap.put(EventType.CUSTOMER_RENEW_SMC_LICENSE, EventServiceImpl::handleExpiryEvent);
        actualDecisionMap.put(EventType.CUSTOMER_RENEW_APPLE_DEP_TOKEN, EventServiceImpl::handleExpiryEvent);
        actualDecisionMap.put(EventType.CUSTOMER_RENEW_APPLE_VPP_TOKEN, EventServiceImpl::handleExpiryEvent);
        actualDecisionMap.put(EventType.CUSTOMER_RENEW_KNOX_LICENSE, EventServiceImpl::handleExpiryEvent);
        actualDecisionMap.put(EventType.CUSTOMER_RENEW_SSL_SERVER_CERT, EventServiceImpl::handleExpiryEvent);

        // The two cleaned-up types registered further below use the implicit-cleanup variant
        // instead, which adds the IMPLICIT flag on top of the same SmSec fields.
        actualDecisionMap.put(EventType.SMSEC_THREAT_CLEANED_UP, EventServiceImpl::handleSmSecEvent);
        actualDecisionMap.put(EventType.SMSEC_LOW_REP_APP_DETECTED, EventServiceImpl::handleSmSecEvent);
        actualDecisionMap.put(EventType.SMSEC_PUA_DETECTED, EventServiceImpl::handleSmSecEvent);
        actualDecisionMap.put(EventType.SMSEC_THREAT_DETECTED, EventServiceImpl::handleSmSecEvent);
        actualDecisionMap.put(EventType.SMSEC_LOW_REP_APP_CLEANED_UP, EventServiceImpl::handleSmSecEventImplicitCleanup);
        actualDecisionMap.put(EventType.SMSEC_PUA_CLEANED_UP, EventServiceImpl::handleSmSecEventImplicitCleanup);

        actualDecisionMap.put(EventType.WEB_FILTERING, EventServiceImpl::handleWebFilteringEvent);

        actualDecisionMap.put(EventType.MAN_IN_THE_MIDDLE_ATTACK_DETECTED, EventServiceImpl::handleManInTheMiddleEvent);

        actualDecisionMap.put(EventType.DEVICE_TASK_SUCCEEDED, EventServiceImpl::handleDeviceTaskEvent);
        actualDecisionMap.put(EventType.DEVICE_TASK_SKIPPED, EventServiceImpl::handleDeviceTaskEvent);
        actualDecisionMap.put(EventType.DEVICE_TASK_CANCELLED, EventServiceImpl::handleDeviceTaskEvent);
        actualDecisionMap.put(EventType.DEVICE_TASK_FAILED, EventServiceImpl::handleDeviceTaskEvent);

        actualDecisionMap.put(EventType.DEVICE_FIRST_TIME_ENROLLED, EventServiceImpl::handleDeviceUnEnrollmentEvent);
        actualDecisionMap.put(EventType.DEVICE_SECONDARY_ENROLLED, EventServiceImpl::handleDeviceUnEnrollmentEvent);
        actualDecisionMap.put(EventType.DEVICE_UNENROLLED, EventServiceImpl::handleDeviceUnEnrollmentEvent);

        actualDecisionMap.put(EventType.DEVICE_RENEW_INSTALLED_CERTIFICATE, EventServiceImpl::handleDeviceCertExpiryEvent);

        actualDecisionMap.put(EventType.DEVICE_COMPLIANCE_VIOLATION_DETECTED, EventServiceImpl::handleComplianceViolationDetectedEvent);

        actualDecisionMap.put(EventType.AFW_UNAPPROVED_APP_USED_IN_OTHER_OBJECT, EventServiceImpl::handleAfwUnapprovedAppUsedInOtherObjectEvent);
        actualDecisionMap.put(EventType.AFW_CLIENT_CONNECTION_ERROR, EventServiceImpl::handleAfwClientConnectionErrorEvent);
        actualDecisionMap.put(EventType.AFW_REQUIRED_APP_NOT_APPROVED, EventServiceImpl::handleAfwRequiredAppNotApprovedEvent);

        actualDecisionMap.put(EventType.VPP_USER_MULTIINVITE_FAILED, EventServiceImpl::handleVppMultiInviteFailedEvent);

        // Wrapped as unmodifiable so that no code can change the shared static dispatch table at
        // runtime; it is filled once during class initialisation.
        DECISION_MAP = Collections.unmodifiableMap(actualDecisionMap);
    }

    // The functional shape that every map entry follows: it takes the base record and the raw
    // event data and returns the record to persist, which may be a subtype wrapping the base.
    private interface EventTypeHandler {
        EventHistory handle(EventHistory eventHistory, EventData eventData);
    }

}
