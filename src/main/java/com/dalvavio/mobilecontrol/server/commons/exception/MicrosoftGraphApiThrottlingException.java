package com.dalvavio.mobilecontrol.server.commons.exception;

/**
 * An exception to encapsulate throttling of the Microsoft Graph API during an asynchronous client call.
 *
 */
public class MicrosoftGraphApiThrottlingException extends Exception {

	private static final long serialVersionUID = -6686044920042038296L;

	/**
	 * Absolute epoch milliseconds, fixed when the exception is created and not when it is handled.
	 */
	private final long retryAfterDateMillis;

	public MicrosoftGraphApiThrottlingException(int deltaSeconds) {
		// The 1000L makes the product a long, so large delays cannot overflow int. Example:
		// deltaSeconds 120 gives now + 120000 ms.
		this.retryAfterDateMillis = System.currentTimeMillis() + deltaSeconds * 1000L;
	}

	public long getRetryAfterDateMillis() {
		return retryAfterDateMillis;
	}
}
