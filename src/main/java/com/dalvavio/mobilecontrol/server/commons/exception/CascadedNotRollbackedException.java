/*
 * Checked exception declared with rollback = false, so an EJB that throws it leaves the current
 * transaction active rather than marking it for rollback.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = false)
public class CascadedNotRollbackedException extends Exception {
	private static final long serialVersionUID = 8025508397448179649L;

	public CascadedNotRollbackedException(String string, Throwable e) {
		super(string, e);
	}

	public CascadedNotRollbackedException(String string) {
		super(string);
	}

}
