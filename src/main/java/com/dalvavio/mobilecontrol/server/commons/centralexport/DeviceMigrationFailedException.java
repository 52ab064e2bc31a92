/*
 * Unchecked, message-less EJB application exception; throwing it from a bean marks the active
 * transaction for rollback.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import javax.ejb.ApplicationException;

@ApplicationException(rollback=true)
public class DeviceMigrationFailedException extends RuntimeException {

  /** Generated serialVersionUID. */
  private static final long serialVersionUID = 3085295923590515951L;

}
