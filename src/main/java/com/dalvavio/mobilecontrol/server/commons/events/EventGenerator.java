/*
 * Static factory that builds the EventData objects fired for devices, customers, profiles and
 * users. Each builder picks an EventType and fills an EnumMap keyed by EventParameter. Severity is
 * either the type's fixed value or the result of passing a number to getSeverityCalculated. When a
 * device is given, the customer is read from the device's group, so both must be non-null;
 * customer-level events pass a null device. The timestamp is the current UTC time unless the
 * caller supplies one, and the certificate builders extend the result of generateExpiryEvent.
 */
package com.dalvavio.mobilecontrol.server.commons.events;

import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppMultiRegistrationException;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import org.codehaus.plexus.util.StringUtils;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.PolicyFactory;

public class EventGenerator {

    /**
     * A policy built with nothing allowed keeps no HTML elements or attributes, so sanitizing
     * leaves only the text content.
     */
    public static final PolicyFactory NO_HTML_POLICY = new HtmlPolicyBuilder().toFactory();

    /**
     * Not instantiable; all members are static.
     */
    private EventGenerator() {
    }

    /**
     * A first-time enrollment maps to DEVICE_FIRST_TIME_ENROLLED and any other to
     * DEVICE_SECONDARY_ENROLLED; the app identifier is stored as a parameter.
     */
    public static EventData generateEnrollmentEventData(Device device, String appIdentifier, boolean firstTimeEnrollment) {
        EventType eventType = firstTimeEnrollment ? EventType.DEVICE_FIRST_TIME_ENROLLED : EventType.DEVICE_SECONDARY_ENROLLED;

        Map<EventParameter, Object> parameters = new EnumMap<>(EventParameter.class);
        parameters.put(EventParameter.APP_IDENTIFIER, appIdentifier);
        return new EventData(device, device.getDeviceGroup().getCustomer(), eventType, parameters, eventType.getSeverity(), generatedAt());
    }

    /**
     * Customer-wide event with no device and a null parameter map.
     */
    public static EventData generateCustomerSpecificEventData(Customer customer, EventType eventType){
        return new EventData(null, customer, eventType, null, eventType.getSeverity(), generatedAt());
    }

    public static EventData generateUserEmailMissingEventData(Customer customer, User user) {
        Map<EventParameter, Object> parameters = new EnumMap<>(EventParameter.class);
        // Only the user's id is stored, under the key cloudUserId.
        parameters.put(EventParameter.USER_ID, user.getId());
        EventType eventType = EventType.USER_EMAIL_MISSING;

        return new EventData(null, customer, eventType, parameters, eventType.getSeverity(), generatedAt());
    }

    /**
     * Mirrors the enrollment builder, with DEVICE_UNENROLLED as the fixed type.
     */
    public static EventData generateUnenrollEventData(Device device, String appIdentifier) {
        Map<EventParameter, Object> parameters = new EnumMap<>(EventParameter.class);
        parameters.put(EventParameter.APP_IDENTIFIER, appIdentifier);
        EventType eventType = EventType.DEVICE_UNENROLLED;
        return new EventData(device, device.getDeviceGroup().getCustomer(), eventType, parameters, eventType.getSeverity(), generatedAt());
    }

    /**
     * Records the missing placeholder text and stores the managed object id under PROFILE_ID.
     */
    public static EventData generatePlaceholderMissingEventData(Device device, String placeholder, Long managedObjectId) {
        Map<EventParameter, Object> parameters = new EnumMap<>(EventParameter.class);
        parameters.put(EventParameter.PLACEHOLDER, placeholder);
        parameters.put(EventParameter.PROFILE_ID, managedObjectId);
        EventType eventType = EventType.PLACEHOLDER_MISSING;
        return new EventData(device, device.getDeviceGroup().getCustomer(), eventType, parameters, eventType.getSeverity(), generatedAt());
    }

