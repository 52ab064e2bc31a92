/*
 * Wakes a device by posting a raw WNS notification with a fixed "no content" body straight to the
 * device's channel URI, authenticated with a bearer token that the WNS token endpoint issues for
 * the configured SID and client secret. triggerDevice checks the device properties, fetches a
 * token if none is cached, posts through postTrigger, and on a 401 refreshes once and posts again.
 * It then maps the HTTP status and the X-WNS-STATUS header to a WNSTriggerResult. The token is
 * shared by all calls on this application-scoped instance: refreshAuthToken replaces it under the
 * write lock, while postTrigger and checkAuthTokenNull read it under the read lock. init must run
 * first, since it creates that lock.
 */
package com.dalvavio.mobilecontrol.server.worker.wns;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class WNSConnectionManager implements Serializable {

    private static final long serialVersionUID = -5372909386507928979L;

    private static final Logger LOGGER = Logger.getLogger(WNSConnectionManager.class);

    /**
     * The device's "Push status" must equal this value. Any other value, including null, gives
     * FAILURE_DEVICE_NOT_REGISTERED.
     */
    private static final String DEVICE_PUSH_STATUS_SUCCESS = "0";

    /**
     * These three are compared case-sensitively against the X-WNS-STATUS header of a 200 reply.
     */
    private static final String WNS_STATUS_RECEIVED = "received";
    private static final String WNS_STATUS_DROPPED = "dropped";
    private static final String WNS_STATUS_CHANNELTHROTTLED = "channelthrottled";

    /**
     * A channel URI must have this host or one of its subdomains.
     */
    private static final String WNS_HOST_DOMAIN = "notify.windows.com";

    /**
     * Milliseconds. A refresh requested within 5000 ms after a successful one is skipped, so
     * threads that hit a 401 together fetch only one token.
     */
    private static final long TOKEN_REFRESH_THRESHOLD = 5000;

    /**
     * 0 means no successful refresh yet, so the first refresh always passes the threshold check.
     * It is set only after a token was parsed.
     */
    private volatile long lastTokenRefresh = 0;

    /**
     * Null until the first successful refresh. triggerDevice requests a token only while this is
     * null.
     */
    private volatile String authToken;

    private transient ReadWriteLock rwLock;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private HttpConnectionFactory httpConnectionFactory;

    @PostConstruct
    private void init() {
        // Non-fair lock: waiting readers and the writer get no ordering guarantee.
        rwLock = new ReentrantReadWriteLock(false);
    }

    /**
     * The three device checks run before any network call, and each failed check returns
     * FAILURE_DEVICE_NOT_REGISTERED. Token and post failures each fire an ErrorEvent and return
     * either FAILURE_INVALID_CREDENTIALS or FAILURE_UNKNOWN.
     */
    public WNSTriggerResult triggerDevice(Device device) {
        // test whether device is registered for WNS
        String pushStatus = device.getPropertyValue("Push status");
        if (!DEVICE_PUSH_STATUS_SUCCESS.equals(pushStatus)) {
            LOGGER.debug("device \"" + device + "\" is not registered with WNS service, push status is \"" + pushStatus + "\"");
            return WNSTriggerResult.FAILURE_DEVICE_NOT_REGISTERED;
        }

        // test whether device has valid channel URI
        String channelUri = device.getPropertyValue("Push channel URI");
        // A whitespace-only value passes this check and is left for isWnsChannelUri to reject.
        if (StringUtils.isEmpty(channelUri)) {
            LOGGER.debug("device \"" + device + "\" is not registered with WNS service, channelUri is \"" + channelUri + "\"");
            return WNSTriggerResult.FAILURE_DEVICE_NOT_REGISTERED;
        }
        if (!isWnsChannelUri(channelUri)) {
            LOGGER.info("device \"" + device + "\" reported a channelUri that does not point to the WNS service: \"" + channelUri + "\"");
            return WNSTriggerResult.FAILURE_DEVICE_NOT_REGISTERED;
        }

        LOGGER.info("triggering device \"" + device + "\" using WNS");

        // check auth token
        if (checkAuthTokenNull()) {
            try {
                refreshAuthToken();
            } catch (WNSUnauthorizedException e) {
                // The random id is written both into the log line and into the ErrorEvent, so the
                // two can be matched.
                String errid = UUID.randomUUID().toString();
                String msg = "could not refresh WNS auth token";
                LOGGER.error("[id=" + errid + "] " + msg, e);
                errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.WNS, errid));
                return WNSTriggerResult.FAILURE_INVALID_CREDENTIALS;
            } catch (WNSConnectionException e) {
                String errid = UUID.randomUUID().toString();
                String msg = "could not refresh WNS auth token";
                LOGGER.error("[id=" + errid + "] " + msg, e);
                errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.WNS, errid));
                return WNSTriggerResult.FAILURE_UNKNOWN;
            }
        }

        // post trigger
        PostTriggerResult triggerResult = null;
        try {
            triggerResult = postTrigger(channelUri);

            // There is exactly one retry: the second result is final, and a second 401 becomes
            // FAILURE_INVALID_CREDENTIALS.
            if (HttpURLConnection.HTTP_UNAUTHORIZED == triggerResult.getHttpStatusCode()) {
                // refresh token and try again
                try {
                    // If another thread refreshed within the last 5000 ms, this returns at once
                    // and the retry uses that thread's token.
                    refreshAuthToken();
                } catch (WNSUnauthorizedException e) {
                    String errid = UUID.randomUUID().toString();
                    String msg = "could not refresh WNS auth token";
                    LOGGER.error("[id=" + errid + "] " + msg, e);
                    errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.WNS, errid));
                    return WNSTriggerResult.FAILURE_INVALID_CREDENTIALS;
                } catch (WNSConnectionException e) {
                    String errid = UUID.randomUUID().toString();
                    String msg = "could not refresh WNS auth token";
                    LOGGER.error("[id=" + errid + "] " + msg, e);
                    errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.WNS, errid));
                    return WNSTriggerResult.FAILURE_UNKNOWN;
                }

                // now we have a refreshed token, try posting again for the final result
                triggerResult = postTrigger(channelUri);
            }

        } catch (WNSConnectionException e) {
            String errid = UUID.randomUUID().toString();
            String msg = "could not post WNS trigger for device \"" + device + "\"";
            LOGGER.error("[id=" + errid + "] " + msg, e);
            errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.WNS, errid));
            return WNSTriggerResult.FAILURE_UNKNOWN;
        }

        // process final result
        if (HttpURLConnection.HTTP_UNAUTHORIZED == triggerResult.getHttpStatusCode()) {
            return WNSTriggerResult.FAILURE_INVALID_CREDENTIALS;
        } else if (HttpURLConnection.HTTP_OK == triggerResult.getHttpStatusCode() && WNS_STATUS_DROPPED.equals(triggerResult.getXWnsStatus())) {
            return WNSTriggerResult.FAILURE_NOTIFICATION_DROPPED;
        } else if (HttpURLConnection.HTTP_OK == triggerResult.getHttpStatusCode() && WNS_STATUS_CHANNELTHROTTLED.equals(triggerResult.getXWnsStatus())) {
            return WNSTriggerResult.FAILURE_NOTIFICATION_CHANNELTHROTTLED;
        } else if (HttpURLConnection.HTTP_OK == triggerResult.getHttpStatusCode() && WNS_STATUS_RECEIVED.equals(triggerResult.getXWnsStatus())) {
            return WNSTriggerResult.SUCCESS_NOTIFICATION_RECEIVED;
        } else {
            LOGGER.info("encountered unexpected result for WNS trigger, result is \"" + triggerResult + "\"");
            return WNSTriggerResult.FAILURE_UNKNOWN;
        }
    }

    /**
     * Examples: the host "a.notify.windows.com" passes; "xnotify.windows.com" fails because the
     * dot is required; an http URI fails on its scheme.
     */
    private static boolean isWnsChannelUri(String channelUri) {
        try {
            URI uri = new URI(channelUri);
            String host = uri.getHost();
            // A URI with no parsable host, such as a relative or opaque one, returns false here.
            if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null) {
                return false;
            }
            // Locale.ROOT keeps case conversion independent of the server's default locale.
            host = host.toLowerCase(Locale.ROOT);
            return host.equals(WNS_HOST_DOMAIN) || host.endsWith("." + WNS_HOST_DOMAIN);
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * The read lock makes this wait while a refresh holds the write lock.
     */
    private boolean checkAuthTokenNull() {
        try {
            rwLock.readLock().lock();
            return authToken == null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Returns the raw status and header without interpreting them. Every exception raised here,
     * whether from opening the connection or from I/O, is wrapped in WNSConnectionException.
     */
    private PostTriggerResult postTrigger(String channelUri) throws WNSConnectionException {
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            connection = httpConnectionFactory.openSimpleHttpConnection(channelUri);

            byte[] message = "no content".getBytes(StandardCharsets.UTF_8);

            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            // set headers
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("X-WNS-Type", "wns/raw");
            connection.setRequestProperty("X-WNS-Cache-Policy", "cache");
            try {
                // A post that starts during a refresh waits here until the new token has been
                // stored.
                rwLock.readLock().lock();
                connection.setRequestProperty("Authorization", "Bearer " + authToken);
            } finally {
                rwLock.readLock().unlock();
            }

            // send request
            out = connection.getOutputStream();
            out.write(message);

            // retrieve response
            PostTriggerResult result = new PostTriggerResult();
            // HttpURLConnection returns 4xx and 5xx codes here without throwing, so a 401 reaches
            // triggerDevice as a status, not as an exception.
            result.setHttpStatusCode(connection.getResponseCode());
            // The header may be absent, in which case the value is null and triggerDevice treats
            // the result as unexpected.
            result.setXWnsStatus(connection.getHeaderField("X-WNS-STATUS"));

            return result;
        } catch (Exception e) {
            throw new WNSConnectionException("could not send WNS trigger", e);
        } finally {
            // closeQuietly ignores a null stream and close errors, so cleanup never hides the
            // method's own result or exception.
            IOUtils.closeQuietly(out);
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    LOGGER.error("could not disconnect from WNS service", e);
                }
            }
        }
    }

    /**
     * Credentials are read before locking. The whole token exchange runs under the write lock, so
     * concurrent posts block on the read lock until it ends.
     */
    private void refreshAuthToken() throws WNSConnectionException, WNSUnauthorizedException {
        String sid = config.getCoreWinPhonePushSID();
        String clientSecret = config.getCoreWinPhonePushClientSecret();
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            rwLock.writeLock().lock();

            // test if token was just refreshed
            if (System.currentTimeMillis() < (lastTokenRefresh + TOKEN_REFRESH_THRESHOLD)) {
                return;
            }

            connection = httpConnectionFactory.openSimpleHttpConnection(config.getCoreWnsAuthenticationUrl());

            StringBuilder content = new StringBuilder();
            content.append("grant_type=client_credentials");
            content.append("&");
            // URL-encoding keeps characters such as & or = in the credentials from breaking the
            // form, e.g. "a&b" is sent as "a%26b".
            content.append("client_id=" + URLEncoder.encode(sid, StandardCharsets.UTF_8.name()));
            content.append("&");
            content.append("client_secret=" + URLEncoder.encode(clientSecret, StandardCharsets.UTF_8.name()));
            content.append("&");
            content.append("scope=notify.windows.com");

            byte[] messageAsBytes = content.toString().getBytes(StandardCharsets.UTF_8);

            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            // send request
            out = connection.getOutputStream();
            out.write(messageAsBytes);

            // get response code
            int status = connection.getResponseCode();
            // A 400 is taken to mean bad credentials. Any other non-200, e.g. 500, is a
            // connection-type failure.
            if (HttpURLConnection.HTTP_BAD_REQUEST == status) {
                throw new WNSUnauthorizedException("could not refresh auth token, received status code: " + status);
            } else if (HttpURLConnection.HTTP_OK != status) {
                throw new WNSConnectionException("could not refresh auth token, received status code: " + status);
            }

            try {
                // read response and extract auth token
                WNSAuthResponse resp = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(connection.getInputStream(), WNSAuthResponse.class);
                authToken = resp.getAccessToken();
                lastTokenRefresh = System.currentTimeMillis();

            } catch (Exception e) {
                throw new WNSConnectionException("could not read auth token refresh response", e);
            }

        } catch (HttpConnectionException e) {
            throw new WNSConnectionException(e);
        } catch (WNSConnectionException | WNSUnauthorizedException e) {
            throw e;
        } catch (Exception e) {
            throw new WNSConnectionException("could not refresh auth token", e);
        } finally {
            IOUtils.closeQuietly(out);
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    LOGGER.error("could not disconnect from WNS service", e);
                }
            }
            // Unlocking in finally also covers the early return and every thrown exception.
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Holds one post's HTTP status and X-WNS-STATUS header for triggerDevice to map.
     */
    static class PostTriggerResult {
        private int httpStatusCode;

        private String xWnsStatus;

        public int getHttpStatusCode() {
            return httpStatusCode;
        }

        public void setHttpStatusCode(int httpStatusCode) {
            this.httpStatusCode = httpStatusCode;
        }

        public String getXWnsStatus() {
            return xWnsStatus;
        }

        public void setXWnsStatus(String xWnsStatus) {
            this.xWnsStatus = xWnsStatus;
        }

        /**
         * This text appears in the log line for unexpected trigger results.
         */
        @Override
        public String toString() {
            return "PostTriggerResult [httpStatusCode=" + httpStatusCode + ", xWnsStatus=" + xWnsStatus + "]";
        }
    }
}
