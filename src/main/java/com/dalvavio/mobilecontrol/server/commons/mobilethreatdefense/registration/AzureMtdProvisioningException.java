/*
 * Checked exception for a failed customer registration or deregistration that can carry a tracking
 * id or a numeric response code with the message. Each constructor sets at most one of the two,
 * leaving the other null or 0, and the setters can fill either in later.
 */
package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.registration;

/**
 * Gets thrown in case anything goes wrong during registration / unregistration of a customer.
 * Stores a tracking id to identify problems at the microsoft side.
 *
 */
public class AzureMtdProvisioningException extends Exception {

    private static final long serialVersionUID = 6805895533990945112L;

    /**
     * Null unless passed to one of the tracking-id constructors or set through setTrackingId.
     */
    protected String trackingId;

    /**
     * Stays 0 unless passed to the int constructor or set through setResponseCode, so a 0 can also
     * mean no code was ever recorded.
     */
    protected int responseCode;

    public AzureMtdProvisioningException(String msg, Throwable t) {
        super(msg, t);
    }

    public AzureMtdProvisioningException(String msg) {
        super(msg);
    }

    public AzureMtdProvisioningException(String string, Throwable cause, String trackingId) {
        super(string, cause);
        this.trackingId = trackingId;
    }

    public AzureMtdProvisioningException(String string, String trackingId) {
        super(string);
        this.trackingId = trackingId;
    }

    public AzureMtdProvisioningException(String string, int responseCode) {
        super(string);
        this.responseCode = responseCode;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

}
