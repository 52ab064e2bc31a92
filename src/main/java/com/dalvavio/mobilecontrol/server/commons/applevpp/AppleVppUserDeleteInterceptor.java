package com.dalvavio.mobilecontrol.server.commons.applevpp;

import com.dalvavio.mobilecontrol.server.commons.applevpp.applevppuser.AppleVppUserDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.SinceModifiedTokenForRequestDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppLicenseDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppUser;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppUserDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPHeavyLoadException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPRuntimeException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ErrorCode;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.user.AbstractUserDeleteInterceptor;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Optional;
import java.util.UUID;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Interceptor to intercept calls that delete a user which also has an Apple VPP user.
 * Before the intercepted deletion proceeds, the user is retired on Apple and removed from the database.
 */
public class AppleVppUserDeleteInterceptor extends AbstractUserDeleteInterceptor
{
	private static final Logger LOGGER = Logger.getLogger( AppleVppUserDeleteInterceptor.class );

	@Inject
	private VppLicenseDAO vppLicenseDAO;

	@Inject
	private CustomerDAO customerDAO;

	@Inject
	private AppleVppUserDAO appleVppUserDAO;

	@Inject
	private VppUserDAO vppUserDAO;

	@Inject
	private SinceModifiedTokenForRequestDAO mtokenDAO;

	@Inject
	private Event<ErrorEvent> errorEvents;

	@Inject
	private MdmSystemConfiguration config;

	@Inject
	private AppleVppWebserviceInterface appleVppInterface;

	/**
	 * Work for the Apple VPP user runs before ic.proceed(), so if retiring or deleting throws, the
	 * user deletion itself never runs.
	 */
	@Override
	@AroundInvoke
	public Object wrapDelete( final InvocationContext ic ) throws Exception
	{
		Optional<User> userOptional = extractUserParameter(ic);
		if(userOptional.isPresent())
		{
			String modifier = getModifier(ic);

			User user = userOptional.get();
			if (user.getAppleVppUser() != null)
			{
				deleteAndRetire(user.getAppleVppUser(), modifier);
			}

			return ic.proceed();
		}
		else
		{
			// Rejects the call when no user parameter can be extracted, instead of proceeding
			// silently.
			throw new IllegalArgumentException(AppleVppUserDeleteInterceptor.class.getSimpleName() +
					" should only be used for methods, that are working with users to delete.");

		}
	}

	/**
	 * Main method that handles the deletion and retiring of apple vpp users
	 *
	 * @param appleVppUser Apple Business Manager user
	 * @param modifier which is performing the delete operation
	 * */
	public void deleteAndRetire( final AppleVppUser appleVppUser, final String modifier )
	{

		String encryptedStoken = customerDAO.getCustomerPropertyValue( appleVppUser.getCustomer().getCustomerId(),
																	   "apple.vpp.stoken" );

		String decryptedStoken = StringUtils.isNotEmpty( encryptedStoken ) ?
				decryptStoken( appleVppUser.getCustomer().getCustomerId(), encryptedStoken ) :
				null;

		String stokenHash = StringUtils.isNotEmpty( decryptedStoken ) ? hashStoken( decryptedStoken ) : null;

		String clientUserIdStr = appleVppUser.getClientUserIdStr();

		// only do apple deletion if there is a stoken
		if ( StringUtils.isNotEmpty( stokenHash ) )
		{
			try
			{
				// retire apple vpp user
				appleVppUser.setVppUser( VppUser.fromJson( appleVppInterface.retireVppUser( decryptedStoken, appleVppUser.getClientUserIdStr() ), stokenHash ) );
				// Runs only when the retire call did not throw, so licenses are kept if Apple
				// refused to retire the user.
				vppLicenseDAO.deleteLicensesOfRetiredUser( stokenHash, clientUserIdStr );
			}
			catch ( final AppleVPPWebserviceInterfaceException | AppleVPPException e )
			{
				// ignore Apple VPP error codes 9618 and 9609
				if ( !( (e instanceof AppleVPPException) && (((AppleVPPException) e).getErrorCode().getErrorNumber() == ErrorCode.USER_ALREADY_RETIRED || ((AppleVPPException) e).getErrorCode().getErrorNumber() == ErrorCode.REGISTERED_USER_NOT_FOUND) ) )
				{
					String errid = UUID.randomUUID().toString();
					errorEvents.fire( new ErrorEvent( e, new Date(), null, null, null, ErrorEvent.Severity.HIGH,
													  "There is an error with the Apple VPP service", ErrorEvent.ErrorCategory.VPP, errid ) );
					throw new AppleVPPRuntimeException( e );
				}
			}
			catch ( final AppleVPPHeavyLoadException e )
			{
				LOGGER.trace( e );
				// The retry-after time is stored on the customer before throwing, so the local
				// record stays in place and the delete can be retried later.
				handleRetryAfter( e.getRetryAfterDateMillis(), appleVppUser.getCustomer().getCustomerId(), modifier );
				throw new AppleVPPRuntimeException( new AppleVPPWebserviceInterfaceException( "Webservice answered with retry-after header" ) );
			}
		}

		// delete apple vpp user from db
		appleVppUserDAO.delete( appleVppUser, modifier, false );

		if ( StringUtils.isNotEmpty( stokenHash ) )
		{
			// remove cached entries stored for the stoken hash
			vppUserDAO.deleteBySTokenHash( stokenHash );
			vppLicenseDAO.deleteBySTokenHash( stokenHash );
			mtokenDAO.deleteBySTokenHash( stokenHash );
		}

	}

