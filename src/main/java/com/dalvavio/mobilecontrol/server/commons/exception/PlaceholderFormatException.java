/*
 * The wrong-format counterpart of the missing-value failure, sharing the parent's placeholder,
 * device and managed-object id fields. Its setters are overridden only so chained calls return
 * this subtype, letting a thrower build and throw it in one expression.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import com.dalvavio.mobilecontrol.server.commons.device.Device;

/**
 * Exception which is thrown if the value replaced in a placeholder has the wrong format.
 *
 */
public class PlaceholderFormatException extends PlaceholderReplacementException {

	private static final long serialVersionUID = 6372126953901034283L;

	public PlaceholderFormatException() {
	}

	public PlaceholderFormatException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public PlaceholderFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	public PlaceholderFormatException(String message) {
		super(message);
	}

	public PlaceholderFormatException(Throwable cause) {
		super(cause);
	}

	@Override
	public PlaceholderFormatException setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
		return this;
	}

	@Override
	public PlaceholderFormatException setDevice(Device device) {
		this.device = device;
		return this;
	}

	/**
	 * A catch block for the parent type still sees these values, because the fields live in the
	 * parent and only the return type differs.
	 */
	@Override
	public PlaceholderFormatException setManagedObjectId(Long managedObjectId) {
		this.managedObjectId = managedObjectId;
		return this;
	}
}
