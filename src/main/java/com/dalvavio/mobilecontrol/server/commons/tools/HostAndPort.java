/*
 * Splits an address on ":" into host and port, using the given default port when there is no
 * colon; Integer.parseInt throws on a non-numeric port.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

public class HostAndPort {

    private String host;

    private int port;

    public HostAndPort(String uri, int defaultPort) {
        if (uri.contains(":")) {
            String[] uriSplit = uri.split(":");

            port = Integer.parseInt(uriSplit[1]);
            host = uriSplit[0];
        } else {
            host = uri;
            port = defaultPort;
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