    public static EventData generateTransitionEventData(Transition transition) {
        Map<EventParameter, Object> parameters = new EnumMap<>(EventParameter.class);
        // The transition type's identifier is stored as the ACTION parameter.
        parameters.put(EventParameter.ACTION, transition.getTransitionType().getTypeIdentifier());

        Device device = transition.getDevice();
        EventType eventType = EventType.DEVICE_TASK_FAILED;
        // Only the three final states are accepted: successful, skipped and completely failed map
        // to succeeded, skipped and failed. Any other status throws IllegalArgumentException, and
        // a null status throws NullPointerException from equals.
        if (transition.getStatus().equals(TransitionState.STATE_RESULT_SUCCESSFUL)) {
            eventType = EventType.DEVICE_TASK_SUCCEEDED;
        } else if (transition.getStatus().equals(TransitionState.STATE_SKIPPED)) {
            eventType = EventType.DEVICE_TASK_SKIPPED;
        } else if (transition.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED)) {
            eventType = EventType.DEVICE_TASK_FAILED;
        } else { // transitionStatus is not in the final state!
            throw new IllegalArgumentException("Should be a final state");
        }

        return new EventData(device, device.getDeviceGroup().getCustomer(), eventType, parameters, eventType.getSeverity(), generatedAt());
    }

    public static EventData generateExpiryEvent(EventType eventType, Customer customer, Date expiryDate, long daysLeft) {
        Map<EventParameter, Object> parameters = new EnumMap<>(EventParameter.class);
        // The expiry instant is rendered as an ISO-8601 string at UTC offset, ending in Z.
        ZonedDateTime dateTime = ZonedDateTime.ofInstant(expiryDate.toInstant(), ZoneOffset.UTC);
        parameters.put(EventParameter.EXPIRATION_DATE, dateTime.toString());

        // Severity is computed from daysLeft rather than fixed, so it depends on how many days
        // remain.
        return new EventData(null, customer, eventType, parameters, eventType.getSeverityCalculated(daysLeft), generatedAt());
    }

    public static EventData generateDeviceEvent(Device device, Customer customer, EventType eventType) {
        // Unlike the other parameterless builders, this passes an empty map instead of null.
        return new EventData(device, customer, eventType, new EnumMap<>(EventParameter.class), eventType.getSeverity(), generatedAt());
    }

    /**
     * Current time in UTC as an ISO-8601 string; each builder without a caller-supplied time calls
     * this once.
     */
    private static String generatedAt() {
        return ZonedDateTime.now(ZoneOffset.UTC).toString();
    }

    public static EventData generateInstalledCertificateAboutToExpireEvent(Device device, Customer customer, Date expiryDate, String certificateName, long daysLeft) {
        // Starts from the generic expiry event, then attaches the device and adds the certificate
        // name to its parameters.
        EventData eventData = generateExpiryEvent(EventType.DEVICE_RENEW_INSTALLED_CERTIFICATE, customer, expiryDate, daysLeft);
        eventData.setDevice(device);
        eventData.getParameters().put(EventParameter.CERTIFICATE_NAME, certificateName);
        return eventData;
    }

    public static EventData generateCertificateOfProfileAboutToExpireEvent(ManagedObject profile, Customer customer, Date expiryDate, String certificateName, long daysLeft) {
        // No device is set here; the profile's id and name go into the parameters instead.
        EventData eventData = generateExpiryEvent(EventType.PROFILE_RENEW_INSTALLED_CERTIFICATE, customer, expiryDate, daysLeft);
        eventData.getParameters().put(EventParameter.PROFILE_ID, profile.getManagedObjectId());
        eventData.getParameters().put(EventParameter.PROFILE_NAME, profile.getName());
        eventData.getParameters().put(EventParameter.CERTIFICATE_NAME, certificateName);
        return eventData;
    }

    public static EventData generateComplianceViolationEvent(Device device, ComplianceViolation violation, ZonedDateTime createdAt) {
        Map<EventParameter, Object> params = new EnumMap<>(EventParameter.class);

        // The violation type object itself is stored, not its string form.
        params.put(EventParameter.COMLIANCE_VIOLATION_TYPE, violation.getType());
        // Only app-related criteria types carry an app identifier, taken from the violation's
        // info.
        if (ComplianceCriteriaType.COMPLIANCE_CRITERIA_APP_TYPE_LIST.contains(violation.getType())) {
            params.put(EventParameter.APP_IDENTIFIER, violation.getInfo());
        }

        EventType eventType = EventType.DEVICE_COMPLIANCE_VIOLATION_DETECTED;
        // Severity follows the violation type's own severity.
        EventSeverity severity = eventType.getSeverityCalculated(violation.getType().getSeverity());

        // The timestamp is the caller's createdAt, not the current time.
        return new EventData(device, device.getDeviceGroup().getCustomer(), eventType, params,
                severity, createdAt.toString());
    }

    public static EventData generateCustomerAfwEnterpriseNotEnrolledEvent(Customer customer) {
        return new EventData(null, customer, EventType.CUSTOMER_AFW_ENTERPRISE_NOT_ENROLLED,
                null, EventType.CUSTOMER_AFW_ENTERPRISE_NOT_ENROLLED.getSeverity(), generatedAt());
    }

    public static EventData generateAfwClientConnectionErrorEvent(Customer customer, int httpStatusCode,
                                                                  String error, String errorDescription) {
        // sanitize error and errorDescription
        String errorValidated = encodeForNoHtmlPolicy(error);
        // abbreviate leaves strings of up to 255 characters unchanged and cuts longer ones to 252
        // characters plus three dots, so a 300-character error becomes 255 characters.
        errorValidated = StringUtils.abbreviate(errorValidated, 255);

        String errorDescriptionValidated = encodeForNoHtmlPolicy(errorDescription);
        errorDescriptionValidated = StringUtils.abbreviate(errorDescriptionValidated, 255);

        Map<EventParameter, Object> parameters = new EnumMap<>(EventParameter.class);
        // The status code is boxed and stored as an Integer.
        parameters.put(EventParameter.HTTP_STATUS_CODE, httpStatusCode);
        parameters.put(EventParameter.ERROR, errorValidated);
        parameters.put(EventParameter.ERROR_DESCRIPTION, errorDescriptionValidated);

        return new EventData(null, customer, EventType.AFW_CLIENT_CONNECTION_ERROR,
                parameters, EventType.AFW_CLIENT_CONNECTION_ERROR.getSeverity(), generatedAt());
    }

    /**
     * No parameters are attached; the customer is read from the device's group.
     */
    public static EventData generateTelecomExpenseManagementThresholdExceededEvent(Device device) {
        return new EventData(device, device.getDeviceGroup().getCustomer(), EventType.DEVICE_TEM_THRESHOLD_EXCEEDED,
                null, EventType.DEVICE_TEM_THRESHOLD_EXCEEDED.getSeverity(), generatedAt());
    }

    /**
     * Records only the app identifier; no device or app name is attached.
     */
    public static EventData generateAfwUnapprovedAppUsedInOtherObject(Customer customer, String appIdentifier) {
        Map<EventParameter, Object> parameters = new EnumMap<>(EventParameter.class);
        parameters.put(EventParameter.APP_IDENTIFIER, appIdentifier);

        return new EventData(null, customer, EventType.AFW_UNAPPROVED_APP_USED_IN_OTHER_OBJECT, parameters,
                EventType.AFW_UNAPPROVED_APP_USED_IN_OTHER_OBJECT.getSeverity(), generatedAt());
    }

    /**
     * Both the identifier and the display name of the app are stored.
     */
    public static EventData generateAfwRequiredAppNotApproved(Customer customer, String appIdentifier, String appName) {
        Map<EventParameter, Object> parameters = new EnumMap<>(EventParameter.class);
        parameters.put(EventParameter.APP_IDENTIFIER, appIdentifier);
        parameters.put(EventParameter.APP_NAME, appName);

        return new EventData(null, customer, EventType.AFW_REQUIRED_APP_NOT_APPROVED, parameters,
                EventType.AFW_REQUIRED_APP_NOT_APPROVED.getSeverity(), generatedAt());
    }

    public static EventData generateVppMultiUserInviteFailed(Customer customer, AppleVppMultiRegistrationException e) {
        Map<EventParameter, Object> parameters = new EnumMap<>(EventParameter.class);
        // The three counts come straight from the exception: total users, registrations not sent
        // and emails not sent.
        parameters.put(EventParameter.USER_TOTAL_COUNT, e.getTotalCount());
        parameters.put(EventParameter.FAILED_REGISTRATION_COUNT, e.getRegistrationNotSentCount());
        parameters.put(EventParameter.FAILED_SEND_EMAIL_COUNT, e.getEmailNotSentCount());
        EventType eventType = EventType.VPP_USER_MULTIINVITE_FAILED;

        return new EventData(null, customer, eventType, parameters, eventType.getSeverity(), generatedAt());
    }

    /**
     * Public entry to the no-HTML policy, also used by this class for the connection-error texts.
     */
    public static String encodeForNoHtmlPolicy(String toEncode) {
        return NO_HTML_POLICY.sanitize(toEncode);
    }
}
