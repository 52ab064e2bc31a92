package com.dalvavio.mobilecontrol.server.clientapi.backend.scep;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;
import org.jboss.logging.Logger;

/**
 * {@code ScepResponseMessage} builds the {@link CMSSignedData} which will be returned to the agent. The inner layer of
 * the message is a certificate-only signed data package holding the issued certificate, enveloped for the recipient
 * certificate (if no recipient certificate is set, the issued certificate is used instead). This envelope is the
 * content of an outer CMS signed data package carrying the SCEP attributes.
 * <p>
 * In summary, what we get in the end is this:
 * <p>
 * <pre>
 * CMS_SignedData
 *  - SCEP attributes (message type, transaction id, status, nonces)
 *  - signed with the first certificate of the sign certificate chain
 *      - payload
 *        CMS_EnvelopedData
 *          - certificate-only signed data with the issued certificate
 *          - encrypted for the recipient certificate OR the issued certificate
 * </pre>
 *
 */
public class ScepResponseMessage {

  private static final Logger LOGGER = Logger.getLogger(ScepResponseMessage.class);

  private static final int RESPSTATUS_SUCCESS = 0;

  private byte[] responseMessage = null;
  private String senderNonce = null;
  private String recipientNonce = null;
  private String transactionId = null;
  private Certificate recipientCert = null; // the recipient of the message is the device
  private Certificate issuedCert = null; // the issued certificate is the certificate for the device

  private Collection<Certificate> signCertChain = null; // sign cert chain for the SCEP message
  private PrivateKey signKey = null; // private key for the SCEP message's signature

  /**
   * Builds the signed and enveloped SCEP response message.
   *
   * @throws ScepOperationException
   */
  public void create()
      throws ScepOperationException {

    // Collect the cert for wrapping in the SignedData
    List<Object> certList = new ArrayList<>();
    // If issuedCert is null, the certificate store below is empty and the inner signed data
    // carries no certificate.
    if (this.issuedCert != null) {
      certList.add(this.issuedCert);
    }

    CMSTypedData msg;
    try {
      // Generate enveloped data
      Store certs = new JcaCertStore(certList);
      CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
      gen.addCertificates(certs);
      // CMSAbsentContent with no signer yields a certificate-only SignedData: it carries
      // certificates but no content and no signature.
      CMSSignedData s = gen.generate(new CMSAbsentContent());


      CMSEnvelopedDataGenerator envelopeGenerator = new CMSEnvelopedDataGenerator();

      // set the recipient info generator
      if (recipientCert != null) {
        // The cast requires an X509Certificate; a ClassCastException here is caught below and
        // rethrown as ScepOperationException.
        envelopeGenerator.addRecipientInfoGenerator(
            new JceKeyTransRecipientInfoGenerator((X509Certificate) recipientCert));
      } else {
        envelopeGenerator.addRecipientInfoGenerator(
            new JceKeyTransRecipientInfoGenerator((X509Certificate) issuedCert));
      }
      // set the algorithm by addling a encryptor builder
      CMSEnvelopedData ed = envelopeGenerator.generate(new CMSProcessableByteArray(s.getEncoded()),
          new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_CBC).setProvider("BC").build());

      // The encoded envelope becomes the encapsulated content of the outer signed message.
      msg = new CMSProcessableByteArray(ed.getEncoded());

    } catch (Exception e) {
      throw new ScepOperationException("could not add certificates to response", e);
    }

    // Generate singing attributes
    Hashtable<ASN1ObjectIdentifier, Attribute> attributes = new Hashtable<>();
    Attribute attribute;

    ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.2");
    // SCEP messageType attribute; "3" is the CertRep reply type.
    DERSet value = new DERSet(new DERPrintableString("3"));
    attribute = new Attribute(oid, value);
    attributes.put(attribute.getAttrType(), attribute);

    // The transaction id is optional; when null the attribute is omitted rather than sent empty.
    if (transactionId != null) {
      oid = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.7");
      LOGGER.debug("Added transactionId \"" + transactionId + "\"");
      value = new DERSet(new DERPrintableString(transactionId));
      attribute = new Attribute(oid, value);
      attributes.put(attribute.getAttrType(), attribute);
    }

