package com.dalvavio.mobilecontrol.server.ewsproxy;

import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * EWS proxy servlet.
 *
 * Listens on ExchangeEWS urls and proxyfies them to the real Exchange EWS endpoint
 *
 * Builds a HttpURLConnection to the Exchange endpoint and transfers the original Headers
 * from deviceRequest to new connection.
 * Transfers the deviceRequest PostData to this connection.
 *
 * The Exchange Responsecode, Headers and finally the data stream are transfered to the device afterwards.
 */
@WebServlet(
        displayName = "EasEws",
        urlPatterns = {"/ews/Exchange.asmx","/EWS/Exchange.asmx","/ews/exchange.asmx", "/EWS/exchange.asmx"})
@Interceptors(DebugMethodCallInterceptor.class)
public class EasEwsProxyServlet extends HttpServlet {

    private static final long serialVersionUID = -8244371892186886727L;

    private static final Logger LOGGER = Logger.getLogger(EasEwsProxyServlet.class);

    static final String SOAP_ACTION = "SOAPAction";

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private EasEwsProxyConnectionFactory connectionFactory;

    /**
     * parse the request for a valid EWS SOAP message and, if true, proxy the request to the real exchange backend
     *
     * @param req
     * @param resp
     * @throws ServletException
     * @throws IOException
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Sends 404 rather than 400 when EWS proxying is off or no Exchange URL is configured.
        if (!config.getEasEwsEnabled() || StringUtils.isEmpty(config.getEasExchangeUrl())) {
            LOGGER.debug("EWS/Internal easproxy disabled");
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        byte [] messageBytes = null;
        // An empty body is accepted without SOAP parsing; any other body, including one of unknown
        // length (-1), must parse as a SOAP message.
        boolean validRequest = req.getContentLengthLong() == 0;

        try {
            // The whole body is read into memory because it is parsed for validation and then sent
            // again to Exchange.
            messageBytes = IOUtils.toByteArray(req.getInputStream());
            if (LOGGER.isDebugEnabled()){
                // Unlike the outgoing authorization header, the SOAP body is logged in full at
                // debug level.
                LOGGER.debug("Soap Data: " + new String(messageBytes, StandardCharsets.UTF_8));
            }
            if (!validRequest) {
                validRequest = verifySoapMessage(messageBytes);
            }
        } catch (IOException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed parsing EWS Soap message");
            // A read failure turns into a 400 response, never a proxied call.
            validRequest = false;
        }

        if (!validRequest) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        handleValidRequest(messageBytes, req, resp);
    }

    /**
     * Handle valid requests, synchronized around the http connection creation.
     * @param messageBytes
     * @param req
     * @param resp
     * @throws IOException
     */
    void handleValidRequest (byte [] messageBytes, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        try{
            HttpURLConnection exchangeConnection;
            synchronized (this) {
                exchangeConnection = connectionFactory.createExchangeEWSConnection(req);
            }

            prepareConnection(exchangeConnection, messageBytes);

            LOGGER.debug("try to open connection to exchange");
            exchangeConnection.connect();
            LOGGER.debug("connection to exchange established");

            // The body is written after connect() and before the response code is read, because
            // asking for the response code ends the request.
            if (messageBytes != null) {
                exchangeConnection.getOutputStream().write(messageBytes);
            }

            int exchangeConnectionResponseCode = extractResponseCode(exchangeConnection);

            buildResponse(exchangeConnection, exchangeConnectionResponseCode, resp);

            LOGGER.info(String.format("Successfully handled Exchange EWS request of %s", req.getRemoteAddr()));

        } catch (IOException | HttpConnectionException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed to proxy Exchange EWS Request");
            // sendError can only change the response if it has not been committed yet; a failure
            // during the body copy leaves a partly sent response.
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * verify the message contained in messageBytes
     *
     * @param messageBytes input messagebytes array
     * @return true if the message can be parsed as soap, false otherwise
     */
    boolean verifySoapMessage(byte[] messageBytes) {
        // Parsing is done only to reject non-SOAP input; the parsed message is thrown away and the
        // original bytes are forwarded unchanged.
        try {
            MessageFactory factory = MessageFactory.newInstance();
            SOAPMessage message = factory.createMessage(new MimeHeaders(), new ByteArrayInputStream(messageBytes));
            // getSOAPBody makes the parser read the envelope, so malformed content fails here
            // instead of being accepted when the message is created.
            message.getSOAPBody();
            //we only proceed if all is okay
            return true;
        }
        catch (IOException | SOAPException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed parsing EWS Soap message");
        }
        return false;
    }

    /**
     * extract response code from the exchange connection and map an invalid code to an internal error
     *
     * @param exchangeConnection connection to get response code from
     * @return response code to return to device
     * @throws IOException
     */
    int extractResponseCode(HttpURLConnection exchangeConnection) throws IOException {
        // retrieve the responsecode from exchange
        int exchangeConnectionResponseCode = exchangeConnection.getResponseCode();
        LOGGER.debug("received response code from exchange is " + exchangeConnectionResponseCode);

        // responsecode '-1' means no valid http response was received
        if (exchangeConnectionResponseCode == -1) {
            // send back an 'internal error' instead
            exchangeConnectionResponseCode = 500;
            LOGGER.debug("received responsecode -1, sending internalerror '" + exchangeConnectionResponseCode + "' back");
        }
        return exchangeConnectionResponseCode;
    }

    /**
     * set content type and length to copy from exchangeConnection to deviceResponse
     *
     * @param exchangeConnection source of data
     * @param exchangeConnectionResponseCode response code to set in deviceResponse
     * @param deviceResponse response to return to device
     * @throws IOException
     */
    void buildResponse(HttpURLConnection exchangeConnection, int exchangeConnectionResponseCode, HttpServletResponse deviceResponse) throws IOException {
        deviceResponse.setContentType(exchangeConnection.getContentType());
        // A length of -1 means Exchange gave no length, so none is set and the container decides
        // how to frame the body.
        if (exchangeConnection.getContentLength() >= 0) {
            deviceResponse.setContentLength(exchangeConnection.getContentLength());
        }
        transferHeaders(exchangeConnection, deviceResponse);
        // The status is set after the headers and before the body, since writing the body commits
        // the response.
        deviceResponse.setStatus(exchangeConnectionResponseCode);
        copyStreams(exchangeConnectionResponseCode, exchangeConnection, deviceResponse.getOutputStream());
    }

    /**
     * prepare a new HttpURLConnection to the exchange server
     *
     * @param exchangeConnection connection to be prepared
     * @param messageBytes content to be transferred
     */
    void prepareConnection(HttpURLConnection exchangeConnection, byte[] messageBytes) {
        if (null != messageBytes) {
            // Output is only enabled when there is a body; doOutput makes HttpURLConnection allow
            // getOutputStream.
            exchangeConnection.setDoOutput(true);
        }
        exchangeConnection.setDoInput(true);
    }

    /**
     * copy streams to/from outputStream/connection based on the response code
     */
    void copyStreams(int exchangeConnectionResponseCode, HttpURLConnection connection, ServletOutputStream outputStream) throws IOException {
        // For any other status the body is dropped, so the device gets Exchange's status and
        // headers with no content. getInputStream would also throw for error codes.
        if (exchangeConnectionResponseCode == 200) {
            // response body is only forwarded for response code 200
            try {
                IOUtils.copyLarge(connection.getInputStream(), outputStream);
            }
            finally {
                // getInputStream is called again here; HttpURLConnection returns the same stream
                // once it is open, so this closes the one that was copied.
                IOUtils.closeQuietly(connection.getInputStream());
                IOUtils.closeQuietly(outputStream);
            }
        } else {
            IOUtils.closeQuietly(connection.getErrorStream());
        }
    }

    /**
     * transfer headers from exchangeConnection to deviceResponse
     *
     * @param exchangeConnection
     * @param deviceResponse
     */
    void transferHeaders(HttpURLConnection exchangeConnection, HttpServletResponse deviceResponse) {
        LOGGER.debug("transferHeaders()");

        // set the content type to forward, if it's not null or empty
        String contentType = exchangeConnection.getContentType();
        if (StringUtils.isEmpty(contentType)) {
            contentType = "*/*";
        }
        deviceResponse.setContentType(contentType);

        Map<String, List<String>> exchangeConnectionHeaderFields = exchangeConnection.getHeaderFields();
        Set<Map.Entry<String, List<String>>> exchangeConnectionHeaderFieldsEntrySet = exchangeConnectionHeaderFields.entrySet();

        LOGGER.debug("---------------------------------------------");
        for (Map.Entry<String, List<String>> entry : exchangeConnectionHeaderFieldsEntrySet) {
            String key = entry.getKey();

            // The null key holds the HTTP status line, which is not a header.
            if (key == null) continue;  // this is an unnamed headerfield

            List<String> values = entry.getValue();

            // it is allowable that multiple values are sent for one header - catch that
            StringBuilder sb = new StringBuilder();
            Iterator<String> iter = values.iterator();
            while (iter.hasNext()) {
                sb.append(iter.next());
                // Several values of one header are joined with commas into a single header, for
                // example values "a" and "b" become "a,b".
                if (iter.hasNext()) sb.append(",");
            }
            LOGGER.debug("adding header: '" + key + "' with value '" + sb.toString() + "'");

            // addHeader follows earlier setContentType and setContentLength, so Content-Type and
            // Content-Length can appear twice in the device response.
            deviceResponse.addHeader(key, sb.toString());
        }
        LOGGER.debug("---------------------------------------------");
    }

    /**
     * send response indicating method is not allowed
     */
    void responseMethodNotAllowed(HttpServletResponse resp) throws IOException {
        resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    // methods without any proxy functionality return a response stating that this is not allowed
    @Override
    protected void doOptions(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        responseMethodNotAllowed(resp);
    }
    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        responseMethodNotAllowed(resp);
    }
    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        responseMethodNotAllowed(resp);
    }
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        responseMethodNotAllowed(resp);
    }
    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        responseMethodNotAllowed(resp);
    }
    @Override
    protected void doTrace(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        responseMethodNotAllowed(resp);
    }

}
