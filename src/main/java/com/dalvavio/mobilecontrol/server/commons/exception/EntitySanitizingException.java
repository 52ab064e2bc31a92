/*
 * Checked exception for entity sanitizing failures; declared with rollback = false, so an EJB
 * throwing it leaves the current transaction active.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = false)
public class EntitySanitizingException extends Exception {

	private static final long serialVersionUID = 7644812627347764168L;

	public EntitySanitizingException(final String message) {
		super(message);
	}

	public EntitySanitizingException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
