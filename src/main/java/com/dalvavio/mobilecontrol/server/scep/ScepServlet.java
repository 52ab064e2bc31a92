package com.dalvavio.mobilecontrol.server.scep;

import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.scep.ScepUtilsBean.ScepCustomerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * SCEP servlet
 */
@RequestScoped
@Interceptors({ DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class })
public class ScepServlet extends HttpServlet {
    private static final long serialVersionUID = -7831926442612547300L;

    private static final Logger LOGGER = Logger.getLogger(ScepServlet.class);

    private static final String OPERATION_GETCACERT = "GetCACert";
    private static final String OPERATION_GETCACAPS = "GetCACaps";
    private static final String OPERATION_PKIOPERATION = "PKIOperation";

    // Supplies the core HTTP proxy and the client key store and password used for HTTPS
    // connections to the CA.
    @Inject
    private MdmSystemConfiguration config;

    // Maps the request path to a device and customer, and from there to the CA URL and proxy flag.
    @Inject
    private ScepUtilsBean scepUtilsBean;

    // Branches are tested in order with a plain substring match on the raw query string, so a
    // query naming several operations is handled by the first branch that matches.
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        LOGGER.info("SCEP GET request started with query \"" + req.getQueryString() + "\"");
        dumpRequest(LOGGER.isDebugEnabled(), req);

