/*
 * Unchecked EJB application exception without a message; throwing it marks the active transaction
 * for rollback.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import javax.ejb.ApplicationException;

@ApplicationException(rollback=true)
public class UniqueFlagMismatchException extends RuntimeException {
  private static final long serialVersionUID = 8789639255667056675L;

}
