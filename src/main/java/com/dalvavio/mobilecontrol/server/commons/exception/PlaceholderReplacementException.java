/*
 * Base checked exception for placeholder substitution. It carries the placeholder text, the device
 * and the managed-object id as context, set through fluent setters after construction. Subclasses
 * override the setters to return their own type, and getMessage folds the placeholder into every
 * message.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import com.dalvavio.mobilecontrol.server.commons.device.Device;

public class PlaceholderReplacementException extends Exception {

    private static final long serialVersionUID = 1990503294953245588L;

    /**
     * Protected so the subclass setters can assign them directly; each stays null until its setter
     * is called.
     */
    protected String placeholder;
    protected Device device;
    protected Long managedObjectId;

    public PlaceholderReplacementException() {
    }

    public PlaceholderReplacementException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public PlaceholderReplacementException(String message, Throwable cause) {
        super(message, cause);
    }

    public PlaceholderReplacementException(String message) {
        super(message);
    }

    public PlaceholderReplacementException(Throwable cause) {
        super(cause);
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public PlaceholderReplacementException setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public Device getDevice() {
        return device;
    }

    public PlaceholderReplacementException setDevice(Device device) {
        this.device = device;
        return this;
    }

    @Override
    public String getMessage() {
        // Built on each call: with message "bad value" and no placeholder set this yields "bad
        // value (placeholder: null)", and a null message gives "null (placeholder: ...)".
        return super.getMessage() + " (placeholder: " + placeholder + ")";
    }

    public Long getManagedObjectId() {
        return managedObjectId;
    }

    public PlaceholderReplacementException setManagedObjectId(Long managedObjectId) {
        this.managedObjectId = managedObjectId;
        return this;
    }
}
