/*
 * Checked exception that carries the error JSON from a validation that failed in Central. The
 * message adds a prefix, while getErrorJson returns the JSON as it was given.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

public class CentralExportValidationException
    extends Exception
{


private static final long serialVersionUID = -1149176309906968600L;
private String errorJson;


/**
 * 
 * @param errorJson
 *            Error json
 */
public CentralExportValidationException( final String errorJson )
{
  super( "Validation failed in Central: " + errorJson );
  this.errorJson = errorJson;
}


public String getErrorJson()
{
  return errorJson;
}
}
