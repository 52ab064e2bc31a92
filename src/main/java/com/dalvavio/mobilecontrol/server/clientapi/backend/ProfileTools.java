/*
 * Fills placeholders in profile and policy text for one device, and reads stored, encrypted
 * profile files back as bytes. The main personalizeData changes a StringBuilder owned by the
 * caller in place. It runs a fixed series of placeholder checks: user properties taken from the
 * customer's user-management mode (LDAP, Azure through Graph, internal or cloud users), device and
 * customer properties, the user certificate, SCEP challenges and proxy URLs, SME managed-document
 * credentials and the SSE ActiveSync ID. A customer-specific key is derived at the start of each
 * call, used for every decryption and encryption in it, and wiped in a finally block. The
 * Transition overload takes the managed object revision from the transition and delegates; both
 * overloads tag thrown placeholder exceptions with the device and a managed object id before
 * rethrowing.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend;

import com.dalvavio.mobilecontrol.server.commons.azure.AzureTokenResponse;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftAzureApplicationAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftGraphAPI;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.AzureUser;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiThrottlingException;
import com.dalvavio.mobilecontrol.server.commons.exception.MissingPlaceholderValueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PlaceholderFormatException;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepChallengeNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.ProfilePersonalizer;
import com.dalvavio.mobilecontrol.server.commons.tools.ScepCaChallengeTools;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.commons.usercertificate.UserCertificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Date;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Stateless bean whose methods need a container transaction that is already active: under
 * MANDATORY the container rejects a call made without one, so the entity lookups and device
 * property writes below always run inside the caller's transaction.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors( {
	PlaceholderExceptionInterceptor.class, DebugMethodCallInterceptor.class
} )
public class ProfileTools
{
    private static final Logger LOGGER = Logger.getLogger( ProfileTools.class );

    // Used only when an LDAP lookup fails, to publish an error event whose random id is also put
    // into the thrown exception message.
    @Inject
    private Event<ErrorEvent> errorEvents;

    // Loads user entities by the id of the device's linked user and runs the named user
    // certificate query.
    @PersistenceContext
    private EntityManager em;

    // Supplies the per-customer key, the core SSL key store and its password, and the
    // customer-specific server host used in generated URLs.
    @Inject
    private MdmSystemConfiguration config;

	// Fetches SCEP challenges from the customer's CA when the caller passes none.
	@Inject
	private ScepCaChallengeTools scepCaChallengeTools;

	// Used as a connect, lookup, close sequence that is opened and closed within a single
	// personalizeData call, and only for external user management.
	@Inject
	private LdapLookupService ldapLookupService;

	@Inject
	private MicrosoftGraphAPI graphApi;

	// Obtains an application access token per customer id, which is then handed to graphApi for
	// the user lookup.
	@Inject
	private MicrosoftAzureApplicationAuthenticationService microsoftAzureApplicationAuthenticationService;

    // Replaces placeholders in data in place. managedObjectRevision may be null unless the text
    // contains the user certificate placeholder, and a present scepChallenge is used instead of
    // contacting the CA. Each block checks for its placeholder before doing any work, so text
    // without placeholders comes back unchanged. The order matters: user values are filled in
    // before device and customer properties, and the legacy challenge pattern is rejected before
    // the current one is handled.
    public void personalizeData( StringBuilder data, Device device, ManagedObjectRevision managedObjectRevision,
                                 final Optional<String> scepChallenge )
	    throws PlaceholderFormatException, MissingPlaceholderValueException, LdapLookupException,
	           ScepConnectionException
    {
        // The customer is reached through the device group; its mode string selects how user
        // placeholders are resolved and whether the user certificate placeholder is allowed at
        // all.
        final Customer customer = device.getDeviceGroup().getCustomer();
        final String userManagementMode = CustomerUtils.getUserManagementMode( customer );
        // The key is wiped in the outer finally, so any code added after that block must derive
        // its own key.
        byte[] decryptionKey = config.generateCustomerSpecificKey( customer.getCustomerId() );
        try
        {
            // When the text has user placeholders, the device must be linked to a user; that
            // user's id is then looked up in the entity type that matches the mode.
            if ( ProfilePersonalizer.containsUserPropsPlaceholder( data ) )
            {
                LOGGER.debug( "given data contains user placeholder" );
                if ( device.getUser() == null )
                {
                    throw new MissingPlaceholderValueException( "data contains user placeholder, but " + device
                            + " is not linked to a user" ).setPlaceholder( "%_USERNAME_%" );
                }
                else if ( "external".equals( userManagementMode ) )
                {
	                LOGGER.debug( "customer has external user management configured" );
	                // The external user carries the GUID used for the directory lookup.
	                final ExternalUser externalUser = em.find( ExternalUser.class, device.getUser().getUserId() );
	                final LdapServerConfig ldapConfig = CustomerUtils.getLdapServerConfig( customer, decryptionKey );
	                LdapLookupResult ldapResult = null;
	                // The key store password is read outside the try, so a failure here propagates
	                // as it is rather than being wrapped as an LDAP lookup error.
	                final String sslKeyStorePwd = config.getCoreSSLKeyStorePassword();
	                try
	                {
		                final KeyStore sslKeyStore = config.getCoreSSLKeyStoreKeyStore();
		                final KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore( customer, config );
		                // Connects using the core SSL key store and the customer's trust store,
		                // then looks the user up by the stored GUID, passing the config's
		                // alternative GUID setting.
		                ldapLookupService.connect( ldapConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore );
		                ldapResult = ldapLookupService.getDetailedByGuid( externalUser.getGuid(), ldapConfig.getAlternativeGUID() );
                    }
	                catch ( Exception e )
                    {
		                // Any failure in connect or lookup gets a random id that appears both in
		                // the fired error event and in the thrown LdapLookupException message, so
		                // the two can be matched later.
		                final String errid = UUID.randomUUID().toString();
		                final String msg = "could not look up ldap user with guid \"" + externalUser.getGuid() + "\"";
		                errorEvents.fire( new ErrorEvent( e, new Date(), customer.getName(), null, null,
		                                                  ErrorEvent.Severity.HIGH, msg,
		                                                  ErrorEvent.ErrorCategory.LDAP, errid ) );
		                throw new LdapLookupException( "[id=" + errid + "] " + msg, e );
                    }
	                finally
	                {
		                // The connection is closed whether or not the lookup succeeded; a close
		                // failure is only logged so it cannot replace the lookup's own exception
		                // or result.
		                if ( ldapLookupService != null )
		                {
			                try
			                {
				                ldapLookupService.close();
			                } catch ( LdapLookupException e )
			                {
				                LOGGER.error( "could not close ldap connection", e );
			                }
		                }
                    }
	                // A lookup that completes without a result is reported as a missing value for
	                // the user name placeholder, not as an LDAP error.
	                if ( ldapResult == null )
	                {
		                throw new MissingPlaceholderValueException(
				                "could not find an user with guid " + externalUser.getGuid() )
				                .setPlaceholder( "%_USERNAME_%" );
	                }
	                // The directory's user name and email fill the user property placeholders.
	                ProfilePersonalizer.replaceUserPropsPlaceholder( data, ldapResult.getUsername(),
					                                                 ldapResult.getEmail() );
                }
                else if ( "azure".equals( userManagementMode ) )
                {
                	LOGGER.debug( "customer has azure user management configured" );
                	final ExternalUser externalUser = em.find( ExternalUser.class, device.getUser().getUserId() );
                	AzureUser azureUser = null;
	                // A GUID that is empty or starts with a brace is treated as a user not yet
	                // migrated, so the values persisted on the external user are used instead of
	                // calling Graph.
	                if ( !StringUtils.isEmpty( externalUser.getGuid() ) && !externalUser.getGuid().startsWith("{")) {
		                try
			            {
				            // Authenticates as the application for this customer, then fetches the
				            // user by the stored GUID; the display name becomes the user value,
				            // and the mail is used as the email unless it is empty, in which case
				            // the user principal name is used.
				            final AzureTokenResponse azureTokenResponse = microsoftAzureApplicationAuthenticationService
						            .authenticate( customer.getCustomerId() );
				            azureUser = graphApi.getUserById( azureTokenResponse.getAccessToken(), externalUser.getGuid() );

				            if ( azureUser == null )
				            {
					            throw new MissingPlaceholderValueException(
							            "could not find an user with guid " + externalUser.getGuid() )
							            .setPlaceholder( "%_USERNAME_%" );
				            }
				            ProfilePersonalizer.replaceUserPropsPlaceholder( data, azureUser.getDisplayName(),
						            StringUtils.isEmpty( azureUser.getMail() ) ?
								            azureUser.getUserPrincipalName() :
								            azureUser.getMail() );
			            }
			            catch ( MicrosoftGraphApiThrottlingException e )
			            {
				            // Throttling, other Graph errors, I/O and execution failures are
				            // logged and not rethrown, so processing goes on with the remaining
				            // placeholder kinds; the retry hint is turned into seconds from now
				            // only for the log message.
				            final long retryAfterDate = e.getRetryAfterDateMillis();
				            final int seconds = ( int ) ( retryAfterDate - System.currentTimeMillis() ) / 1000;
				            LOGGER.error( "could not load azure users - retry after " + seconds + " seconds", e );

			            }
			            catch ( MicrosoftGraphApiException e )
			            {
				            final int responseCode = e.getResponseCode();
				            LOGGER.error(
						            "could not load azure users - graph api exception with responsecode " + responseCode,
						            e );

			            }
			            catch ( IOException e )
			            {
				            LOGGER.error( "could not load azure users - io exception", e );

			            }
			            catch ( ExecutionException e )
			            {
				            LOGGER.error( "could not load azure users - execution exception", e );

			            }
	                }
		            else {
		                LOGGER.warn("Not yet migrated Azure User " + externalUser + ". Using persisted data as fallback. Please let the user login to SSP");
		                // Fallback values are the user name and email stored on the external user
		                // entity.
		                ProfilePersonalizer.replaceUserPropsPlaceholder( data, externalUser.getUserName(), externalUser.getEmail() );
	                }
                }
                else if ( "internal".equals( userManagementMode ) )
                {
	                LOGGER.debug( "customer has internal user management configured" );
	                // Internal users supply their login name, and cloud users below supply their
	                // exchange login, each with their stored email.
	                final InternalUser internalUser = em.find( InternalUser.class, device.getUser().getUserId() );
	                ProfilePersonalizer.replaceUserPropsPlaceholder( data, internalUser.getLoginName(),
	                                                                 internalUser.getEmail() );
                }
                else if ( "cloud".equals( userManagementMode ) )
                {
	                LOGGER.debug( "customer has cloud user management configured" );
	                final CloudUser cloudUser = em.find( CloudUser.class, device.getUser().getUserId() );
	                ProfilePersonalizer.replaceUserPropsPlaceholder( data, cloudUser.getExchangeLogin(),
	                                                                 cloudUser.getEmail() );
                }
                else
                {
	                // Any other mode value ends here, including null, because each comparison
	                // calls equals on the string literal.
	                throw new MissingPlaceholderValueException( "data contains user placeholder, but " + customer
			                                                    + " does no user management configured" )
			                .setPlaceholder( "%_USERNAME_%" );
                }
            }
            // Device and customer property placeholders are handled after the user ones. The last
            // argument is true only when the current text does not parse as JSON, and it is worked
            // out again before each replacement because earlier replacements have already changed
            // the text.
            if ( ProfilePersonalizer.containsDevicePropsPlaceholder( data ) )
            {
                LOGGER.debug( "given data contains device properties placeholder" );
                ProfilePersonalizer.replaceDevicePropsPlaceholder( data, device, !JSONTools.isJsonValid( data.toString() ) );
            }
	        if ( ProfilePersonalizer.containsCustomerPropsPlaceholder( data ) )
	        {
		        LOGGER.debug( "given data contains device properties placeholder" );
		        ProfilePersonalizer.replaceCustomerPropsPlaceholder( data, customer, !JSONTools.isJsonValid( data.toString() ) );
	        }
	        // The user certificate placeholder needs, in this order, external user management, a
	        // managed object revision, a non-empty SystemId property on it and a linked device
	        // user; the first one missing ends the call with a MissingPlaceholderValueException
	        // for that placeholder.
	        if ( ProfilePersonalizer.containsUserCertificatePlaceholder( data ) )
            {
                LOGGER.debug( "given data contains user certififcate placeholder" );
                if ( !"external".equals( userManagementMode ) )
                {
		            throw new MissingPlaceholderValueException(
				            "could not replace user certificate placeholder, " + "because " + customer
						            + " has no external user management configured" )
				            .setPlaceholder( "USERCERTP12DATA=" );
                }
                else if ( managedObjectRevision == null )
                {
		            throw new MissingPlaceholderValueException(
				            "could not replace user certificate placeholder, " + "because transiton is not linked to"
						            + " a managed object" ).setPlaceholder(
				            "USERCERTP12DATA=" );
                }
                else
                {
	                final String systemId = managedObjectRevision.getPropertyValue( "SystemId" );
	                if ( StringUtils.isEmpty( systemId ) )
	                {
		                throw new MissingPlaceholderValueException(
				                "could not replace user certificate placeholder, " + "because " + managedObjectRevision
						                + " has no system id" )
				                .setPlaceholder( "USERCERTP12DATA=" );
	                }
	                if ( device.getUser() == null )
	                {
		                throw new MissingPlaceholderValueException(
				                "could not replace user certificate placeholder, " + "because " + device
						                + " is not linked to a user" )
				                .setPlaceholder( "USERCERTP12DATA=" );
	                }
	                final ExternalUser externalUser = em.find( ExternalUser.class, device.getUser().getUserId() );
	                try
	                {
		                // The named query matches on user name, system id and customer id; the
		                // user name parameter goes through getEncodedUserName rather than being
		                // passed as stored on the external user.
		                final TypedQuery<UserCertificate> tq = em
				                .createNamedQuery( "UserCertificate.selectByUserNameAndSystemId",
				                                   UserCertificate.class );

		                tq.setParameter( "param1", getEncodedUserName( externalUser.getUserName() ) );
		                tq.setParameter( "param2", systemId );
		                tq.setParameter( "param3", customer.getCustomerId() );

		                // Several matching rows and any other failure of getSingleResult, such as
		                // the no-result exception JPA throws when nothing matches, both leave
		                // userCertificate null and end in the same missing-value exception below.
		                UserCertificate userCertificate = null;
		                try
		                {
			                userCertificate = tq.getSingleResult();
		                }
		                catch ( final NonUniqueResultException e )
		                {
			                LOGGER.debug( "usercertificate selection finished with multiple results" );
		                }
		                catch ( final Exception e )
		                {
			                LOGGER.debug( "usercertificate could not be found" );
		                }
		                if ( userCertificate == null )
		                {
			                throw new MissingPlaceholderValueException(
					                "could not find user certificate for " + externalUser
							                + " and system " + "id " + systemId ).setPlaceholder(
					                "USERCERTP12DATA=" );
		                }
		                // The password is optional; when present it is decoded, decrypted with the
		                // customer key and read as UTF-8, while the certificate bytes are only
		                // decrypted, with no decoding step.
		                String pwd = null;
		                if ( userCertificate.getPassword() != null )
		                {
			                pwd = new String( AES.decodeAndDecrypt( userCertificate.getPassword(), decryptionKey ),
			                                  StandardCharsets.UTF_8 );
		                }
		                final byte[] certificateData = AES.decrypt( userCertificate.getCertificateData(), decryptionKey );

		                // The decrypted certificate bytes and the password, which may be null, are
		                // handed to the personalizer for the certificate placeholder.
		                ProfilePersonalizer.replaceUserCertificatePlaceholder( data, certificateData, pwd );
	                }
	                catch ( final DecryptionException e )
	                {
		                // Decryption failures, and the charset error that URL decoding in
		                // getEncodedUserName can raise, are rethrown as missing values for the
		                // certificate placeholder.
		                throw new MissingPlaceholderValueException( "could not decrypt user certificate password", e )
				                .setPlaceholder( "USERCERTP12DATA=" );
	                }
	                catch ( final UnsupportedEncodingException e )
	                {
		                throw new MissingPlaceholderValueException( "could not create utf-8 string", e )
				                .setPlaceholder( "USERCERTP12DATA=" );
	                }
                }

            }
	        // The legacy challenge pattern is rejected as a format error before the current
	        // challenge placeholder is looked at, so profiles that still use it fail at this
	        // point.
	        if ( ProfilePersonalizer.containsLegacyCaChallengePlaceholder( data ) )
	        {
		        throw new PlaceholderFormatException( "profile contains the now unsupported legacy SCEP CA "
                        + "challenge placeholder pattern \"%_CACHALLENGE(*)_%\"" ).setPlaceholder(
				        "%_CACHALLENGE(" );
	        }

            if ( ProfilePersonalizer.containsCaChallengePlaceholder( data ) )
            {
                LOGGER.debug( "given data contains CA challenge placeholder" );
                try
                {

                    // A challenge passed in by the caller takes priority; only without one is a
                    // new challenge requested from the customer's CA, and a
                    // ScepChallengeNotFoundException there becomes a missing value for the
                    // challenge placeholder.
                    String challengeToReplace = "";
                    if (scepChallenge.isPresent()) {
                        challengeToReplace = scepChallenge.get();
                    } else {
                        challengeToReplace = scepCaChallengeTools
                            .retrieveCaChallenge( device.getDeviceGroup().getCustomer() );
                        LOGGER.info("retrieved SCEP challenge from CA server for device: "  + device.getId());
                    }
                    ProfilePersonalizer.replaceCaChallengePlaceholder( data, challengeToReplace );
                }
                catch ( ScepChallengeNotFoundException e )
                {
		            throw new MissingPlaceholderValueException( "could not replace SCEP challenge placeholder", e )
				            .setPlaceholder( "%_CACHALLENGE_%" );
                }
            }
            if ( ProfilePersonalizer.containsScepProxyUrlPlaceholder( data ) )
            {
                LOGGER.debug( "given data contains SCEP proxy URL placeholder" );
	            // The proxy id puts the device id in the high 64 bits and the insert time in whole
	            // seconds in the low 64 bits; for device id 5 inserted at 1000500 ms this gives
	            // 00000000-0000-0005-0000-0000000003e8.
	            UUID uuid = new UUID( device.getDeviceId(), device.getInsertDate().getTime() / 1000 );
                // https://<server fqdn>/scep/<uuid>/
                StringBuilder sb = new StringBuilder();
                sb.append( "https://" );
                // The host part comes from the customer's core.ServerFqdn property, adjusted by
                // the system configuration.
                sb.append( config.getCustomerizedServerUrl( customer.getPropertyValue( "core.ServerFqdn" ) ) );
                sb.append( "/scep/" );
		        sb.append( uuid );
                sb.append( "/" );
                ProfilePersonalizer.replaceScepProxyUrlPlaceholder( data, sb.toString() );
            }

            // Same pattern as the SCEP challenge above, but the caller's scepChallenge is not used
            // here: a challenge is always requested through the second retrieval method.
            if ( ProfilePersonalizer.containsDuoCaChallengePlaceholder( data ) )
            {
                LOGGER.debug( "given data contains Duo CA challenge placeholder" );
                try
                {
                    String challenge = scepCaChallengeTools.retrieveDuoCaChallenge( device.getDeviceGroup().getCustomer() );
                    LOGGER.info("retrieved Duo SCEP challenge from CA server");
                    ProfilePersonalizer.replaceDuoCaChallengePlaceholder( data, challenge );
                }
                catch ( ScepChallengeNotFoundException e )
                {
		            throw new MissingPlaceholderValueException( "could not replace Duo SCEP challenge placeholder", e )
                                .setPlaceholder( "%_DUO_CACHALLENGE_%" );
                }
            }
            if ( ProfilePersonalizer.containsDuoScepProxyUrlPlaceholder( data ) )
            {
                LOGGER.debug( "given data contains Duo SCEP proxy URL placeholder" );
                // Builds the same id from the device as the SCEP proxy URL, so both URLs carry one
                // id per device; only the extra duo/ path segment differs.
                UUID uuid = new UUID( device.getDeviceId(), device.getInsertDate().getTime() / 1000 );
                // https://<server fqdn>/scep/duo/<uuid>/
                StringBuilder sb = new StringBuilder();
                sb.append( "https://" );
                sb.append( config.getCustomerizedServerUrl( customer.getPropertyValue( "core.ServerFqdn" ) ) );
                sb.append( "/scep/" );
                sb.append( "duo/" );
                sb.append( uuid );
                sb.append( "/" );
                ProfilePersonalizer.replaceDuoScepProxyUrlPlaceholder( data, sb.toString() );
            }


            if ( ProfilePersonalizer.containsSMEManagedDocPlaceholders( data ) )
            {
                LOGGER.debug( "given data contains SME managed documents placeholder" );
                try
                {
                    // User name and password are kept as server-type device properties; the
                    // password property holds the encrypted, encoded form, while the user name is
                    // stored as plain text.
                    String smeManagedDocUsername = device.getPropertyValue( "SME MCM user name" );
                    String smeManagedDocPassword = device.getPropertyValue( "SME MCM password" );
                    if (StringUtils.isEmpty( smeManagedDocUsername ) )
                    {
                        // Missing values are generated here: a 16-character alphanumeric user name
                        // and a 32-character password. The password is encrypted with the customer
                        // key before it is stored, and its plain form is kept for substitution.
                        smeManagedDocUsername = SecureRandomStringUtils.randomAlphanumeric( 16 );
                        device.setProperty( "SME MCM user name",
                                smeManagedDocUsername, DevicePropertyType.server);
                    }
                    if (StringUtils.isEmpty( smeManagedDocPassword ) )
                    {
                        smeManagedDocPassword = SecureRandomStringUtils.randomAlphanumeric( 32 );
                        device.setProperty( "SME MCM password",
                                AES.encryptAndEncode( smeManagedDocPassword.getBytes( StandardCharsets.UTF_8 ),
                                        decryptionKey ), DevicePropertyType.server );
                    }
                    else
                    {
                        // An existing password is decoded and decrypted back to plain text, so the
                        // profile receives the readable value in both branches.
                        smeManagedDocPassword = new String( AES.decodeAndDecrypt( smeManagedDocPassword,
                                decryptionKey ), StandardCharsets.UTF_8 );
                    }
                    final String customerFqdn = customer.getPropertyValue( "core.ServerFqdn" );

                    // The WebDAV URL is built from the customer's host and the numeric device id;
                    // for example, device 42 gives the path /client-api/webdav/42/.
                    String serverUrl = "https://" + config.getCustomerizedServerUrl( customerFqdn )
                            + "/client-api/webdav/" + device.getDeviceId() + "/";
                    ProfilePersonalizer.replaceSMEManagedDocPlaceholders( data, serverUrl,
                            smeManagedDocUsername, smeManagedDocPassword );
                }
                catch ( DecryptionException e )
                {
		            throw new MissingPlaceholderValueException( "could not decrypt SME managed documents device" +
                            " properties", e ).setPlaceholder( "%_SME_MCM_PASSWORD_%" );
                }
                catch ( EncryptionException e )
                {
		            throw new MissingPlaceholderValueException( "could not create SME managed documents device" +
                            " properties", e ).setPlaceholder( "%_SME_MCM_PASSWORD_%" );
                }
            }

            if ( ProfilePersonalizer.containsSSEActiveSyncIdPlaceholder( data ) )
            {
                LOGGER.debug( "given data contains SSE ActiveSync ID placeholder" );
                ProfilePersonalizer.replaceSSEActiveSyncIdPlaceholder( data, device.getPropertyValue( "ActiveSync ID SSE" ) );
            }

        }
        catch ( MissingPlaceholderValueException | PlaceholderFormatException e )
        {
            // Every placeholder exception leaving this method carries the device and a managed
            // object id: the revision's id when there is one, otherwise the id derived from the
            // object assigned to the device.
            e.setDevice( device );
            if ( managedObjectRevision != null && managedObjectRevision.getManagedObjectId() != null )
            {
                e.setManagedObjectId( managedObjectRevision.getManagedObjectId() );
            }
            else
            {
                e.setManagedObjectId( DeviceUtils.getManagedObjectIdFromAssignedObject( device ) );
            }
            throw e;
        }
        finally
        {
            // Runs on every exit, including the rethrow above and any other exception, so the
            // derived key bytes do not outlive the call.
            CommonUtilities.clearByteArrays( decryptionKey );
        }

    }

    // Entry point for callers holding a Transition, which may be null. It fails early when the
    // text needs the user certificate but no revision is available, then delegates to the revision
    // overload.
    public void personalizeData( StringBuilder data, Device device, Transition transition,
                                 final Optional<String> scepChallenge )
	    throws PlaceholderFormatException, MissingPlaceholderValueException, LdapLookupException,
	           ScepConnectionException
    {
        ManagedObjectRevision managedObjectRevision = null;
        if ( transition != null )
        {
            managedObjectRevision = transition.getManagedObjectRevision();
        }
        try
        {
            if ( ProfilePersonalizer.containsUserCertificatePlaceholder( data ) && managedObjectRevision == null )
            {
	            final String msg = "could not replace user certificate placeholder because transition is null";
	            LOGGER.error( msg );
		        throw new MissingPlaceholderValueException( msg )
                        .setPlaceholder( "USERCERTP12DATA=" );
            }
            personalizeData( data, device, managedObjectRevision, scepChallenge );
        }
        catch ( MissingPlaceholderValueException | PlaceholderFormatException e )
        {
            // Also covers the early failure above, which never reaches the tagging inside the
            // delegated method.
            e.setDevice( device );
            if ( managedObjectRevision != null && managedObjectRevision.getManagedObjectId() != null )
            {
                e.setManagedObjectId( managedObjectRevision.getManagedObjectId() );
            }
            else
            {
                e.setManagedObjectId( DeviceUtils.getManagedObjectIdFromAssignedObject( device ) );
            }
            throw e;
        }
    }

    // Produces the user name form used in the certificate query: URL-decode, lowercase, then
    // Base64 of the UTF-8 bytes. For A%2Bb, decoding gives A+b, lowercasing gives a+b, and Base64
    // gives YSti; a literal plus decodes to a space, so A+b would first become a, space, b.
    private String getEncodedUserName(final String userName) throws UnsupportedEncodingException {
        String encodedUserName = userName;
        // the name is always url decoded before lowercasing and base64 encoding
        encodedUserName = URLDecoder.decode( encodedUserName, StandardCharsets.UTF_8.name() );
        encodedUserName =  encodedUserName.toLowerCase();
        encodedUserName = Base64.encodeBase64String( encodedUserName.getBytes( StandardCharsets.UTF_8 ) );
        return encodedUserName;
    }

    // Reads a whole stored file into memory through MdmFileInputStream, which is given the
    // customer, the file and the per-customer key. The key is wiped and the stream closed in
    // finally, so both happen even when reading fails; closeQuietly accepts a null stream when key
    // generation or stream construction throws first.
    private byte[] getProfileData( final Customer customer, final MdmFile mdmFile ) throws IOException
    {
        byte[] data = null;
        InputStream in = null;
        byte[] decryptionKey = null;
        try
        {
            decryptionKey = config.generateCustomerSpecificKey( customer.getCustomerId() );
            in = new MdmFileInputStream( customer, mdmFile, decryptionKey );
            data = IOUtils.toByteArray( in );
        }
        finally
        {
            CommonUtilities.clearByteArrays( decryptionKey );
	        IOUtils.closeQuietly( in );
        }
        return data;
    }

    // Each public overload passes its revision's customer and file to the private reader, so all
    // three share the same key handling and stream cleanup.
    public byte[] getProfileData( IosProfileRevision revision ) throws IOException
    {
        return getProfileData( revision.getCustomer(), revision.getMdmFile() );
    }

    public byte[] getProfileData( MacOsPolicyRevision revision ) throws IOException
    {
        return getProfileData( revision.getCustomer(), revision.getMdmFile() );
    }

    public byte[] getProfileData( AndroidProfileRevision revision ) throws IOException
    {
        return getProfileData( revision.getCustomer(), revision.getMdmFile() );
    }

}
