package com.dalvavio.mobilecontrol.android.profile.result;

/**
 * Holds the possible return values for profile operations.
 */
public interface ResultCodes
{
	/**
	 * The operation was successful. E.g. a policy was sent from server and successfully applied.
	 */
	int RESULT_OK = 0;

	/**
	 * The requested operation is not supported.
	 */
	int RESULT_NOT_SUPPORTED = 1;

	/**
	 * Something the operation needs was not found.
	 */
	int RESULT_NOT_FOUND = 2;

	/**
	 * An operation is ignored. E.g. deactivating Wifi when it is already deactivated.
	 */
	int RESULT_IGNORED = 3;

	/**
	 * An operation is incomplete. E.g. some of the parameters are missing or invalid.
	 */
	int RESULT_INCOMPLETE = 4;

	/**
	 * Applying of a policy completely failed.
	 */
	int RESULT_FAILED = 5;

	/**
	 * Invalid automation call from external app.
	 */
	int RESULT_INVALID_ARGUMENTS = 6;

	/**
	 * Permission to run automation call denied.
	 */
	int RESULT_PERMISSION_DENIED = 7;

	/**
	 * Last error is unknown.
	 */
	int RESULT_UNKNOWN = 8;

	/**
	 * Policy could not be applied since a dependency with another policy is violated.
	 * Example: screenlock "immediately" only possible with a valid passcode.
	 */
	int RESULT_DEPENDENCY_MISSING = 9;

	/**
	 * A requested certificate is not yet available. But the request for the certificate is
	 * in progress and the apply process will wait for a limited time.
	 * Example: certificate is requested via SCEP.
	 */
	int RESULT_KEYSTORE_NOT_READY = 10;
}
