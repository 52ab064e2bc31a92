package com.dalvavio.mobilecontrol.server.clientapi.backend.scep;

import com.dalvavio.mobilecontrol.server.commons.exception.CertToolsParseException;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.jboss.logging.Logger;

/**
 * Class for SCEP certificate operations.
 * 
 */
public class ScepPki
{
  private static final org.jboss.logging.Logger LOGGER = Logger
      .getLogger(ScepPki.class);

  /**
   * Creates a new SCEP request using the given PKCS7 (binary) message and the
   * registration-authority key-store.
   * 
   * @param raKeyStore
   *          register authority key-store
   * @param raKeyStorePwd
   *          key-store password
   * @param msg
   *          CSR request
   * @return SCEP request
   * @throws ScepOperationException
   *           thrown creation of certification failed
   * @throws CertToolsParseException
   *           if parsing the CSR failed
   */
  public ScepRequestMessage createScepRequest(KeyStore raKeyStore,
      char[] raKeyStorePwd, byte[] msg) throws ScepOperationException,
      CertToolsParseException
  {
    // The CSR is extracted from the PKCS#7 message with the RA key, so the client must have
    // encrypted it for the RA certificate.
    PKCS10CertificationRequest pkcs10 = CertTools.parseCSR(msg, raKeyStore,
        raKeyStorePwd);

    return new ScepRequestMessage(msg, pkcs10);
  }

  /**
   * Creates a new SCEP response using the given request and the given
   * registration- and certificate-authority key-stores.
   * 
   * @param reqmsg
   *          request message
   * @param raKeyStore
   *          register-authority key-store
   * @param raKeyStorePwd
   *          register-authority key-store password
   * @param caKeyStore
   *          certificate authority key-store
   * @param caKeyStorePwd
   *          certificate authority key-store password
   * @param issuedCertValidityDays
   *          validity period of the issued certificate
   * @see ScepRequestMessage
   * @see ScepResponseMessage
   * @return A SCEP response, or null if it could not be created
   */
  public ScepResponseMessage createScepResponse(ScepRequestMessage reqmsg,
      KeyStore raKeyStore, char[] raKeyStorePwd, KeyStore caKeyStore,
      char[] caKeyStorePwd, int issuedCertValidityDays)
  {
    try
    {
      Certificate issuedCert = signCSR(reqmsg, issuedCertValidityDays,
          caKeyStore, caKeyStorePwd);

      // The response is signed with the RA key under alias "smc_ra", the same alias used for the
      // RA certificate.
      PrivateKey raPrivateKey = (PrivateKey) raKeyStore.getKey("smc_ra",
          raKeyStorePwd);
      List<Certificate> caChain = new ArrayList<Certificate>();
      caChain.add(raKeyStore.getCertificate("smc_ra"));

      ScepResponseMessage ret = new ScepResponseMessage();
      if (ret.isRequireSignKeyInfo())
      {
        ret.setSignKeyInfo(caChain, raPrivateKey);
      }

      // The sender nonce of the request is echoed as the recipient nonce, and the transaction id
      // is copied, so the client can match the reply to its request. Fields missing from the
      // request are left unset.
      if (reqmsg.getSenderNonce() != null)
      {
        ret.setRecipientNonce(reqmsg.getSenderNonce());
      }
      if (reqmsg.getTransactionId() != null)
      {
        ret.setTransactionId(reqmsg.getTransactionId());
      }
      if (reqmsg.getSignerCertificate() != null)
      {
        ret.setRecipientCertificate(reqmsg.getSignerCertificate());
      }

      // A fresh 16 byte random sender nonce is created for every response and sent as Base64 text.
      byte[] senderNonce = new byte[16];
      ManagedSecureRandom.getInstance().nextBytes(senderNonce);
      ret.setSenderNonce(Base64.encodeBase64String(senderNonce));

      ret.setCertificate(issuedCert);

      ret.create();

      return ret;
    } catch (Exception e)
    {
      LOGGER.error("could not create SCEP response", e);
      return null;
    }
  }

  /**
   * Signs (creates a certificate for) a CSR.
   * 
   * @param reqMsg
   *          CSR to sign
   * @param validity
   *          validity of the certificate
   * @param caKeyStore
   *          key-store for CA
   * @param keyStorePwd
   *          key-store password
   * @return signed CSR certificate
   * @throws CertificateException
   *           if parsing of the CSR failed
   * @throws SignatureException
   *           if signing the CSR failed
   */
  private Certificate signCSR(ScepRequestMessage reqMsg, int validity,
      KeyStore caKeyStore, char[] keyStorePwd) throws CertificateException,
      SignatureException
  {
    return CertTools.getCertFromByteArray(CertTools.signCSR(
        reqMsg.getPkcs10Request(), validity, caKeyStore, keyStorePwd));
  }
}
