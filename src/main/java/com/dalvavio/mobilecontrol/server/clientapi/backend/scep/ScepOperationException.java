package com.dalvavio.mobilecontrol.server.clientapi.backend.scep;

import javax.ejb.ApplicationException;

/**
 * Exception type of SCEP operations.
 * <p>
 *   Thrown if a SCEP operation was not successful.
 * 
 */
@ApplicationException(rollback = true)
public class ScepOperationException extends Exception
{
  /**
   * Because the exception is marked as an ApplicationException with rollback, the container rolls
   * back the current transaction when it escapes a bean method.
   */
  private static final long serialVersionUID = -7163966474481000820L;

  public ScepOperationException()
  {
  }

  /**
   * @param message message
   * @param cause nested exception
   * @param enableSuppression enable exception suppression
   * @param writableStackTrace enable writing of a stack trace
   */
  public ScepOperationException(String message, Throwable cause,
      boolean enableSuppression, boolean writableStackTrace)
  {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  /**
   * @param message message
   * @param cause nested exception
   */
  public ScepOperationException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * @param message message
   */
  public ScepOperationException(String message)
  {
    super(message);
  }

  /**
   * @param cause nested exception
   */
  public ScepOperationException(Throwable cause)
  {
    super(cause);
  }
}
