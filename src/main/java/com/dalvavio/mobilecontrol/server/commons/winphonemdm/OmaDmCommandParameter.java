package com.dalvavio.mobilecontrol.server.commons.winphonemdm;

import java.io.Serializable;

/**
 * One parameter of an OMA-DM command: the command type (Add, Replace, ...), the target node,
 * the value and its format.
 */
public class OmaDmCommandParameter implements Serializable
{

  /**
   * All fields stay null until set.
   */
  private static final long serialVersionUID = 1L;

  private String type;

  private String node;

  private String value;

  private String format;

  /**
   * Needed for serialization and bean-style creation.
   */
  public OmaDmCommandParameter()
  {

  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public String getNode()
  {
    return node;
  }

  public void setNode(String node)
  {
    this.node = node;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public String getFormat()
  {
    return format;
  }

  public void setFormat(String format)
  {
    this.format = format;
  }
}
