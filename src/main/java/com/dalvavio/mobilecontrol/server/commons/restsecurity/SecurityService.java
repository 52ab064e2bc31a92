/*
 * Declares the cryptographic operations used for communication: signing bytes and checking a
 * signature, exposing the signing certificate and a wrapping key, encrypting and decrypting bytes
 * with a caller-supplied key and initialization vector, wrapping and unwrapping keys, and
 * producing random keys and vectors. The byte arrays from generateRandomKey and
 * generateRandomInitVector have the same types as the key and iv parameters of encryptData and
 * decryptData.
 */
package com.dalvavio.mobilecontrol.server.commons.restsecurity;

import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.crypto.InvalidCipherTextException;

public interface SecurityService {
    /**
     * Returns the signature as a String, the same form validateSignature takes as its second
     * argument, so a signature made here can be checked there against the same bytes.
     */
    String signDataForCommunication(byte[] data) throws ExternalServicePreconditionException;

    void validateSignature(byte[] data, String signature) throws ExternalServicePreconditionException;

    X509Certificate getSignatureCertificate() throws ExternalServicePreconditionException;

    Key getKeyForWrappingWithinCommunication() throws ExternalServicePreconditionException;

    byte[] encryptData(byte[] unencryptedData, byte[] aesKey, byte[] iv) throws InvalidCipherTextException;

    /**
     * Takes the same key and iv arguments as encryptData, so decrypting needs the exact key and
     * vector used to encrypt.
     */
    byte[] decryptData(byte[] encryptedData, byte[] aesKey, byte[] iv) throws IllegalStateException, InvalidCipherTextException;

    byte[] wrapKey(byte[] hashKey)
            throws ExternalServicePreconditionException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException;

    byte[] unwrapKey(byte[] wrappedKey)
            throws ExternalServicePreconditionException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, UnrecoverableKeyException, KeyStoreException;

    byte[] generateRandomKey();

    byte[] generateRandomInitVector();
}
