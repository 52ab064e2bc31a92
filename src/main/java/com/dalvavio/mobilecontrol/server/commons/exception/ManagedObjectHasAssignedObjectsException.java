/*
 * Checked exception for a managed object that still has assigned objects; thrown from an EJB, it
 * marks the transaction for rollback.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class ManagedObjectHasAssignedObjectsException extends Exception {
	private static final long serialVersionUID = 915112782026435983L;

	public ManagedObjectHasAssignedObjectsException(final String string, final Throwable e) {
		super(string, e);
	}

	public ManagedObjectHasAssignedObjectsException(final String string) {
		// Message-only form, used when there is no underlying cause.
		super(string);
	}

}