    oid = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.3");
    // pkiStatus is always SUCCESS, encoded as the printable string "0"; no failure status is ever
    // produced here.
    value = new DERSet(new DERPrintableString(String.valueOf(RESPSTATUS_SUCCESS)));
    attribute = new Attribute(oid, value);
    attributes.put(attribute.getAttrType(), attribute);

    if (senderNonce != null) {
      oid = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.5");
      LOGGER.debug("Added senderNonce \"" + senderNonce + "\"");
      // Nonces arrive Base64-encoded but are carried as raw octets, so they are decoded before
      // wrapping.
      value = new DERSet(new DEROctetString(Base64.decodeBase64(senderNonce)));
      attribute = new Attribute(oid, value);
      attributes.put(attribute.getAttrType(), attribute);
    }

    if (recipientNonce != null) {
      oid = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.6");
      LOGGER.debug("Added recipientNonce \"" + recipientNonce + "\"");
      value = new DERSet(new DEROctetString(Base64.decodeBase64(recipientNonce)));
      attribute = new Attribute(oid, value);
      attributes.put(attribute.getAttrType(), attribute);
    }

    // Sign with the first certificate of the sign chain
    Certificate caCert = this.signCertChain.iterator().next();
    // The signer is the first element of signCertChain. If setSignKeyInfo was never called or the
    // chain is empty, the line above throws outside the try, so the error is not wrapped in
    // ScepOperationException.
    CMSSignedDataGenerator responseGen = new CMSSignedDataGenerator();

    try {
      // SHA256withRSA requires signKey to be an RSA private key matching the certificate of the
      // chain's first element.
      ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(this.signKey);
      AttributeTable signedAttributesTable = new AttributeTable(attributes);
      signedAttributesTable.toASN1EncodableVector();

      // Bouncy Castle's default generator adds content-type and message-digest attributes on top
      // of the SCEP attributes given here.
      DefaultSignedAttributeTableGenerator signedAttributeGenerator = new DefaultSignedAttributeTableGenerator(
          signedAttributesTable);

      SignerInfoGeneratorBuilder signerInfoBuilder = new SignerInfoGeneratorBuilder(
          new JcaDigestCalculatorProviderBuilder().setProvider("BC").build());
      signerInfoBuilder.setSignedAttributeGenerator(signedAttributeGenerator);

      responseGen.addSignerInfoGenerator(
          signerInfoBuilder.build(contentSigner, new X509CertificateHolder(caCert.getEncoded())));

      // create singed CMS
      CMSSignedData signedData = responseGen.generate(msg, true);
      // parse encoded data to binary
      this.responseMessage = signedData.getEncoded();

      if (responseMessage != null) {
        LOGGER.debug("generated and encoded data with a size of " + responseMessage.length + " Bytes");
      } else {
        LOGGER.debug("encoded data is null");
      }

    } catch (Exception e) {
      throw new ScepOperationException("could not get signed and encoded SCEP response", e);
    }
  }

  public void setCertificate(Certificate cert) {
    this.issuedCert = cert;
  }

  public Certificate getIssuedCertificate() {
    return this.issuedCert;
  }

  /**
   * Null until create() has completed successfully.
   */
  public byte[] getResponseMessage() {
    return responseMessage;
  }

  public void setSignKeyInfo(Collection<Certificate> certs, PrivateKey key) {
    this.signCertChain = certs;
    this.signKey = key;
  }

  /**
   * Always true: create() cannot sign without setSignKeyInfo having been called.
   */
  public boolean isRequireSignKeyInfo() {
    return true;
  }

  public void setSenderNonce(String senderNonce) {
    this.senderNonce = senderNonce;
  }

  public void setRecipientNonce(String recipientNonce) {
    this.recipientNonce = recipientNonce;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public void setRecipientCertificate(Certificate recipientCert) {
    this.recipientCert = recipientCert;
  }
}
