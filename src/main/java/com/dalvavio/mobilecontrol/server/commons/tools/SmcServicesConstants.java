/*
 * Names of the header fields that carry the server's host name and its version; the private
 * constructor prevents instances.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

public class SmcServicesConstants {

    private SmcServicesConstants() {
    }

    public static final String HEADER_FIELD_SERVER_FQDN = "X-Dalvavio-MC-Server";
    public static final String HEADER_FIELD_SERVER_VERSION = "X-Dalvavio-MC-Server-Version";
}
