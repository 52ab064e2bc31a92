/*
 * Turns an iOS MDM device's idle check-in into the next command plist for that device, driven by
 * the device's single active transition. handleIdleState first answers special device states from
 * device properties, then looks up the active transition and validates it. If no transition
 * exists, it may create an app-install transition or fall back to a device-information request.
 * createResponseFromTransition then dispatches, by reflection, to the pre-processor method
 * registered for the transition type. Each pre-processor builds the plist, personalizing,
 * decrypting or signing profile and app data where needed, and records progress or failure on the
 * transition. Every pass that had a transition ends with the transition state handler.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm;

import com.dalvavio.mobilecontrol.server.clientapi.backend.ProfileTools;
import com.dalvavio.mobilecontrol.server.commons.applevpp.OndemandLicenseAssigner;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationNoRollbackException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.MissingPlaceholderValueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.PlaceholderFormatException;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepChallengeNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.IOSManagedAppConfiguration;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.IOSManagedAppConfigurationParam;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.ExtendedConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wallpaper;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureToolsService;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.airplay.IOSAirPlayDestination;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.EnrollmentWizard;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SignatureException;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Stateless bean whose default is to run outside a transaction; methods marked MANDATORY must be
 * called from inside an existing transaction, otherwise the container rejects the call. Calls
 * between its own methods go through this and not through the container, so their transaction
 * attributes only take effect when the method is called from another bean.
 */
@Stateless
@TransactionAttribute( TransactionAttributeType.NOT_SUPPORTED )
@Interceptors( DebugMethodCallInterceptor.class )
public class IOSMDMPreProcessorBean {

	/**
	 * Marker read at class initialization to build TRANSITION_PRE_PROCESSORS; it needs RUNTIME
	 * retention, otherwise getAnnotation would not see it and the map would be empty.
	 */
	@Retention( RetentionPolicy.RUNTIME )
	@Target( ElementType.METHOD )
	@interface TransitionPreProcessMethod {
		/**
		 * The transition type the annotated method builds a response for; no two methods should
		 * share a type, because only one of them can end up in the map.
		 */
		TransitionType type();
	}

	private static final Logger LOGGER = Logger.getLogger( IOSMDMPreProcessorBean.class );

	/**
	 * Compared with the store id taken from an app revision's file URL; a match on a user-enrolled
	 * device makes the install command carry a generated enrollment URL instead of the revision's
	 * managed configuration.
	 */
	public static final long SMC_APP_STORE_ID = 481992265L;

	/**
	 * Used to persist generated app revisions and transitions, to load app and profile revisions
	 * by id, and for the named queries on installed apps and active transitions.
	 */
	@PersistenceContext
	private EntityManager em;

	/**
	 * Supplies the customer-specific server URL, the SSL certificate hashes put into enrollment
	 * URLs, the per-customer AES key for managed app settings and the settings for building the
	 * SMC app revision.
	 */
	@Inject
	private MdmSystemConfiguration config;
    /**
     * Replaces placeholders in profile and managed app data with device, user and transition
     * values; its placeholder, LDAP and SCEP exceptions are mapped to transition error codes
     * below.
     */
    @Inject 
    private ProfileTools profileTools;
	/**
	 * Assigns a VPP license on demand when an app is installed and releases it when an app is
	 * uninstalled.
	 */
	@Inject
	private OndemandLicenseAssigner ondemandLicenseAssigner;

	/**
	 * Called once at the end of every handleIdleState pass that had a transition, including passes
	 * that threw.
	 */
	@Inject
	private TransitionStateHandler transitionStateHandler;

    /**
     * Signs configuration and imported profiles with the customer CA before they go into an
     * install profile command.
     */
    @Inject
    protected SignatureToolsService signatureToolsService;

    /**
     * Handed to every updateTransitionState call so that each state change can be reported as a
     * performance event.
     */
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

	/**
	 * Maps each transition type to its annotated pre-processor; a type missing here is not an iOS
	 * MDM transition for isValidIosMdmTransition.
	 */
	static final Map<TransitionType, Method> TRANSITION_PRE_PROCESSORS;
	static {
		Map<TransitionType, Method> actualTransitionPreProcessors = new EnumMap<>( TransitionType.class );

		// getDeclaredMethods includes private methods, so the private pre-processors are found;
		// its order is unspecified, so if two methods declared the same type, which one wins would
		// be arbitrary.
		for ( Method m : IOSMDMPreProcessorBean.class.getDeclaredMethods() ) {
			TransitionPreProcessMethod preProcess = m.getAnnotation( TransitionPreProcessMethod.class );
			if ( preProcess != null ) {
				// Every annotated method takes (Transition, Device) and returns Response, matching
				// the reflective invoke in createResponseFromTransition.
				actualTransitionPreProcessors.put( preProcess.type(), m );
			}
		}
		// Wrapped read-only so the shared static map cannot be changed after class initialization.
		TRANSITION_PRE_PROCESSORS = Collections.unmodifiableMap( actualTransitionPreProcessors );
	}

