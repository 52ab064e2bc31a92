/*
 * Hands socket creation to another SSL socket factory and narrows the enabled TLS protocols on
 * each socket it returns. Every createSocket overload passes the delegate's socket through
 * restrict. The cipher suite queries are forwarded unchanged.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Wraps an SSLSocketFactory so that every socket it creates only enables the given TLS protocols
 * (comma separated, e.g. "TLSv1.2,TLSv1.3"). Without protocols the sockets keep their defaults.
 */
public class WrappedSSLSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    /**
     * Parsed protocol names; null means sockets are returned exactly as the delegate created them.
     */
    private final String[] protocols;

    public WrappedSSLSocketFactory(final SSLSocketFactory delegate, final String protocols) {
        this.delegate = delegate;
        // Example: "TLSv1.2, TLSv1.3" splits at the comma into "TLSv1.2" and " TLSv1.3", and
        // stripping yields {"TLSv1.2", "TLSv1.3"}. Null, empty or whitespace-only input gives
        // null.
        this.protocols = StringUtils.isBlank(protocols) ? null : StringUtils.stripAll(StringUtils.split(protocols, ','));
    }

    /**
     * Only SSLSocket instances are changed. setEnabledProtocols rejects a name the socket does not
     * support with IllegalArgumentException, which reaches the caller of createSocket.
     */
    private Socket restrict(final Socket socket) {
        if (protocols != null && socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The unconnected socket is restricted before the caller can connect it or start a
        // handshake.
        return restrict(delegate.createSocket());
    }

    @Override
    public Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException {
        // Layers TLS over an existing socket; autoClose is passed through as given.
        return restrict(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return restrict(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        return restrict(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return restrict(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort)
            throws IOException {
        return restrict(delegate.createSocket(address, port, localAddress, localPort));
    }
}
