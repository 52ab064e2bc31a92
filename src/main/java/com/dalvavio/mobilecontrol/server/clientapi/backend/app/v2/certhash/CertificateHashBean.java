/*
 * Handles a device's request for its certificate hash. The device id, signature and payload are
 * checked first. The device's request count is then raised in the shared CertificateRequestCache,
 * and a push trigger is sent through Messaging over the Android or iOS channel. Every failure
 * leaves as a ClientApiOperationException that carries a prepared JSON error Response. The class
 * runs without a transaction, and only the public entry point starts a new one.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.certhash;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.BeanBase;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.ClientApiError;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Bean for requesting certificate hash values.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class })
public class CertificateHashBean extends BeanBase {

    private static final Logger LOGGER = Logger.getLogger(CertificateHashBean.class);

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private Messaging messagingService;

    // Application-scoped counter shared by every instance of this bean; it decides when the admin
    // warning mail goes out.
    @Inject
    private CertificateRequestCache requestCache;

    // Chooses which Android trigger message is built; iOS requests ignore it, and both null and
    // SMC lead to the SMC message.
    public enum RequestingApp {
        SMC, SMSEC
    }

    /**
     * Validates the request signature against the provided device.
     * <p>
     * Handles the certificate hash request for Android and iOS devices.
     * </p>
     *
     * @throws ClientApiOperationException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handleRequestCertificateHash(final Long deviceId, final String signature,
            final byte[] data, final RequestingApp requestingApp) throws ClientApiOperationException {
        // Throws before any counting when input, device lookup or signature check fails, so only
        // requests that pass validation raise the count.
        final Device device = this.validateRequestAndGetDevice(deviceId, signature, data);

        LOGGER.debug("handle certificate hash request for " + device);
        // The count is raised before the platform check, so a request that later fails on an
        // unsupported OS or a failed send still counts toward the warning threshold.
        this.requestCache.incrementCertificateRequestCount(deviceId);

        if (device.getOs().isAndroidPlatform()) {
            return this.sendCertificateHashViaGCM(device, requestingApp);
        } else if (device.getOs().isIosPlatform()) {
            return this.sendCertificateHashViaAPNS(device);
        } else {
            // Neither Android nor iOS: the response has status 200, carries the unauthorized error
            // object as JSON, and travels inside the exception.
            final Response response = Response.ok(ClientApiError.buildUnauthorized(), MediaType.APPLICATION_JSON).build();
            throw new ClientApiOperationException(device + " has unsupported os", response);
        }
    }

    protected Device validateRequestAndGetDevice(final Long deviceId, final String signature,
            final byte[] data) throws ClientApiOperationException {
        // Input checks run before the device is loaded, and the signature check runs after because
        // it takes the loaded device as its argument.
        this.validateInput(deviceId, signature, data);

        final Device device = this.loadDevice(deviceId);

        this.validateSignature(device, data, signature);

        return device;
    }

    /**
     * Starts the process to send the certificate hash via apple push.
     *
     * @return JSON element containing success or error object
     * @throws ClientApiOperationException
     */
    protected Response sendCertificateHashViaAPNS(final Device device)
            throws ClientApiOperationException {
        LOGGER.debug("sendCertificateHashViaAPNS()");

        final String apnsUrl = this.config.getCoreAppApplePushServerUrl();

        String udid = device.getPropertyValue("UDID");
        if (StringUtils.isEmpty(udid)) {
            LOGGER.debug(device + " has no udid, using placeholder");
            udid = "not_available";
        }

        final String pushToken = device.getPropertyValue("APNS Device Token");

        // Both the configured push server URL and the device's push token must be non-empty; if
        // either is null or empty the request ends with an unauthorized error before any message
        // is sent.
        if (StringUtils.isEmpty(apnsUrl)
                || StringUtils.isEmpty(pushToken)) {
            final Response response = Response.ok(ClientApiError.buildUnauthorized(), MediaType.APPLICATION_JSON).build();
            throw new ClientApiOperationException("could not send certificate hash via app apns for " + device + ", because device has no mpns data", response);
        }

        try {
            // Only the device id and a fixed trigger key go into the message; a MessagingException
            // becomes an internal server error response.
            this.messagingService.sendTriggerMessage(TriggerMessage.buildIosAppTriggerMessage(
                    device.getDeviceId(), "iosapp.certhash"));
        } catch (final MessagingException e) {
            final Response response = Response.ok(ClientApiError.buildInternalServerError(), MediaType.APPLICATION_JSON).build();
            throw new ClientApiOperationException("could not send certificate hash via app apns for " + device, e, response);
        }

        // Success is an empty 200 response; the hash itself is not part of it.
        return Response.ok().build();
    }

    /**
     * Starts the process to send the certificate hash via google cloud message to the requesting
     * app on Android.
     *
     * @return JSON element containing success or error object
     * @throws ClientApiOperationException
     */
    protected Response sendCertificateHashViaGCM(final Device device,
            final RequestingApp requestingApp) throws ClientApiOperationException {
        LOGGER.debug("sendCertificateHashViaGCM()");

        TriggerMessage triggerMessage = null;
        // Constant-first equals makes a null requestingApp fall through to the SMC message instead
        // of throwing.
        if (RequestingApp.SMSEC.equals(requestingApp)) {
            triggerMessage = TriggerMessage.buildAndroidSmSecTriggerMessage(device.getDeviceId());
        } else {
            triggerMessage = TriggerMessage.buildAndroidSmcTriggerMessage(device.getDeviceId());
        }

        final String messageId = "0";
        // Every Android trigger gets the same fixed message id.
        triggerMessage.setMessageId(messageId);

        try {
            this.messagingService.sendTriggerMessage(triggerMessage);
        } catch (final MessagingException e) {
            final Response response = Response.ok(ClientApiError.buildInternalServerError(), MediaType.APPLICATION_JSON).build();
            throw new ClientApiOperationException("could not send trigger message to worker for " + device, e, response);
        }

        return Response.ok().build();
    }

    // Supplies this class's logger to BeanBase through the overridden hook.
    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}
