/*
 * Adds status 429, Too Many Requests, to the Apache status constants.
 */
package com.dalvavio.mobilecontrol.server.commons.http;

public interface HttpStatus extends org.apache.http.HttpStatus {

    int SC_TOO_MANY_REQUESTS = 429;
}
