/*
 * Checked exception for an app reputation that is still assigned to a compliance criteria set;
 * thrown from an EJB, it marks the current transaction for rollback.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class AppReputationIsAssignedToComplianceCriteriaSetException extends
		Exception {
	private static final long serialVersionUID = 7032331840846250222L;

	public AppReputationIsAssignedToComplianceCriteriaSetException(
			String string, Throwable e) {
		// Keeps the message and the underlying cause, so both reach the caller unchanged.
		super(string, e);
	}

	public AppReputationIsAssignedToComplianceCriteriaSetException(
			String string) {
		super(string);
	}


}
