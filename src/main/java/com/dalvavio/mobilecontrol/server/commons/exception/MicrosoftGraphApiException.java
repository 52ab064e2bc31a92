package com.dalvavio.mobilecontrol.server.commons.exception;

/**
 * An exception to encapsulate a response code of the Microsoft Graph API during an asynchronous client call.
 * An instance of this class cannot pass the information if the Microsoft Graph API has been throttled or not.
 * Use the class {@link MicrosoftGraphApiThrottlingException} if your goal is to detect throttled Microsoft client calls.
 */
public class MicrosoftGraphApiException extends Exception {

	private static final long serialVersionUID = 6390227719505027154L;

	/**
	 * Raw response code as handed to the constructor; no range is checked here.
	 */
	private final int responseCode;

	/**
	 * No message or cause is set, so getMessage() returns null; read the code through
	 * getResponseCode().
	 */
	public MicrosoftGraphApiException(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
