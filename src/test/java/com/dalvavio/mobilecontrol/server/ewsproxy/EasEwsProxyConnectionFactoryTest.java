/*
 * Verifies that a connection built by EasEwsProxyConnectionFactory from an incoming request
 * carries Content-Type exactly once. The value is visible to the factory twice: through
 * getContentType and again among the header names. The request is a proxy that answers only the
 * five listed methods and throws UnsupportedOperationException for any other, so the test also
 * fails if the factory reads anything else from the request.
 */
package com.dalvavio.mobilecontrol.server.ewsproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class EasEwsProxyConnectionFactoryTest {

    @Test
    void theDevicesContentTypeIsSentOnce() throws Exception {
        Map<String, String> headers = Map.of("Content-Type", "text/xml; charset=utf-8", "Authorization", "Basic amRvZTp0ZXN0");
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> {
                    // Method names are matched without regard to parameters, so every overload of
                    // getHeader is answered the same way.
                    switch (method.getName()) {
                        case "getMethod": return "POST";
                        case "getContentType": return headers.get("Content-Type");
                        case "getContentLength": return 42;
                        case "getHeaderNames": return Collections.enumeration(headers.keySet());
                        case "getHeader": return headers.get((String) args[0]);
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });

        // The last two arguments are null, so this test says nothing about how the factory uses
        // them.
        HttpURLConnection connection = new EasEwsProxyConnectionFactory()
                .createExchangeConnection("http://127.0.0.1/EWS/Exchange.asmx", request, null, null);

        // getRequestProperties keeps a list of values per key, so a second addRequestProperty for
        // Content-Type would make this list two entries long.
        assertEquals(List.of("text/xml; charset=utf-8"), connection.getRequestProperties().get("Content-Type"));
    }
}
