/*
 * Answers the three SCEP operations for a device: a fixed capability list, the customer's CA and
 * RA certificates as a certs-only PKCS#7, and certificate issuance from a signed request.
 * handleGetCaCert and handlePKIOperation look the device up by id and walk device group to
 * customer. They derive the password of both customer key stores from a customer-specific key and
 * clear key and password in a finally block. The class runs without a transaction, but the
 * device-bound methods open a new one, so changes made on the found device belong to that
 * transaction. handlePKIOperation delegates parsing and signing to ScepPki and maps each outcome
 * to an HTTP status.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.scep;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Arrays;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.jboss.logging.Logger;

/**
 * SCEP interface of the MDM server.
 * <p>
 * This class handles all SCEP (Simple Certificate Enrollment Protocol) requests from clients.
 *
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class SCEPBean
{
  /**
   * Pattern for MessageFormat; {0} is filled with the device id, so id 42 logs "could not find
   * device with id 42".
   */
  private static final String COULD_NOT_FIND_DEVICE_WITH_ID_0 = "could not find device with id {0}";
  private static final Logger LOGGER = Logger.getLogger(SCEPBean.class);

  /**
   * Of these types, GetCACert replies use the CA+RA one and PKIOperation replies use the
   * pki-message one.
   */
  public static final String CONTENT_TYPE_X509_CA_CERT = "application/x-x509-ca-cert";
  public static final String CONTENT_TYPE_X509_CA_RA_CERT = "application/x-x509-ca-ra-cert";
  public static final String CONTENT_TYPE_XPKI_MESSAGE = "application/x-pki-message";

  /**
   * SCEP operation GetCACert.
   */
  public static final String SCEP_OPERATION_GETCACERT = "GetCACert";

  /**
   * SCEP operation GetCACaps.
   */
  public static final String SCEP_OPERATION_GETCACAPS = "GetCACaps";

  /**
   * SCEP operation PKIOperation.
   */
  public static final String SCEP_OPERATION_PKIOPERATION = "PKIOperation";

  /**
   * Lookups through this manager happen inside the REQUIRES_NEW methods, so property changes on a
   * found device are part of that method's transaction.
   */
  @PersistenceContext
  private EntityManager em;

  /**
   * Supplies the per-customer key that the key-store password is derived from, and the validity in
   * days of issued client certificates.
   */
  @Inject
  private MdmSystemConfiguration config;

  /**
   * Handles SCEP operation GetCACaps.
   *
   * @return HTTP reply containing capabilities of the SCEP server
   */
  public Response handleGetCACapsOperation()
  {
    // Tells the client it may send PKIOperation by POST and use SHA-512, one capability per line;
    // no device or key is touched.
    return Response
        .ok("POSTPKIOperation\n" +
            "SHA-512\n",
            MediaType.TEXT_PLAIN)
        .build();
  }

  /**
   * Handles the SCEP operation GetCACert.
   *
   * @return HTTP reply containing chain of CA and RA certificate
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public Response handleGetCaCert(Long deviceId)
  {
    // try to load device by id
    Device device = em.find(Device.class, deviceId);
    // An unknown id gives 404 before any key material is derived.
    if (device == null)
    {
      LOGGER.warn("could not find device with id " + deviceId);
      return Response.status(Status.NOT_FOUND).build();
    }

    LOGGER.debug("handling get ca cert request of " + device);

    Customer customer = device.getDeviceGroup().getCustomer();
    // The key becomes the password by Base64 encoding; the same char array opens both the CA and
    // the RA PKCS#12 store, so both must have been written with that password.
    byte[] key = config.generateCustomerSpecificKey(customer.getCustomerId());
    char[] keyStorePwd = Base64.encodeBase64String(key).toCharArray();

    try
    {
      // Both stores are held Base64-encoded in customer properties; a corrupt store or a wrong
      // password surfaces as an exception and a 500 reply.
      String customerCaKeyStoreB64 = customer.getPropertyValue("X509_CA_PKCS12");
      KeyStore caKeyStore = KeyStore.getInstance("PKCS12");
      caKeyStore.load(new ByteArrayInputStream(Base64.decodeBase64(customerCaKeyStoreB64)),
                      keyStorePwd);
      String customerRaKeyStoreB64 = customer.getPropertyValue("X509_RA_PKCS12");
      KeyStore raKeyStore = KeyStore.getInstance("PKCS12");
      raKeyStore.load(new ByteArrayInputStream(Base64.decodeBase64(customerRaKeyStoreB64)),
                      keyStorePwd);


      // Fixed aliases select the CA and RA certificates; the CA certificate goes first in the
      // chain handed to createPKCS7.
      X509Certificate caCert = (X509Certificate) caKeyStore.getCertificate("smc_ca");
      X509Certificate raCert = (X509Certificate) raKeyStore.getCertificate("smc_ra");

      LOGGER.debug("successfully built ca cert response for " + device);

      return Response.ok(createPKCS7(new Certificate[]{caCert, raCert}),
                         CONTENT_TYPE_X509_CA_RA_CERT)
          .build();
    } catch (Exception e)
    {
      LOGGER.error("could not create chain for GetCACert SCEP operation", e);
      return Response.serverError().build();
    } finally
    {
      // Runs on success and failure alike, zeroing the derived key and the password array once the
      // stores are no longer needed.
      CommonUtilities.clearByteArrays(new byte[][]{key});
      CommonUtilities.clearCharArrays(new char[][]{keyStorePwd});
    }
  }

  /**
   * <p>
   * This method creates a PKI for the customer of the device if not
   * already done.
   *
   * @param deviceId id of the device to check
   * @throws CertificateException if the certificate could not be generated
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void createPkiIfNecessary(Long deviceId) throws CertificateException
  {
    // try to load device by id
    Device device = em.find(Device.class, deviceId);
    // A missing device is only logged; the caller returns normally and no PKI is created.
    if (device == null)
    {
      LOGGER.warn("could not find device with id " + deviceId);
    } else
    {
      Customer customer = device.getDeviceGroup().getCustomer();

      try
      {
        // Whether a PKI already exists is decided in CustomerUtils; any failure there is rethrown
        // as CertificateException naming the customer, with the original as cause.
        CustomerUtils.createPkiIfNecessary(customer, config);
      } catch (Exception e)
      {
        throw new CertificateException("could not create PKI for " + customer,
                                       e);
      }
    }
  }


  /**
   * Builds a PKCS#7 chain as byte array with the given certificates.
   *
   * @param chain certificates to be added to the prepared PKCS#7 chain
   * @return byte array with PKCS#7 chain
   * @throws GeneralSecurityException if chain could not be created
   */
  private byte[] createPKCS7(Certificate[] chain) throws GeneralSecurityException
  {
    LOGGER.debug("createPKCS7()");

    // No signer is added to the generator, so the result is a SignedData with absent content that
    // carries only the certificates.
    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();


    JcaCertStore store = new JcaCertStore(Arrays.asList(chain));

    try
    {
      generator.addCertificates(store);

      CMSSignedData sd = generator.generate(new CMSAbsentContent());

      return sd.getEncoded();
    } catch (Exception e)
    {
      // Store or encoding errors leave as GeneralSecurityException, which handleGetCaCert turns
      // into a 500 reply.
      throw new GeneralSecurityException(e);
    }
  }

  /**
   * Handles PKIOperation requests and creates an issued certificate for the contained CSR.
   *
   * @param scepmsg request body de-coded, i.e. parameter "message" is already BASE64 decoded
   * @return HTTP response
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public Response handlePKIOperation(Long deviceId, byte[] scepmsg)
  {
    // try to load device by id
    Device device = em.find(Device.class, deviceId);
    if (device == null)
    {
      LOGGER.warn(MessageFormat.format(COULD_NOT_FIND_DEVICE_WITH_ID_0, deviceId));
      return Response.status(Status.NOT_FOUND).build();
    }

    LOGGER.debug("handling PKI operation for " + device);

    // Same password derivation as handleGetCaCert; the outer finally clears key and password on
    // every path, including the early returns below.
    Customer customer = device.getDeviceGroup().getCustomer();
    byte[] key = config.generateCustomerSpecificKey(customer.getCustomerId());
    char[] keyStorePwd = Base64.encodeBase64String(key).toCharArray();

    KeyStore raKeyStore = null;
    KeyStore caKeyStore = null;

    try
    {
      String customerRaKeyStoreB64 = customer.getPropertyValue("X509_RA_PKCS12");
      String customerCaKeyStoreB64 = customer.getPropertyValue("X509_CA_PKCS12");

      try
      {
        // Load failures are caught separately so they give a 500, logged with the customer, before
        // any request parsing happens.
        raKeyStore = KeyStore.getInstance("PKCS12");
        raKeyStore.load(new ByteArrayInputStream(Base64.decodeBase64(customerRaKeyStoreB64)),
                        keyStorePwd);

        caKeyStore = KeyStore.getInstance("PKCS12");
        caKeyStore.load(new ByteArrayInputStream(Base64.decodeBase64(customerCaKeyStoreB64)),
                        keyStorePwd);
      } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e)
      {
        LOGGER.error("could not load RA/CA key store for customer \"" + customer + "\"", e);
        return Response.serverError().build();
      }

      ScepPki scepPki = new ScepPki();

      try
      {
        // A malformed message, a message type other than PKCSReq or a missing signed attribute
        // throws here and ends in the catch below as 500, not 400.
        ScepRequestMessage scepRequestMessage = scepPki
            .createScepRequest(raKeyStore, keyStorePwd, scepmsg);

        String receivedChallenge = scepRequestMessage.getChallenge();
        String tmpPropKeyToSet = null;
        // A request without a challenge password, or with an empty one, is rejected with 400
        // before any device property is read.
        if (StringUtils.isEmpty(receivedChallenge))
        {
          LOGGER.error("could not get challenge from request from " + device);
          return Response.status(Status.BAD_REQUEST).build();
        }

        // Checked first against the SMC App challenge, then against the iOS MDM one; the match
        // picks the property that will hold the certificate and removes the used challenge, so a
        // later request with that value no longer matches. If both held the same value, the SMC
        // App branch wins.
        if (receivedChallenge.equals(device.getPropertyValue("SCEP SMC App challenge")))
        {
          tmpPropKeyToSet = "Client SMC App certificate";
          device.removeProperty("SCEP SMC App challenge");
        } else if (receivedChallenge.equals(device.getPropertyValue("SCEP iOS MDM challenge")))
        {
          tmpPropKeyToSet = "Client iOS MDM certificate";
          device.removeProperty("SCEP iOS MDM challenge");
        } else
        {
          LOGGER.info(
              "received challenge does not match any of the challenges of device \"" + device +
                  "\"");
          // A challenge that differs from both stored values, or one the device never had, yields
          // 401.
          return Response.status(Status.UNAUTHORIZED).build();
        }

        LOGGER.debug(
            "using " + tmpPropKeyToSet +
                " as client-certificate identifier for " +
                "device property list");

        // One password opens both stores and validity comes from the configuration in days; if
        // ScepPki cannot build the response it returns null, the dereference below throws into the
        // catch, and the reply is 500.
        ScepResponseMessage scepResponseMessage = scepPki.createScepResponse(scepRequestMessage,
                                                                             raKeyStore,
                                                                             keyStorePwd,
                                                                             caKeyStore,
                                                                             keyStorePwd,
                                                                             config
                                                                                 .getCoreScepClientCertValidityDays());

        // The issued certificate is stored as Base64 of its DER encoding under the property chosen
        // above.
        device.setProperty(tmpPropKeyToSet, Base64.encodeBase64String(scepResponseMessage
                                                                          .getIssuedCertificate()
                                                                          .getEncoded()),
                           DevicePropertyType.device);

        byte[] reply = scepResponseMessage.getResponseMessage();

        LOGGER.debug("successfully created scep response message");

        return Response.ok(reply, CONTENT_TYPE_XPKI_MESSAGE).build();
      } catch (Exception e)
      {
        LOGGER.error("could not handle PKI operation request", e);
        return Response.serverError().build();
      }

    } finally
    {
      // Clearing here covers every return after derivation; nulling raKeyStore only drops this
      // local reference.
      CommonUtilities.clearByteArrays(new byte[][]{key});
      CommonUtilities.clearCharArrays(new char[][]{keyStorePwd});
      raKeyStore = null;
    }
  }
}
