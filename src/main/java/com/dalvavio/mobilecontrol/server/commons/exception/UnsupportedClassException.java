package com.dalvavio.mobilecontrol.server.commons.exception;

/**
 * An runtime exception which is thrown if a used class is not supported in a certain context.
 *
 */
public class UnsupportedClassException extends RuntimeException {

	private static final long serialVersionUID = -6019227247386475190L;

	/**
	 * Unchecked, so it can be thrown from methods that cannot declare checked exceptions.
	 */
	public UnsupportedClassException() {
		super();
	}

	public UnsupportedClassException(String message) {
		super(message);
	}
}
