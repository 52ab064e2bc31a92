/*
 * Checked exception for an app reputation that is still assigned to a profile; thrown from an EJB,
 * it marks the current transaction for rollback.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class AppReputationIsAssignedToProfileException extends Exception {
	private static final long serialVersionUID = 9017144727992633669L;

	public AppReputationIsAssignedToProfileException(String string, Throwable e) {
		super(string, e);
	}

	public AppReputationIsAssignedToProfileException(String string) {
		// Message-only form, used when there is no underlying cause.
		super(string);
	}


}
