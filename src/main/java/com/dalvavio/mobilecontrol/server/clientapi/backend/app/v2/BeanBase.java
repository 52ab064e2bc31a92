/*
 * Gives client-API beans shared steps for handling a device request. They check that a signature
 * and, where needed, a body were sent, then load the Device by id and verify the signature against
 * that device's stored certificate. They also parse the JSON body into a data type and look up the
 * device's active transitions. validateSignature needs the Device that loadDevice returns. Each
 * failure is raised as a ClientApiOperationException that already holds a JAX-RS Response with a
 * ClientApiError JSON body. Subclasses supply the logger, and the container injects the
 * EntityManager and event channels.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.results.ResultData;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.results.ResultHandlerMethod;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status.ServerInformationData;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status.StatusData;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status.TransitionPreProcessMethod;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.unenroll.UnenrollData;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public abstract class BeanBase {

    /**
     * Every method here logs through this, so an implementation must never return null.
     */
    protected abstract Logger getLogger();

    /**
     * Container-injected persistence context used by loadDevice, loadTransition and the transition
     * queries.
     */
    @PersistenceContext
    protected EntityManager em;

    /**
     * Fired by loadClientCertificate when a stored certificate cannot be parsed.
     */
    @Inject
    protected Event<ErrorEvent> errorEvent;

    /**
     * CDI channel for EventData; each event fired through it carries both the OnPremEvent and
     * CentralEvent qualifiers.
     */
    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    /**
     * Checks whether the given method is accessible for the given OsPlatform
     *
     * @param method     method to be checked for <code>osPlatform</code>
     * @param osPlatform osplatform to check <code>method</code>
     * @return true if the method declares no platforms or lists <code>osPlatform</code>
     * @see com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status.TransitionPreProcessMethod
     * @see com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.results.ResultHandlerMethod
     */
    protected boolean isMethodAccessibleForOsPlatform(Method method,
                                                      OsPlatform osPlatform) {
        getLogger().debug("findActiveTransition()");

        boolean isAccessible = true;
        TransitionPreProcessMethod transistionPreProcessAnnotation = method
                .getAnnotation(TransitionPreProcessMethod.class);
        ResultHandlerMethod resultHandlerAnnotation = method
                .getAnnotation(ResultHandlerMethod.class);
        OsPlatform[] osPlatforms = null;

        // When a method has both annotations, the TransitionPreProcessMethod list takes priority;
        // with neither annotation, or an empty list, the method stays open to every platform.
        if (transistionPreProcessAnnotation != null) {
            osPlatforms = transistionPreProcessAnnotation.supportedOsPlatforms();
        } else {
            if (resultHandlerAnnotation != null) {
                osPlatforms = resultHandlerAnnotation.supportedOsPlatforms();
            }
        }

        // A non-empty list flips the default to closed until a match is found. E.g. list {X, Y}
        // with osPlatform Y ends the loop at the second entry and gives true, while osPlatform Z
        // gives false.
        if (osPlatforms != null && osPlatforms.length > 0) {
            isAccessible = false;
            for (OsPlatform osPlatformLoop : osPlatforms) {
                if (osPlatformLoop.equals(osPlatform)) {
                    isAccessible = true;
                    break;
                }
            }
        }

        return isAccessible;
    }

    /**
     * MANDATORY makes the container throw if no transaction is active, so this and the other
     * MANDATORY helpers may only be called inside a caller's transaction.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected Transition loadTransition(Long transitionId) {
        getLogger().debug("loadTransition()");
        Transition transition;

        // An unknown id makes find return null, which is returned from inside the try; the catch
        // also yields null, so callers get null in both cases and must check for it.
        try {
            transition = em.find(Transition.class, transitionId);
            return transition;
        } catch (EntityNotFoundException e) {
            getLogger().warn("could not find transition with id " + transitionId);
        }

        return null;
    }

    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected Transition findActiveTransition(Device device,
                                              TransitionType transitionType) {
        getLogger().debug("findActiveTransition(Device,TransitionType)");

        // The named query binds the device id, the transition type and a collection of allowed
        // states as param1 to param3; here the states are ACTIVE_TRANSITION_STATES.
        TypedQuery<Transition> tq = em.createNamedQuery(
                "Transition.selectByDeviceAndTypeAndStatus", Transition.class);
        tq.setParameter("param1", device.getDeviceId());
        tq.setParameter("param2", transitionType);
        tq.setParameter("param3", TransitionState.ACTIVE_TRANSITION_STATES);

        List<Transition> result = tq.getResultList();

        // Only a single match is returned. No rows and two or more rows both give null, e.g. two
        // active transitions of the same type on one device produce null, not either of them.
        if (result != null && result.size() == 1) {
            return result.get(0);
        } else {
            return null;
        }
     }

    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected Transition findActiveCommandNotSentToTheDeviceTransition(Device device,
                                                                       TransitionType transitionType) {
        getLogger().debug("findActiveCommandNotSentToTheDeviceTransition(Device,TransitionType)");

        // Same query and single-result rule as findActiveTransition, narrowed to the states in
        // ACTIVE_COMMAND_NOT_SENT_TO_DEVICE_TRANSITION_STATES.
        TypedQuery<Transition> tq = em.createNamedQuery(
                "Transition.selectByDeviceAndTypeAndStatus", Transition.class);
        tq.setParameter("param1", device.getDeviceId());
        tq.setParameter("param2", transitionType);
        tq.setParameter("param3", TransitionState.
                ACTIVE_COMMAND_NOT_SENT_TO_DEVICE_TRANSITION_STATES);

        List<Transition> result = tq.getResultList();

        if (result != null && result.size() == 1) {
            return result.get(0);
        } else {
            return null;
        }
    }

    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected List<Transition> findActiveTransitions(Device device) {
        getLogger().debug("findActiveTransitions(Device)");

        // Uses the query without a type filter and returns every matching transition with no
        // single-result check, which may be an empty list.
        TypedQuery<Transition> tq = em.createNamedQuery(
                "Transition.selectByDeviceAndStatus", Transition.class);
        tq.setParameter("param1", device.getDeviceId());
        tq.setParameter("param2", TransitionState.ACTIVE_TRANSITION_STATES);

        return tq.getResultList();
    }

    /**
     * The signature check runs first, so a request missing both signature and body is reported as
     * a bad authentication parameter. Null or zero-length data then gives a bad body parameter
     * error.
     */
    protected void validateInput(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
        validateInput(deviceId, signature);
        if (ArrayUtils.isEmpty(data)) {
            getLogger().warn("device with id " + deviceId
                    + " has not sent its status data");

            // Response.ok sets HTTP status 200, so the error reaches the client only through the
            // ClientApiError JSON body; every error response in this class is built this way.
            Response response = Response.ok(ClientApiError
                    .buildBadBodyParameter(), "application/json").build();

            throw new ClientApiOperationException("device with id " + deviceId
                    + " has not sent its status data", response);
        }
    }

    /**
     * Checks only that the signature is neither null nor empty; deviceId appears just in the
     * messages and is not checked.
     */
    protected void validateInput(Long deviceId, String signature) throws ClientApiOperationException {
        getLogger().debug("validateInput()");

        if (StringUtils.isEmpty(signature)) {
            getLogger().warn("device with id " + deviceId
                    + " has not sent its signature");

            Response response = Response.ok(ClientApiError
                    .buildBadAuthenticationParameter(), "application/json")
                    .build();

            throw new ClientApiOperationException("device with id " + deviceId
                    + " has not sent its signature", response);
        }
    }

    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected Device loadDevice(Long deviceId) throws ClientApiOperationException {
        getLogger().debug("loadDevice()");

        Device device = null;

        // The exception path and the null result below raise the same device-not-found error, so
        // callers see one outcome for a missing device.
        try {
            device = em.find(Device.class, deviceId);
        } catch (EntityNotFoundException e) {
            getLogger().error(String.format("%s: %s", "could not find device with id " + deviceId, e.getMessage()));
            getLogger().debug("Stacktrace of caught error", e);

            Response response = Response.ok(ClientApiError.buildDeviceNotFound(), MediaType.APPLICATION_JSON_TYPE).build();
            throw new ClientApiOperationException("could not find device with id " + deviceId, response);
        }

        if (device == null) {
            getLogger().error("could not find device with id " + deviceId);

            Response response = Response.ok(ClientApiError.buildDeviceNotFound(), MediaType.APPLICATION_JSON_TYPE).build();
            throw new ClientApiOperationException("could not find device with id " + deviceId, response);
        }

        return device;
    }

    /**
     * Each typed wrapper logs and delegates to parseData; the Device argument appears only in
     * error messages.
     */
    protected StatusData parseStatusData(byte[] data, Device device) throws ClientApiOperationException {
        getLogger().debug("parseStatusData()");

        return parseData(data, device, StatusData.class);
    }

    protected ResultData parseResultData(byte[] data, Device device) throws ClientApiOperationException {
        getLogger().debug("parseResultData()");

        return parseData(data, device, ResultData.class);
    }

    protected UnenrollData parseUnenrollData(byte[] data, Device device) throws ClientApiOperationException {
        getLogger().debug("parseResultData()");

        return parseData(data, device, UnenrollData.class);
    }

    protected ServerInformationData parseServerInformationData(byte[] data, Device device) throws ClientApiOperationException {
        getLogger().debug("parseServerInformationData()");

        return parseData(data, device, ServerInformationData.class);
    }

    /**
     * Any exception from the read, such as malformed JSON or a value of the wrong type, becomes a
     * bad body parameter error; the original exception is only logged.
     */
    protected <T> T parseData(byte[] data, Device device, Class<T> t) throws ClientApiOperationException {
        getLogger().debug("parseData() for type " + t);
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(data, t);
        } catch (Exception e) {
            getLogger().error("could not parse received result data from " + device, e);

            Response response = Response.ok(ClientApiError.buildBadBodyParameter(), "application/json").build();
            throw new ClientApiOperationException("could not parse received result data from " + device, response);
        }
    }

    /**
     * Authenticates a body by recovering a digest from the signature with the public key of the
     * device's certificate and comparing it with a SHA-256 digest of the received bytes.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected void validateSignature(Device device, byte[] data,
                                     String signature) throws ClientApiOperationException {
        getLogger().debug("validateSignature()");

        // Null data is rejected as unauthorized before any certificate work; empty but non-null
        // data goes on and is hashed like any other body.
        if (data == null) {
            String error = "given data is null, signature cannot be validated";

            getLogger().error(error);

            Response response = Response.ok(ClientApiError.buildUnauthorized(),
                    "application/json").build();

            throw new ClientApiOperationException(error, response);
        }

        // loadClientCertificate already throws for a missing or unparsable certificate, so this
        // check only covers a parser that returns null.
        Certificate clientCert = this.loadClientCertificate(device);

        if (clientCert == null) {
            String error = "could not load client certificate of " + device;

            getLogger().warn(error);

            Response response = Response.ok(ClientApiError.buildUnauthorized(), "application/json").build();
            throw new ClientApiOperationException(error, response);
        }

        // sha256Hex gives 64 lowercase hex characters for the 32-byte digest of the body.
        String expectedHash = DigestUtils.sha256Hex(data);
        String receivedHash = null;

        try {
            // Decrypting with the certificate's public key recovers the payload the client
            // produced with its private key, after the PKCS#1 padding is removed. That payload
            // must be the bare 32-byte digest, because its whole hex form is compared below, so a
            // payload with any extra bytes cannot match.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, clientCert);
            byte[] decrypted = cipher.doFinal(Base64.decodeBase64(signature));
            receivedHash = AdditionalStringUtils.byteToHexStr(decrypted);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException e) {
            String error = "could not create \"RSA/ECB/PKCS1Padding\" cipher";

            getLogger().error(error, e);

            Response response = Response.ok(ClientApiError.buildInternalServerError(), "application/json").build();
            throw new ClientApiOperationException(error, response);
        } catch (Exception e) {
            String error = "could not decrypt received mdm signature from " + device;

            getLogger().warn(error, e);

            Response response = Response.ok(ClientApiError.buildUnauthorized(), "application/json").build();
            throw new ClientApiOperationException(error, response);
        }

        getLogger().debug("expected hash is \"" + expectedHash + "\", received hash is \"" + receivedHash + "\"");

        // The comparison is exact and case-sensitive, so it succeeds only when byteToHexStr
        // renders the bytes in the same lowercase hex as sha256Hex; an empty decrypted result is
        // rejected explicitly.
        if (StringUtils.isEmpty(receivedHash) || !receivedHash.equals(expectedHash)) {
            getLogger().warn(
                    "could not authenticate " + device + ", expected hash is \"" + expectedHash + "\", received hash is \"" + receivedHash);

            Response response = Response.ok(ClientApiError.buildUnauthorized(),
                    "application/json").build();
            throw new ClientApiOperationException("signature is wrong", response);
        }
    }

    /**
     * Reads the certificate as Base64 text from the device property "Client SMC App certificate";
     * a missing or empty value is answered as unauthorized.
     */
    public Certificate loadClientCertificate(Device device) throws ClientApiOperationException {
        String certB64 = device.getPropertyValue("Client SMC App certificate");

        if (StringUtils.isEmpty(certB64)) {
            getLogger().warn("could not authenticate " + device + ", because device has no client certificate");

            Response response = Response.ok(ClientApiError.buildUnauthorized(),
                    "application/json").build();
            throw new ClientApiOperationException("device has no client certificate", response);
        }

        try {
            Certificate clientCert = CertTools.getCertFromByteArray(Base64.decodeBase64(certB64));
            return clientCert;
        } catch (Exception e) {
            // The same random id goes into the log line and the ErrorEvent, so one can be found
            // from the other.
            String errid = UUID.randomUUID().toString();

            String error = "could not load client certificate for " + device;

            getLogger().error("[id=" + errid + "] " + error, e);

            // The customer name is reached through device group and customer, so both must be set
            // for the event to be built; the event is marked HIGH severity with category OTHER.
            errorEvent.fire(new ErrorEvent(e, new Date(), device
                    .getDeviceGroup().getCustomer().getName(), null, device,
                    ErrorEvent.Severity.HIGH, error, ErrorEvent.ErrorCategory.OTHER, errid));

            // The client is told only that it is unauthorized, while the parsing failure stays in
            // the log and the event.
            Response response = Response.ok(ClientApiError
                    .buildUnauthorized(), "application/json").build();

            throw new ClientApiOperationException(error, response);

        }
    }
}
