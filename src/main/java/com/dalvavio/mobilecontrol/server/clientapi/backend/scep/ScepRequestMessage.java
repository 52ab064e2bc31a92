/*
 * Parses a SCEP PKCS#7 signed message into the values a response needs: the first signer's digest
 * algorithm, the first embedded certificate as signer certificate, and each signer's message type,
 * sender nonce and transaction id from its signed attributes. The PKCS#10 request is parsed
 * elsewhere and handed in. The constructor runs init on the raw message before storing that
 * request, and getChallenge reads the challenge attribute from it. Any parse failure, including a
 * wrong message type, leaves init as one ScepOperationException.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.scep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.jboss.logging.Logger;

/**
 * Container for SCEP certification requests.
 * 
 */
public class ScepRequestMessage
{
  private static final Logger LOGGER = Logger
      .getLogger(ScepRequestMessage.class);

  /**
   * Signed-attribute identifiers of SCEP messages; init reads only the message type, sender nonce
   * and transaction id.
   */
  public static final String OID_MESSAGETYPE = "2.16.840.1.113733.1.9.2";

  public static final String OID_PKISTATUS = "2.16.840.1.113733.1.9.3";

  public static final String OID_FAILINFO = "2.16.840.1.113733.1.9.4";

  public static final String OID_SENDERNONCE = "2.16.840.1.113733.1.9.5";

  public static final String OID_RECIPIENTNONCE = "2.16.840.1.113733.1.9.6";

  public static final String OID_TRANSACTIONID = "2.16.840.1.113733.1.9.7";

  /**
   * The only message type init accepts; any other value from a signer makes init fail.
   */
  public static final int MSGTYPE_PKCSREQ = 19;

  /**
   * Identifier of the challenge attribute in the PKCS#10 request, read by getChallenge.
   */
  private static final String PKCS10_ATTR_CHALLENGE_OID = "1.2.840.113549.1.9.7";

  private PKCS10CertificationRequest pkcs10Request;

  /**
   * Stays null when the message has no signer; otherwise it holds the last value of the last
   * signer's transaction-id attribute.
   */
  private String transactionId = null;

  private Certificate signerCertificate;

  /**
   * The default survives only when the message has no signer; otherwise the first signer's digest
   * algorithm replaces it.
   */
  private String digestAlgorithmOid = CMSSignedGenerator.DIGEST_MD5;

  private String senderNonce = null;

  /**
   * @param msg
   *          incoming SCEP message
   * @param pkcs10Req
   *          pkcs10 binary certification request
   * @throws ScepOperationException
   *           exception is thrown in case of any error
   */
  public ScepRequestMessage(byte[] msg, PKCS10CertificationRequest pkcs10Req)
      throws ScepOperationException
  {
    // init runs before the request is stored, so a parse failure means no object exists;
    // getChallenge relies on pkcs10Request being set.
    this.init(msg);
    this.pkcs10Request = pkcs10Req;
  }

