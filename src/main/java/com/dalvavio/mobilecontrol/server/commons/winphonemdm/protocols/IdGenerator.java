/*
 * Issues increasing Long command ids starting at a configurable initial value, default 1; reset
 * and setInitialId restart the sequence.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols;

import java.io.Serializable;

public class IdGenerator implements Serializable
{
  private static final long serialVersionUID = 3564338409084799816L;
  private Long nextId;
  private Long initialId;

  public IdGenerator()
  {
    this( 1L);
  }

  public IdGenerator( long initialId)
  {
    this.initialId = initialId;
    reset();
  }

  public Long next()
  {
    nextId++;
    return nextId;
  }

  public Long current()
  {
    return nextId;
  }

  public void reset()
  {
    // Stored one below the start so that the first next() returns initialId, e.g. 1.
    nextId = initialId - 1;
  }

  public void setInitialId( long id)
  {
    initialId = id;
    reset();
  }

}
