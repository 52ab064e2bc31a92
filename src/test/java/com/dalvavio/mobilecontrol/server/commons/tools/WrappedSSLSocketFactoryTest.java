package com.dalvavio.mobilecontrol.server.commons.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;

class WrappedSSLSocketFactoryTest {

    @Test
    void socketsOnlyEnableGivenProtocols() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        WrappedSSLSocketFactory factory = new WrappedSSLSocketFactory(context.getSocketFactory(), "TLSv1.2, TLSv1.3");
        try (Socket socket = factory.createSocket()) {
            assertArrayEquals(new String[] {"TLSv1.2", "TLSv1.3"}, ((SSLSocket) socket).getEnabledProtocols());
        }
    }
}
