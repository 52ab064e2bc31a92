/*
 * Supplies fixed proxy credentials to Java's network authentication callback, but only for
 * requests from the configured proxy host and port; any other requester gets null, so no
 * credentials are offered.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmsystem;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class HttpProxyAuthenticator extends Authenticator {

    private PasswordAuthentication passwordAuthentication;

    private String proxyHostname = null;

    private int proxyPort = 0;

    public HttpProxyAuthenticator(String proxyHostname, int proxyPort, String userName, char[] password) {
        passwordAuthentication = new PasswordAuthentication(userName, password);
        this.proxyHostname = proxyHostname;
        this.proxyPort = proxyPort;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        String host = getRequestingHost();
        int port = getRequestingPort();

        // Host must match exactly and case-sensitively, and port must match too, e.g. a proxy set
        // to port 8080 gets nothing for a request on 3128.
        if (host.equals(this.proxyHostname) && port == this.proxyPort) {
            return passwordAuthentication;
        } else {
            return null;
        }
    }

}
