/*
 * A placeholder-replacement failure whose setters are overridden only to narrow their return type,
 * so a chained call such as new
 * MissingPlaceholderValueException(msg).setPlaceholder(p).setDevice(d) still yields this subclass
 * and can be thrown without a cast.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import com.dalvavio.mobilecontrol.server.commons.device.Device;

/**
 * Exception which is thrown if a path in a DotPath is unknown.
 *
 */
public class MissingPlaceholderValueException extends PlaceholderReplacementException {

	private static final long serialVersionUID = -6115574064239412105L;

	public MissingPlaceholderValueException() {
	}

	public MissingPlaceholderValueException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public MissingPlaceholderValueException(String message, Throwable cause) {
		super(message, cause);
	}

	public MissingPlaceholderValueException(String message) {
		super(message);
	}

	public MissingPlaceholderValueException(Throwable cause) {
		super(cause);
	}

	/**
	 * Writes the protected field inherited from the parent directly; the parent's getMessage
	 * appends this value, so set it before the message is read.
	 */
	@Override
	public MissingPlaceholderValueException setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
		return this;
	}

	@Override
	public MissingPlaceholderValueException setDevice(Device device) {
		this.device = device;
		return this;
	}

	@Override
	public MissingPlaceholderValueException setManagedObjectId(Long managedObjectId) {
		this.managedObjectId = managedObjectId;
		return this;
	}
}
