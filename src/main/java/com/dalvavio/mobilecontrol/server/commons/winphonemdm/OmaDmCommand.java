/*
 * Serializable holder that pairs an OMA-DM command's result string with its parameter array, both
 * set and read through plain accessors.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm;

import java.io.Serializable;

/**
 * An OMA-DM command with its parameters and result.
 *
 */
public class OmaDmCommand implements Serializable
{

  private static final long serialVersionUID = -1814231529363020782L;

  private String result;
  
  private OmaDmCommandParameter[] parameter;
  
  /**
   * Default constructor
   */
  public OmaDmCommand()
  {

  }

  public String getResult()
  {
    return result;
  }

  public void setResult(String result)
  {
    this.result = result;
  }

  public OmaDmCommandParameter[] getParameter()
  {
    // Returns the stored array itself, so changes made by the caller alter this command's
    // parameters.
    return parameter;
  }

  public void setParameter(OmaDmCommandParameter[] parameter)
  {
    this.parameter = parameter;
  }
}
