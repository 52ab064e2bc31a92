/*
 * Helpers for creating, loading, copying, encoding and editing java.security.KeyStore instances,
 * mostly of type PKCS12. Keystores move between callers either as objects or as Base64 strings.
 * keystoreToB64 and changeKeystoreAndSingleEntryPassword store a keystore under a password and
 * encode the bytes, and openKeystoreB64 decodes and loads them again with that password.
 * changeKeystoreAndSingleEntryPassword and importIntoKeystore read only the first alias, so they
 * assume a keystore holding a single entry. Depending on the method, checked keystore failures
 * either reach the caller or are wrapped in KeyPrerequisiteMissingException.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dalvavio.mobilecontrol.server.commons.exception.KeyPrerequisiteMissingException;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.jboss.logging.Logger;

public class KeyStoreUtils
{
    private static final String JKS = "jks";
    private static final String PKCS12 = "PKCS12";

    /**
     * Package-visible default password. It opens the JRE cacerts file and is the fallback in
     * copyTrustStore when no truststore password is given.
     */
    static final char[] DEFAULT_PW = "changeit".toCharArray();

    private KeyStoreUtils()
    {
        //private common instance
    }

    private static final Logger LOGGER = Logger.getLogger( KeyStoreUtils.class );

    /**
     * Will take given keystore, choose the only entry and change the password of keystore and the given entry.
     * Therefore a new keystore B64 string will be returned with changes done.
     *
     * @param keystore
     * @param oldPassword
     * @param newPassword
     * @return base64 encoded new keystore
     * @throws KeyStoreException
     * @throws UnrecoverableKeyException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     */
    public static String changeKeystoreAndSingleEntryPassword( KeyStore keystore, char[] oldPassword,
            char[] newPassword )
                    throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException,
                    IOException
    {
        try( ByteArrayOutputStream out = new ByteArrayOutputStream() )
        {
            // Only the first alias is handled, and an empty keystore makes nextElement throw
            // NoSuchElementException. Any further key entries keep their old key password.
            String entryAlias = keystore.aliases().nextElement();
            // Certificate-only entries carry no key password, so only a key entry is rewritten.
            // Its key is recovered with oldPassword and set back under the same alias and chain
            // with newPassword.
            if( keystore.isKeyEntry( entryAlias ) )
            {
                Key keyEntry = keystore.getKey( entryAlias, oldPassword );
                keystore.setKeyEntry( entryAlias, keyEntry, newPassword, keystore.getCertificateChain( entryAlias ) );
            }
            // The whole keystore is stored with newPassword, so the returned string opens with
            // openKeystoreB64 and newPassword.
            keystore.store( out, newPassword );
            return Base64.encodeBase64String( out.toByteArray() );
        }
    }

    /**
     * Will take given base64 encoded password-protected keystore and open it with the given password.
     *
     * @param keystoreB64
     * @param password
     * @return the loaded keystore
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     */
    public static KeyStore openKeystoreB64( String keystoreB64, char[] password )
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException
    {
        try( InputStream in = new ByteArrayInputStream( Base64.decodeBase64( keystoreB64 ) ); )
        {
            // The bytes are always parsed as PKCS12, the type createNewKeystore and
            // getJRECaCertsKeystore produce. A wrong password makes load fail.
            KeyStore keystore = KeyStore.getInstance( PKCS12 );
            keystore.load( in, password );
            return keystore;
        }
    }

    public static void importIntoKeystore( KeyStore intoThis, KeyStore fromThis, char[] oldPassword, char[] newPassword,
                                           String newAlias )
                                                   throws KeyStoreException, UnrecoverableKeyException,
                                                   NoSuchAlgorithmException
    {

        // Takes the key and certificate chain of the first alias in fromThis, with the key
        // recovered using oldPassword. Both are stored in intoThis under newAlias, protected by
        // newPassword, and any existing entry with that alias is replaced.
        String givenAlias = fromThis.aliases().nextElement();
        Key keyToImport = fromThis.getKey( givenAlias, oldPassword );
        Certificate[] certChain = fromThis.getCertificateChain( givenAlias );
        LOGGER.debug( "Importing chain" );
        for( Certificate cert : certChain )
        {
            LOGGER.debug( "importing: " + ( (X509Certificate)cert ).getSubjectX500Principal().toString() );
        }
        intoThis.setKeyEntry( newAlias, keyToImport, newPassword, certChain );
    }

    public static void removeExpiredCertificates( KeyStore ks ) throws KeyStoreException
    {
        if( ks == null )
        {
            return;
        }

        Enumeration<String> aliases = ks.aliases();

        // Aliases are collected first and deleted after the loop, so the keystore is not modified
        // while its alias enumeration is still being read.
        Set<String> aliasesToRemove = new HashSet<>();

        while( aliases.hasMoreElements() )
        {
            String nextElement = aliases.nextElement();
            // checkValidity compares against the current time, so certificates that are expired
            // and certificates that are not yet valid are both marked for removal.
            try
            {
                ( (X509Certificate)ks.getCertificate( nextElement ) ).checkValidity();
            }
            catch( CertificateExpiredException | CertificateNotYetValidException e )
            {
                LOGGER.debug( String.format( "%s: %s", "Certificate expired in customer's truststore: " +
                        ( (X509Certificate)ks.getCertificate( nextElement ) ).getSubjectX500Principal(), e.getMessage() ) );
                aliasesToRemove.add( nextElement );
            }
        }

        for( String alias : aliasesToRemove )
        {
            ks.deleteEntry( alias );
        }
    }

    /**
     * Creates an empty keystore .. this is needed, if you have have no initial keystore present, but need one to import
     * certs into.
     *
     * @param keystorePw
     * @return
     */
    public static KeyStore createNewKeystore( char[] keystorePw )
    {
        try
        {
            KeyStore keystore = KeyStore.getInstance( PKCS12 );
            // Loading with a null stream initializes an empty keystore. A KeyStore has to be
            // loaded before entries can be set or it can be stored.
            keystore.load( null, keystorePw );
            return keystore;
        }
        catch( KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e )
        {
            // Checked failures become KeyPrerequisiteMissingException, which this method throws
            // without a throws clause, so callers do not declare them.
            throw new KeyPrerequisiteMissingException( e );
        }
    }

    /**
     * Will encode given keystore into a base64 string and return it. If any error occurs, a
     * KeyPrerequisiteMissingException is thrown.
     *
     * @param keystore
     * @param keystorePw
     * @return encoded string, contains given keystore
     */
    public static String keystoreToB64( KeyStore keystore, char[] keystorePw )
    {
        try( ByteArrayOutputStream out = new ByteArrayOutputStream() )
        {
            keystore.store( out, keystorePw );
            return Base64.encodeBase64String( out.toByteArray() );
        }
        catch( KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e )
        {
            throw new KeyPrerequisiteMissingException( e );
        }
    }
    
    public static KeyStore getJRECaCertsKeystore() {
        // Loads the JRE cacerts file under SystemProperties.JAVA_HOME as JKS. Each alias's
        // certificate is then copied under the same alias into a fresh PKCS12 store with the same
        // default password, so the result has the PKCS12 type used by the other methods here.
        try( InputStream in = new FileInputStream(
                new File( new File( SystemProperties.JAVA_HOME ), "/lib/security/cacerts" ) ); )
        {
            KeyStore sslTrustStore = KeyStore.getInstance( JKS );
            sslTrustStore.load( in, DEFAULT_PW );
            KeyStore sslTrustStorePKCS12 = KeyStore.getInstance( PKCS12 );
            sslTrustStorePKCS12.load( null, DEFAULT_PW );
            Enumeration<String> aliases = sslTrustStore.aliases();
            while( aliases.hasMoreElements() )
            {
                String nextElement = aliases.nextElement();
                sslTrustStorePKCS12.setCertificateEntry( nextElement, sslTrustStore.getCertificate( nextElement ) );
            }

            return sslTrustStorePKCS12;
        }
        catch( Exception e )
        {
            // Any failure, a missing file included, is logged with its cause and rethrown as
            // IllegalStateException, whose message does not carry the cause.
            LOGGER.error( "Failed to initialize CACERTS truststore", e );
            throw new IllegalStateException( "CACERTS not available" );
        }
    }

    /**
     * Copies the given KeyStore using the given password
     *
     * @param toBeCopied
     * @param keyStorePassword
     * @return the copy of the keyStore
     * @throws IOException
     */
    public static KeyStore copyKeyStore( KeyStore toBeCopied, char[] keyStorePassword ) throws IOException
    {
        if( toBeCopied == null )
        {
            throw new IllegalArgumentException( "KeyStore must not be null" );
        }
        if( keyStorePassword == null )
        {
            throw new IllegalArgumentException( "KeyStorePassword must not be null" );
        }
        byte[] byteArray;
        // Copies by storing the keystore to bytes and loading them into a new KeyStore instance.
        // Afterwards the copy and the original can be changed independently, and both open with
        // the same password.
        try( ByteArrayOutputStream os = new ByteArrayOutputStream(); )
        {
            toBeCopied.store( os, keyStorePassword );
            byteArray = os.toByteArray();
        }
        catch( KeyStoreException | NoSuchAlgorithmException e )
        {
            // Keystore and algorithm failures map to KeyPrerequisiteMissingException and
            // certificate failures to IllegalArgumentException. IOException, which load raises on
            // a wrong password, reaches the caller.
            throw new KeyPrerequisiteMissingException( e );
        }
        catch( CertificateException e )
        {
            throw new IllegalArgumentException( "Certificates could not be stored to stream", e );
        }

        if( byteArray == null )
        {
            throw new IllegalArgumentException( "Could not retrieve KeyStore bytes" );
        }

        try( InputStream in = new ByteArrayInputStream( byteArray ); )
        {
            // Asking for the original's provider as well as its type means the bytes are read back
            // by the same implementation that wrote them.
            KeyStore copied = KeyStore.getInstance( toBeCopied.getType(), toBeCopied.getProvider() );
            copied.load( in, keyStorePassword );
            return copied;
        }
        catch( KeyStoreException | NoSuchAlgorithmException e )
        {
            throw new KeyPrerequisiteMissingException( e );
        }
        catch( CertificateException e )
        {
            throw new IllegalArgumentException( "Certificates could not be read from stream", e );
        }
    }


    public static KeyStore copyTrustStore( KeyStore trustStoreToBeCopied, char[] trustStorePassword )
            throws IOException
    {
        // A null password falls back to DEFAULT_PW because copyKeyStore rejects null. The copy is
        // then written and read with DEFAULT_PW, whichever password the truststore was first
        // loaded with.
        if( trustStorePassword == null )
        {
            return copyKeyStore( trustStoreToBeCopied, DEFAULT_PW );
        }
        else
        {
            return copyKeyStore( trustStoreToBeCopied, trustStorePassword );
        }
    }


    public static char[] createRandomPassword()
    {
        // Returns 32 alphanumeric characters from SecureRandomStringUtils as a char array, the
        // form each password parameter in this class takes.
        return SecureRandomStringUtils.randomAlphanumeric( 32 ).toCharArray();
    }

}
