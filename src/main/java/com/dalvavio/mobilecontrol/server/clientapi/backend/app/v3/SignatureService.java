/*
 * Checks that request bodies from a device were signed with the private key matching the
 * certificate stored on that device, and signs data on behalf of a customer. validateSignature and
 * validateEnrollmentSignature RSA-decrypt the Base64 signature with the certificate's public key
 * and compare the hex result with the SHA-256 hex of the body. validateChromeExtensionSignature
 * instead runs a standard SHA256withRSA verify. All three get the certificate from
 * loadClientCertificate, the latter two through getCertifcate. Each failure throws a
 * ClientApiOperationException carrying a ready JSON Response whose error body tells unauthorized,
 * bad parameter and internal error apart.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.ClientApiError;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureTools;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The class default NOT_SUPPORTED lets helpers run without a transaction. Each public method below
 * is MANDATORY, so the container rejects calls that arrive without an active transaction.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class SignatureService {

  private static final Logger LOGGER = Logger.getLogger(SignatureService.class);

  /**
   * Receives an ErrorEvent whenever a stored certificate cannot be parsed in
   * loadClientCertificate.
   */
  @Inject
  Event<ErrorEvent> errorEvent;

  /**
   * Supplies the per-customer key used by signDataForChromeExtension.
   */
  @Inject
  MdmSystemConfiguration config;


  /**
   * Returns normally only when signature, Base64-decoded and RSA-decrypted with the device
   * certificate's public key, yields the same hex string as the SHA-256 hex of data. Each error
   * Response is built with Response.ok, so the kind of error is carried in the JSON body.
   */
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public void validateSignature(Device device, final byte[] data, final String signature) throws ClientApiOperationException {
    LOGGER.debug("validateSignature()");
    // Null data or a blank signature is refused before any certificate lookup. An empty but
    // non-null array passes on and is hashed like any other body.
    if (data == null || StringUtils.isBlank(signature)) {
      String error = "given data or signature is empty, signature cannot be validated";
      LOGGER.error(error);
      final Response response = Response.ok(ClientApiError.buildUnauthorized(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException(error, response);
    }
    final Certificate clientCert = loadClientCertificate(device);
    if (clientCert == null) {
      String error = "could not load client certificate of " + device;
      LOGGER.warn(error);
      final Response response = Response.ok(ClientApiError.buildUnauthorized(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException(error, response);
    }
    // A certificate without a public key is reported as an internal error rather than as a client
    // authentication failure.
    if (clientCert.getPublicKey() == null) {
      LOGGER.error("public key is null for " + clientCert + " of " + device);
      final Response response = Response.ok(ClientApiError.buildInternalServerError(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException("public key is null for " + clientCert + " of " + device, response);
    }
    // receivedHash must equal this string exactly, character for character. Even empty data hashes
    // to a fixed 64-character value, so an empty body still needs a matching signature.
    String expectedHash = DigestUtils.sha256Hex(data);
    String receivedHash = null; // will be received by decrypting signature
    Cipher cipher;
    try {
      // Any failure here, whether the "BC" provider is missing or init rejects the certificate,
      // lands in the internal-error branch below.
      cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
      cipher.init(Cipher.DECRYPT_MODE, clientCert);
    } catch (Exception e) {
      String error = "could not create \"RSA/ECB/PKCS1Padding\" cipher";
      LOGGER.error(String.format("%s: %s", error, e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
      final Response response = Response.ok(ClientApiError.buildInternalServerError(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException(error, response);
    }
    try {
      // Decryption failures, such as bad padding from a signature made with another key, are
      // reported as a bad authentication parameter rather than as unauthorized.
      final byte[] decrypted = cipher.doFinal(Base64.decodeBase64(signature));
      receivedHash = AdditionalStringUtils.byteToHexStr(decrypted);
    } catch (Exception e) {
      String error = "could not decrypt received mdm signature from " + device;
      LOGGER.warn(String.format("%s: %s", error, e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
      final Response response = Response.ok(ClientApiError.buildBadAuthenticationParameter(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException(error, response);
    }
    LOGGER.debug("expected hash is \"" + expectedHash + "\", received hash is \"" + receivedHash + "\"");
    // An empty decrypted result counts as a mismatch, and so does any difference in case or
    // length.
    if (StringUtils.isEmpty(receivedHash) || !receivedHash.equals(expectedHash)) {
      LOGGER.warn("could not authenticate " + device + ", expected hash is \"" + expectedHash + "\", received hash is \"" + receivedHash);
      final Response response = Response.ok(ClientApiError.buildUnauthorized(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException("signature is wrong", response);
    }
  }

  /**
   * Uses the same decrypt-and-compare check as validateSignature, but getCertifcate checks only
   * data for null, and errors map differently. A missing algorithm, provider or padding is an
   * internal error, while any other failure in init or decryption is unauthorized.
   */
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public void validateEnrollmentSignature(Device device, final byte[] data, final String signature) throws ClientApiOperationException {
    LOGGER.debug("validateEnrollmentSignature()");
    final Certificate clientCert = getCertifcate(device, data);

    String expectedHash = DigestUtils.sha256Hex(data);
    String receivedHash = null; // will be received by decrypting signature
    try {
      final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
      cipher.init(Cipher.DECRYPT_MODE, clientCert);
      final byte[] decrypted = cipher.doFinal(Base64.decodeBase64(signature));
      receivedHash = AdditionalStringUtils.byteToHexStr(decrypted);
    } catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException e) {
      String error = "could not create \"RSA/ECB/PKCS1Padding\" cipher";
      LOGGER.error(String.format("%s: %s", error, e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
      final Response response = Response.ok(ClientApiError.buildInternalServerError(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException(error, response);
    } catch (Exception e) {
      String error = "could not decrypt received mdm signature from " + device;
      LOGGER.error(String.format("%s: %s", error, e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
      final Response response = Response.ok(ClientApiError.buildUnauthorized(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException(error, response);
    }
    LOGGER.debug("expected hash is \"" + expectedHash + "\", received hash is \"" + receivedHash + "\"");
    if (StringUtils.isEmpty(receivedHash) || !receivedHash.equals(expectedHash)) {
      LOGGER.warn("could not authenticate " + device + ", expected hash is \"" + expectedHash + "\", received hash is \"" + receivedHash);
      final Response response = Response.ok(ClientApiError.buildUnauthorized(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException("signature is wrong", response);
    }
  }

  /**
   * Verifies with a SHA256withRSA Signature over data, which hashes internally and checks the
   * PKCS#1 structure. The client must therefore send a standard signature, not the value the
   * decrypt-and-compare methods expect.
   */
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public void validateChromeExtensionSignature(Device device, final byte[] data, final String signature) throws ClientApiOperationException {
    final Certificate clientCert = getCertifcate(device, data);
    final String errorMessage = "could not authenticate " + device + ", signature is invalid";

    try {
      final Signature signatureInstance = Signature.getInstance("SHA256withRSA");
      signatureInstance.initVerify(clientCert);
      signatureInstance.update(data);
      // A false result means the signature does not match and is unauthorized. Key, algorithm or
      // signature-format exceptions map to internal error.
      if (!signatureInstance.verify(Base64.decodeBase64(signature))) {
        LOGGER.warn(errorMessage);
        final Response response = Response.ok(ClientApiError.buildUnauthorized(), MediaType.APPLICATION_JSON).build();
        throw new ClientApiOperationException("signature is wrong", response);
      }
    } catch (InvalidKeyException | SignatureException | NoSuchAlgorithmException e) {
      LOGGER.error(String.format("%s: %s", "could not validate Chrome extension signature", e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
      final Response response = Response.ok(ClientApiError.buildInternalServerError(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException(errorMessage, response);
    }
  }

  /**
   * Signs data under the "smc_ca" name with a key that config generates from the customer id. The
   * key is passed to clearByteArrays in finally, so that call happens whether signing returns or
   * throws.
   */
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public byte[] signDataForChromeExtension(Customer customer, final byte[] data) throws SignatureException {
    byte[] customerKey = config.generateCustomerSpecificKey(customer.getCustomerId());
    try {
      return SignatureTools.signData("smc_ca", data, customer, customerKey);
    } finally {
      CommonUtilities.clearByteArrays(customerKey);
    }
  }


  /**
   * Base64-decodes and parses the certificate stored in the device property "Client SMC App
   * certificate". A missing or empty property is unauthorized. A parse failure is also
   * unauthorized, but it is logged at error level and fired as a HIGH severity ErrorEvent.
   */
  protected Certificate loadClientCertificate(final Device device) throws ClientApiOperationException {
    final String certB64 = device.getPropertyValue("Client SMC App certificate");
    if (StringUtils.isEmpty(certB64)) {
      LOGGER.warn("could not authenticate " + device + ", because device has no client certificate");
      final Response response = Response.ok(ClientApiError.buildUnauthorized(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException("device has no client certificate", response);
    }
    try {
      final Certificate clientCert = CertTools.getCertFromByteArray(Base64.decodeBase64(certB64));
      return clientCert;
    } catch (Exception e) {
      // The same random id goes into both the log line and the fired event, so the two can be
      // matched.
      String errid = UUID.randomUUID().toString();
      String error = "could not load client certificate for " + device;
      LOGGER.error(String.format("%s: %s", "[id=" + errid + "] " + error, e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
      errorEvent.fire(new ErrorEvent(
          e,
          new Date(),
          device.getDeviceGroup().getCustomer().getName(),
          null,
          device,
          ErrorEvent.Severity.HIGH,
          error,
          ErrorEvent.ErrorCategory.OTHER,
          errid));
      final Response response = Response.ok(ClientApiError.buildUnauthorized(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException(error, response);
    }
  }

  /**
   * Shared first step of validateEnrollmentSignature and validateChromeExtensionSignature: rejects
   * null data, then loads the certificate and refuses a null result.
   */
  protected Certificate getCertifcate(Device device, byte[] data) throws ClientApiOperationException {
    if (data == null) {
      String error = "given data is null, signature cannot be validated";
      LOGGER.error(error);
      final Response response = Response.ok(ClientApiError.buildUnauthorized(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException(error, response);
    }
    final Certificate clientCert = loadClientCertificate(device);
    if (clientCert == null) {
      String error = "could not load client certificate of " + device;
      LOGGER.warn(error);
      final Response response = Response.ok(ClientApiError.buildUnauthorized(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException(error, response);
    }
    return clientCert;
  }


}
