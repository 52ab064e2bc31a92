package com.dalvavio.mobilecontrol.server.commons.centralexport;

//thrown when a request is answered with 401 unauthorized
public class UnautorizedException extends Exception {
  /*
   * serialVersionUID
   */
  private static final long serialVersionUID = 7368961734789663260L;
}