	/**
	 * Answers a device's idle request with exactly one command plist. Lost mode recovery is
	 * answered first and without a transition. Otherwise the single active transition is used;
	 * when there is none, either an SMC app install transition is created or a device-info request
	 * (command id -1) is sent, where a pending SSW migration flag sends the removal plist instead.
	 * A transition that fails validation also gets a device-info request. Exceptions from response
	 * building propagate as ClientApiOperationNoRollbackException after the finally block has run.
	 */
	@TransactionAttribute( TransactionAttributeType.MANDATORY )
	public Response handleIdleState( Device device ) throws ClientApiOperationNoRollbackException {
		// Reset on every idle request, before any branch, including the lost mode recovery return.
		device.setProperty( "Last Sync Trigger", "0", DevicePropertyType.server );
		String commandPlist;

		// in 'lost mode recover' state the lost mode information stored on the device
		// is sent back as an enable lost mode command
		if ( BooleanParser.isValueTrue( device.getPropertyValue( "LostMode recover" ) ) ) {
			// switch back to lost mode
			commandPlist = IOSMDMTools.createEnableLostModeCommand( 0L,
					device.getPropertyValue( "LostMode message" ),
					device.getPropertyValue( "LostMode phonenumber" ),
					device.getPropertyValue( "LostMode footnote" ) );
			LOGGER.debug( "created command to recover lost mode for " + device );
			return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
		}

		// Null both when the device has no active transition and when it has more than one, so
		// both cases take the no-transition branch.
		Transition transition = findActiveTransition( device );

		Response response = null;
		try {
			// In the no-transition case the SMC install branch assigns a fresh transition and
			// falls through to validation and pre-processing in this same call, so the device gets
			// the install command right away.
			if ( transition == null ) {
				// there is no transition to consume
				if ( BooleanParser.isValueTrue( device.getPropertyValue( "iOS auto enrolled device needs smc app" ) ) ) {
					// device needs smc app to be installed
					transition = generateInstallSmcAppTransition( device );
				} else {
					// device is up to date, so return device-info request
					LOGGER.debug( device + " has no active ios mdm transition" );

					// Checked only when there is neither an active transition nor a pending SMC
					// app install.
					if( BooleanParser.isValueTrue( device.getPropertyValue( "IosMdmMigrateSsw" ) ) ) {
						// legacy SSW settings exist, migrate them for the current version
						commandPlist = IOSMDMTools.createRemoveSswManagedSettingsPlist();
						LOGGER.debug( "created command to migrate legacy ssw settings for " + device );
					} else {
						// ask for regular device info
						commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand( -1L );
						LOGGER.debug( "created command to request device information for " + device );
					}

					return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
				}
			}

			// A transition that is not valid here is neither pre-processed nor failed; it stays
			// active, and the finally block still hands it to the state handler.
			if ( isValidIosMdmTransition( transition ) ) {
				response = createResponseFromTransition( transition, device );
			} else {
				LOGGER.debug( transition + " from " + device + " is not an ios mdm transition" );

				// Command id -1 marks a request that does not belong to any transition, unlike the
				// sync and enroll pre-processors, which pass the transition id.
				commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand( -1L );
				response = Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
				LOGGER.debug( "created command to request device information for " + device );
			}
		} finally {
			// Runs whether or not an exception was thrown, so a transition that failed during
			// pre-processing still reaches the state handler; the lost mode and no-transition
			// returns happen before any transition exists and skip it.
			if ( transition != null ) {
				transitionStateHandler.handleTransitionState( transition );
			}
		}
		return response;
	}

	/**
	 * Creates and persists an app revision for the SMC app whose configuration carries an
	 * enrollment URL, then an install app transition for it created by the system and already
	 * moved to NOTIFIED. Any failure, including URL or revision building, is logged and rethrown
	 * as ClientApiOperationNoRollbackException with a 500 response.
	 */
	@TransactionAttribute( TransactionAttributeType.REQUIRED )
	public Transition generateInstallSmcAppTransition( Device device ) throws ClientApiOperationNoRollbackException {
		Transition transition;
		// Built outside the try block, so a failure here, such as a device without a customer,
		// propagates as is and is not wrapped.
		String configUrl = createSmcAppAutoEnrollmentConfigUrl( device );
		LOGGER.debug( "created url to install smc app for auto enrolled " + device );

		try {
			AppRevision appRevision = IOSMDMTools.createSmcAppRevision( device, configUrl, config );
			em.persist( appRevision );
			// The boolean argument is passed as false and the timestamp is the current time; the
			// revision must be persisted first so the transition can reference it.
			transition = TransitionUtils.createInstallAppTransition( device, appRevision, false, new Date(),
					"system", TransitionCreator.system );
			em.persist( transition );
			// Moved to NOTIFIED right away, so findActiveTransition can find it on later requests
			// if it is not completed in this one.
			transition.updateTransitionState( TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );

		} catch ( Exception e ) {
			String errorMsg = "could not create auto enrollment install smc app transition";
			LOGGER.error( errorMsg + " for device " + device, e );
			throw new ClientApiOperationNoRollbackException( errorMsg, e, Response.serverError().build() );
		}
		LOGGER.debug( "created smc app install transition for auto enrolled " + device );

		return transition;
	}

	/**
	 * Builds the enrollment URL for a device enrolled without user interaction, from the
	 * customer's server URL, a fresh enrollment token, the effective or fallback e-mail, the core
	 * server certificate hashes, the enrollment type and the device id. Each call produces a new
	 * token.
	 */
	protected String createSmcAppAutoEnrollmentConfigUrl( Device device ) {
		// in case of no E-Mail, a fallback address is used, because
		// we need a value to enroll the platform
		String email = device.getEffectiveEmail();
		if ( StringUtils.isEmpty( email ) ) {
			email = "does-not-exist@mail.example";
		}
		String enrollmentToken = EnrollmentWizard.generateEnrollmentToken();
		Customer customer = device.getCustomer();
		// The customer's core.ServerFqdn property is turned into the customer server URL that the
		// enrollment URL points to.
		String customerFqdn = config.getCustomerizedServerUrl( customer.getPropertyValue( "core.ServerFqdn" ) );

		// Add device type specific enrollment types
        SupportedEnrollmentType iosEnrollmentType = SupportedEnrollmentType.FULL;
        // User-enrolled devices get the user enrollment type; every other management type keeps
        // FULL.
        if( ManagementType.IOS_USER_ENROLLED.equals( device.getManagementType() ) ) {
            iosEnrollmentType = SupportedEnrollmentType.IOS_USER_ENROLLMENT;
        }

		return EnrollmentUtils.generateEnrollmentUrlForConfiguratorAutoEnrolledDevice( customerFqdn,
				enrollmentToken, email, config.getCoreServerSSLCertificateHashes(),
                iosEnrollmentType, device.getDeviceId() );
	}

