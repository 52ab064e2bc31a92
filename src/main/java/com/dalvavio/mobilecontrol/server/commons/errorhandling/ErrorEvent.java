/*
 * Immutable record of one error: the exception, the time, and the customer, user and device
 * involved, plus a severity, a category and an id. All values are set in the constructor and only
 * read after that. toString puts every field on one line and reduces the device to its id.
 */
package com.dalvavio.mobilecontrol.server.commons.errorhandling;

import com.dalvavio.mobilecontrol.server.commons.device.Device;

import java.io.Serializable;
import java.util.Date;

/**
 * CDI event fired when an error occurs; collected by the ErrorHandler (e.g. the error mailer).
 */
public class ErrorEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Declared from LOW to HIGH, so compareTo on these constants follows rising severity.
     */
    public enum Severity {
        LOW, MEDIUM, HIGH
    }

    public enum ErrorCategory {
        APNS, GCM, JPA, LDAP, MPNS, OTHER, VPP, WNS, LOGIN_ERROR_ADMINUI, LOGIN_ERROR_SSP, COMPLIANCE_CHECK, LICENSE
    }

    /**
     * Kept as the Throwable itself, and it is not transient, so serializing an event also
     * serializes the exception and the device.
     */
    private final Throwable exception;

    private final Date date;

    private final String customerName;

    private final String userName;

    private final Device device;

    private final Severity severity;

    private final String message;

    private final ErrorCategory errorCategory;

    private final String errorId;

    /**
     * Stores every argument as given, with no checks, so any of them may be null.
     */
    public ErrorEvent(Throwable exception, Date date, String customerName, String userName, Device device,
            Severity severity, String message, ErrorCategory errorCategory, String errorId) {
        this.exception = exception;
        this.date = date;
        this.customerName = customerName;
        this.userName = userName;
        this.device = device;
        this.severity = severity;
        this.message = message;
        this.errorCategory = errorCategory;
        this.errorId = errorId;
    }

    public Throwable getException() {
        return exception;
    }

    public Date getDate() {
        return date;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getUserName() {
        return userName;
    }

    public Device getDevice() {
        return device;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    public ErrorCategory getErrorCategory() {
        return errorCategory;
    }

    public String getErrorId() {
        return errorId;
    }

    /**
     * A null device prints as null, and the exception appears through its own toString, without a
     * stack trace.
     */
    @Override
    public String toString() {
        // one line per event in the error mail
        return "ErrorEvent [errorId=" + errorId + ", date=" + date + ", severity=" + severity + ", category=" + errorCategory
                + ", customer=" + customerName + ", user=" + userName
                + ", device=" + (device != null ? device.getId() : null) + ", message=" + message
                + ", exception=" + exception + "]";
    }
}