  public void init(byte[] scepmsg) throws ScepOperationException
  {
    try
    {
      CMSSignedData csd = new CMSSignedData(scepmsg);

      SignerInformationStore infoStore = csd.getSignerInfos();

      Collection<SignerInformation> signers = infoStore.getSigners();
      Iterator<SignerInformation> iter = signers.iterator();
      // Only the first signer supplies the digest algorithm; all signers are visited later in the
      // attribute loop.
      if (iter.hasNext())
      {
        SignerInformation si = iter.next();
        digestAlgorithmOid = si.getDigestAlgOID();
      }

      // The same bytes are read again as plain ASN.1 to reach the ContentInfo; a top-level object
      // that is not a sequence fails the cast and ends as a parse failure.
      ASN1InputStream seqAsn1In = new ASN1InputStream(
          new ByteArrayInputStream(scepmsg));
      ASN1Sequence asn1Sequence = null;
      try
      {
        asn1Sequence = (ASN1Sequence) seqAsn1In.readObject();
      } finally
      {
        seqAsn1In.close();
      }

      final ContentInfo contentInfo = ContentInfo.getInstance(asn1Sequence);

      final String contentTypeId = contentInfo.getContentType().getId();

      // Anything other than signedData content is rejected.
      if (!contentTypeId
          .equals(CMSObjectIdentifiers.signedData.getId()))
      {
        throw new ScepOperationException(
            "request is invalid, content is not of type Signed Data");
      }

      final SignedData signedData = SignedData.getInstance(contentInfo
          .getContent());

      final ASN1Set certs = signedData.getCertificates();
      if (certs.size() > 0)
      {
        // Only the first certificate counts; it is re-encoded as DER and parsed with the BC
        // provider to become the signer certificate.
        final ASN1Encodable derCert = certs.getObjectAt(0);

        if (derCert != null)
        {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          ASN1OutputStream asn1OutputStream = ASN1OutputStream.create(baos,
              ASN1Encoding.DER);
          asn1OutputStream.writeObject(derCert);

          if (baos.size() > 0)
          {
            try
            {
              signerCertificate = CertificateFactory.getInstance("X.509", "BC")
                  .generateCertificate(
                      new ByteArrayInputStream(baos.toByteArray()));
            } catch (CertificateException e)
            {
              throw new ScepOperationException(
                  "could not parse signer certificate", e);
            }
          }
        }
      }

      SignerInformationStore signerStore = csd.getSignerInfos();
      Iterator<?> signerIter = signerStore.getSigners().iterator();

      // Each signer must carry message-type, sender-nonce and transaction-id attributes; a missing
      // one yields null and fails parsing, and with several signers the later ones overwrite nonce
      // and id.
      while (signerIter.hasNext())
      {
        Object obj = signerIter.next();
        if (!(obj instanceof SignerInformation))
        {
          continue;
        }

        SignerInformation signer = (SignerInformation) obj;

        AttributeTable attribTable = signer.getSignedAttributes();

        Attribute msgType = attribTable.get(new ASN1ObjectIdentifier(
            OID_MESSAGETYPE));
        ASN1Encodable[] values = msgType.getAttributeValues();
        for (ASN1Encodable messagetypeValue : values)
        {
          // The message type is a printable decimal string, so "19" passes and "20" throws.
          int messageType = Integer
              .parseInt(((DERPrintableString) messagetypeValue).getString());
          if (messageType != MSGTYPE_PKCSREQ)
          {
            throw new ScepOperationException(
                "unsupported SCEP message type \"" + messageType
                    + "\" requested");
          }
        }

        // -- sender nonce --
        Attribute senderNonceAttrib = attribTable
            .get(new ASN1ObjectIdentifier(OID_SENDERNONCE));
        values = senderNonceAttrib.getAttributeValues();
        for (ASN1Encodable nonceValue : values)
        {
          // The nonce octets are kept Base64-encoded; ScepPki copies this string into the
          // response's recipient nonce.
          this.senderNonce = Base64.encodeBase64String(((DEROctetString) nonceValue)
              .getOctets());
          LOGGER.debug("parsed senderNonce is \"" + this.senderNonce
              + "\"");
        }

        Attribute transId = attribTable.get(new ASN1ObjectIdentifier(
            OID_TRANSACTIONID));
        values = transId.getAttributeValues();
        for (ASN1Encodable transIdValue : values)
        {
          this.transactionId = ((DERPrintableString) transIdValue).getString();
          LOGGER.debug("parsed transactionId is \"" + this.transactionId
              + "\"");
        }
      }
    } catch (Exception e)
    {
      // Also catches the ScepOperationExceptions thrown above, so callers always see "could not
      // parse SCEP request" with the specific error as cause.
      throw new ScepOperationException("could not parse SCEP request", e);
    }
  }

  /**
   * Returns the toString of the first value of the first challenge attribute, or null when the
   * request has none; SCEPBean answers 400 for null or empty.
   */
  public String getChallenge()
  {
    org.bouncycastle.asn1.pkcs.Attribute[] challengeAttribs = this.pkcs10Request
        .getAttributes(new ASN1ObjectIdentifier(PKCS10_ATTR_CHALLENGE_OID));

    for (org.bouncycastle.asn1.pkcs.Attribute attr : challengeAttribs)
    {
      for (ASN1Encodable value : attr.getAttributeValues())
      {
        return value.toString();
      }
    }

    return null;
  }

  public String getDigestAlgorithmOid()
  {
    return digestAlgorithmOid;
  }

  public String getTransactionId()
  {
    return transactionId;
  }

  public Certificate getSignerCertificate()
  {
    return signerCertificate;
  }

  /**
   * Base64 form of the request's nonce, or null if the message had no signer.
   */
  public String getSenderNonce()
  {
    return senderNonce;
  }

  public PKCS10CertificationRequest getPkcs10Request()
  {
    return pkcs10Request;
  }
}
