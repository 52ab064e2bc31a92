/*
 * Shared base for client API beans that checks request input, loads devices and transitions
 * through JPA, parses JSON bodies, delegates signature checks and loads a device's client
 * certificate. Each rejected request surfaces as a ClientApiOperationException carrying a ready
 * HTTP 200 response whose JSON body is a ClientApiError, so the response is built where the
 * failure is found. Methods marked MANDATORY must run inside a transaction the caller has already
 * opened. validateSignature takes a Device, so loadDevice has to run before it. Subclasses supply
 * the logger through getLogger.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.ResultHandlerMethod;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.TransitionPreProcessMethod;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppDataJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceEvent;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEvent;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.List;
import java.util.UUID;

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
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public abstract class AppBean {

  @PersistenceContext
  protected EntityManager em;

  @Inject
  protected Event<ErrorEvent> errorEvent;

  /**
   * Injected with both qualifiers, so events fired through it carry OnPremEvent and CentralEvent
   * together.
   */
  @Inject
  @OnPremEvent
  @CentralEvent
  protected Event<EventData> eventDataEvents;

  @Inject
  protected SystemProperties systemProperties;

  @Inject
  protected Event<ComplianceEvent> complianceCheckEvent;

  @Inject
  protected Event<MTDRequestEvent> mtdRequestMessageEvent;

  @Inject
  protected SignatureService signatureService;

  /**
   * Every log call in this class goes through this hook, so output appears under the subclass's
   * logger.
   */
  protected abstract Logger getLogger();


  /**
   * Builds the key by appending version to the prefix, e.g. prefix smc_ gives key smc_version, and
   * stores the app's reported version as a device-type property; a null prefix fails at concat.
   */
  public void setAppVersion(Device device, StatusRequestJson<? extends AppDataJson<? extends PushInformationJson>> statusReqJson, String parameterKeyPrefix) {
    String key = parameterKeyPrefix;
    key = key.concat("version");
    device.setProperty(key, statusReqJson.getAppData().getVersion(), DevicePropertyType.device);
  }

  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public Transition loadTransition(Long transitionId) {
    getLogger().debug("loadTransition()");

    try {
      return em.find(Transition.class, transitionId);
    } catch (EntityNotFoundException e) {
      getLogger().warn("could not find transition with id " + transitionId);
      return null;
    }
  }

  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public Transition findActiveTransition(Device device, TransitionType transitionType) {
    getLogger().debug("findActiveTransition(Device,TransitionType)");

    TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectByDeviceAndTypeAndStatus", Transition.class);
    tq.setParameter("param1", device.getDeviceId());
    tq.setParameter("param2", transitionType);
    tq.setParameter("param3", TransitionState.ACTIVE_TRANSITION_STATES);
    List<Transition> result = tq.getResultList();
    // Only a single match is returned; zero rows and several active transitions of the same type
    // both yield null.
    if (result != null && result.size() == 1) {
      return result.get(0);
    }

    return null;
  }

  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public Transition findActiveCommandNotSentToTheDeviceTransition(Device device, TransitionType transitionType) {
    getLogger().debug("findActiveCommandNotSentToTheDeviceTransition(Device,TransitionType)");

    TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectByDeviceAndTypeAndStatus", Transition.class);
    tq.setParameter("param1", device.getDeviceId());
    tq.setParameter("param2", transitionType);
    tq.setParameter("param3", TransitionState.ACTIVE_COMMAND_NOT_SENT_TO_DEVICE_TRANSITION_STATES);
    List<Transition> result = tq.getResultList();
    if (result != null && result.size() == 1) {
      return result.get(0);
    }

    return null;
  }

  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public List<Transition> findActiveTransitions(Device device) {
    getLogger().debug("findActiveTransitions(Device)");

    TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectByDeviceAndStatus", Transition.class);
    tq.setParameter("param1", device.getDeviceId());
    tq.setParameter("param2", TransitionState.ACTIVE_TRANSITION_STATES);
    return tq.getResultList();
  }

  public void validateInput(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
    // The signature is checked first, so a request lacking both signature and data is reported as
    // a bad authentication parameter; a null or zero-length data array then yields a bad body
    // parameter.
    validateInput(deviceId, signature);
    if (ArrayUtils.isEmpty(data)) {
      getLogger().warn("device with id " + deviceId + " has not sent its status data");
      Response response = Response.ok(ClientApiError.buildBadBodyParameter(), "application/json").build();
      throw new ClientApiOperationException("device with id " + deviceId + " has not sent its status data", response);
    }
  }

  public void validateInput(Long deviceId, String signature) throws ClientApiOperationException {
    getLogger().debug("validateInput()");

    // Base64.isBase64 only checks that every character is in the base64 alphabet or is whitespace;
    // it does not decode the value.
    if (StringUtils.isEmpty(signature) || !Base64.isBase64(signature)) {
      getLogger().warn("device with id " + deviceId + " has not sent a valid signature");
      Response response = Response.ok(ClientApiError.buildBadAuthenticationParameter(), "application/json").build();
      throw new ClientApiOperationException("device with id " + deviceId + " has not sent its signature", response);
    }
  }

  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public Device loadDevice(Long deviceId) throws ClientApiOperationException {
    getLogger().debug("loadDevice()");

    Device device = null;

    // Both not-found paths give the same device-not-found response: em.find normally returns null
    // for a missing id, handled below, and the catch covers EntityNotFoundException if it is
    // raised. A null id is not caught here, since find rejects it with IllegalArgumentException.
    try {
      device = em.find(Device.class, deviceId);
    } catch (EntityNotFoundException e) {
      getLogger().trace(e);
      getLogger().info("could not find device with id " + deviceId);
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

  public <T> T parseData(byte[] data, Device device, Class<T> t) throws ClientApiOperationException {
    getLogger().debug("parseData() for type " + t.getSimpleName());

    // Any failure, such as malformed JSON or a field that does not fit T, is logged with its cause
    // and reported as a bad body parameter; the thrown exception itself does not carry the cause.
    try {
      return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(data, t);
    } catch (Exception e) {
      getLogger().error("could not parse received JSON from " + device, e);
      Response response = Response.ok(ClientApiError.buildBadBodyParameter(), "application/json").build();
      throw new ClientApiOperationException("could not parse received JSON from " + device, response);
    }
  }

  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public void validateSignature(Device device, byte[] data, String signature) throws ClientApiOperationException {
    signatureService.validateSignature(device, data, signature);
  }

  /**
   * Reads the certificate as base64 text from a device property; if the property is absent the
   * request gets client-certificate-not-found, while a decode or parse failure counts as a server
   * error.
   */
  public Certificate loadClientCertificate(Device device) throws ClientApiOperationException {
    String certB64 = device.getPropertyValue("Client SMC App certificate");
    if (StringUtils.isEmpty(certB64)) {
      getLogger().warn("could not authenticate " + device + ", because device has no client certificate");
      Response response = Response.ok(ClientApiError.buildClientCertificateNotFound(), "application/json").build();
      throw new ClientApiOperationException("device has no client certificate", response);
    } else {
      try {
        Certificate clientCert = CertTools.getCertFromByteArray(Base64.decodeBase64(certB64));
        return clientCert;
      } catch (Exception e) {
        // The random id appears both in the log line and in the fired ErrorEvent, so the two can
        // be matched.
        String errid = UUID.randomUUID().toString();
        String error = "could not load client certificate for " + device;
        getLogger().error("[id=" + errid + "] " + error, e);
        errorEvent.fire(new ErrorEvent(e, new Date(), device.getDeviceGroup().getCustomer().getName(), null, device, ErrorEvent.Severity.HIGH, error, ErrorEvent.ErrorCategory.OTHER, errid));
        Response response = Response.ok(ClientApiError.buildInternalServerError(), "application/json").build();
        throw new ClientApiOperationException(error, response);
      }
    }
  }

  public boolean isContainerOnlyApp(App app) {
    return BooleanParser.isValueTrue(app.getPropertyValue("AndroidAppContainerOnlyInstall"));
  }

  /**
   * TransitionPreProcessMethod is checked first, and ResultHandlerMethod is used only when it is
   * absent. With neither annotation, or an empty platform list, the method is open to every
   * platform; otherwise it is open only to the listed ones, e.g. a list holding one platform
   * rejects any other platform.
   */
  public boolean isMethodAccessibleForOsPlatform(Method method, OsPlatform osPlatform) {
    getLogger().debug("findActiveTransition()");

    boolean isAccessible = true;

    // get annotations
    TransitionPreProcessMethod transistionPreProcessAnnotation = method.getAnnotation(TransitionPreProcessMethod.class);
    ResultHandlerMethod resultHandlerAnnotation = method.getAnnotation(ResultHandlerMethod.class);
    OsPlatform[] osPlatforms = null;
    if (transistionPreProcessAnnotation != null) {
      osPlatforms = transistionPreProcessAnnotation.supportedOsPlatforms();
    } else if (resultHandlerAnnotation != null) {
      osPlatforms = resultHandlerAnnotation.supportedOsPlatforms();
    }

    // annotations available and osPlatform array is non-empty
    if (osPlatforms != null && osPlatforms.length > 0) {
      isAccessible = false;
      for (OsPlatform osPlatformLoop : osPlatforms) {
        if (osPlatformLoop.equals(osPlatform)) {
          isAccessible = true;
          return isAccessible;
        }
      }
      return isAccessible;
    }
    return isAccessible;
  }

  /**
   * Replaces the injected value, for instances not wired by the container.
   */
  public void setComplianceCheckEvent(Event<ComplianceEvent> complianceCheckEvent) {
    this.complianceCheckEvent = complianceCheckEvent;
  }

  public void setSystemProperties(SystemProperties systemProperties) {
    this.systemProperties = systemProperties;
  }
}
