/*
 * Holds one exported task of a task bundle: its name, position, transition type, the UUID of the
 * object it refers to, and its key/value properties. The task bundle conversion fills it, and
 * every field stays null until set. managedObjectUuid in particular remains null when no
 * referenced object was found in the export.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.util.List;

public class CentralExportTaskbundleTaskJSON {

  private String name;

  /**
   * Boxed, so a task without a position stays null rather than 0.
   */
  private Integer position;

  private TransitionType transitionType;

  /**
   * The UUID of the exported profile, policy or app the task references, if any.
   */
  private String managedObjectUuid;

  /**
   * The task bundle conversion sets this on every task, using an empty list when the task has no
   * properties.
   */
  private List<CentralExportPropertyJSON> properties;

  public String getName() {
    return name;
  }

  public void setName( final String name ) {
    this.name = name;
  }

  public Integer getPosition() {
    return position;
  }

  public void setPosition( final Integer position ) {
    this.position = position;
  }

  public TransitionType getTransitionType() {
    return transitionType;
  }

  public void setTransitionType( final TransitionType transitionType ) {
    this.transitionType = transitionType;
  }

  public String getManagedObjectUuid() {
    return managedObjectUuid;
  }

  public void setManagedObjectUuid( final String managedObjectUuid ) {
    this.managedObjectUuid = managedObjectUuid;
  }

  public List<CentralExportPropertyJSON> getProperties() {
    return properties;
  }

  public void setProperties( final List<CentralExportPropertyJSON> properties ) {
    this.properties = properties;
  }
}