        // StringUtils.isEmpty also covers a null query string, so requests without one stop here
        // with 400.
        if (StringUtils.isEmpty(req.getQueryString())) {
            LOGGER.debug("no query string, rejecting this invalid request");
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        } else if (req.getQueryString().contains(OPERATION_GETCACAPS)) {
            LOGGER.debug("handling GetCACaps request");
            ScepCustomerInfo scepCustomerInfo = null;
            try {
                // The path must carry the device UUID, optionally under /duo/. Any lookup failure
                // becomes 400 and ends the request.
                scepCustomerInfo = scepUtilsBean.getCustomerSpecificScepData(req.getPathInfo());
            } catch (ScepServerUrlNotFoundException e) {
                LOGGER.warn("could not find matching device for request path \"" + req.getPathInfo() + "\", reason=" +
                        e.getMessage());
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            String scepUrl = scepCustomerInfo.getScepUrl();
            // On the normal path the URL comes straight from a customer property and may be
            // absent. That is treated as a server-side configuration error, not a client error.
            if (StringUtils.isEmpty(scepUrl)) {
                LOGGER.warn("received SCEP request but no SCEP URL is configured");
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } else {
                // A configured value ending in .../scep with the query operation=GetCACaps becomes
                // .../scep/?operation=GetCACaps. The slash is added only when it is missing, so
                // .../scep/ is not doubled.
                scepUrl = StringUtils.appendIfMissing(scepUrl, "/");
                StringBuilder caUrl = new StringBuilder();
                caUrl.append(scepUrl);
                caUrl.append("?");
                caUrl.append(req.getQueryString());

                // proxyRequest answers with built-in default capabilities if the CA replies with a
                // non-200 status to this request.
                proxyRequest(caUrl, scepCustomerInfo, resp);
            }
        } else if (req.getQueryString().contains(OPERATION_GETCACERT)) {
            LOGGER.debug("handling GetCACert request");
            ScepCustomerInfo scepCustomerInfo = null;
            try {
                scepCustomerInfo = scepUtilsBean.getCustomerSpecificScepData(req.getPathInfo());
            } catch (ScepServerUrlNotFoundException e) {
                LOGGER.warn("could not find matching device for request path \"" + req.getPathInfo() + "\", reason=" +
                        e.getMessage());
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            String scepUrl = scepCustomerInfo.getScepUrl();
            if (StringUtils.isEmpty(scepUrl)) {
                LOGGER.warn("received SCEP request but no SCEP URL is configured");
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } else {
                scepUrl = StringUtils.appendIfMissing(scepUrl, "/");
                StringBuilder caUrl = new StringBuilder();
                caUrl.append(scepUrl);
                caUrl.append("?");
                caUrl.append(req.getQueryString());

                LOGGER.debug("connecting to CA server on \"" + caUrl.toString() + "\"");

                HttpURLConnection connection = null;
                InputStream caRespIn = null;
                OutputStream devReqOut = null;
                // The connection is direct unless the customer's flag asks for the core HTTP
                // proxy.
                Proxy httpProxy = Proxy.NO_PROXY;
                if (scepCustomerInfo.isUseHttpProxy()) {
                    httpProxy = config.getCoreHttpProxy();
                }
                try {
                    connection = openConnection(caUrl, scepCustomerInfo, httpProxy);

                    // connection options
                    connection.setConnectTimeout(5000); // just 5 sec
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setDefaultUseCaches(false);
                    connection.setAllowUserInteraction(false);

                    // getResponseCode sends the request. Only 200 relays a body, and every other
                    // status takes the default branch.
                    switch (connection.getResponseCode()) {
                        case HttpServletResponse.SC_OK:
                            LOGGER.debug("received CA response headers: " + connection.getHeaderFields());
                            caRespIn = connection.getInputStream();

                            // handle CA reply
                            byte[] respData = IOUtils.toByteArray(caRespIn);
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("received CA content: " + new String(respData, StandardCharsets.UTF_8));
                            }
                            // Content type and length are copied from the CA reply so the device
                            // receives the body exactly as the CA labelled it.
                            resp.setContentType(connection.getContentType());
                            resp.setContentLength(connection.getContentLength());
                            resp.setHeader("Content-Transfer-Encoding", "binary");

                            devReqOut = resp.getOutputStream();
                            devReqOut.write(respData);
                            break;
                        default:
                            int responseCode = connection.getResponseCode();
                            LOGGER.warn("received unsuccessful response from CA server, status=" + responseCode +
                                    ", message=\"" + connection.getResponseMessage() + "\"");
                            // The device receives the CA's own status code rather than a generic
                            // error.
                            resp.setStatus(responseCode);
                            break;
                    }
                } catch (Exception e) {
                    LOGGER.error(
                            String.format("%s: %s", "could not query CA server for SCEP request", e.getMessage()));
                    LOGGER.error("Stacktrace of caught error", e);
                    resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                } finally {
                    // closeQuietly ignores null and swallows close errors, so this is harmless
                    // when the 200 branch was never reached. Closing devReqOut also closes the
                    // servlet response stream.
                    IOUtils.closeQuietly(caRespIn);
                    IOUtils.closeQuietly(devReqOut);
                }
            }
        } else if (req.getQueryString().contains(OPERATION_PKIOPERATION)) {
            ScepCustomerInfo scepCustomerInfo = null;
            try {
                scepCustomerInfo = scepUtilsBean.getCustomerSpecificScepData(req.getPathInfo());
            } catch (ScepServerUrlNotFoundException e) {
                LOGGER.warn("could not find matching device for request path \"" + req.getPathInfo() + "\", reason=" +
                        e.getMessage());
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            String scepUrl = scepCustomerInfo.getScepUrl();
            if (StringUtils.isEmpty(scepUrl)) {
                LOGGER.warn("received SCEP request but no SCEP URL is configured");
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } else {
                scepUrl = StringUtils.appendIfMissing(scepUrl, "/");
                StringBuilder caUrl = new StringBuilder();
                caUrl.append(scepUrl);
                caUrl.append("?");
                caUrl.append(req.getQueryString());

                proxyRequest(caUrl, scepCustomerInfo, resp);
            }
        } else {
            LOGGER.debug("query string \"" + req.getQueryString() + "\" is unsupported");
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    // Shared forwarding step for complete CA URLs. It sends a GET, writes either the CA body or a
    // status into resp, and never throws: failures are logged and turned into 500.
    void proxyRequest(StringBuilder caUrl, ScepCustomerInfo scepCustomerInfo, HttpServletResponse resp) {
        LOGGER.debug("connecting to CA server on \"" + caUrl.toString() + "\"");

        HttpURLConnection connection = null;
        InputStream caRespIn = null;
        OutputStream devReqOut = null;
        Proxy httpProxy = Proxy.NO_PROXY;
        if (scepCustomerInfo.isUseHttpProxy()) {
            httpProxy = config.getCoreHttpProxy();
        }
        try {
            connection = openConnection(caUrl, scepCustomerInfo, httpProxy);

            // connection options
            connection.setConnectTimeout(10000); // just 10 sec
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setAllowUserInteraction(false);

            switch (connection.getResponseCode()) {
                case HttpServletResponse.SC_OK:
                    LOGGER.debug("received CA response headers: " + connection.getHeaderFields());
                    caRespIn = connection.getInputStream();

                    // handle CA reply
                    byte[] respData = IOUtils.toByteArray(caRespIn);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("received CA content: " + new String(respData, StandardCharsets.UTF_8));
                    }
                    resp.setContentType(connection.getContentType());
                    resp.setContentLength(connection.getContentLength());
                    resp.setHeader("Content-Transfer-Encoding", "binary");

                    devReqOut = resp.getOutputStream();
                    devReqOut.write(respData);
                    break;
                // For a non-200 reply to GetCACaps the device still gets a 200 response with a
                // default capability list instead of the CA's error.
                default: {
                    // The decision rests on the CA URL text, which contains the device's query
                    // string. A PKIOperation request whose message happens to contain the text
                    // GetCACaps would also get the default list.
                    if (caUrl.toString().contains(OPERATION_GETCACAPS)) {
                        // use default caps if not connectable
                        resp.setContentType("text/plain");
                        // TODO support legacy: we don't have an implementation for GetNextCACert/PKCSPOST here right now...
                        resp.getWriter().write("POSTPKIOperation\nSHA-1\nDES3\n");
                    } else {
                        // Any non-200 reply to other operations is passed through with the CA's
                        // status.
                        int responseCode = connection.getResponseCode();
                        LOGGER.warn("received unsuccessful response from CA server, status=" + responseCode +
                                ", message=\"" + connection.getResponseMessage() + "\"");
                        resp.setStatus(responseCode);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            LOGGER.error(
                    String.format("%s: %s", "could not query CA server for SCEP request", e.getMessage()));
            LOGGER.error("Stacktrace of caught error", e);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            IOUtils.closeQuietly(caRespIn);
            IOUtils.closeQuietly(devReqOut);
        }
    }

    // POST supports only PKIOperation. The body is converted into a message parameter and
    // forwarded to the CA as a GET through proxyRequest.
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        LOGGER.info("SCEP POST request started with query \"" + req.getQueryString() + "\"");
        dumpRequest(LOGGER.isDebugEnabled(), req);

        // Returning early keeps the null query string away from the contains check below.
        if (StringUtils.isEmpty(req.getQueryString())) {
            LOGGER.debug("no query string, rejecting this invalid request");
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        if (req.getQueryString().contains(OPERATION_PKIOPERATION)) {
            // read POST content
            byte[] reqData = null;
            // The stream is read fully and closed by try-with-resources. On an IOException reqData
            // stays null, so the emptiness check below rejects the request.
            try (InputStream reqIn = req.getInputStream()) {
                reqData = IOUtils.toByteArray(reqIn);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("request data is \"" + new String(reqData, StandardCharsets.UTF_8) + "\"");
                }
            } catch (IOException e) {
                LOGGER.warn("could not read request content", e);
            }

            // This covers both a read failure (null) and a zero-length body, and answers 400
            // before any database lookup.
            if (ArrayUtils.isEmpty(reqData)) {
                LOGGER.warn("client did not post any data, rejecting this request");
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            // Base64 output can contain +, / and =, which would be misread inside a query.
            // URL-encoding turns a Base64 string such as ab+/= into ab%2B%2F%3D.
            String encodedData = Base64.encodeBase64String(reqData);
            encodedData = URLEncoder.encode(encodedData, StandardCharsets.UTF_8.name());

            ScepCustomerInfo scepCustomerInfo = null;
            try {
                // The customer is resolved only after a non-empty body was read, so empty posts
                // never reach the database.
                scepCustomerInfo = scepUtilsBean.getCustomerSpecificScepData(req.getPathInfo());
            } catch (ScepServerUrlNotFoundException e) {
                LOGGER.warn("could not find matching device for request path \"" + req.getPathInfo() + "\", reason=" +
                        e.getMessage());
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            String scepUrl = scepCustomerInfo.getScepUrl();
            if (StringUtils.isEmpty(scepUrl)) {
                LOGGER.warn("received SCEP request but no SCEP URL is configured");
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } else {
                scepUrl = StringUtils.appendIfMissing(scepUrl, "/");
                StringBuilder caUrl = new StringBuilder();
                caUrl.append(scepUrl);
                caUrl.append("?");
                caUrl.append(req.getQueryString());
                // The device's query is kept as-is and the encoded body is appended after it as
                // the message parameter.
                caUrl.append("&message=");
                caUrl.append(encodedData);

                proxyRequest(caUrl, scepCustomerInfo, resp);
            }
        } else {
            LOGGER.debug("query string \"" + req.getQueryString() + "\" is unsupported");
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    // The flag is passed in so that header and parameter enumeration is skipped entirely unless
    // debug logging is on.
    void dumpRequest(boolean debugLogging, HttpServletRequest req) {
        if (debugLogging) {
            LOGGER.debug("request path is \"" + req.getPathInfo() + "\"");
            LOGGER.debug("request query string is \"" + req.getQueryString() + "\"");

            logHeaders(req);
            logParameters(req);
        }
    }

    // request.getHeader returns only the first value of a repeated header, so later values do not
    // appear in the log.
    void logHeaders(HttpServletRequest request) {
        Enumeration<String> enumeration = request.getHeaderNames();
        LOGGER.debug("Http header: ");
        while (enumeration.hasMoreElements()) {
            String headerName = enumeration.nextElement();
            LOGGER.debug(headerName + ": " + request.getHeader(headerName));
        }
    }

    // As with headers, only the first value of a multi-valued parameter is logged.
    void logParameters(HttpServletRequest request) {
        Enumeration<String> enumeration = request.getParameterNames();
        LOGGER.debug("Http params: ");
        while (enumeration.hasMoreElements()) {
            String paramName = enumeration.nextElement();
            LOGGER.debug(paramName + ": " + request.getParameter(paramName));
        }
    }

    // Client key managers come from the core SSL key store, so the server presents its own
    // certificate to the CA. Trust managers come from the customer-specific trust store, and both
    // factories use the SunX509 algorithm. The socket factory is set on this connection only, so
    // other HTTPS connections in the JVM are not affected.
    HttpURLConnection createHttpsConnection(ScepCustomerInfo scepCustomerInfo, StringBuilder caUrl, Proxy httpProxy)
            throws Exception {
        KeyManagerFactory keyManagerFactory;
        keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        keyManagerFactory.init(config.getCoreSSLKeyStoreKeyStore(), config.getCoreSSLKeyStorePassword().toCharArray());
        TrustManagerFactory trustManagerFactory;
        trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
        trustManagerFactory.init(CustomerUtils.getSSLTrustStoreKeyStore(scepCustomerInfo.getCustomer(), config));
        SSLContext context;
        context = SSLContext.getInstance("TLS");
        context.init(keyManagerFactory.getKeyManagers(),
                trustManagerFactory.getTrustManagers(),
                ManagedSecureRandom.getInstance());

        HttpURLConnection connection = (HttpsURLConnection) new URL(caUrl.toString())
                .openConnection(httpProxy);
        ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
        return connection;
    }

    HttpURLConnection openConnection(StringBuilder caUrl, ScepCustomerInfo scepCustomerInfo, Proxy httpProxy)
            throws Exception {
        HttpURLConnection connection;
        if (caUrl.toString().startsWith("https://")) {
            connection = createHttpsConnection(scepCustomerInfo, caUrl, httpProxy);
        } else {
            connection = (HttpURLConnection) new URL(caUrl.toString())
                    .openConnection(httpProxy);
        }
        return connection;
    }
}