	/**
	 * Build hash from the stoken
	 *
	 * @param decryptedStoken the decrypted stoken.
	 *
	 * @return Base64 encoded SHA-256 hash of the stoken.
	 * */
	protected String hashStoken( final String decryptedStoken )
	{
		// The hash, not the token, keys the cache tables; the same stoken always yields the same
		// Base64 string of 44 characters.
		return Base64.encodeBase64String( DigestUtils.sha256( decryptedStoken ) );
	}

	/**
	 * Decrypts the stoken for a given customerId using its customer-specific key.
	 *
	 * @param customerId of the customer that owns given {@literal encryptedStoken }.
	 * @param encryptedStoken the encrypted stoken that shall be decrypted.
	 *
	 * @return plain stoken string or {@literal null} in case an error occurred.
	 * */
	protected String decryptStoken( Long customerId, String encryptedStoken )
	{
		// Initialised to an empty array so the finally block can clear it even when key generation
		// throws.
		byte[] aesKey = new byte[0];
		try
		{
			aesKey = config.generateCustomerSpecificKey( customerId );
			return new String( AES.decodeAndDecrypt( encryptedStoken, aesKey ), StandardCharsets.UTF_8 );
		}
		catch ( Exception e )
		{
			LOGGER.error( "Could not decrypt stoken", e );
			return null;
		}
		finally
		{
			// Wipes the customer key bytes on both the success and the failure path.
			CommonUtilities.clearByteArrays( aesKey );
		}
	}

	/**
	 * Updates the vpp retry-after property related to given {@literal customerId}.
	 *
	 * @param retryAfterMillis the millis to be stored.
	 * @param customerId internal id of the customer hosting the Apple VPP user that exposed the retry-after header.
	 * @param modifier that initiates the property update.
	 * */
	protected void handleRetryAfter( long retryAfterMillis, Long customerId, String modifier )
	{

		LOGGER.error( "Apple Vpp wants us to wait because of heavy load. We retry after " + new Date( retryAfterMillis ) );

		LOGGER.info( "Setting VPP to unvailable" );
		try
		{
			customerDAO.insertOrUpdateCustomerProperty( customerId, "apple.vpp.retryAfter",
														String.valueOf( retryAfterMillis ), modifier );
		}
		catch ( Exception e )
		{
			LOGGER.error( String.format( "%s: %s", "Failed saving retry after property. ", e.getMessage() ) );
			LOGGER.debug( "Stacktrace of caught error", e );
		}
	}

}
