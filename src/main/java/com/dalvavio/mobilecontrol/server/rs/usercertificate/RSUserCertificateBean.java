/*
 * Stores, lists, fetches and deletes per-customer user certificates for REST callers, always
 * scoped by the customer id from the login data cached for the auth token. Each public method
 * first resolves LoginData from the token, then, where a user name is involved, normalises it with
 * getEncodedUserName so lookups, deletes and saves all use the same Base64 key. Updates encrypt
 * the certificate bytes and any password with a customer-specific key before the store is touched,
 * then either change the existing record or create a new one. Failures become
 * WebApplicationException codes (400, 409, 500) or whatever ExceptionUtilities builds for a
 * missing record.
 */
package com.dalvavio.mobilecontrol.server.rs.usercertificate;

import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.usercertificate.UserCertificate;
import com.dalvavio.mobilecontrol.server.commons.usercertificate.UserCertificateDAO;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Stateless EJB; with NOT_SUPPORTED its methods run with any caller transaction suspended, so the
 * find and the save in one request are not joined in a transaction started by this bean.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class RSUserCertificateBean {

    private static final Logger LOGGER = Logger.getLogger( RSUserCertificateBean.class );

    public static final String MULTIPART_FORM_DATA_CONTENT = "content";

    @Inject
    private LoginBean login;

    @Inject
    private UserCertificateDAO userCertificateDAO;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @PersistenceContext
    private EntityManager em;

    @Inject
    private CustomerDAO customerDAO;

    public RSUserCertificateBean() {
    }

    /**
     * Lists every certificate of the caller's customer, across all system ids, wrapping each
     * entity in an RSUserCertificateResult. Any exception from the DAO or the wrapping becomes
     * HTTP 500; resolving the token happens before the try and is not mapped here.
     */
    public List<RSUserCertificateResult> getList( String authToken ) {
        LoginData loginData = login.retrieveLoginDataFromCache( authToken );
        LOGGER.info( loginData + " get list of user certificates" );
        
        List<RSUserCertificateResult> result = new ArrayList<RSUserCertificateResult>();

        try {
            List<UserCertificate> tmp = userCertificateDAO.list( loginData.getCustomerId() );
            for ( UserCertificate cert : tmp ) {
                result.add( new RSUserCertificateResult( cert ) );
            }
            return result;
        } catch ( Exception e ) {
            LOGGER.error( "could not handle get detailed user certificate request", e );
            throw new WebApplicationException( 500 );
        }        
    }    
    
    /**
     * Same as the one-argument list but narrowed to one system id; the DAO takes the system id
     * before the customer id.
     */
    public List<RSUserCertificateResult> getList( String authToken, String systemId ) {
        LoginData loginData = login.retrieveLoginDataFromCache( authToken );
        LOGGER.info( loginData + " get list of user certificates" );
        
        List<RSUserCertificateResult> result = new ArrayList<RSUserCertificateResult>();

        try {
            List<UserCertificate> tmp = userCertificateDAO.list( systemId, loginData.getCustomerId() );
            for ( UserCertificate cert : tmp ) {
                result.add( new RSUserCertificateResult( cert ) );
            }
            return result;
        } catch ( Exception e ) {
            LOGGER.error( "could not handle get detailed user certificate request", e );
            throw new WebApplicationException( 500 );
        }        
    }  
    
    /**
     * Returns one certificate with its audit fields, looked up by the encoded user name, the
     * system id and the caller's customer id.
     */
    public RSUserCertificateDetailedResult getDetailed( String authToken, String systemId, String userName ) {
        LoginData loginData = login.retrieveLoginDataFromCache( authToken );
        LOGGER.info( loginData + " get detailed certificate with user name \""
                + AdditionalStringUtils.obfuscate( userName ) + "\"" );
        
        String encodedUserName = getEncodedUserName( userName );
        
        // A null or empty path value is rejected with 400 before any lookup.
        if ( StringUtils.isEmpty( userName ) ) {
            LOGGER.info( "could not handle do get request for " + loginData + " with user name \""
                    + AdditionalStringUtils.obfuscate( userName ) + "\"" );
            throw new WebApplicationException( Status.BAD_REQUEST );
        }
        
        try {
            return new RSUserCertificateDetailedResult( userCertificateDAO.find( encodedUserName, systemId, loginData
                .getCustomerId() ) );
        } catch ( ObjectNotFoundException e ) {
            // A missing record is handed to ExceptionUtilities, which builds the exception thrown
            // to the caller; the message includes the customer id so tenants can be told apart in
            // the log.
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices( e,
                    "could not find user certificate with user name \"" + AdditionalStringUtils.obfuscate( encodedUserName ) + "\", and customer id " + loginData.getCustomerId(),
                    LOGGER );
        } catch ( Exception e ) {
            // Any other failure is logged with its cause and answered with HTTP 500.
            LOGGER.error( "could not handle get detailed user certificate request", e );
            throw new WebApplicationException( 500 );
        }
    }

    /**
     * Deletes one certificate after looking it up first, so a missing record surfaces as
     * ObjectNotFoundException instead of a silent no-op; the caller's login user name is passed to
     * delete along with the entity.
     */
    public void deleteUserCertificate( String authToken, String systemId, String userName ) {
        LoginData loginData = login.retrieveLoginDataFromCache( authToken );
        LOGGER.info( loginData + " delete user certificate with username \"" + AdditionalStringUtils.obfuscate( userName )
                + "\" and system id \"" + systemId + "\"" );
        
        String encodedUserName = getEncodedUserName( userName );
        
        // getEncodedUserName returns null when decoding fails, so this check answers both an empty
        // name and an undecodable one with 400.
        if ( StringUtils.isEmpty( encodedUserName ) ) {
            LOGGER.info( "could not handle do delete request for " + loginData + " with user name \""
                    + AdditionalStringUtils.obfuscate( encodedUserName ) + "\"" );
            throw new WebApplicationException( Status.BAD_REQUEST );
        }
                
        try {
            userCertificateDAO
                .delete( userCertificateDAO.find( encodedUserName, systemId, loginData.getCustomerId() ), loginData
                    .getUserName() );
        } catch ( ObjectNotFoundException e ) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices( e,
                    "could not find user certificate with username \""
                            + AdditionalStringUtils.obfuscate( encodedUserName )
                            + "\" and system id \"" + systemId + "\" and customer id " + loginData.getCustomerId(),
                    LOGGER );
        } catch ( ConcurrentModificationException | PersistenceOperationException | NonUniqueException e ) {
            // Conflicting or failed persistence, or more than one match, is reported as 409
            // Conflict.
            LOGGER.error( "could not delete user certificate with username \"" + AdditionalStringUtils.obfuscate( encodedUserName )
                    + "\" and system id \"" + systemId + "\" and customer id " + loginData.getCustomerId(), e );
            throw new WebApplicationException( 409 );
        }
    }

    /**
     * Creates or replaces the certificate for a user name and system id: the payload is encrypted
     * first, then an existing record is updated or, when none is found, a new one is built for the
     * caller's customer and saved.
     */
    public RSUserCertificateDetailedResult updateUserCertificate( String authToken, String systemId, String userName,
            RSUserCertificate certificate ) {
        LoginData loginData = login.retrieveLoginDataFromCache( authToken );
        LOGGER.info( loginData + " create/update user certificate with username " + AdditionalStringUtils.obfuscate( userName ) + " and system id \""
                + systemId + "\"" );
        
        String encodedUserName = getEncodedUserName( userName );
        
        if ( StringUtils.isEmpty( encodedUserName ) ) {
            LOGGER.info( "could not handle do put request for " + loginData + " with user name \""
                    + AdditionalStringUtils.obfuscate( encodedUserName ) + "\"" );
            throw new WebApplicationException( Status.BAD_REQUEST );
        }
        
        // Password and data come from the request body; a null or empty password skips encryption
        // and is stored as given.
        String pwd = certificate.getPassword();
        byte[] content = certificate.getData();
        // The key is requested for the caller's customer id and used only for the two encryptions
        // below.
        byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey( loginData.getCustomerId() );
        
        try {
            content = AES.encrypt( content, encryptionKey );
            // Only a non-empty password is encrypted; encryptAndEncode yields a String, so the
            // password stays a String field while the content stays bytes.
            if ( StringUtils.isNotEmpty( pwd ) ) {
                pwd = AES.encryptAndEncode( pwd.getBytes( StandardCharsets.UTF_8 ), encryptionKey );
            }
        } catch ( EncryptionException e ) {
            LOGGER.error( "could not encrypt user certificate", e );
            throw new WebApplicationException( 500 );
        } finally {
            // In finally so the key array is passed to clearByteArrays whether encryption
            // succeeded or threw.
            CommonUtilities.clearByteArrays( new byte[][] { encryptionKey } );
        }

        RSUserCertificateDetailedResult result = null;
        
        // The flag lets the create path run outside the inner try, so its exceptions reach the
        // outer handlers, for example a duplicate on save becomes the 409 logged as already
        // existing.
        boolean createNew = false;
        try {
            try {
                // Existing record: data, password and external id are overwritten, while user
                // name, system id and customer keep their stored values.
                UserCertificate cert = userCertificateDAO.find( encodedUserName, systemId, loginData.getCustomerId() );
                LOGGER.info( loginData + " update user certificate with username " + AdditionalStringUtils.obfuscate( encodedUserName ) );
                cert.setCertificateData( content );
                cert.setPassword( pwd );
                cert.setExternalId(certificate.getExternalId());
                userCertificateDAO.save( cert, loginData.getUserName() );
                result = new RSUserCertificateDetailedResult( cert );
            } catch ( ObjectNotFoundException e ) {
                // Not found is the normal signal to create a new record here, not an error.
                createNew = true;
            } catch ( Exception e ) {
                LOGGER.error( "could not handle get detailed user certificate request", e );
                throw new WebApplicationException( 500 );
            }

            if ( createNew ) {
                LOGGER.info( loginData + " create new user certificate with username " + AdditionalStringUtils.obfuscate( encodedUserName ) );
                UserCertificate cert = new UserCertificate();
                cert.setCertificateData( content );
                cert.setUserName( encodedUserName );
                cert.setSystemId( systemId );
                // The customer entity is loaded by id so the new record belongs to the caller's
                // customer.
                cert.setCustomer( customerDAO.getById( loginData.getCustomerId() ) );
                cert.setPassword( pwd );
                cert.setExternalId(certificate.getExternalId());
                userCertificateDAO.save( cert, loginData.getUserName() );
                result = new RSUserCertificateDetailedResult( cert );
            }

            return result;
        } catch ( NonUniqueException e ) {
            // A duplicate user name and system id is reported as 409, as are persistence and any
            // other failures below.
            LOGGER.error( "could not create user certificate, a certificate with for username \""
                    + AdditionalStringUtils.obfuscate( encodedUserName ) + "\" and system id \"" + systemId
                    + "\" already exists", e );
            throw new WebApplicationException( 409 );
        } catch ( PersistenceOperationException e ) {
            LOGGER.error( "could not create/update user certifiacte", e );
            throw new WebApplicationException( 409 );            
        } catch ( Exception e) {
            LOGGER.error( "could not handle get detailed user certificate request", e );
            throw new WebApplicationException( 409 );         
        }
    }
    
    /**
     * Turns the path user name into the storage key: URL-decode as UTF-8 (which also turns '+'
     * into a space), lower-case, then Base64 of the UTF-8 bytes. Example: "John%40Example" becomes
     * "John@Example", then "john@example", then "am9obkBleGFtcGxl". Any failure, including a null
     * input, returns null.
     */
    private String getEncodedUserName( String userName ) {
        String encodedUserName = userName;

        try {
            encodedUserName = URLDecoder.decode( encodedUserName, StandardCharsets.UTF_8.name() );
            // Lower-casing makes the key case-insensitive: "Bob" and "BOB" both end as "Ym9i".
            encodedUserName = encodedUserName.toLowerCase();
            encodedUserName = Base64.encodeBase64String( encodedUserName.getBytes( StandardCharsets.UTF_8.name() ) );
            return encodedUserName;
        } catch ( Exception e ) {
            LOGGER.error( "could not decode " + AdditionalStringUtils.obfuscate( userName ), e );
            return null;
        }

    }
}
