/*
 * Integer status codes with the same numbers as HTTP 200, 400, 401, 403 and 500.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol;

public interface XmlCommResponseCode {

    int NO_ERROR = 200;
    int BAD_REQUEST = 400;
    int UNAUTHORIZED = 401;
    int ACCESS_DENIED = 403;
    int INTERNAL_ERROR = 500;

}
