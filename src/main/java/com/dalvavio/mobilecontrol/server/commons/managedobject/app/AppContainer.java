package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import java.io.Serializable;

/**
 * Serializable value holder for an app's name, identifier and type, with a flag marking container
 * apps.
 */
public class AppContainer implements Serializable {
  private static final long serialVersionUID = 4185166821616937872L;

  private String name;
  
  private String identifier;
  
  private String appType;
  
  /**
   * Defaults to false when built with the two-argument constructor, which also leaves appType
   * null.
   */
  private boolean containerApp = false;

  /**
   * @param name
   * @param identifier
   */
  public AppContainer(String name, String identifier) {
    super();
    this.name = name;
    this.identifier = identifier;
  }
  
  /**
   * @param name
   * @param identifier
   * @param appType
   * @param containerApp
   */
  public AppContainer(String name, String identifier, String appType, boolean containerApp) {
    super();
    this.name = name;
    this.identifier = identifier;
    this.containerApp = containerApp;
    this.appType=appType;
  }
  
  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @param name the name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return the identifier
   */
  public String getIdentifier() {
    return identifier;
  }

  /**
   * @param identifier the identifier to set
   */
  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }
  
  /**
   * @return the containerApp
   */
  public boolean isContainerApp() {
    return containerApp;
  }

  /**
   * @param containerApp the containerApp to set
   */
  public void setContainerApp(boolean containerApp) {
    this.containerApp = containerApp;
  }

  /**
   * @return the appType
   */
  public String getAppType() {
    return appType;
  }

  /**
   * @param appType the appType to set
   */
  public void setAppType(String appType) {
    this.appType = appType;
  }
}
