/*
 * An unchecked wrapper for persistence failures. The rollback = true application-exception marking
 * makes the EJB container roll back the current transaction when this is thrown from a bean
 * method, yet hand it to the caller unwrapped rather than as an EJBException.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ejb.ApplicationException;

/**
 * Generic exception for persistence operation related problems.
 *
 */
@ApplicationException(rollback = true)
public class PersistenceOperationException extends RuntimeException {

	private static final long serialVersionUID = -1048305076673959585L;

	public PersistenceOperationException() {
	}

	public PersistenceOperationException(String message) {
		super(message);
	}

	public PersistenceOperationException(Throwable cause) {
		super(cause);
	}

	public PersistenceOperationException(String message, Throwable cause) {
		super(message, cause);
	}

	public PersistenceOperationException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
