/*
 * Handles customer-specific key material for Apple DEP. It encodes the customer's DEP certificate
 * as ASN.1 bytes or PEM text, and decrypts the MIME-wrapped CMS enveloped server token uploaded
 * from DEP into a ServerToken. Both paths derive a customer-specific key from
 * MdmSystemConfiguration, use it to open the customer's certificate or CA keystore through
 * CustomerUtils, and zero that key in a finally block. The PEM writer builds on
 * getAppleDEPPublicKeyAsX509Certificate, which first creates the certificate and CA if needed and
 * saves the customer. Failures are logged and rethrown as the matching DEP exception type.
 */
package com.dalvavio.mobilecontrol.server.session.service.appledep;

import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepPublicKeyCreationException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepPublicKeyReadoutException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepServerTokenDecryptionException;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.ServerToken;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.mail.internet.MimeBodyPart;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.jboss.logging.Logger;

@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class AppleDepService implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(AppleDepService.class);

    private static final long serialVersionUID = -7152708860699236901L;

    // Shared by the explicit null-result check and the general catch, so both failures report the
    // same text.
    private static final String COULD_NOT_DECRYPT_OR_PARSE_APPLE_DEP_SERVER_TOKEN = "could not decrypt or parse Apple DEP server token";

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private CustomerService customerService;

    // Works in two phases with separate exception types. Creating and saving the certificate fails
    // with AppleDepPublicKeyCreationException; reading and encoding it fails with
    // AppleDepPublicKeyReadoutException.
    public byte[] getAppleDEPPublicKeyAsX509Certificate(Customer customer) throws AppleDepPublicKeyCreationException, AppleDepPublicKeyReadoutException {

        // before reading out the customers key, make sure that the certificate and a CA exists
        try {
            // The customer is saved only when something was actually created, so repeated calls do
            // not rewrite it.
            boolean created = CustomerUtils.createAppleDEPCertificateIfNecessary(customer, mdmSystemConfiguration);
            if (created) {
                // save customer, if the CA was created
                customerService.save(customer);
            }
        } catch (Exception e) {
            final String message = "could not create and save customer smc public key for Apple DEP";
            LOGGER.error(message, e);
            throw new AppleDepPublicKeyCreationException(message, e);
        }

        // Starts as an empty array so the finally block can clear it even if key generation
        // throws.
        byte[] customerKey = new byte[0];
        try {

            // read out the customers key
            customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());

            // The whole certificate is encoded here, not only its public key, by re-reading it
            // into a Bouncy Castle holder.
            X509Certificate certificate = CustomerUtils.getCustomerAppleDEPCertificate(customer, customerKey);
            // create a X509Certificate information holder from the X509Certificate
            X509CertificateHolder holder = new X509CertificateHolder(certificate.getEncoded());
            // encode the information holder as an ASN1 structure
            return holder.toASN1Structure().getEncoded();
        } catch (Exception e) {
            final String message = "could not read out customer smc public key for Apple DEP";
            LOGGER.error(message, e);
            throw new AppleDepPublicKeyReadoutException(message, e);
        } finally {

            // clear key from heap
            CommonUtilities.clearByteArrays(customerKey);

        }
    }

    // Null arguments fail with IllegalArgumentException before any key is generated. Every other
    // failure, including an unparseable result, becomes AppleDepServerTokenDecryptionException.
    public ServerToken decryptServerToken(InputStream encryptedInputStream, Customer customer) throws AppleDepServerTokenDecryptionException {

        if (encryptedInputStream == null) {
            throw new IllegalArgumentException("Inputstream must not be null");
        }

        if (customer == null) {
            throw new IllegalArgumentException("Customer must not be null");
        }

        // These variables are declared outside the try block so the finally block can wipe or
        // close them whatever step fails.
        ServerToken serverToken = null;
        byte[] decryptedByteData = null;
        byte[] customerKey = new byte[0];
        char[] keyStorePwd = null;
        ByteArrayInputStream byis = null;

        try {
            customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());

            KeyStore caKeystore = CustomerUtils.loadCustomerCAKeystore(customer, customerKey);
            // The keystore password is the Base64 form of the customer key, kept as a char array
            // so it can be cleared afterwards.
            keyStorePwd = Base64.encodeBase64String(customerKey).toCharArray();
            X509Certificate certificate = CustomerUtils.getCustomerAppleDEPCertificate(customer, customerKey);
            // The private key used for decryption is stored in the CA keystore under the alias
            // "smc_apple_dep".
            PrivateKey privateKey = (PrivateKey) caKeystore.getKey("smc_apple_dep", keyStorePwd);

            // Read in the MIME message
            MimeBodyPart encryptedMimeBodyPart = new MimeBodyPart(encryptedInputStream);

            // Look for our recipient identifier
            // create parser object for decryption
            CMSEnvelopedDataParser envelopedDataParser = new CMSEnvelopedDataParser(encryptedMimeBodyPart.getInputStream());
            // get recipients list that could decode this message
            RecipientInformationStore recipients = envelopedDataParser.getRecipientInfos();

            // prepare recipient informations
            RecipientId recipientId = new JceKeyTransRecipientId(certificate);
            // get information needed to decrypt with this certificate
            RecipientInformation recipientInfo = recipients.get(recipientId);

            String jsonPart = null;

            // If no recipient entry matches, jsonPart stays null and is passed to
            // JSONTools.fromJson as is.
            if (recipientInfo != null) {

                // prepare recipient for decryption (using the customer's private key)
                JceKeyTransRecipient rec = new JceKeyTransEnvelopedRecipient(privateKey);
                // "BC" names the Bouncy Castle provider for both key unwrapping and content
                // decryption; it must be registered under that name.
                rec.setProvider("BC");
                rec.setContentProvider("BC");

                // get content (in bytes)
                decryptedByteData = recipientInfo.getContent(rec);

                // Transform it to a MimeBodyPart to be able to get the decrypted content
                byis = new ByteArrayInputStream(decryptedByteData);
                MimeBodyPart res = new MimeBodyPart(byis);
                // parse content as String
                jsonPart = (String) res.getContent();

            }

            // Content starting with "-" is treated as framed: the first line is dropped and the
            // second is taken as JSON. Example: a header line, then a JSON line, then a footer
            // line yields just the JSON line. Tokens are split on each character of the platform
            // line separator. A single-line text makes nextToken throw, which the catch below
            // wraps.
            if (jsonPart != null && jsonPart.startsWith("-")) {
                StringTokenizer st = new StringTokenizer(jsonPart, System.lineSeparator());
                st.nextToken(); // ignore first line
                jsonPart = st.nextToken();
            }

            serverToken = JSONTools.fromJson(jsonPart, ServerToken.class);
            // Thrown inside the try block, so the catch below logs it and wraps it again with the
            // same message.
            if (serverToken == null) {
                throw new AppleDepServerTokenDecryptionException(COULD_NOT_DECRYPT_OR_PARSE_APPLE_DEP_SERVER_TOKEN);
            }

        } catch (Exception e) {
            String message = COULD_NOT_DECRYPT_OR_PARSE_APPLE_DEP_SERVER_TOKEN;
            LOGGER.error(message, e);
            throw new AppleDepServerTokenDecryptionException(message, e);
        } finally {

            // clear keys from heap
            CommonUtilities.clearByteArrays(customerKey);
            // The keystore password is cleared alongside the customer key because it is derived
            // from that key.
            CommonUtilities.clearCharArrays(keyStorePwd);
            // closeQuietly accepts null, which covers the case where no recipient matched and the
            // stream was never opened.
            IOUtils.closeQuietly(byis);
        }

        return serverToken;
    }

    // Writes the certificate bytes as a PEM block labelled "RSA PUBLIC KEY CERTIFICATE". Closing
    // the writer also closes the caller's output stream; if fetching the certificate fails, the
    // writer is never created and the stream is left open.
    public void writeAppleDepPublicKeyToOutputStreamPEMFormat(Customer customer, OutputStream outputStream) throws AppleDepPublicKeyCreationException, AppleDepPublicKeyReadoutException, IOException {
        PemWriter pemWriter = null;
        try {
            byte[] pubKeyAsAsn1Strucutre = getAppleDEPPublicKeyAsX509Certificate(customer);
            //write ASN1 structure as PEM file
            pemWriter = new PemWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
            pemWriter.writeObject(new PemObject("RSA PUBLIC KEY CERTIFICATE", pubKeyAsAsn1Strucutre));
            // Flushed explicitly because closeQuietly would hide any write error raised while
            // closing.
            pemWriter.flush();
        } finally {
            IOUtils.closeQuietly(pemWriter);
        }
    }
}
