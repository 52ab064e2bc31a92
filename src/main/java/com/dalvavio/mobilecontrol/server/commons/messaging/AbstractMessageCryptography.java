/*
 * Wraps Base64 payloads in a timestamped envelope, optionally signs it with the private key of a
 * PKCS12 keystore kept Base64-encoded in the injected configuration, and AES-encrypts the envelope
 * for sending; decryptAndVerifyMessage reverses these steps. Signing and verifying both call
 * loadKeystore and use the entry under the keystore's first alias. The keystore password and the
 * AES key are fetched from configuration on each call and cleared in finally blocks once used.
 */
package com.dalvavio.mobilecontrol.server.commons.messaging;

import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.inject.Inject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public abstract class AbstractMessageCryptography {

    private static final Logger LOGGER = Logger.getLogger(AbstractMessageCryptography.class);

    @Inject
    private MdmSystemConfiguration config;

    /**
     * @return null if an error occurred initializing the keystore
     */
    KeyStore loadKeystore(char[] keyStorePwd) {
        // Decodes the configured keystore into memory and loads it with the caller's password,
        // which the caller clears afterwards; any failure is logged through handleKnownException
        // instead of thrown.
        try (ByteArrayInputStream in = new ByteArrayInputStream(Base64.decodeBase64(this.config.getCoreMessagingKeyStore()))){

            KeyStore keystore = KeyStore.getInstance("PKCS12");
            keystore.load(in, keyStorePwd);

            return keystore;

        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Initializing messaging keystore failed");
        }
        return null;
    }

    /**
     * The signature covers the payload followed by the timestamp, the same string verifyMessage
     * rebuilds, so both sides must keep that order; with sign false the envelope carries no
     * signature.
     */
    protected String createEncryptedMessageWithOptionalSignature(final String b64Json, boolean sign) throws SignatureException, EncryptionException {
        final MessageWithSignature message = new MessageWithSignature();
        message.setMessage(b64Json);
        // ISO_INSTANT renders the moment in UTC with a trailing Z, which ZonedDateTime.parse in
        // verifyMessage reads back.
        message.setTimestamp(ZonedDateTime.now().format(DateTimeFormatter.ISO_INSTANT));

        if (sign) {
            message.setSignature(signMessage(message.getMessage() + message.getTimestamp()));
        }

        // The envelope JSON is Base64-encoded before encryption, so the receiver Base64-decodes it
        // after decrypting.
        return encryptAndEncodeMessage(Base64.encodeBase64(JSONTools.toJsonAsByteArray(message)));
    }

    /**
     * Builds the same signed envelope, but returns it Base64-encoded and not encrypted.
     */
    protected String createMessageWithSignature(final String b64Json) throws SignatureException {
        final MessageWithSignature message = new MessageWithSignature();
        message.setMessage(b64Json);
        message.setTimestamp(ZonedDateTime.now().format(DateTimeFormatter.ISO_INSTANT));
        message.setSignature(signMessage(message.getMessage() + message.getTimestamp()));

        return Base64.encodeBase64String(JSONTools.toJsonAsByteArray(message));
    }

    private String signMessage(final String toBeSigned) throws SignatureException {
        // Starts empty so the finally block has an array to clear even if fetching the password
        // throws.
        char[] keyStorePwd = {};
        try {
            keyStorePwd = this.config.getCoreMessagingKeyStorePassword();
            KeyStore keystore = loadKeystore(keyStorePwd);
            PrivateKey caPrivateKey = (PrivateKey) keystore.getKey(keystore.aliases().nextElement(), keyStorePwd);
            return Base64.encodeBase64String(SignatureTools.signData(toBeSigned.getBytes(StandardCharsets.UTF_8), caPrivateKey));
        } catch (Exception e) {
            // Any failure, from loading the keystore to signing, reaches callers as a
            // SignatureException with the cause attached.
            throw new SignatureException("could not sign message", e);
        } finally {
            CommonUtilities.clearCharArrays(keyStorePwd);
        }
    }
    private String encryptAndEncodeMessage(byte[] message) throws EncryptionException {
        byte[] key = {};
        try {
            key = this.config.generateMessagingAesKey();
            return AES.encryptAndEncode(message, key);
        } finally {
            CommonUtilities.clearByteArrays(key);
        }
    }

    protected void verifyMessage(MessageWithSignature message) throws SignatureException, KeyStoreException {
        KeyStore keystore = null;
        char[] keyStorePwd = {};
        try {
            keyStorePwd = this.config.getCoreMessagingKeyStorePassword();
            keystore = loadKeystore(keyStorePwd);
        } finally {
            CommonUtilities.clearCharArrays(keyStorePwd);
        }

        // A signature is checked only when it is non-blank, against the certificate under the
        // first alias; an unsigned envelope goes straight to the age check.
        if (StringUtils.isNotBlank(message.getSignature())) {
            if (!SignatureTools.verify((message.getMessage() + message.getTimestamp()).getBytes(StandardCharsets.UTF_8), Base64.decodeBase64(message.getSignature()), (X509Certificate) keystore.getCertificate(keystore.aliases().nextElement()))) {
                throw new SignatureException("Signature verification failed");
            }
        }

        ZonedDateTime past = ZonedDateTime.parse(message.getTimestamp());
        // toHours truncates: with a limit of 2, a message 2h59m old gives 2, which is not greater
        // than 2, so it passes; at 3h it fails with an unchecked IllegalArgumentException.
        if (Duration.between(past, ZonedDateTime.now()).toHours() > this.config.getCoreMessagingDiscardMessageGapHours()) {
            throw new IllegalArgumentException("Time difference too large. Rejecting message");
        }
    }

    /**
     * AES-decrypts, Base64-decodes and parses the envelope, verifies it, and returns only the
     * inner payload; the key is derived anew on each call, so sender and receiver need the same
     * configuration.
     */
    public String decryptAndVerifyMessage(final String message) throws SignatureException, KeyStoreException, DecryptionException {
        byte[] key = {};
        try {
            key = this.config.generateMessagingAesKey();
            final MessageWithSignature messageWithSignature = JSONTools.fromJson(Base64.decodeBase64(AES.decodeAndDecrypt(message, key)), MessageWithSignature.class);
            verifyMessage(messageWithSignature);

            return messageWithSignature.getMessage();
        } finally {
            CommonUtilities.clearByteArrays(key);
        }
    }

}