	/**
	 * Looks up the pre-processor for the transition's type and invokes it on this bean. Callers
	 * are expected to check isValidIosMdmTransition first: for an unmapped type the lookup yields
	 * null and the invoke throws, which, like any exception a pre-processor throws (wrapped by
	 * reflection), is logged and rethrown as ClientApiOperationNoRollbackException carrying a 500
	 * response.
	 */
	@TransactionAttribute( TransactionAttributeType.MANDATORY )
	public Response createResponseFromTransition( Transition transition, Device device )
			throws ClientApiOperationNoRollbackException {
		Response response = null;
		try {
			Method preProcessTransitionMethod = TRANSITION_PRE_PROCESSORS.get( transition.getTransitionType() );
			// The reflective call bypasses the container, so the pre-processor runs in the
			// caller's transaction and with no interceptors.
			Object resultObj = preProcessTransitionMethod.invoke( this, transition, device );
			response = (Response) resultObj;
			// The transition is marked EXPORTED only when the response has a body and the status
			// is not 11. For example, an install app pass that failed placeholder personalization
			// returns Response.ok() with no entity, so the failed state it set is kept; a lock
			// command has a body, so EXPORTED is set again after the pre-processor already set it.
			if ( response.getEntity() != null && 11 != transition.getStatus().intValue() ) {
				// Do not change the transition state to FINALIZING if there is no content to be transferred
				// or if the transition has failed
				transition.updateTransitionState( TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
			}
			LOGGER.debug( "created " + transition.getTransitionType() + "command for " + device );
		} catch ( Exception e ) {
			String msg = "could not create response from " + transition + " for " + device;
			LOGGER.error( msg, e );
			throw new ClientApiOperationNoRollbackException( msg, e, Response.serverError().build() );
		}

		return response;
	}

	/**
	 * First pass for an app install: sends the install or managed-settings command. When the
	 * status is 11 or 8, it instead sends a request for the installed apps list, tied to this
	 * transition id, so that the device's reply decides how the transition goes on.
	 */
	@TransitionPreProcessMethod( type = TransitionType.install_app )
	private Response preProcessInstallAppTransition( Transition transition, Device device ) {

		LOGGER.debug( "preProcessInstallAppTransition()" );
		String installCmd;
		// A blank command means createInstallAppCommand has already set the transition to
		// COMPLETELY_FAILED, and the empty body keeps createResponseFromTransition from exporting
		// it.
		if ( 11 != transition.getStatus().intValue() &&
				8 != transition.getStatus().intValue() ) {
			installCmd = createInstallAppCommand( transition, device );
			if ( StringUtils.isBlank( installCmd ) ) {
				// an error occurred, send an empty response
				return Response.ok().build();
			}
			return Response.ok( installCmd, MediaType.APPLICATION_XML ).build();
		}
		// the response to the installapp command was unexpected (i.e. an installation failure)
		// or we got a positive response but did not examine the response yet
		// update the list of apps first before doing anything else
		// watch out for a possible infinite loop here!
		String commandPlist = IOSMDMTools.createRequestInstalledAppsCommand( transition.getTransitionId() );
		// This response has a body, so createResponseFromTransition marks the transition EXPORTED
		// unless the status is 11.
		LOGGER.debug( "created command to request installed apps for " + device );
		return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
	}

	/**
	 * Produces either an install command or a managed-settings-only command for the transition's
	 * app revision. Encrypted managed app settings are decrypted with the customer key,
	 * personalized and parsed. Each failure sets the transition to COMPLETELY_FAILED with an error
	 * code chosen by the exception type and returns an empty string, which callers treat as "send
	 * nothing".
	 */
	@TransactionAttribute( TransactionAttributeType.MANDATORY )
	public String createInstallAppCommand( Transition transition, Device device ) {

		// The revision is loaded again through the entity manager by id, so its properties,
		// customer and file URL are read from the managed entity.
		AppRevision revisionObject = em.find(
				AppRevision.class, transition.getManagedObjectRevision().getManagedObjectRevisionId()
		);

		IOSManagedAppConfiguration appConfig = null;

		// Empty or missing means the app has no managed configuration; appConfig then stays null.
		String configString = revisionObject.getPropertyValue( "iOSManagedAppConfiguration" );

		if ( StringUtils.isNotEmpty( configString ) ) {
			// Derived from the revision's customer id, not the device's, and wiped in the finally
			// block whether decryption succeeds or fails.
			byte[] decryptionKey = config.generateCustomerSpecificKey(
					revisionObject.getCustomer().getCustomerId()
			);
			try {
				// The stored value is decoded and decrypted into UTF-8 text, whose placeholders
				// are then replaced in place in the StringBuilder.
				byte[] tmpContent = AES.decodeAndDecrypt( configString, decryptionKey );
				StringBuilder personalized = new StringBuilder( new String( tmpContent, StandardCharsets.UTF_8 ) );

				// No extra placeholder source is passed; values come from the device and the
				// transition.
				profileTools.personalizeData( personalized, device, transition, Optional.empty() );
				String vpnUUID = revisionObject.getPropertyValue( "iOSManagedAppVpnUUID" );
				// The personalized text is converted back to UTF-8 bytes and parsed together with
				// the revision's VPN UUID property into the configuration sent with the command.
				appConfig = ManagedObjectUtils.createManagedAppConfigFromProperties(
						personalized.toString().getBytes( StandardCharsets.UTF_8 ), vpnUUID );
			} catch ( PlaceholderFormatException e ) {
				ExceptionConstants.handleKnownException( LOGGER, e,
						"could not personalize managed app settings, a placeholder is in wrong format" );
				// A badly formatted placeholder is reported with the same error code as a missing
				// placeholder value.
				transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING,
						"system", transitionPerformanceEvents );
				return "";
			} catch ( MissingPlaceholderValueException e ) {
				// Picks the error code from the exception's cause, as done for profiles.
				handleMissingPlaceholderValueException( transition, e );
				return "";
			} catch ( LdapLookupException e ) {
				ExceptionConstants.handleKnownException( LOGGER, e, "could not look up user details for " + device );
				transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_LDAP_UNAVAILABLE,
						"system", transitionPerformanceEvents );
				return "";
			} catch ( ScepConnectionException e ) {
				ExceptionConstants.handleKnownException( LOGGER, e, "connection to SCEP server failed" );
				transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_SCEP_CONNECTION_FAILED,
						"system", transitionPerformanceEvents );
				return "";
			} catch ( Exception e ) {
				LOGGER.error( "could not read managed app settings", e );
				transition.updateTransitionState(
						TransitionState.STATE_COMPLETELY_FAILED,
						TransitionErrorCodes.ERROR_INTERNAL_ERROR,
						"system", transitionPerformanceEvents
				);
				return "";
			} finally {
				// Runs on every path out of the try block, including the early returns in the
				// catch blocks.
				CommonUtilities.clearByteArrays( decryptionKey );
			}
		}

		String commandPlist;
		// With this flag set only the managed settings are sent for an app already on the device;
		// without managed settings there is nothing to send, so the transition fails instead.
		String settingsOnly = transition.getPropertyValue( "appInstallSendManagedSettingsOnly" );
		if ( BooleanParser.isValueTrue( settingsOnly ) ) {
			if ( appConfig == null ) {
				commandPlist = "";
				
				LOGGER.error( "could not create managed settings command, because " + revisionObject
						+ " does not have any managed settings" );
				transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED,
						TransitionErrorCodes.ERROR_PROCESS_TRANSITION, "system", transitionPerformanceEvents );
			} else {
				commandPlist = IOSMDMTools.createSettingsCommandForAppSettings( transition.getTransitionId(),
						revisionObject.getIdentifier(), appConfig );

				LOGGER.debug( "created command for managed settings of " + revisionObject + " for " + device );
			}
		} else {
			// Delegates to the overload that picks between a store app and an in-house app
			// manifest.
			commandPlist = createInstallAppCommand( transition, revisionObject, appConfig, device );
			LOGGER.debug( "created command to install app " + revisionObject + " for " + device );
		}
		return commandPlist;
	}

	/**
	 * A non-empty file URL means a store app: its store id is used with a VPP license flag and the
	 * management state flag. An empty file URL means an in-house app installed from a manifest
	 * served by this server; for that case no VPP license is used and the management state flag is
	 * always true.
	 */
	protected String createInstallAppCommand( Transition transition, AppRevision revisionObject,
											  IOSManagedAppConfiguration appConfig, Device device ){
		String installCmd;
		if ( StringUtils.isNotEmpty( revisionObject.getFileUrl() ) ) {
			// The store id is read from the revision's file URL and compared with SMC_APP_STORE_ID
			// using Long.equals, which works because the constant is boxed to a Long of the same
			// value.
			Long appStoreId = IOSMDMTools.extractAppStoreIdFromLink( revisionObject.getFileUrl() );

			// use a VPP license that was already assigned to the transition;
			// otherwise try to assign one on demand here
			boolean vppLicense = BooleanParser.isValueTrue( transition.getPropertyValue( "appInstallVppLicenseAssignment" ) );
			// An on-demand assignment is only tried when the transition has no license recorded
			// yet.
			if ( !vppLicense ) {
				vppLicense = ondemandLicenseAssigner.handleAppleVppLicenseAssignment(
						transition.getDevice(),
						transition,
						revisionObject);
			}
			// The outcome is written back as text, so a later pass for the same transition, for
			// example after the installed apps request, finds the license already assigned and
			// does not ask for a new one.
			transition.setProperty( "appInstallVppLicenseAssignment",
					BooleanParser.parseStringText( vppLicense ) );

            // Computed for every store app, including the SMC special case below.
            boolean changeManagementState = shouldChangeManagementState( device, revisionObject.getIdentifier() );

            // special case for the SMC app on user enrolled devices:
            // create an app config containing the enrollment url directly from the device data
            if( appStoreId.equals( SMC_APP_STORE_ID )
                    && ManagementType.IOS_USER_ENROLLED.equals( device.getManagementType() ) ) {
                // Creates a new enrollment token and URL on each call, and ignores any managed
                // configuration stored on the revision.
                String configUrl = createSmcAppAutoEnrollmentConfigUrl( device );
                IOSManagedAppConfigurationParam param = new IOSManagedAppConfigurationParam(
                        IOSManagedAppConfigurationParam.ParamType.string,
                        "enrollmentUrl", configUrl );
                IOSManagedAppConfiguration smcAppConfig = new IOSManagedAppConfiguration();
                smcAppConfig.getParams().add( param );
                installCmd = IOSMDMTools.createInstallAppCommand( transition.getTransitionId(), appStoreId,
                        vppLicense, changeManagementState, smcAppConfig );
            } else {
                // appConfig may be null here, meaning the command carries no managed
                // configuration.
                installCmd = IOSMDMTools.createInstallAppCommand( transition.getTransitionId(), appStoreId, vppLicense,
                        changeManagementState, appConfig );
            }
		} else {

			// The host comes from the transition's customer, not from the device.
			Customer customer = transition.getCustomer();
			String customerFqdn = config.getCustomerizedServerUrl( customer.getPropertyValue( "core.ServerFqdn" ) );

			String checksum = revisionObject.getChecksum();
			String manifestUrl = UriBuilder
					.fromPath( "/client-api/ios-mdm/ipa-manifest/{arg1}/{arg2}/{arg3}" ).scheme( "https" )
					.host( customerFqdn )
					.build( device.getDeviceId(), transition.getTransitionId(), checksum ).toString();

			installCmd = IOSMDMTools.createInstallAppCommand( transition.getTransitionId(), manifestUrl, false, true, appConfig );
		}
		return installCmd;
	}

	/**
	 * Returns true only for FULL_MDM devices whose app is missing from the recorded installed apps
	 * or whose first matching entry is not marked Managed (case-insensitive). For example, no row
	 * gives true, a row with status "managed" gives false, and any other management type always
	 * gives false.
	 */
	protected boolean shouldChangeManagementState( Device device, String appIdentifier ) {
		// determine whether a "change management state" flag should be sent, i.e. whether the app
		// is not yet flagged as "Managed" in the installed apps of the device.
		boolean shouldChangeManagementState = false;
		if ( ManagementType.FULL_MDM.equals( device.getManagementType() ) ) {
			TypedQuery<InstalledApp> tq = em.createNamedQuery(
					"InstalledApp.select_by_device_and_identifier", InstalledApp.class );
			tq.setParameter( "param1", device.getDeviceId() );
			tq.setParameter( "param2", appIdentifier );

			List<InstalledApp> resultList = tq.getResultList();
			// Only the first row returned by the named query is looked at when several match.
			shouldChangeManagementState = resultList.isEmpty() || !"Managed".equalsIgnoreCase( resultList.get( 0 ).getStatus() );
		}
		return shouldChangeManagementState;
	}

	/**
	 * Loads the profile revision and its raw data, then handles the three profile kinds:
	 * provisioning profiles go out unchanged, imported profiles are personalized and signed as a
	 * whole, and any other type is personalized, split into profile and managed settings, and
	 * signed. Every failure sets the transition to COMPLETELY_FAILED with a code chosen by
	 * exception type and returns an empty OK response, which createResponseFromTransition does not
	 * export.
	 */
	@TransitionPreProcessMethod( type = TransitionType.install_profile )
	protected Response preProcessInstallProfileTransition( Transition transition, Device device ) {
		LOGGER.debug( "preProcessInstallProfileTransition()" );
		ManagedObjectRevision revisionObject = transition.getManagedObjectRevision();
		IosProfileRevision profileRevision = em.find(
				IosProfileRevision.class, revisionObject.getManagedObjectRevisionId()
		);
		byte[] profileData = null;
		byte[] personalizedData = null;
		try {
			// Read before the type check, so an unreadable profile fails with ERROR_CORRUPT
			// whatever its kind.
			profileData = profileTools.getProfileData( profileRevision );

			if ( IosProfileType.provisioning.equals( profileRevision.getIosProfileType() ) ) {
				return processInstallProvisioningProfileTransition( transition, profileData );
			} else if ( IosProfileType.importedConfiguration.equals( profileRevision.getIosProfileType() ) ) {
				// Imported profiles are personalized but not parsed; the text after replacement is
				// signed as it stands.
				personalizedData = personalizeProfile( transition, profileData, device );
				return processInstallImportedProfileTransition( transition, personalizedData );
			} else {
				personalizedData = personalizeProfile( transition, profileData, device );
				return processInstallConfigProfileTransition( device, transition, personalizedData );
			}
		} catch ( IOException e ) {
			// IOException, ParseException and the remaining placeholder, SCEP and LDAP cases leave
			// the catch block and reach the empty response at the end; the signature case returns
			// the same kind of response directly.
			LOGGER.error( "could not read profile data from " + profileRevision, e );
			transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_CORRUPT,
					"system", transitionPerformanceEvents );
		} catch ( ParseException e ) {
			LOGGER.error( "could not parse ios profile to mobile config", e );
			transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR,
					"system", transitionPerformanceEvents );
		} catch ( SignatureException e ) {
			LOGGER.error( "could not sign profile for " + device + " and " + transition, e );
			transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR,
					"system", transitionPerformanceEvents );
			return Response.ok().build();
		} catch ( PlaceholderFormatException e ) {
			ExceptionConstants.handleKnownException( LOGGER, e, "could not personalize ios profile, a placeholder is in wrong format" );
			transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING,
					"system", transitionPerformanceEvents );
		} catch ( MissingPlaceholderValueException e ) {
			handleMissingPlaceholderValueException( transition, e );
		} catch ( ScepConnectionException e ) {
			ExceptionConstants.handleKnownException( LOGGER, e, "connection to SCEP server failed" );
			transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_SCEP_CONNECTION_FAILED,
					"system", transitionPerformanceEvents );
		} catch ( LdapLookupException e ) {
			ExceptionConstants.handleKnownException( LOGGER, e, "could not look up user details for " + device );
			// An LDAP failure here is reported with the placeholder-missing code, while the app
			// settings path uses ERROR_LDAP_UNAVAILABLE.
			transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING,
					"system", transitionPerformanceEvents );
		} finally {
			// Both buffers are cleared after every path, including the successful returns, since
			// the finally block runs after the response has been built.
			CommonUtilities.clearByteArrays( profileData );
			CommonUtilities.clearByteArrays( personalizedData );
		}
		return Response.ok().build();
	}

	/**
	 * Reads the data as UTF-8, replaces its placeholders in place and returns them as new UTF-8
	 * bytes; the input array is left as it was.
	 */
	private byte[] personalizeProfile( Transition transition, byte[] profileData, Device device )
			throws PlaceholderFormatException, MissingPlaceholderValueException, LdapLookupException, ScepConnectionException {
		StringBuilder profile = new StringBuilder( new String( profileData, StandardCharsets.UTF_8 ) );
		byte[] personalizedData = null;
		profileTools.personalizeData( profile, device, transition, Optional.empty() );
        personalizedData = profile.toString().getBytes( StandardCharsets.UTF_8 );
		return personalizedData;
	}

	/**
	 * Splits a personalized configuration profile into the plain profile and the managed settings
	 * (extended configuration and wallpaper). The plain part, when present, is signed and sent as
	 * an install profile command. Only when it is empty are the managed settings sent, as a
	 * separate command. With neither, the transition fails as corrupt. Both flags are recorded on
	 * the transition in every case that gets past parsing, before any command is built.
	 */
	protected Response processInstallConfigProfileTransition( Device device, Transition transition, byte[] profileData )
			throws PlaceholderFormatException, MissingPlaceholderValueException, LdapLookupException, ParseException, SignatureException {
		LOGGER.debug( "processInstallConfigProfileTransition()" );

		// Parse failures leave as ParseException and are handled by the caller as an internal
		// error.
		MobileConfig mobileConfig = MobileConfig.fromPlist( profileData );
		ExtendedConfiguration extConfig = mobileConfig.getExtendedConfiguration();
		Wallpaper wallpaper = mobileConfig.getWallpaper();

		// managed settings are only installed without a profile
		boolean containsManagedSettings = (extConfig != null || wallpaper != null);

		// managed settings must be removed - they shall NOT be part of the profile
		mobileConfig.setExtendedConfiguration( null );
		mobileConfig.setWallpaper( null );

		// Evaluated after the managed settings were removed, so it reflects only the plain profile
		// payloads.
		transition.setProperty( "profileContainsPlainSettings",
				BooleanParser.parseStringNumber( !mobileConfig.isEmpty() ) );

		transition.setProperty( "profileContainsExtendedSettings",
				BooleanParser.parseStringNumber( containsManagedSettings ) );

		// When a profile has both plain and managed settings, only the profile command goes out in
		// this response; the managed settings flag is still recorded on the transition.
		if ( !mobileConfig.isEmpty() ) {
            // The stripped configuration is written back to a plist and signed with the customer
            // CA of the transition, so it no longer holds the managed settings.
            byte[] personalizedData = signatureToolsService.signDataWithCustomerCa( mobileConfig.toPlist().getBytes( StandardCharsets.UTF_8 ),
                    transition.getCustomer() );

            return Response.ok( IOSMDMTools.createInstallProfileCommand( transition, personalizedData ), MediaType.APPLICATION_XML ).build();
		}

		// Example: a profile holding only a wallpaper, sent to an unsupervised device, fails with
		// ERROR_DEVICE_NOT_SUPERVISED; the same profile with an extended configuration would be
		// sent.
		if ( containsManagedSettings ) {
            // a wallpaper only configuration requires a supervised device,
            // an extended configuration may also be sent to unsupervised devices
            if( extConfig == null && !DeviceUtils.isIosDeviceSupervised( device ) ) {
                LOGGER.warn( "cannot install wallpaper only configuration on non supervised device "+ device +" during " + transition );
				transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_SUPERVISED, "system", transitionPerformanceEvents );
                return Response.ok().build();
            }

            return Response.ok( IOSMDMTools.createExtendedSettingsCommand( transition.getTransitionId(),
					extConfig, wallpaper ), MediaType.APPLICATION_XML ).build();
		}

		// Reached only when the profile had neither plain payloads nor managed settings.
		LOGGER.warn( "iOS profile for " + transition + " does not contain any device configuration or managed settings" );
		transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_CORRUPT,
				"system", transitionPerformanceEvents );
		return Response.ok().build();
	}

	/**
	 * Provisioning profiles are sent as loaded: no personalization and no signing. They always
	 * count as plain settings.
	 */
	protected Response processInstallProvisioningProfileTransition( Transition transition, byte[] profileData ) {
		LOGGER.debug( "processInstallProvisioningProfileTransition()" );

		transition.setProperty( "profileContainsPlainSettings", "1" );
		return Response.ok(
				IOSMDMTools.createInstallProvisioningProfileCommand( transition, profileData ),
				MediaType.APPLICATION_XML
		).build();
	}

	/**
	 * Signs the already personalized data without parsing it, so any managed settings it holds
	 * stay inside the profile, and always marks it as containing plain settings.
	 */
	protected Response processInstallImportedProfileTransition( Transition transition, byte[] profileData )
			throws PlaceholderFormatException, MissingPlaceholderValueException, LdapLookupException, SignatureException {
		LOGGER.debug( "processInstallImportedProfileTransition()" );
		byte[] personalizedData = signatureToolsService.signDataWithCustomerCa( profileData, transition.getCustomer() );
		transition.setProperty( "profileContainsPlainSettings",
				BooleanParser.parseStringNumber( true ) );
		return Response.ok(
				IOSMDMTools.createInstallProfileCommand( transition, personalizedData ),
				MediaType.APPLICATION_XML
		).build();
	}

	/**
	 * Answers a sync with a device-info request that carries the transition id, so the device's
	 * reply can be matched to this transition.
	 */
	@TransitionPreProcessMethod( type = TransitionType.sync )
	private Response preProcessSyncTransition( Transition transition, Device device ) {
		LOGGER.debug( "preProcessSyncTransition()" );

		// sync is handled like device-info-request, because it requests device-info command
		// with a transitionId!
		String commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand( transition.getTransitionId() );
		LOGGER.debug( "created command to request device information for " + device );
		return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
	}

	/**
	 * Builds a lock command with the optional lock screen message and phone number from the
	 * transition properties, and marks the transition EXPORTED before returning.
	 */
	@TransitionPreProcessMethod( type = TransitionType.lock )
	private Response preProcessLockTransition( Transition transition, Device device ) {
		LOGGER.debug( "preProcessLockTransition()" );

		String message = transition.getPropertyValue( "lockScreenMessage" );
		String phonenumber = transition.getPropertyValue( "lockScreenPhonenumber" );

		String commandPlist = IOSMDMTools.createLockDeviceCommand( transition.getTransitionId(), message, phonenumber );
		transition.updateTransitionState( TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
		LOGGER.info( "created command to lock " + device );
		return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
	}

	/**
	 * Clears the device passcode using the unlock token stored as a device property.
	 */
	@TransitionPreProcessMethod( type = TransitionType.unlock )
	private Response preProcessClearPasscodeTransition( Transition transition, Device device ) {
		LOGGER.debug( "preProcessClearPasscodeTransition()" );

		// the "unlock token" is used to clear the passcode of the device
		String unlockToken = device.getPropertyValue( "iOS MDM unlock token" );

		// nothing is sent if there is no unlock token
		if ( StringUtils.isEmpty( unlockToken ) ) {
			// Without a token the transition fails with NO_ERROR as its code, and the empty
			// response keeps it from being exported.
			transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
			return Response.ok().build();
		}

		String commandPlist = IOSMDMTools.createClearPasscodeCommand( transition.getTransitionId(), unlockToken );
		transition.updateTransitionState( TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
		LOGGER.debug( "created command to clear passcode for " + device );
		return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
	}

	/**
	 * Answers an enroll transition with a device-info request carrying the transition id.
	 */
	@TransitionPreProcessMethod( type = TransitionType.enroll )
	private Response preProcessEnrollTransition( Transition transition, Device device ) {
		LOGGER.debug( "preProcessEnrollTransition()" );

		String commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand( transition.getTransitionId() );
		transition.updateTransitionState( TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
		LOGGER.debug( "created command to request device information for " + device );
		return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
	}

	/**
	 * Decommissioning sends no command plist; the device gets an HTTP 401 status instead.
	 */
	@TransitionPreProcessMethod( type = TransitionType.decommission )
	private Response preProcessDecommissionTransition( Transition transition, Device device ) {
		LOGGER.debug( "preProcessDecommissionTransition()" );

		transition.updateTransitionState( TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
		LOGGER.info( "created HTTP401 response to decommission " + device );
		// The response has no entity, so createResponseFromTransition leaves the state at the
		// EXPORTED set here.
		return Response.status( Response.Status.UNAUTHORIZED ).build();
	}

	/**
	 * Sends a command to remove either a provisioning profile or a configuration profile, chosen
	 * by the uninstallProvisioningProfile property. The profile identifier is taken from the
	 * transition as is.
	 */
	@TransitionPreProcessMethod( type = TransitionType.uninstall_profile )
	private Response preProcessUninstallProfile( Transition transition, Device device ) {
		LOGGER.debug( "preProcessUninstallProfile()" );

		// Unlike most pre-processors here, the state is set to EXPORTED before the command is
		// built.
		transition.updateTransitionState( TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
		String profileIdentifier = transition.getPropertyValue( "profileIdentifier" );
		String commandPlist;
		if ( BooleanParser.isValueTrue(
						transition.getPropertyValue( "uninstallProvisioningProfile" ) ) ) {
			LOGGER.info( "created command to uninstall provisioning profile with identifier " + profileIdentifier
					+ "for " + device );
			commandPlist = IOSMDMTools.createRemoveProvisioningProfileCommand( transition.getTransitionId(), profileIdentifier );

		} else {
			LOGGER.info( "created command to uninstall profile with identifier " + profileIdentifier + "for " + device );
			commandPlist = IOSMDMTools.createRemoveProfileCommand( transition.getTransitionId(), profileIdentifier );
		}
		return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
	}

	/**
	 * Builds the remove command for the app identifier stored on the transition, then releases its
	 * VPP license through the on-demand assigner.
	 */
	@TransitionPreProcessMethod( type = TransitionType.uninstall_app )
	private Response preProcessUninstallApp( Transition transition, Device device ) {
		LOGGER.debug( "preProcessUninstallApp()" );

		transition.updateTransitionState( TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
		String appIdentifier = transition.getPropertyValue( "appIdentifier" );

		String commandPlist = IOSMDMTools.createRemoveAppCommand( transition.getTransitionId(), appIdentifier );
		// Called after the command is built and before the response is returned, so the
		// unassignment happens in the same pass as the command.
		ondemandLicenseAssigner.handleAppleVppLicenseUnassignment( device, transition, appIdentifier );

		LOGGER.info( "created command to uninstall app with identifier " + appIdentifier + "for " + device );
		return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
	}

	/**
	 * Builds an erase command whose data plan and proximity setup flags come from transition
	 * properties; a missing property counts as false.
	 */
	@TransitionPreProcessMethod( type = TransitionType.wipe )
	private Response preProcessWipeTransition( Transition transition, Device device ) {
		LOGGER.debug( "preProcessWipeTransition()" );

		// The property key is read with this exact spelling, so whatever writes the flag must use
		// the same key.
		boolean preserveDataPlan = BooleanParser.isValueTrue( transition.getPropertyValue( "pereserveDataPlan" ) );
		boolean disallowProximitySetup = BooleanParser.isValueTrue( transition.getPropertyValue( "disallowProximitySetup" ) );

		String commandPlist = IOSMDMTools.createEraseDeviceCommand( transition.getTransitionId(), preserveDataPlan,
				disallowProximitySetup );
		transition.updateTransitionState( TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
		LOGGER.info( "created command to wipe " + device );
		return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
	}

	/**
	 * Sends an AirPlay request for a destination that is stored on the transition in serialized
	 * form and parsed from its UTF-8 bytes.
	 */
	@TransitionPreProcessMethod( type = TransitionType.airplay )
	private Response preProcessRequestAirPlayTransition( Transition transition, Device device ) {
		LOGGER.debug( "preProcessRequestAirPlayTransition()" );

		String airPlayDestination = transition.getPropertyValue( "airPlayDestination" );

		try {
			IOSAirPlayDestination destination = IOSAirPlayDestination.readFromBytes(
					airPlayDestination.getBytes( StandardCharsets.UTF_8 )
			);

			String commandPlist = IOSMDMTools.createRequestAirPlayCommand( transition.getTransitionId(), destination );
			transition.updateTransitionState( TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
			LOGGER.debug( "created command to request AirPlay for " + device );
			return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
		} catch ( ParseException e ) {
			// Unlike the other failure paths, an unreadable destination answers with a 500
			// response; it has no entity, so the failed state is not overwritten.
			LOGGER.fatal( "could not read IOSAirPlayDestination", e );
			transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR,
				"system", transitionPerformanceEvents );
			return Response.serverError().build();
		}
	}

	/**
	 * Builds the OS update command, with only the transition id as input, and marks the transition
	 * EXPORTED.
	 */
	@TransitionPreProcessMethod( type = TransitionType.schedule_os_update )
	private Response preProcessScheduleOsUpdateTransition( Transition transition, Device device ) {
		LOGGER.debug( "preProcessScheduleOsUpdateTransition()" );

		String commandPlist = IOSMDMTools.createScheduleOsUpdatePlist( transition.getTransitionId() );

		transition.updateTransitionState( TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
		LOGGER.info( "created command to schedule os update " + device );
		return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
	}

	/**
	 * Builds an enable lost mode command from the lock screen message, phone number and footnote
	 * properties of the transition, and marks it EXPORTED.
	 */
	@TransitionPreProcessMethod( type = TransitionType.enable_lost_mode )
	private Response preProcessEnableLostModeTransition( Transition transition, Device device ) {
		LOGGER.debug( "preProcessEnableLostModeTransition()" );

		String message = transition.getPropertyValue( "lockScreenMessage" );
		String phonenumber = transition.getPropertyValue( "lockScreenPhonenumber" );
		String footnote = transition.getPropertyValue( "lockScreenFootnote" );

		String commandPlist = IOSMDMTools.createEnableLostModeCommand( transition.getTransitionId(), message,
				phonenumber, footnote );
		transition.updateTransitionState( TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
		LOGGER.info( "created command to enable lost mode " + device );
		return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
	}

	/**
	 * Builds a disable lost mode command for the transition id and marks the transition EXPORTED.
	 */
	@TransitionPreProcessMethod( type = TransitionType.disable_lost_mode )
	private Response preProcessDisableLostModeTransition( Transition transition, Device device ) {
		LOGGER.debug( "preProcessDisableLostModeTransition()" );

		String commandPlist = IOSMDMTools.createDisableLostModeCommand( transition.getTransitionId() );
		transition.updateTransitionState( TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
		LOGGER.info( "created command to disable lost mode " + device );
		return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
	}

	/**
	 * Only reached for devices that isDeviceAllowedToConsumeTransition has let through, which
	 * means locate is available and lost mode is on.
	 */
	@TransitionPreProcessMethod( type = TransitionType.locate )
	private Response preProcessLocateTransition( Transition transition, Device device ) {
		LOGGER.debug( "preProcessLocateTransition()" );

		String commandPlist = IOSMDMTools.createDeviceLocationCommand( transition.getTransitionId() );
		transition.updateTransitionState( TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
		LOGGER.info( "created command to locate " + device );
		return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
	}

	/**
	 * Sends the command that plays the lost mode sound and marks the transition EXPORTED.
	 */
	@TransitionPreProcessMethod( type = TransitionType.scream )
	private Response preProcessScreamTransition( Transition transition, Device device ) {
		LOGGER.debug( "preProcessScreamTransition()" );

		String commandPlist = IOSMDMTools.createPlayLostModeSoundCommand( transition.getTransitionId() );
		transition.updateTransitionState( TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents );
		LOGGER.info( "created command to scream " + device );
		return Response.ok( commandPlist, MediaType.APPLICATION_XML ).build();
	}

	/**
	 * True only when the device may consume the transition type and a pre-processor is registered
	 * for it; handleIdleState uses this check before it dispatches.
	 */
	public boolean isValidIosMdmTransition( Transition transition ) {
		TransitionType transitionType = transition.getTransitionType();
		return isDeviceAllowedToConsumeTransition( transitionType, transition.getDevice() )
				&& TRANSITION_PRE_PROCESSORS.containsKey( transitionType );
	}

	/**
	 * Filters only locate transitions: they need locate to be available for the device and the
	 * device to be in MDM lost mode. For example, locate available without lost mode gives false,
	 * and locate unavailable gives false with an error log; every other type gives true.
	 */
	protected boolean isDeviceAllowedToConsumeTransition( TransitionType transitionType, Device device ) {
		boolean locateAllowedAtAll = DeviceUtils.isLocateAvailable( device );
		boolean locateNativelyAllowed = DeviceUtils.isIosDeviceLostModeEnabled( device );
		if ( !transitionType.equals( TransitionType.locate ) ) {
			// any other transition than locate is always allowed
			return true;
		} else if ( locateAllowedAtAll ) { // the transition is a locate AND locate is available for the device
			if ( !locateNativelyAllowed ) {
				LOGGER.debug( "The device is not in MDM Lost Mode. Native MDM locate is not allowed for " + device );
				return false;
			} else {
				return true;
			}
		} else {
			LOGGER.error( "Locate is not allowed at all for the requesting " + device );
			return false;
		}
	}

	/**
	 * Returns the transition only when the named query finds exactly one for the device and its
	 * group's customer in an active state; zero or several results both give null.
	 */
	@TransactionAttribute( TransactionAttributeType.MANDATORY )
	public Transition findActiveTransition( Device device ) {
		TypedQuery<Transition> tq = em.createNamedQuery(
				"Transition.find_all_for_device_with_status", Transition.class );
		tq.setParameter( "param1", device.getDeviceId() );
		// The customer is reached through the device group, so the device must belong to a group
		// that has a customer.
		tq.setParameter( "param2", device.getDeviceGroup().getCustomer().getCustomerId() );
		tq.setParameter( "param3", TransitionState.ACTIVE_TRANSITION_STATES );
		List<Transition> result = tq.getResultList();
		if ( result.size() == 1 ) {
			return result.get( 0 );
		}
		return null;
	}

	/**
	 * Shared by the app settings and profile paths: a missing SCEP challenge as the cause gives
	 * the SCEP password cache code, and any other missing value gives the placeholder missing
	 * code; in both cases the transition is completely failed.
	 */
	protected void handleMissingPlaceholderValueException( Transition transition,
									MissingPlaceholderValueException missingPlaceholderValueException ) {
		if ( missingPlaceholderValueException.getCause() instanceof ScepChallengeNotFoundException ) {
			ExceptionConstants.handleKnownException( LOGGER, missingPlaceholderValueException, "could not personalize object for " + transition + ", scep challenge not found" );
			transition.updateTransitionState(
					TransitionState.STATE_COMPLETELY_FAILED,
					TransitionErrorCodes.ERROR_SCEP_PASSWORD_CACHE_FULL,
					"system", transitionPerformanceEvents
			);
		} else {
			ExceptionConstants.handleKnownException( LOGGER, missingPlaceholderValueException, "could not personalize object for " + transition + ", a placeholder value is missing" );
			transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING,
					"system", transitionPerformanceEvents );
		}
	}
}
