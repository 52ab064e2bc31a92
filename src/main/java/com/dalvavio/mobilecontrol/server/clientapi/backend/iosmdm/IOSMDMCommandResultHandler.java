/*
 * Turns the plist replies that iOS devices send for MDM commands into device data and follow-up
 * commands. A static initializer registers every method here that carries ResultHandlerMethod.
 * handleCommandResult looks up the handler by command id, checks the reply status against the
 * accepted ones and invokes the handler with the device, status, reply dictionary and transition.
 * Handlers update device properties, synchronised lists and transition state, then return the next
 * command plist. A sync therefore walks installed apps, managed apps, device information,
 * activation lock, profiles, provisioning profiles, certificates, OS updates, security info,
 * queued VPP app updates and the SMSec web filter profile. Without a transition, commands carry id
 * -1.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dalvavio.mobilecontrol.server.clientapi.backend.DeviceSyncTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.ProfileTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.NSObjectUtilities;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceInformationUpdateDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.availableosupdates.AvailableOSUpdate;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.CertificateType;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationNoRollbackException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.MissingPlaceholderValueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.PlaceholderFormatException;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepConnectionException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMCommand;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMCommandResult;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMConstants;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.InstalledAppInfo;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.InstalledAppInfoEntry;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.IOSManagedAppConfiguration;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevisionService;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.DeviceLocationTools;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureToolsService;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

/**
 * This class handles the result of the iOS MDM device commands.
 */
@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class IOSMDMCommandResultHandler implements NSObjectUtilities {

	// Shared logger, also returned by getLogger to satisfy the NSObjectUtilities interface.
	private static final org.jboss.logging.Logger LOGGER = org.jboss.logging.Logger.getLogger(IOSMDMCommandResultHandler.class);

	// Maps each command id to its handler method and the reply statuses that handler accepts. It
	// is filled once by the static initializer below and is read-only afterwards.
	private static final Map<Long, ResultHandlerMethodContainer> RESULT_HANDLER_METHODS;

	// Marks a method as the result handler for one command id. RUNTIME retention is what lets the
	// static initializer find the annotation by reflection. A marked method must take (Device,
	// String, NSDictionary, Transition) and return CommandResultResponse, because
	// handleCommandResult invokes it with exactly those four arguments and casts the result.
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	@interface ResultHandlerMethod {

		/**
		 * Key into RESULT_HANDLER_METHODS. If two methods declared the same id, only one would
		 * stay registered, and getDeclaredMethods gives no fixed order to tell which.
		 */
		long commandId();

		/**
		 * Statuses that are passed on to the handler. Any other status is treated generically by
		 * handleCommandResult: Error is logged and recorded with its error chain, and anything
		 * else is recorded as unexpected.
		 */
		String[] handlesStatus();

		/**
		 * Used in log lines and exception messages only, so it need not be unique.
		 * InstallApplication, InstallProfile, RemoveProfile and ProfileList each appear on two
		 * ids.
		 */
		String commandName();
	}


	static {
		// The handlers are collected into a temporary map so that the published map is complete
		// before it is wrapped read-only.
		Map<Long, ResultHandlerMethodContainer> actualResultHandlerMethods = new HashMap<>();
		// getDeclaredMethods returns the private and protected methods of this class but not
		// methods declared only in a subclass, so handlers must be declared here to be registered.
		for (Method m : IOSMDMCommandResultHandler.class.getDeclaredMethods()) {
			ResultHandlerMethod handler = m.getAnnotation(ResultHandlerMethod.class);
			if (handler != null) {
				// A second method with the same commandId replaces the earlier entry.
				actualResultHandlerMethods.put(handler.commandId(), new ResultHandlerMethodContainer(Arrays.asList(handler
						.handlesStatus()), handler.commandName(), m));
			}
		}
		// Wrapped unmodifiable, so no caller can add or remove handlers at run time.
		RESULT_HANDLER_METHODS = Collections.unmodifiableMap(actualResultHandlerMethods);
	}

	// Holds one annotation's statuses and name together with its Method, so each annotation is
	// read once at class load and not again for every result. Its fields are set only by the
	// constructor.
	private static class ResultHandlerMethodContainer {

		/**
		 * Built with Arrays.asList from the annotation array, so contains() does an exact,
		 * case-sensitive match on the status string.
		 */
		private List<String> handlesStatus;
		private String commandName;
		private Method method;

		public ResultHandlerMethodContainer(List<String> handlesStatus, String commandName, Method method) {
			this.handlesStatus = handlesStatus;
			this.commandName = commandName;
			this.method = method;
		}

		public List<String> getHandlesStatus() {
			return handlesStatus;
		}

		public String getCommandName() {
			return commandName;
		}

		public Method getMethod() {
			return method;
		}

	}

	// Prefix for the fallback ActiveSync ID that handleRequestDeviceInformationResult builds from
	// the serial number.
	protected static final String ACTIVE_SYNC_ID_PREFIX = "Appl";
	// Error codes from an InstallApplication reply that handleInstallAppResult retries instead of
	// treating as final.
	private static final int ERROR_STOREID_COULD_NOT_BE_VALIDATED = 12023;
	private static final int ERROR_CODE_ITUNES_ACCOUNT_NOT_LOGGED_IN = 12040;
	private static final int ERROR_CODE_LICENSE_NOT_FOUND = 12064;
	// Retry limit for those three codes. A retry is sent while the stored count is at most 4, so
	// five retries go out and the sixth such error ends the install.
	private static final int MAX_FAILED_ITUNES_AUTH = 4;

	// Used for InstalledAppInfo rows, revision lookups and the App named query. It works inside
	// the transaction that handleCommandResult requires through MANDATORY.
	@PersistenceContext
	private EntityManager em;

	// Supplies the ManagedButUninstalled timeout in minutes, the customer-specific decryption keys
	// and the SMSec id used for the web filter profile.
	@Inject
	private MdmSystemConfiguration config;

	@Inject
	private ProfileTools profileTools;

	@Inject
	private DeviceInformationUpdateDAO deviceInformationUpdateDAO;

	// Rebuilds the InstallApplication command when an install is retried after a store or license
	// error.
	@Inject
	private IOSMDMPreProcessorBean preProcessorBean;

	@Inject
	protected SignatureToolsService signatureToolsService;

	@Inject
	protected ManagedObjectRevisionService managedObjectRevisionService;

	// Passed to each Transition.updateTransitionState call in this class.
	@Inject
	private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

	/**
	 * What this method does depends on the command. The method invokes an internal method that is annotated with the appropriate
	 * command id.
	 *
	 * @param device      the device that transmitted the command result
	 * @param status      the status of the command result
	 * @param dict        the XML plist result data from the device
	 * @param transition  the transition the command was requested from
	 * @param commandId   the command id
	 * @return the response to send to the device
	 * @throws ClientApiOperationNoRollbackException if the internal result handler method fails
	 * @throws ClientApiOperationException           if there is no result handler for the command id
	 */
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	public CommandResultResponse handleCommandResult(Device device, String status, NSDictionary dict, Transition transition,
													 Long commandId) throws ClientApiOperationNoRollbackException, ClientApiOperationException {
		// An unknown id throws an exception, but the exception carries a 200 OK response rather
		// than an error status.
		ResultHandlerMethodContainer resultHandler = RESULT_HANDLER_METHODS.get(commandId);
		if (resultHandler == null) {
			throw new ClientApiOperationException("could not find a result handler for command id " + commandId + " for "
					+ device, Response.status(Response.Status.OK).build());
		}
		// The last-seen date is set before the status check, so any reply with a registered id
		// counts as contact, including Error replies.
		device.setLastSeenDate(new Date());
		CommandResultResponse commandResponse;
		// Only statuses listed in the annotation reach the handler. Handlers that list Error do
		// their own error handling, and all others fall to the two generic branches below.
		if (resultHandler.getHandlesStatus().contains(status)) {
			try {
				Method m = resultHandler.getMethod();
				// Invoked on this instance, so the handler changes the same device and transition
				// objects the caller passed in. The handler's return value becomes the response.
				Object resultObj = m.invoke(this, device, status, dict, transition);
				commandResponse = (CommandResultResponse) resultObj;
			} catch (Exception e) {
				throw new ClientApiOperationNoRollbackException("could not handle ios mdm result for command "
						+ resultHandler.getCommandName() + " with status \"" + status + "\" from "
						+ device, e, Response.serverError().build());
			}
		} else if ("Error".equals(status)) {
			// An Error reply for a handler that does not accept Error: the error chain is logged
			// and recorded, and a response without a command plist is returned.
			String errorChain = IOSMDMTools.readErrorChain(dict);
			LOGGER.error(device + "replied error for command " + resultHandler.getCommandName() + ", reason: " + errorChain);
			// Replies to commands sent without a transition are only logged; there is nowhere to
			// record them.
			if (transition != null) {
				IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult(resultHandler.getCommandName(), status,
						errorChain, new Date()));
			}
			commandResponse = new CommandResultResponse();
		} else {
			// Any other status outside the list, for example NotNow for a handler that accepts
			// only Acknowledged, is recorded without an error chain and gets a response without a
			// command plist.
			LOGGER.error(device + "replied unexpected status \"" + status + "\" for command " + resultHandler.getCommandName());
			if (transition != null) {
				IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult(resultHandler.getCommandName(), status,
						new Date()));
			}
			commandResponse = new CommandResultResponse();
		}
		return commandResponse;
	}


	@ResultHandlerMethod(commandId = IOSMDMCommand.REQUEST_DEVICE_INFO_ID, commandName = "DeviceInformation",
			handlesStatus = "Acknowledged")
	private CommandResultResponse handleRequestDeviceInformationResult(Device device, String status, NSDictionary dict,
																		Transition transition) {
		LOGGER.debug("handleRequestDeviceInformationResult()");
		// Each QueryResponses key is mapped onto a device property. Keys with no special case fall
		// to the last branch and are stored under their own name as device-type properties.
		NSDictionary queryResponses = getElementFromNsDict(dict, "QueryResponses", NSDictionary.class);
		for (Map.Entry<String, NSObject> entry : queryResponses.entrySet()) {
			// MEID-style keys are set through DeviceUtils.setProperty rather than directly as
			// device-type properties.
			if (DeviceUtils.isMeidOrEmeidKey(entry.getKey())) {
				DeviceUtils.setProperty(device, entry.getKey(), String.valueOf(entry.getValue()));
			} else if ("PhoneNumber".equalsIgnoreCase(entry.getKey())) {
				// The phone number is stored under a separate name, so
				// removeUnsyncedDeviceInformationDeviceProperties can remove it when the device no
				// longer reports one.
				device.setProperty("Reported phonenumber", String.valueOf(entry.getValue()), DevicePropertyType.device);
			} else if ("WiFiMAC".equalsIgnoreCase(entry.getKey())) {
				DeviceUtils.setProperty(device, "Wi-Fi MAC address", entry.getValue().toString());
			} else if ("EASDeviceIdentifier".equalsIgnoreCase(entry.getKey())) {
				// Kept apart from the ActiveSync ID property filled below the loop, which is of
				// type custom.
				device.setProperty("ActiveSync ID reported", entry.getValue().toString(), DevicePropertyType.device);
			} else if ("OSVersion".equalsIgnoreCase(entry.getKey())) {
				String version = String.valueOf(entry.getValue());
				device.setProperty(entry.getKey(), version, DevicePropertyType.device);
				// The OS version also updates the device's OS record, with the platform fixed to
				// iOS.
				deviceInformationUpdateDAO.updateDeviceOs(device, version, "iOS");
			} else if ("Model".equals(entry.getKey())) {
				String modelName = String.valueOf(entry.getValue());
				// Model is matched case-sensitively, unlike its neighbours. It is not stored as a
				// property here; it is only passed to updateIosModelName.
				deviceInformationUpdateDAO.updateIosModelName(device, modelName);
			} else if ("BatteryLevel".equalsIgnoreCase(entry.getKey())) {
				// Battery level arrives as a fraction, and text that is not numeric parses to 0.
				// The percentage is truncated: 0.857 gives 85.7, the cast gives 85, and 85% is
				// stored.
				double tmp = NumberUtils.toDouble(entry.getValue().toString());
				String batteryLevel = (int) (tmp * 100) + "%";
				device.setProperty(entry.getKey(), batteryLevel, DevicePropertyType.device);
			} else if ("DeviceName".equalsIgnoreCase(entry.getKey())) {
				String deviceName = String.valueOf(entry.getValue());
				device.setProperty(entry.getKey(), deviceName, DevicePropertyType.device);
				// The reported name replaces the server-side device name only when the customer
				// property native.ios.syncDeviceNameEnabled is true. The synced flag stores 1 or 0
				// to record which way was taken.
				Customer customer = device.getDeviceGroup().getCustomer();
				if (BooleanParser.isValueTrue(customer.getPropertyValue("native.ios.syncDeviceNameEnabled"))) {
					// Cut to 191 characters; StringUtils.abbreviate ends a longer name with an
					// ellipsis.
					device.setName(StringUtils.abbreviate(deviceName, 191));
					device.setProperty("iOS MDM device name synced", "1", DevicePropertyType.server);
				} else {
					device.setProperty("iOS MDM device name synced", "0", DevicePropertyType.server);
				}
			} else {
				device.setProperty(entry.getKey(), String.valueOf(entry.getValue()), DevicePropertyType.device);
			}
		}

		// This check runs after the loop, so a SerialNumber in this same reply, stored by the
		// generic branch, is already available.
		String checkActiveSyncId = device.getPropertyValue("ActiveSync ID");
		String serialNumber = device.getPropertyValue("SerialNumber");
		// An existing ActiveSync ID is kept. With none set and serial ABC123, the stored value
		// becomes ApplABC123. Without a serial, nothing is set.
		if (StringUtils.isEmpty(checkActiveSyncId) && serialNumber != null) {
			device.setProperty("ActiveSync ID", ACTIVE_SYNC_ID_PREFIX
					+ serialNumber, DevicePropertyType.custom);
		}
		// Must be given this reply's responses, so that optional keys the device stopped sending
		// do not keep their old values.
		removeUnsyncedDeviceInformationDeviceProperties(device, queryResponses);

		LOGGER.debug("processed requested device information of " + device);
		return handleNextStepAfterDeviceInformationRequest(device, status, transition);
	}

	// Removes the reported phone number, ICCID and CurrentCarrierNetwork properties when their
	// keys are absent from the latest device-information reply.
	protected void removeUnsyncedDeviceInformationDeviceProperties(Device device, NSDictionary deviceInformationQueryResponses) {
		LOGGER.trace("removeUnsyncedDeviceInformationDeviceProperties()");
		if (!deviceInformationQueryResponses.containsKey("PhoneNumber")) {
			device.removeProperty("Reported phonenumber");
		}
		if (!deviceInformationQueryResponses.containsKey("ICCID")) {
			device.removeProperty("ICCID");
		}
		if (!deviceInformationQueryResponses.containsKey("CurrentCarrierNetwork")) {
			device.removeProperty("CurrentCarrierNetwork");
		}
	}

	// Picks the step after device information. Supervised devices of customers with activation
	// lock bypass enabled are first asked for their bypass code; all other devices go straight to
	// the profile list. Both paths record the DeviceInformation result on the transition.
	CommandResultResponse handleNextStepAfterDeviceInformationRequest(Device device, String status, Transition transition) {
		String commandPlist;
		if (DeviceUtils.isIosDeviceSupervised(device)
				&& CustomerUtils.isActivationLockBypassActivated(device.getDeviceGroup().getCustomer())) {
			commandPlist = createRequestForActivationLockBypassCode(device,
					status, transition, "DeviceInformation");
		} else {
			commandPlist = createRequestForProfiles(device, status, transition, "DeviceInformation");
		}
		return new CommandResultResponse(commandPlist);
	}

	// Builds the AllowActivationLock command. Like the two builders below, it records the previous
	// command's result on the transition and creates the command with the transition id, or with
	// -1 and no record when there is no transition.
	public String createCommandToAllowActivationLock(Device device, String status, Transition transition, String formerCommand) {
		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.createAllowActivationLockCommand(-1L);
		} else {
			IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult(formerCommand, status, new Date()));
			commandPlist = IOSMDMTools.createAllowActivationLockCommand(transition.getTransitionId());
		}
		LOGGER.debug("created command result response to enable activation lock for " + device);
		return commandPlist;
	}

	// Same pattern as createCommandToAllowActivationLock, for the command that fetches the
	// activation lock bypass code.
	public String createRequestForActivationLockBypassCode(Device device, String status, Transition transition, String formerCommand) {
		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.createRequestActivationLockBypassCodeCommand(-1L);
		} else {
			IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult(formerCommand, status, new Date()));
			commandPlist = IOSMDMTools.createRequestActivationLockBypassCodeCommand(transition.getTransitionId());
		}
		LOGGER.debug("created command result response to request activation lock bypass code of " + device);
		return commandPlist;
	}

	// Same pattern again for the profile list request, which is where the activation lock branch
	// of the sync rejoins the main path.
	public String createRequestForProfiles(Device device, String status, Transition transition, String formerCommand) {
		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.createRequestProfilesCommand(-1L);
		} else {
			IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult(formerCommand, status, new Date()));
			commandPlist = IOSMDMTools.createRequestProfilesCommand(transition.getTransitionId());
		}
		LOGGER.debug("created command result response to request profiles of " + device);
		return commandPlist;
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.ALLOW_ACTIVATION_LOCK_ID,
			commandName = "AllowActivationLockForSupervisedDevice",
			handlesStatus = "Acknowledged")
	private CommandResultResponse handleAllowActivationLockResult(Device device, String status, NSDictionary dict,
																   Transition transition) {
		LOGGER.debug("handleAllowActivationLockResult()");
		LOGGER.debug("processed requested enable activation lock result of " + device);
		// Stores that activation lock is now allowed, then continues the sync with the profile
		// list.
		device.setProperty("IsActivationLockAllowedForSupervisedDevice", BooleanParser.parseStringText(true),
				DevicePropertyType.device);
		String commandPlist = createRequestForProfiles(device, status, transition,
				"AllowActivationLockForSupervisedDevice");
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REQUEST_ACTIVATION_LOCK_BYPASS_CODE_ID,
			commandName = "ActivationLockBypassCode",
			handlesStatus = {"Acknowledged", "Error"})
	protected CommandResultResponse handleRequestActivationLockBypassCodeResult(Device device, String status,
																		NSDictionary dict, Transition transition) {
		LOGGER.debug("handleRequestActivationLockBypassCodeResult()");
		LOGGER.debug("processed requested activation lock bypass code result of " + device);
		String commandPlist;
		// This handler accepts Error as well, so a failed bypass request does not stop the sync;
		// the else branch below still requests profiles.
		if ("Acknowledged".equals(status)) {
			NSObject bypasscode = dict.get("ActivationLockBypassCode");
			// A missing code is only logged. Because the allow step below needs a received code,
			// the sync then moves on to profiles.
			if (bypasscode == null) {
				LOGGER.error("could not parse activation lock bypass code result from " + device);
			} else if (StringUtils.isNotBlank(bypasscode.toString())) {
				DeviceUtils.addActivationLockBypassCodeIfNew(device, bypasscode.toString());
			}
			// Activation lock is allowed only after a code was received and only if the device
			// does not already allow it. In every other case the sync moves on to the profile
			// list.
			if (bypasscode != null && !DeviceUtils.isIosDeviceActivationLockAllowed(device)) {
				commandPlist = createCommandToAllowActivationLock(device, status, transition,
						"ActivationLockBypassCode");
			} else {
				commandPlist = createRequestForProfiles(device, status, transition,
						"ActivationLockBypassCode");
			}
		} else {
			// The error is recorded with status Acknowledged and the error chain, and the profile
			// request is still sent, so the sync continues past this step.
			String errorChain = IOSMDMTools.readErrorChain(dict);
			LOGGER.warn(device + "replied error for command "
					+ "ActivationLockBypassCode" + ", reason: " + errorChain);
			if (transition != null) {
				IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult(
						"ActivationLockBypassCode", "Acknowledged",
						errorChain, new Date()));
				commandPlist = IOSMDMTools.createRequestProfilesCommand(transition.getTransitionId());
			} else {
				commandPlist = IOSMDMTools.createRequestProfilesCommand(-1L);
			}
		}
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REQUEST_MANAGED_APPS_LIST_ID,
			commandName = "ManagedApplicationList", handlesStatus = "Acknowledged")
	private CommandResultResponse handleRequestManagedAppsResult(Device device, String status, NSDictionary dict,
																  Transition transition) {
		LOGGER.debug("handleRequestManageddAppsResult()");
		// Reads the installed-app list that the InstalledApplicationList handler saved. That reply
		// must be processed before this one for VPP update detection to see the list.
		List<InstalledAppInfoEntry> installedAppInfos = readInstalledAppInfoListForDevice(device);
		// The parsed managed apps are keyed by app identifier, which is the key looked up below.
		Map<String, InstalledApp> installedApps = IOSMDMTools.parseManagedAppsResult(dict, installedAppInfos);
		// Only install_app tasks that install the app itself follow the app's managed state here.
		// Settings-only installs go straight to synchronisation.
		if (transition != null && transition.getTransitionType() == TransitionType.install_app
				&& !BooleanParser.isValueTrue(transition.getPropertyValue("appInstallSendManagedSettingsOnly"))) {
			String appIdentifer = transition.getPropertyValue("appIdentifier");
			LOGGER.debug(device + " needs to have the app \"" + appIdentifer + "\" installed managed");
			// appIdentifier was stored on the transition by handleInstallAppResult when the
			// install was acknowledged.
			InstalledApp app = installedApps.get(appIdentifer);
			if (app == null) {
				LOGGER.warn(device + " did not reply app status for app with identifer \"" + appIdentifer + "\"");
				// If the device did not report the app, a response without a command plist is
				// returned and the transition state is left unchanged.
				return new CommandResultResponse();
			}
			String appStatus = app.getStatus();
			LOGGER.debug("the managed installation state for app \"" + appIdentifer + "\" on " + device + " is " + appStatus);
			transition.setProperty("managedState", appStatus);
			List<String> installAppInProgressStatesLowerCase = IOSMDMConstants.INSTALL_APP_IN_PROGRESS_STATES_LOWER_CASE;
			// While the app is still installing, the handler returns the response built with true,
			// the form this class uses for pending results. Synchronisation and the next sync step
			// are skipped.
			if (installAppInProgressStatesLowerCase.contains(appStatus)) {
				LOGGER.debug("app installation with identifier \"" + appIdentifer + "\" for " + device
						+ " is not completed yet");
				return new CommandResultResponse(true);
			}
			// ManagedButUninstalled gets a grace period. The first report stores the current time
			// on the transition. Later reports keep waiting until the configured timeout in
			// minutes has passed; for example, a timeout of 10 allows 600000 ms. After that the
			// code falls through and the task is marked result received.
			if (IOSMDMConstants.INSTALL_APP_STATE_MANAGED_BUT_UNINSTALLED_LOWER_CASE.equals(appStatus)) {
				String managedButUninstalled = transition.getPropertyValue("ManagedButUninstalledState");
				if (StringUtils.isEmpty(managedButUninstalled)) {
					transition.setProperty("ManagedButUninstalledState", String.valueOf(System
							.currentTimeMillis()));
					LOGGER.debug("app installation with identifier \"" + appIdentifer + "\" for " + device
							+ " is not completed yet");
					return new CommandResultResponse(true);
				} else {
					long managedButUninstalledTimestamp = NumberUtils.toLong(managedButUninstalled, 0);
					if (System.currentTimeMillis() - managedButUninstalledTimestamp <= config
							.getCoreManagedButUninstalledTimeout() * 1000L * 60L) {
						LOGGER.debug("app installation with identifier \"" + appIdentifer + "\" for " + device
								+ " is not completed yet");
						return new CommandResultResponse(true);
					} else {
						LOGGER.info("app installation \"" + transition + "\" on \"" + device
								+ "\" reported status ManagedButUninstalled for too long, most likely status will not change anymore. Task will fail.");
					}
				}

			}
			// Reached for final app states and for a ManagedButUninstalled wait that has expired.
			transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
		}
		// Apps still installing or managed but uninstalled are dropped before synchronisation, so
		// they are not recorded as installed.
		installedApps.entrySet().removeIf(
				e -> IOSMDMConstants.INSTALL_APP_IN_PROGRESS_STATES_LOWER_CASE.contains(e.getValue().getStatus())
						|| IOSMDMConstants.INSTALL_APP_STATE_MANAGED_BUT_UNINSTALLED_LOWER_CASE.equals(e.getValue().getStatus()));
		DeviceSyncTools.synchronizeInstalledApps(device, installedApps.values());

		// Overwrites the saved InstalledAppInfo list with only the VPP apps that need an update.
		// The SecurityInfo step later consumes that list.
		determineDeviceBasedVppAppsToUpdate(device, transition, installedAppInfos);
		String commandPlist = null;
		// The next step of the sync is device information.
		if (transition == null) {
			commandPlist = IOSMDMTools.createRequestDeviceInformationCommand(-1L);
		} else {
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("ManagedApplicationList", status, new Date()));
			commandPlist = IOSMDMTools.createRequestDeviceInformationCommand(transition.getTransitionId());
		}
		LOGGER.debug("created command result response to request device information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	// Queues device-based VPP apps only when the customer enables apple.vpp.appautoupdate and the
	// run is a sync or has no transition. An app qualifies only if its VPP and update flags are
	// TRUE and its installing flag is FALSE, so a null flag excludes it. Otherwise the empty list
	// deletes the saved row.
	protected void determineDeviceBasedVppAppsToUpdate(Device device, Transition transition,
													   List<InstalledAppInfoEntry> installedAppInfos) {
		Customer customer = device.getDeviceGroup().getCustomer();
		List<InstalledAppInfoEntry> deviceBasedVppAppsToUpdate;
		if (BooleanParser.isValueTrue(customer.getPropertyValue("apple.vpp.appautoupdate"))
				&& (transition == null || TransitionType.sync.equals(transition.getTransitionType()))) {
			deviceBasedVppAppsToUpdate = installedAppInfos.stream()
					.filter(app -> Boolean.TRUE.equals(app.isDeviceBasedVpp()))
					.filter(app -> Boolean.FALSE.equals(app.getInstalling()))
					.filter(app -> Boolean.TRUE.equals(app.isUpdateAvailable())).collect(Collectors.toList());
		} else {
			deviceBasedVppAppsToUpdate = Collections.emptyList();
		}
		saveInstalledAppInfoListForDevice(device, deviceBasedVppAppsToUpdate);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REQUEST_INSTALLED_APPS_ID,
			commandName = "InstalledApplicationList",
			handlesStatus = "Acknowledged")
	private CommandResultResponse handleRequestInstalledAppsResult(Device device, String status, NSDictionary dict,
																	Transition transition) {
		LOGGER.debug("handleRequestInstalledAppsResult()");

		// The full list is saved first. The managed apps handler, requested next, reads it back
		// and narrows it to the update queue.
		List<InstalledAppInfoEntry> installedApps = parseInstalledAppListResult(dict, device);
		LOGGER.debug(device + " reported " + installedApps.size() + " installed apps");
		saveInstalledAppInfoListForDevice(device, installedApps);

		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.createRequestManagedAppsCommand(-1L);
		} else {
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("InstalledApplicationList", status, new Date()));
			commandPlist = IOSMDMTools.createRequestManagedAppsCommand(transition.getTransitionId());
		}
		LOGGER.debug("created command result response to request managed apps of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REQUEST_INSTALLED_PROFILES_ID, commandName = "ProfileList",
			handlesStatus = "Acknowledged")
	protected CommandResultResponse handleRequestProfilesResult(Device device, String status, NSDictionary dict,
																 Transition transition) {
		LOGGER.debug("handleRequestProfilesResult()");
		// The false flag matches the setProvisioningProfile(false) set on each parsed entry; the
		// provisioning profile handler passes true for its own list.
		List<InstalledProfile> receivedProfiles = parseInstalledProfileListResult(dict);
		IOSMDMTools.synchronizeInstalledProfiles(device, receivedProfiles, false);
		LOGGER.debug("processed requested installed profiles result of " + device);
		Long transitionId;
		if (transition != null) {
			transitionId = transition.getTransitionId();
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("ProfileList", status, new Date()));
		} else {
			transitionId = -1L;
		}
		String commandPlist;
		// User-enrolled devices skip the provisioning profile list and go straight to the
		// certificate list.
		if (ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
			commandPlist = IOSMDMTools.createRequestCertificatesCommand(transitionId);
			LOGGER.debug("created command result response to request certificates of " + device);
		} else {
			commandPlist = IOSMDMTools.createRequestProvisioningProfilesCommand(transitionId);
			LOGGER.debug("created command result response to request provisioning profiles of " + device);
		}
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REQUEST_INSTALLED_PROVISIONING_PROFILES_ID,
			commandName = "ProvisioningProfileList",
			handlesStatus = "Acknowledged")
	private CommandResultResponse handleRequestProvisioningProfilesResult(Device device, String status, NSDictionary dict,
																		   Transition transition) {
		LOGGER.debug("handleRequestProvisioningProfilesResult()");
		List<InstalledProfile> receivedProvisioningProfiles = parseInstalledProvisioningProfileListResult(dict);
		// Passing true keeps this synchronisation separate from the configuration profiles handled
		// by handleRequestProfilesResult.
		IOSMDMTools.synchronizeInstalledProfiles(device, receivedProvisioningProfiles, true);

		LOGGER.debug("processed requested installed provisioning profiles result of " + device);

		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.createRequestCertificatesCommand(-1L);
		} else {
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("ProvisioningProfileList", status, new Date()));
			commandPlist = IOSMDMTools.createRequestCertificatesCommand(transition.getTransitionId());
		}

		LOGGER.debug("created command result response to request certificates of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REQUEST_INSTALLED_CERTIFICATES_ID,
			commandName = "CertificateList",
			handlesStatus = "Acknowledged")
	protected CommandResultResponse handleRequestCertificatesResult(Device device, String status, NSDictionary dict,
																	 Transition transition) {
		LOGGER.debug("handleRequestCertificatesResult()");

		// Certificates that fail to parse are skipped one by one. Only a structural failure of the
		// list itself aborts the step.
		List<InstalledCertificate> receivedCertificates = new ArrayList<>();
		try {
			// A missing or non-array CertificateList, or an entry that is not a dictionary, throws
			// into the outer catch below.
			NSArray certificates = (NSArray) dict.get("CertificateList");
			for (NSObject obj : certificates.getArray()) {
				NSDictionary certDict = (NSDictionary) obj;
				NSData certData = (NSData) certDict.get("Data");
				try {
					X509Certificate cert = (X509Certificate) CertTools.getCertFromByteArray(certData.bytes());
					InstalledCertificate installedCert = new InstalledCertificate();
					// The fingerprint is the lowercase hex SHA-256 of the DER encoding, 64
					// characters long.
					installedCert.setFingerprint(DigestUtils.sha256Hex(cert.getEncoded()));
					installedCert.setSubjectDN(cert.getSubjectX500Principal().toString());
					installedCert.setIssuerDN(cert.getIssuerX500Principal().toString());
					installedCert.setValidFrom(cert.getNotBefore());
					installedCert.setValidTo(cert.getNotAfter());
					// The DER bytes are also stored, Base64-encoded.
					installedCert.setX509Data(Base64.encodeBase64String(cert.getEncoded()));
					installedCert.setCommonName(String.valueOf(certDict.get("CommonName")));
					boolean isIdentity = BooleanParser.isValueTrue(String.valueOf(certDict
							.get("IsIdentity")));
					// A certificate is recorded as identity only when IsIdentity parses as true; a
					// false or missing flag makes it root.
					if (isIdentity) {
						installedCert.setCertificateType(CertificateType.identity);
					} else {
						installedCert.setCertificateType(CertificateType.root);
					}
					receivedCertificates.add(installedCert);
				} catch (Exception e) {
					LOGGER.warn("could not parse received certificate from " + device + ", reason: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			// On a structural failure the step ends with a ResultParseError result and no next
			// command. synchronizeInstalledCertificates is not called, so this reply leaves the
			// stored certificates as they were.
			LOGGER.error("could not handle installed certificate response from " + device, e);
			if (transition != null) {
				IOSMDMTools.addCommandResult(transition,
						new IOSMDMCommandResult("CertificateList", "ResultParseError", new Date()));
			}
			return new CommandResultResponse();
		}
		DeviceSyncTools.synchronizeInstalledCertificates(device, receivedCertificates);

		LOGGER.debug("processed requested installed certificates result of " + device);
		long transitionId = -1;
		if (transition != null) {
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("CertificateList", status, new Date()));
			transitionId = transition.getTransitionId();
		}
		return handleNextStepAfterCertificatesResult(device, transitionId);
	}

	// Devices that support the AvailableOSUpdates command are asked for updates. For other devices
	// both OS update properties are removed, so old values do not stay, and the sync jumps to
	// security information.
	protected CommandResultResponse handleNextStepAfterCertificatesResult(Device device, long transitionId) {
		String commandPlist;
		if (DeviceUtils.isIosAvailableOsUpdatesCommandSupported(device)) {
			commandPlist = IOSMDMTools.createRequestAvailableOsUpdateCommand(transitionId);
			LOGGER.debug("created command result response to request available os updates for " + device);
		} else {
			device.removeProperty("osUpdateListRefreshFailed");
			device.removeProperty("availableOsUpdateList");
			commandPlist = IOSMDMTools.createRequestSecurityInformationCommand(transitionId);
			LOGGER.debug("created command result response to request security information of " + device);
		}
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REQUEST_AVAILABLE_OS_UPDATES_ID,
			commandName = "AvailableOSUpdates",
			handlesStatus = {"Acknowledged", "Error"})
	protected CommandResultResponse handleRequestAvailableOsUpdateResult(Device device, String status,
																			   NSDictionary dict, Transition transition) {
		LOGGER.debug("handleRequestAvailableOsUpdateResult()");
		String commandPlist;
		if ("Acknowledged".equals(status)) {
			List<AvailableOSUpdate> osUpdates = IOSMDMTools.parseAvailableOSUpdatesResult(dict);
			commandPlist = handleRequestAvailableOsUpdateResultStatusAcknowledged(device, transition, osUpdates);
		} else {
			// errorCode stays 0 if it cannot be extracted. 0 matches neither no-update code, so
			// the reply counts as a failed check.
			int errorCode = 0;
			try {
				errorCode = IOSMDMTools.extractErrorCodeFromResult(dict);
			} catch (ParseException e) {
				LOGGER.error("could not extract error code from result dict. " + e.getMessage());
				LOGGER.debug(e);
			}
			// These two error codes mean there is nothing to install. They are handled exactly
			// like an acknowledged empty list.
			if (errorCode == IOSMDMConstants.ERROR_CODE_CHECK_OS_UPDATE_NO_UPDATE_AVAILABLE1
					|| errorCode == IOSMDMConstants.ERROR_CODE_CHECK_OS_UPDATE_NO_UPDATE_AVAILABLE2) {
				commandPlist = handleRequestAvailableOsUpdateResultStatusAcknowledged(device, transition, Collections.emptyList());
			} else {
				LOGGER.warn(device + " was not able to check for os updates");
				// Marks the failed check. The acknowledged path removes this flag again on the
				// next successful check.
				device.setProperty("osUpdateListRefreshFailed", "1", DevicePropertyType.server);
				if (transition == null) {
					commandPlist = IOSMDMTools.createRequestSecurityInformationCommand(-1L);
				} else {
					String errorChain = IOSMDMTools.readErrorChain(dict);
					// The result is recorded as Acknowledged together with the error chain, and
					// the sync still moves on to security information.
					IOSMDMTools.addCommandResult(transition,
							new IOSMDMCommandResult("AvailableOSUpdates",
									"Acknowledged", errorChain, new Date()));
					commandPlist = IOSMDMTools.createRequestSecurityInformationCommand(transition.getTransitionId());
				}
			}
		}
		LOGGER.debug("created command result response to request security information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	// Clears the failure flag and stores the update list as JSON in availableOsUpdateList; an
	// empty list removes the property instead. Then it requests security information.
	protected String handleRequestAvailableOsUpdateResultStatusAcknowledged(Device device, Transition transition,
																			 List<AvailableOSUpdate> osUpdates) {
		device.removeProperty("osUpdateListRefreshFailed");
		if (osUpdates.isEmpty()) {
			device.removeProperty("availableOsUpdateList");
		} else {
			String jsonData = JSONTools.toJsonString(osUpdates);
			device.setProperty("availableOsUpdateList", jsonData, DevicePropertyType.device);
		}
		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.createRequestSecurityInformationCommand(-1L);
		} else {
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("AvailableOSUpdates",
							"Acknowledged", new Date()));
			commandPlist = IOSMDMTools.createRequestSecurityInformationCommand(transition.getTransitionId());
		}
		return commandPlist;
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REQUEST_SECURITY_INFO_ID,
			commandName = "SecurityInfo",
			handlesStatus = {"Acknowledged", "NotNow"})
	private CommandResultResponse handleRequestSecurityInformationResult(Device device, String status, NSDictionary dict,
																		  Transition transition) {
		LOGGER.debug("handleRequestSecurityInformationResult()");
		// NotNow skips parsing, so the earlier encryption and passcode properties stay as they
		// were.
		if ("NotNow".equals(status)) {
			LOGGER.debug("could not get security information from " + device + ", status is " + status);
			if (transition != null) {
				IOSMDMTools.addCommandResult(transition,
						new IOSMDMCommandResult("SecurityInfo", status, new Date()));
			}
		} else {
			LOGGER.debug("successfully requested security information from " + device + ", status is " + status);
			NSDictionary securityInfo = getElementFromNsDict(dict, "SecurityInfo",
					NSDictionary.class);
			determineEncryptionState(device, securityInfo);
			// A missing PasscodePresent counts as false. The property holds the numeric text from
			// BooleanParser.parseInt.
			boolean passcodePresent = getBooleanValueFromNsDictEntry(
					securityInfo, "PasscodePresent", false);
			device.setProperty("PasscodePresent",
					String.valueOf(BooleanParser.parseInt(passcodePresent)), DevicePropertyType.device);
			if (transition != null) {
				IOSMDMTools.addCommandResult(transition,
						new IOSMDMCommandResult("SecurityInfo", status, new Date()));
			}
		}

		CommandResultResponse response;
		// Non-sync tasks end here. A sync, or a run without a transition, continues with the
		// queued VPP app updates and then the SMSec web filter profile.
		if (transition != null && !TransitionType.sync.equals(transition.getTransitionType())) {
			response = new CommandResultResponse();
		} else {
			response = createNextUpdateDeviceBasedVppAppCommand(device, transition);
		}
		return response;
	}

	// Maps HardwareEncryptionCaps to text: 0 or a missing key gives None, 1 block-level, 2
	// file-level, 3 both, and any other value ---.
	protected void determineEncryptionState(Device device, NSDictionary securityInfo) {
		long hardwareEncryptionCaps = getLongValueFromNsDictEntry(
				securityInfo, "HardwareEncryptionCaps", 0L);
		if (hardwareEncryptionCaps == 0) {
			device.setProperty("HardwareEncryptionCaps",
					"None", DevicePropertyType.device);
		} else if (hardwareEncryptionCaps == 1) {
			device.setProperty("HardwareEncryptionCaps",
					"Block-level encryption", DevicePropertyType.device);
		} else if (hardwareEncryptionCaps == 2) {
			device.setProperty("HardwareEncryptionCaps",
					"File-level encryption", DevicePropertyType.device);
		} else if (hardwareEncryptionCaps == 3) {
			device.setProperty("HardwareEncryptionCaps",
					"Block-level and file-level encryption", DevicePropertyType.device);
		} else {
			device.setProperty("HardwareEncryptionCaps", "---", DevicePropertyType.device);
		}
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.LOCK_DEVICE_ID,
			commandName = "DeviceLock",
			handlesStatus = "Acknowledged")
	private CommandResultResponse handleLockDeviceResult(Device device, String status, NSDictionary dict,
															  Transition transition) {
		LOGGER.debug("handleLockDeviceResult()");
		LOGGER.debug("processed requested lock result of " + device);
		String commandPlist;
		if (transition == null) {
			// A completed action marks the task as result received and answers with the first
			// device-information request, so the device is read again. The handlers below follow
			// the same pattern.
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
		} else {
			transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("DeviceLock", status, new Date()));
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
		}
		LOGGER.debug("created command result response to request device information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.INSTALL_PROVISIONING_PROFILE_ID,
			commandName = "InstallProvisioningProfile",
			handlesStatus = {"Acknowledged", "NotNow"})
	protected CommandResultResponse handleInstallProvisiongProfileResult(Device device, String status, NSDictionary dict,
																		  Transition transition) {
		LOGGER.debug("handleInstallProvisiongProfileResult()");
		if ("Acknowledged".equals(status)) {
			String commandPlist;
			if (transition == null) {
				commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
			} else {
				transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
				IOSMDMTools.addCommandResult(transition,
						new IOSMDMCommandResult("InstallProvisioningProfile", status, new Date()));
				commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
			}
			LOGGER.debug("provisioning profile installed on " + device);
			LOGGER.debug("created command result response to request device information of " + device);
			return new CommandResultResponse(commandPlist);
		} else if ("NotNow".equals(status)) {
			if (transition == null) {
				return new CommandResultResponse();
			}
			transition.updateTransitionState(TransitionState.STATE_DEVICE_IS_LOCKED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			LOGGER.debug(device + " cannot install ios profile at the moment");
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("InstallProvisioningProfile", status, new Date()));
			return new CommandResultResponse(true);
		} else {
			LOGGER.error(device + "replied unexpected status \"" + status + "\" for command "
					+ "InstallProfile");
			if (transition != null) {
				IOSMDMTools.addCommandResult(transition,
						new IOSMDMCommandResult("InstallProvisioningProfile", status, new Date()));
			}
			return new CommandResultResponse();
		}
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REQUEST_AIRPLAY_ID,
			commandName = "RequestMirroring",
			handlesStatus = "Acknowledged")
	private CommandResultResponse handleRequestAirPlayResult(Device device, String status, NSDictionary dict,
															  Transition transition) {
		LOGGER.debug("handleRequestAirPlayResult()");
		boolean promptingRecieved = true;
		String airPlayResult = null;
		try {
			airPlayResult = String.valueOf(dict.get("MirroringResult"));
			// Any MirroringResult other than Prompting counts as failure. That raw text then
			// replaces the status recorded on the transition.
			if (!"Prompting".equals(airPlayResult)) {
				LOGGER.warn("getting " + airPlayResult + " result for handle request AirPlay reponse from " + device);
				promptingRecieved = false;
			}
		} catch (Exception e) {
			LOGGER.error("could not handle request AirPlay reponse from " + device, e);
			if (transition != null) {
				IOSMDMTools.addCommandResult(transition,
						new IOSMDMCommandResult("RequestMirroring", "ResultParseError", new Date()));
			}
			return new CommandResultResponse();
		}

		LOGGER.debug("processed requested AirPlay result of " + device);
		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
		} else {
			String resultStatus = status;
			if (!promptingRecieved) {
				resultStatus = airPlayResult;
			}
			// The task is marked result received whether or not prompting was reported; the
			// outcome goes into the recorded status and into airPlayDestinationResult.
			transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("RequestMirroring", resultStatus, new Date()));
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
			// Stores the outcome as the numeric text from BooleanParser.parseStringNumber.
			transition.setProperty("airPlayDestinationResult", BooleanParser.parseStringNumber(promptingRecieved));
		}

		LOGGER.debug("created command result response to request device information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REMOVE_PROFILE_ID,
			commandName = "RemoveProfile",
			handlesStatus = {"Acknowledged", "Error"})
	private CommandResultResponse handleRemoveProfileResult(Device device, String status, NSDictionary dict,
															 Transition transition) {
		LOGGER.debug("handleRemoveProfileResult()");
		LOGGER.debug("processed remove profile result of " + device);
		// -1 stands for "no code extracted". It differs from ERROR_CODE_PROFILE_NOT_INSTALLED, so
		// an Error whose code cannot be read counts as a failure.
		int errorCode = -1;
		if ("Error".equals(status)) {
			try {
				errorCode = IOSMDMTools.extractErrorCodeFromResult(dict);
			} catch (ParseException e) {
				LOGGER.error("could not read error code from RemoveProfile command for " + device);
				LOGGER.debug(e);
			}
		}
		CommandResultResponse response;
		// An Error saying the profile is not installed is treated as success, because the profile
		// is absent either way. It is recorded as Acknowledged.
		if (!"Acknowledged".equals(status)
				&& IOSMDMConstants.ERROR_CODE_PROFILE_NOT_INSTALLED != errorCode) {
			LOGGER.debug("failed to remove profile on " + device);
			String errorChain = IOSMDMTools.readErrorChain(dict);
			LOGGER.error(device + "replied error for command " + "RemoveProfile" + ", reason: " + errorChain);
			if (transition != null) {
				IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult("RemoveProfile", status,
						errorChain, new Date()));
			}
			response = new CommandResultResponse();
		} else {
			String commandPlist;
			if (transition == null) {
				commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
			} else {
				transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

				IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult("RemoveProfile",
						"Acknowledged", new Date()));
				commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
				String profileIdentifier = transition.getPropertyValue("profileIdentifier");
				// Clears the SCEP renewal start date kept for the identifier of the removed
				// profile.
				DeviceUtils.removeScepRenewalStartDate(device, profileIdentifier);
			}

			LOGGER.debug("created command result response to request device information of " + device);
			response = new CommandResultResponse(commandPlist);
		}
		return response;
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REMOVE_PROVISIONING_PROFILE_ID,
			commandName = "RemoveProvisioningProfile",
			handlesStatus = "Acknowledged")
	private CommandResultResponse handleRemoveProvisiongProfileResult(Device device, String status, NSDictionary dict,
																	   Transition transition) {
		LOGGER.debug("handleRemoveProfileResult()");
		LOGGER.debug("processed remove provisioning profile result of " + device);
		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
		} else {
			transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("RemoveProvisioningProfile", status, new Date()));
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
		}

		LOGGER.debug("created command result response to request device information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REMOVE_APP_ID,
			commandName = "RemoveApplication",
			handlesStatus = "Acknowledged")
	private CommandResultResponse handleRemoveAppResult(Device device, String status, NSDictionary dict,
														 Transition transition) {
		LOGGER.debug("handleRemoveAppResult()");
		LOGGER.debug("processed remove app result of " + device);
		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
		} else {
			transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("RemoveApplication", status, new Date()));
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
		}
		LOGGER.debug("created command result response to request device information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.CLEAR_PASSCODE_ID,
			commandName = "ClearPasscode",
			handlesStatus = "Acknowledged")
	private CommandResultResponse handleClearPasscodeResult(Device device, String status, NSDictionary unused,
															 Transition transition) {
		LOGGER.debug("handleClearPasscodeResult()");
		LOGGER.debug("processed clear passcode result of " + device);
		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
		} else {
			transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("ClearPasscode", status, new Date()));
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
		}
		LOGGER.debug("created command result response to request device information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.INSTALL_SMC_APP_ID,
			commandName = "InstallSMCApp",
			handlesStatus = {"Acknowledged", "NotNow"})
	protected CommandResultResponse handleInstallSmcAppResult(Device device, String status, NSDictionary unused,
															   Transition transition) {
		LOGGER.debug("handleInstallSmcAppResult()");
		LOGGER.debug("processed install smc app result of device " + device);
		LOGGER.debug("created command result response to request device information of " + device);
		// The transition is ignored here: nothing is recorded, and the command carries -1 for both
		// Acknowledged and NotNow.
		return new CommandResultResponse(IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L));
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.ENABLE_LOST_MODE_ID, commandName = "EnableLostMode",
			handlesStatus = "Acknowledged")
	protected CommandResultResponse handleEnableLostModeResult(Device device, String status, NSDictionary dict,
																Transition transition) {
		LOGGER.debug("handleEnableLostModeResult()");
		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
			// Only the path without a transition clears the LostMode recover property.
			device.removeProperty("LostMode recover");
		} else {
			transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("EnableLostMode", status, new Date()));
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
		}
		LOGGER.debug("created command result response to request device information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.DISABLE_LOST_MODE_ID, commandName = "DisableLostMode",
			handlesStatus = "Acknowledged")
	protected CommandResultResponse handleDisableLostModeResult(Device device, String status, NSDictionary dict,
				Transition transition) {
		LOGGER.debug("handleDisableLostModeResult()");
		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
		} else {
			transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("DisableLostMode", status, new Date()));
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
		}
		LOGGER.debug("created command result response to request device information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.DEVICE_LOCATION_ID, commandName = "DeviceLocation",
			handlesStatus = "Acknowledged")
	protected CommandResultResponse handleDeviceLocationResult(Device device, String status,
				NSDictionary dict, Transition transition) {
		LOGGER.debug("handleDeviceLocationResult()");
		String commandPlist;
		// Without a transition the reported location is not stored; only the next command is sent.
		if (transition == null) {
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
		} else {
			transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("DeviceLocation", status, new Date()));
			// Latitude, longitude and accuracy must be plist numbers. A missing key or another
			// type throws, and handleCommandResult turns that into a NoRollback exception.
			double latitude = ((NSNumber) dict.get("Latitude")).doubleValue();
			double longitude = ((NSNumber) dict.get("Longitude")).doubleValue();
			double accuracy = ((NSNumber) dict.get("HorizontalAccuracy")).doubleValue();
			String timestamp = String.valueOf(dict.get("Timestamp"));
			long age = 0;
			// Parses ISO 8601 with a zone offset or Z. If parsing fails, age stays 0.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
			try {
				Date locationDate = sdf.parse(timestamp);
				// Age is the number of milliseconds between the device's fix time and the server's
				// current time.
				age = System.currentTimeMillis() - locationDate.getTime();
			} catch (java.text.ParseException e) {
				LOGGER.warn("could not parse location timestamp \"" + timestamp + "\"", e);
			}
			device.setProperty("location", DeviceLocationTools.locationStringFromIosResponse(latitude,
					longitude, accuracy), DevicePropertyType.device);
			device.setProperty("locationAge", String.valueOf(age), DevicePropertyType.device);
			device.setProperty("locationSyncDate", String.valueOf(System.currentTimeMillis()), DevicePropertyType.device);
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
		}
		LOGGER.debug("created command result response to request device information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.PLAY_LOST_MODE_SOUND_ID, commandName = "PlayLostModeSound",
			handlesStatus = "Acknowledged")
	protected CommandResultResponse handlePlayLostModeSoundResult(Device device, String status,
																   NSDictionary dict, Transition transition) {
		LOGGER.debug("handlePlayLostModeSoundResult()");
		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
		} else {
			transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("PlayLostModeSound", status, new Date()));
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
		}
		LOGGER.debug("created command result response to request device information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.WIPE_DEVICE_ID, commandName = "EraseDevice",
			handlesStatus = "Acknowledged")
	private CommandResultResponse handleEraseDeviceResult(Device device, String status, NSDictionary dict,
														   Transition transition) {
		LOGGER.debug("handleEraseDeviceResult()");
		if (transition != null) {
			transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("EraseDevice", status, new Date()));
		}
		LOGGER.debug("processed erase device result of " + device);
		return new CommandResultResponse();
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.INSTALL_APP_ID, commandName = "InstallApplication",
			handlesStatus = { "Acknowledged", "NotNow",
					"Error" })
	protected CommandResultResponse handleInstallAppResult(Device device, String status,
			NSDictionary dict, Transition transition) {
		LOGGER.debug("handleInstallAppResult()");
		//if the command was not triggered by a transition, nothing more to do
		if (transition == null) {
			return new CommandResultResponse(IOSMDMTools.getFirstIosDeviceInfoRequestCommand(Long.valueOf(-1L)));
		}

		if ("Error".equals(status)) {
			String rejectionReason = IOSMDMTools.extractRejectionReasonFromResult(dict);
			// AppAlreadyInstalled is treated as success: the task ends as result received, with
			// managedState set to UserInstalledApp.
			if ("AppAlreadyInstalled".equalsIgnoreCase(rejectionReason)) {
				LOGGER.info(device + " rejected install app transition " + transition + ", reason: " + rejectionReason);
				transition.setProperty("managedState", "UserInstalledApp");
				transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
				AppRevision revisionObject = em.find(AppRevision.class, transition.getManagedObjectRevision()
						.getManagedObjectRevisionId());
				String configString = revisionObject.getPropertyValue("iOSManagedAppConfiguration");
				String vpnUUID = revisionObject.getPropertyValue("iOSManagedAppVpnUUID");
				// If the revision has managed settings or a VPN UUID, the task is flagged
				// appInstallSendManagedSettingsAndApp. A SendAppSettings result with status Error
				// is recorded before the InstallApplication Acknowledged entry.
				if (StringUtils.isNotEmpty(configString) || StringUtils.isNotEmpty(vpnUUID)) {
					transition.setProperty("appInstallSendManagedSettingsAndApp", "1");
					IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult("SendAppSettings",
							"Error", new Date()));
				}
				IOSMDMTools.addCommandResult(transition,
						new IOSMDMCommandResult("InstallApplication", "Acknowledged", new Date()));
				LOGGER.debug("created command result response to request device information of " + device);
				return new CommandResultResponse(IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId()));
			} else {
				try {
					int errorCode = IOSMDMTools.extractErrorCodeFromResult(dict);
					// Store login, store id and license errors are retried, up to
					// MAX_FAILED_ITUNES_AUTH.
					if (errorCode == ERROR_CODE_ITUNES_ACCOUNT_NOT_LOGGED_IN || errorCode == ERROR_STOREID_COULD_NOT_BE_VALIDATED
							|| errorCode == ERROR_CODE_LICENSE_NOT_FOUND) {
						String failedItunesAuthAsString = transition.getPropertyValue("appInstallItunesFailedAuthCount");
						// The counter lives on the transition, so it persists across replies. A
						// missing or non-numeric value counts as 0.
						int failedItunesAuth = NumberUtils.toInt(failedItunesAuthAsString, 0);
						// Trace: counts 0 to 4 each pass this check, are increased and trigger a
						// resend. The sixth such error finds 5 and ends the task with the error
						// chain.
						if (failedItunesAuth > MAX_FAILED_ITUNES_AUTH) {
							LOGGER.error(device + " replied " + failedItunesAuth
									+ " times with failed itunes authentication, store lookup, or license check error for install app command");
							String errorChain = IOSMDMTools.readErrorChain(dict);
							LOGGER.error(device + "replied error for command " + "InstallApplication" + ", reason: " + errorChain);
							IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult("InstallApplication", status,
									errorChain, new Date()));
							return new CommandResultResponse();
						}
						failedItunesAuth++;
						transition.setProperty("appInstallItunesFailedAuthCount", String.valueOf(failedItunesAuth));
						LOGGER.debug("retrying install app for app " + transition.getManagedObjectRevision() + " on " + device);
						String installCmd = preProcessorBean.createInstallAppCommand(transition, device);
						// If the rebuilt install command is blank, the retry ends with a response
						// without a command plist.
						if (StringUtils.isBlank(installCmd)) {
							return new CommandResultResponse();
						}
						return new CommandResultResponse(installCmd);
					} else {
						// Other error codes end the task without a next command, after recording
						// the error chain.
						String errorChain = IOSMDMTools.readErrorChain(dict);
						LOGGER.error(device + "replied error (" + errorCode + ") for command " + "InstallApplication"
								+ ", reason: " + errorChain + " (transition is " + transition + ")");
						IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult("InstallApplication", status,
								errorChain, new Date()));
						return new CommandResultResponse();
					}
				} catch (ParseException e) {
					// An error code that cannot be read is handled like a final error.
					String errorChain = IOSMDMTools.readErrorChain(dict);
					LOGGER.error("could not parse install app command error chain from " + device, e);
					IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult("InstallApplication", status,
							errorChain, new Date()));
					return new CommandResultResponse();
				}
			}
		} else if ("Acknowledged".equals(status)) {
			IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult("InstallApplication", status, new Date()));
			// The identifier stored here is the one the managed apps handler later looks up to
			// follow the install.
			String identifier = determineAppIdentifier(transition, device, dict);
			String installationState = String.valueOf(dict.get("State"));
			transition.setProperty("appIdentifier", identifier);
			transition.setProperty("managedState", installationState);
			// The task now waits for the device. The poll timestamp and poll count are reset for
			// the monitoring that follows.
			transition
					.updateTransitionState(TransitionState.STATE_WAITS_FOR_USER_INTERACTION, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			transition.setProperty("appInstallLastPollAttemptTimestamp", String.valueOf(System.currentTimeMillis()));
			transition.setProperty("appInstallPollCount", "0");

			// Compared against the case-sensitive in-progress list; the managed apps handler uses
			// the lower-case list instead.
			if (IOSMDMConstants.INSTALL_APP_IN_PROGRESS_STATES.contains(installationState)) {
				//install is in progress
				LOGGER.debug("install app " + transition + " on " + device + " is in progress (current state is "
						+ installationState + ")");
				return new CommandResultResponse(true);
			} else if ("Managed".equals(installationState)) {
				LOGGER.debug(device + " sent state \"" + installationState + "\" for app \"" + identifier
						+ "\" after install app command, ignore this result");
				return new CommandResultResponse(true);
			} else if ("UserInstalledApp".equalsIgnoreCase(installationState)) {
				transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
				LOGGER.debug("installed app on " + device);
				LOGGER.debug("created command result response to request device information of " + device);
				return new CommandResultResponse(IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId()));
			} else if ("ManagedButUninstalled".equals(installationState)) {
				String managedButUninstalled = transition.getPropertyValue("ManagedButUninstalledState");
				if (StringUtils.isEmpty(managedButUninstalled)) {
					transition.setProperty("ManagedButUninstalledState", String.valueOf(System.currentTimeMillis()));
					LOGGER.debug("app installation with identifier \"" + identifier + "\" for " + device
							+ " is not completed yet");
					return new CommandResultResponse(true);
				} else {
					long managedButUninstalledTimestamp = NumberUtils.toLong(managedButUninstalled, 0);
					if (System.currentTimeMillis() - managedButUninstalledTimestamp > config
							.getCoreManagedButUninstalledTimeout() * 1000L * 60L) {
						// wait limit has been exceeded
						LOGGER.info("app installation \"" + transition + "\" on \"" + device
								+ "\" reported status ManagedButUninstalled for too long, most likely status will not change anymore. Task will fail.");
						return new CommandResultResponse();
					} else {
						LOGGER.debug("app installation with identifier \"" + identifier + "\" for " + device
								+ " is not completed yet");
						return new CommandResultResponse(true);
					}
				}
			} else if ("NeedsRedemption".equals(installationState)) {
				//installation failed because there is no license for the app
				LOGGER.error("install app transition " + transition + " failed because a license is required for the app");
				// The installation state itself is recorded as the status.
				IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult("InstallApplication", installationState,
						new Date()));
				return new CommandResultResponse();
			} else {
				// Any other state is only logged, and the response carries no command plist.
				LOGGER.info("install app transition " + transition + " failed with app installation state " + installationState);
				return new CommandResultResponse();
			}
		} else if ("NotNow".equals(status)) {
			LOGGER.debug(device + " cannot install app at the moment");
			// NotNow marks the device as locked for this task and keeps the task pending.
			transition.updateTransitionState(TransitionState.STATE_DEVICE_IS_LOCKED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("InstallApplication", status, new Date()));
			return new CommandResultResponse(true);
		} else {
			LOGGER.error(device + "replied unexpected status \"" + status + "\" for command " + "InstallApplication");
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("InstallApplication", status, new Date()));
			return new CommandResultResponse();
		}
	}

	// Prefers the identifier of the app revision. The identifier reported by the device is used
	// only when the revision has none: a blank revision identifier with reported a.b returns a.b.
	// A mismatch is logged and the revision's value is returned.
	protected String determineAppIdentifier(Transition transition, Device device, NSDictionary installAppResultDict) {
		String reportedIdentifier = String.valueOf(installAppResultDict.get("Identifier"));
		AppRevision appRevision = em.find(AppRevision.class, transition.getManagedObjectRevision().getManagedObjectRevisionId());
		String appRevisionIdentifier = appRevision.getIdentifier();
		if (StringUtils.isBlank(appRevisionIdentifier)) {
			LOGGER.warn("app revision of " + transition
					+ " does not have an app identfier, use reported app identifier \"" + reportedIdentifier
					+ "\" to monitor app installation");
			return reportedIdentifier;
		} else if (!appRevisionIdentifier.equals(reportedIdentifier)) {
			LOGGER.warn("reported app identifier \"" + reportedIdentifier
					+ "\" is different from revision app identifier \"" + appRevisionIdentifier + "\" from " + transition);
		}
		return appRevisionIdentifier;
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.INSTALL_PROFILE_ID,
			commandName = "InstallProfile",
			handlesStatus = {"Acknowledged", "NotNow"})
	private CommandResultResponse handleInstallProfileResult(Device device, String status, NSDictionary dict,
															  Transition transition) {
		LOGGER.debug("handleInstallProfileResult()");
		if ("Acknowledged".equals(status)) {
			LOGGER.debug("installed profile on " + device);
			String commandPlist;
			if (transition == null) {
				LOGGER.debug("created command result response to request device information of " + device);
				commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
			} else {
				IOSMDMTools.addCommandResult(transition,
						new IOSMDMCommandResult("InstallProfile", status, new Date()));
				// A profile with extended settings needs a second command. The task is marked
				// result received only when that command's reply reaches the four-argument
				// handleExtendedSettingsResult.
				if (BooleanParser.isValueTrue(transition
						.getPropertyValue("profileContainsExtendedSettings"))) {
					return handleExtendedSettingsResult(device, transition);
				}
				transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
				LOGGER.debug("created command result response to request device information of " + device);
				commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
			}
			return new CommandResultResponse(commandPlist);
		} else if ("NotNow".equals(status)) {
			LOGGER.debug(device + " cannot install ios profile at the moment");
			if (transition != null) {
				transition.updateTransitionState(TransitionState.STATE_DEVICE_IS_LOCKED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
				IOSMDMTools.addCommandResult(transition,
						new IOSMDMCommandResult("InstallProfile", status, new Date()));
			}
			return new CommandResultResponse(true);
		} else {
			LOGGER.error(device + "replied unexpected status \"" + status + "\" for command "
					+ "InstallProfile");
			if (transition != null) {
				IOSMDMTools.addCommandResult(transition,
						new IOSMDMCommandResult("InstallProfile", status, new Date()));
			}
			return new CommandResultResponse();
		}
	}

	// Builds the follow-up command for a profile with extended settings by loading and parsing the
	// revision's profile data. On an unsupervised device a wallpaper is recorded as
	// WallpaperResultNotSupervised; if there is also no extended configuration, the flow continues
	// with device information. Otherwise the command is built from the extended configuration and
	// the wallpaper. Any exception gives a response without a command plist.
	private CommandResultResponse handleExtendedSettingsResult(Device device, Transition transition) {
		try {
			IosProfileRevision revision = em.find(IosProfileRevision.class,
					transition.getManagedObjectRevision().getManagedObjectRevisionId());
			byte[] profileDta = profileTools.getProfileData(revision);
			MobileConfig mobileConfig = MobileConfig.fromPlist(profileDta);
			boolean isSupervised = BooleanParser
					.isValueTrue(device.getPropertyValue("IsSupervised"));
			if (!isSupervised && mobileConfig.getWallpaper() != null) {
				IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult("InstallExtendedProfile",
						"WallpaperResultNotSupervised", new Date()));
				if (mobileConfig.getExtendedConfiguration() == null) {
					return new CommandResultResponse(IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition
							.getTransitionId()));
				}
			}
			LOGGER.debug("created command result response to create extended settings of " + device);
			return new CommandResultResponse(IOSMDMTools.createExtendedSettingsCommand(transition.getTransitionId(),
					mobileConfig.getExtendedConfiguration(), mobileConfig.getWallpaper()));
		} catch (Exception e) {
			LOGGER.error("could not create extended settings command from " + transition, e);
			return new CommandResultResponse();
		}
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.MANAGED_SETTINGS_EXTENDED_CONFIG_ID,
			commandName = "InstallExtendedProfile",
			handlesStatus = "Acknowledged")
	private CommandResultResponse handleExtendedSettingsResult(Device device, String status, NSDictionary dict,
																Transition transition) {
		// This four-argument overload is the registered handler; the two-argument method above
		// builds the command it answers.
		LOGGER.debug("handleExtendedSettingsResult()");
		LOGGER.debug("processed extended settings result for " + device);
		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
		} else {
			transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("InstallExtendedProfile", status, new Date()));
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
		}

		LOGGER.debug("created command result response to request device information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.MANAGED_SETTINGS_FOR_APP_ID, commandName = "SendAppSettings",
			handlesStatus = "Acknowledged")
	private CommandResultResponse handleSettingsForAppResult(Device device, String status, NSDictionary dict,
															  Transition transition) {
		LOGGER.debug("handleSettingsForAppResult()");
		LOGGER.debug("processed settings for app result of " + device);
		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
		} else {
			try {
				// A non-empty error message ends with an Error result and no next command. A parse
				// failure is only logged, and the reply is then treated as successful.
				String errorMessage = IOSMDMTools.extractErrorMessageFromManagedSettingsForAppResult(dict);
				if (StringUtils.isNotEmpty(errorMessage)) {
					LOGGER.info("received errror \"" + errorMessage + "\" for settings command for " + transition);
					IOSMDMTools.addCommandResult(transition,
							new IOSMDMCommandResult("SendAppSettings", "Error",
									errorMessage, new Date()));
					return new CommandResultResponse();
				}
			} catch (ParseException e) {
				LOGGER.error("could not parse settings result", e);
			}
			String settingsOnly = transition.getPropertyValue("appInstallSendManagedSettingsOnly");
			// Only settings-only tasks finish here. When the settings accompany an install, the
			// state is left to the install flow.
			if (BooleanParser.isValueTrue(settingsOnly)) {
				transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			}
			IOSMDMTools
					.addCommandResult(transition, new IOSMDMCommandResult("SendAppSettings", status, new Date()));
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
		}

		LOGGER.debug("created command result response to request device information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.MIGRATE_LEGACY_SSW_MANAGED_SETTINGS_ID,
			commandName = "MigrateSswLegacyAppSettings",
			handlesStatus = { "Acknowledged", "Error" })
	private CommandResultResponse handleRemoveSettingsForSswAppResult(Device device, String status,
			NSDictionary dict, Transition transition) {
		LOGGER.debug("processed migration of settings for ssw app result of " + device);
		if ("Error".equals(status)) {
			String rejectionReason = IOSMDMTools.extractRejectionReasonFromResult(dict);
			LOGGER.warn(device + " rejected migration of settings for ssw app, reason: " + rejectionReason);
			try {
				int errorCode = IOSMDMTools.extractErrorCodeFromResult(dict);
				String errorChain = IOSMDMTools.readErrorChain(dict);
				LOGGER.warn(device + " replied error (" + errorCode + ") for command "
						+ "MigrateSswLegacyAppSettings" + ", reason: " + errorChain);
			} catch (ParseException e) {
				LOGGER.warn("could not parse migration settings for ssw app command error chain from " + device, e);
			}
		}
		LOGGER.debug("removing ssw migration device property");
		// Removed on both Acknowledged and Error, so the device stops carrying the migration
		// marker whatever the outcome. The transition is not used, and the next command carries
		// -1.
		device.removeProperty("IosMdmMigrateSsw");
		String commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
		LOGGER.debug("created command result response to request device information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REQUEST_SCHEDULE_OS_UPDATE_ID, commandName = "ScheduleOSUpdate",
			handlesStatus = "Acknowledged")
	protected CommandResultResponse handleScheduleOsUpdate(Device device, String status,
																		NSDictionary dict, Transition transition) {
		LOGGER.debug("handleScheduleOsUpdate result of " + device);
		String commandPlist;
		if (transition == null) {
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(-1L);
		} else {
			try {
				List<String> statusResultList = IOSMDMTools.extractStatusResultFromScheduleOsUpdateResult(dict);
				if (!statusResultList.isEmpty()) {
					// Entries are joined with a comma and a space and stored on the transition;
					// entries A and B become "A, B".
					String statusResult = statusResultList.stream().map(s -> s).collect(Collectors.joining(", "));
					LOGGER.debug("received status result \"" + statusResult + "\" for schedule os update command for "
							+ transition);
					transition.setProperty("scheduleUpdateStatus", statusResult);
				}
				// An empty list passes. A non-empty list that checkScheduleOsResult rejects ends
				// the task with an Error result, with the reply status passed as the error text.
				if (!statusResultList.isEmpty() && !IOSMDMTools.checkScheduleOsResult(statusResultList)) {
					IOSMDMTools.addCommandResult(transition, new IOSMDMCommandResult("ScheduleOSUpdate",
							"Error", status, new Date()));
					return new CommandResultResponse();
				}
			} catch (ParseException e) {
				// A status list that cannot be parsed does not block success; the flow continues
				// to result received.
				LOGGER.error("could not parse status result", e);
			}
			transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
			IOSMDMTools.addCommandResult(transition,
					new IOSMDMCommandResult("ScheduleOSUpdate", status, new Date()));
			commandPlist = IOSMDMTools.getFirstIosDeviceInfoRequestCommand(transition.getTransitionId());
		}
		LOGGER.debug("created command result response to request device information of " + device);
		return new CommandResultResponse(commandPlist);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.UPDATE_VPP_APP_ID, commandName = "InstallApplication",
			handlesStatus = "Acknowledged")
	protected CommandResultResponse handleUpdateDeviceBasedVppAppResult(Device device, String status,
			NSDictionary dict, Transition transition) {
		String reportedIdentifier = String.valueOf(dict.get("Identifier"));
		String installationState = String.valueOf(dict.get("State"));
		LOGGER.debug("command for update device based vpp app for " + reportedIdentifier + " on " + device
				+ " is acknowledged. Management state for app is " + installationState);
		// Each acknowledged update takes the next queued app. The reported State is only logged.
		return createNextUpdateDeviceBasedVppAppCommand(device, transition);
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.INSTALL_SMSEC_WEB_CONTENT_FILTER_PROFILE, commandName = "InstallProfile",
			handlesStatus = {"Acknowledged", "NotNow",
					"Error" })
	protected CommandResultResponse handleInstallSmsecWebContentFilterPluginProfileResult(Device device, String status,
															NSDictionary dict, Transition transition) {
		LOGGER.debug("handleInstallSmsecWebContentFilterPluginProfileResult()");
		CommandResultResponse response;
		if ("Acknowledged".equals(status)) {
			LOGGER.debug("SMSec web content filter plugin profile successfully installed on " + device);
			// Acknowledged asks for the profile list again under the SMSec-specific command id,
			// which handleRequestProfilesResultAfterSmsecProfile handles.
			String cmd = IOSMDMTools.createRequestProfilesAfterSmsecWebContentProfileCommand(transition);
			response = new CommandResultResponse(cmd);
		} else if ("NotNow".equals(status)) {
			// NotNow and Error end the chain with a response without a command plist.
			LOGGER.debug("could not install SMSec web content filter plugin profile on " + device + ", status is NOTNOW");
			response = new CommandResultResponse();
		} else {
			String errorChain = IOSMDMTools.readErrorChain(dict);
			LOGGER.error("could not install SMSec web content filter plugin profile on " + device + ", errorchain: " + errorChain);
			response = new CommandResultResponse();
		}
		return response;
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REMOVE_SMSEC_WEB_CONTENT_FILTER_PROFILE, commandName = "RemoveProfile",
			handlesStatus = {"Acknowledged", "NotNow",
					"Error" })
	protected CommandResultResponse handleRemoveSmsecWebContentFilterPluginProfileResult(Device device, String status,
														NSDictionary dict, Transition transition) {
		LOGGER.debug("handleRemoveSmsecWebContentFilterPluginProfileResult()");
		CommandResultResponse response;
		if ("Acknowledged".equals(status)) {
			LOGGER.debug("SMSec web content filter plugin profile successfully removed from " + device);
			String cmd = IOSMDMTools.createRequestProfilesAfterSmsecWebContentProfileCommand(transition);
			response = new CommandResultResponse(cmd);
		} else if ("NotNow".equals(status)) {
			LOGGER.debug("could not remove SMSec web content filter plugin profile on " + device + ", status is NOTNOW");
			response = new CommandResultResponse();
		} else {
			String errorChain = IOSMDMTools.readErrorChain(dict);
			LOGGER.error("could not remove SMSec web content filter plugin profile on " + device + ", errorchain: " + errorChain);
			response = new CommandResultResponse();
		}
		return response;
	}

	@ResultHandlerMethod(commandId = IOSMDMCommand.REQUEST_SMSEC_WEB_CONTENT_PROFILE_LIST
	, commandName = "ProfileList",
			handlesStatus = {"Acknowledged", "NotNow",
					"Error" })
	protected CommandResultResponse handleRequestProfilesResultAfterSmsecProfile(Device device, String status,
																					 NSDictionary dict, Transition transition) {
		// Only an Acknowledged list is synchronised. Every status ends the chain here with a
		// response without a command plist.
		if ("Acknowledged".equals(status)) {
			List<InstalledProfile> receivedProfiles = parseInstalledProfileListResult(dict);
			IOSMDMTools.synchronizeInstalledProfiles(device, receivedProfiles, false);
		}
		return new CommandResultResponse();
	}

	/**
	 * This method searches for the next app to update and responds the command to the device to start the update.
	 *
	 * @param device the device to update the app
	 * @return the command result response containing the next app to update or the smsec web filter command if there are no
	 * more apps to update
	 */
	protected CommandResultResponse createNextUpdateDeviceBasedVppAppCommand(Device device, Transition transition) {
		CommandResultResponse response = null;
		// Consumes the queue saved by determineDeviceBasedVppAppsToUpdate, one update command per
		// call.
		List<InstalledAppInfoEntry> appInfoList = readInstalledAppInfoListForDevice(device);
		LOGGER.debug("found " + appInfoList.size() + " device based vpp apps to update for " + device);
		// Takes apps from the front until one yields a command. Apps without a usable link are
		// dropped from the queue. For a queue a, b, c where only a lacks a link, a command for b
		// is returned and only c is saved.
		while (response == null && CollectionUtils.isNotEmpty(appInfoList)) {
			InstalledAppInfoEntry appInfo = appInfoList.remove(0);
			// Looks up the customer's iosLink apps with this identifier. Only those with a
			// non-blank file URL can be used for the update.
			TypedQuery<App> tqFileUrl = em.createNamedQuery("App.select_fileurl_by_identifier_and_customerid_and_apptype", App.class);
			tqFileUrl.setParameter("customerId", device.getDeviceGroup().getCustomer().getCustomerId());
			tqFileUrl.setParameter("param1", appInfo.getIdentifier());
			tqFileUrl.setParameter("param2", AppType.iosLink);
			List<App> apps = tqFileUrl.getResultList();
			List<App> appsWithFileUrl = apps.stream().filter(app -> StringUtils.isNotBlank(app.getFileUrl()))
					.collect(Collectors.toList());
			if (CollectionUtils.isNotEmpty(appsWithFileUrl)) {
				IOSManagedAppConfiguration managedAppConfig = createManagedAppConfigForDeviceBasedVppAppUpdate(appsWithFileUrl, device);
				// The App Store id is taken from the first matching link.
				Long appStoreId = IOSMDMTools.extractAppStoreIdFromLink(appsWithFileUrl.get(0).getFileUrl());
				LOGGER.debug("update device based vpp app " + appInfo.getIdentifier() + "(app store id: " + appStoreId + ") on " + device);
				String cmd = IOSMDMTools.createUpdateDeviceBasedVppAppCommand(appStoreId, transition, managedAppConfig);
				response = new CommandResultResponse(cmd);
			} else {
				LOGGER.warn("cannot update device based vpp app " + appInfo.getIdentifier() + " on " + device
						+ " because no app link was found");
			}
		}
		// Saving an empty list deletes the row, which clears the queue.
		saveInstalledAppInfoListForDevice(device, appInfoList);
		if (response == null) {
			// Once the queue is exhausted, the flow moves on to the SMSec web filter profile
			// check.
			response = createInstallOrRemoveSmsecWebContentFilterPluginProfile(device, transition);
		}
		return response;
	}

	protected IOSManagedAppConfiguration createManagedAppConfigForDeviceBasedVppAppUpdate(List<App> apps, Device device) {
		IOSManagedAppConfiguration appConfig = null;
		// Managed settings are attached only when exactly one link matches. With several links, no
		// configuration is built.
		if (apps.size() == 1) {
			AppRevision appRevision = managedObjectRevisionService.getLastRevision(apps.get(0).getManagedObjectId(), AppRevision.class);
			String configString = appRevision.getPropertyValue("iOSManagedAppConfiguration");
			if (StringUtils.isNotEmpty(configString)) {
				// The key is derived per customer and wiped in the finally block.
				byte[] decryptionKey = config.generateCustomerSpecificKey(appRevision.getCustomer().getCustomerId());
				try {
					// The decrypted settings are personalised for this device, then turned into
					// the configuration together with the revision's VPN UUID.
					byte[] tmpContent = AES.decodeAndDecrypt(configString, decryptionKey);
					StringBuilder personalized = new StringBuilder(new String(tmpContent, StandardCharsets.UTF_8));
					profileTools.personalizeData(personalized, device, appRevision, Optional.empty());
					String vpnUUID = appRevision.getPropertyValue("iOSManagedAppVpnUUID");
					appConfig =
							ManagedObjectUtils.createManagedAppConfigFromProperties(personalized.toString().getBytes(StandardCharsets.UTF_8), vpnUUID);
				} catch (DecryptionException e) {
					// Each failure below is logged and leaves appConfig null for the caller.
					LOGGER.error("could not decrypt managed app configuration", e);
				} catch (PlaceholderFormatException | MissingPlaceholderValueException |
						LdapLookupException | ScepConnectionException e) {
					LOGGER.warn("could not personalize managed app configuration. " + e.getMessage());
				} catch (UnknownException e) {
					LOGGER.error("could not create managed app configuration from byte data", e);
				} finally {
					CommonUtilities.clearByteArrays(decryptionKey);
				}
			}
		} else if (apps.size() > 1){
			// With several links, a warning is logged only if one of them carries managed
			// settings; the result is still null.
			Optional<App> appWithManagedSetting = apps.stream().filter(a -> StringUtils.isNotEmpty(a.getPropertyValue("iOSManagedAppConfiguration"))).findFirst();
			if (appWithManagedSetting.isPresent()) {
				LOGGER.warn("could not create managed app configuration for device based vpp app update, because found more than one ios app link with identifier \""
						+ apps.get(0).getIdentifier() + "\"");
			}
		}
		return appConfig;
	}

	protected CommandResultResponse createInstallOrRemoveSmsecWebContentFilterPluginProfile(Device device, Transition transition) {
		LOGGER.debug("createInstallOrRemoveSmsecWebContentFilterPluginProfile()");
		// Unsupervised devices get a response without a command plist, so this check neither
		// installs nor removes the filter profile for them.
		if (!DeviceUtils.isIosDeviceSupervised(device)) {
			return new CommandResultResponse();
		}
		// The profile is needed if any assigned iOS profile has IosSmSecPolicyContainsWebFiltering
		// set to true.
		Optional<AssignedObject> assignedSmsecWebFilterPolicy = device.getAssignedObjects().stream()
				.filter(ao -> ao.getAssigned() != null)
				.filter(ao -> ManagedObjectType.iosProfile.equals(ao.getManagedObjectType()))
				.filter(ao -> BooleanParser
						.isValueTrue(ao.getAssigned().getPropertyValue("IosSmSecPolicyContainsWebFiltering")))
				.findFirst();
		boolean webFilterProfileNeeded = assignedSmsecWebFilterPolicy.isPresent();
		// The profile counts as installed only if a managed installed profile has the fixed plugin
		// identifier.
		Optional<InstalledProfile> installedWebContentPluginProfile = device.getInstalledProfiles().stream()
				.filter(ip -> Boolean.TRUE.equals(ip.getIsManaged()))
				.filter(ip -> "com.dalvavio.mobile.security.webcontentfilter".equals(ip.getIdentifier()))
				.findFirst();
		boolean webFilterProfileInstalled = installedWebContentPluginProfile.isPresent();
		CommandResultResponse response;
		// Install when needed and missing, remove when present but no longer needed, otherwise
		// send nothing.
		if (webFilterProfileNeeded && !webFilterProfileInstalled) {
			LOGGER.debug("SMSec web content filter plugin profile needs to be installed on " + device);
			response = createInstallSmsecWebContentFilterPluginProfileResponse(device, transition);
		} else if (!webFilterProfileNeeded && webFilterProfileInstalled) {
			LOGGER.debug("SMSec web content filter plugin profile needs to be removed from " + device);
			String cmd = IOSMDMTools.createRemoveSmsecWebContentFilterPluginProfileCommand(transition);
			response = new CommandResultResponse(cmd);
		} else {
			response = new CommandResultResponse();
		}
		return response;
	}

	/**
	 * This method generates a command to install the SMSec web content filter plugin profile, signed with the customer CA.
	 *
	 * @return the command response to send the profile to the device
	 */
	protected CommandResultResponse createInstallSmsecWebContentFilterPluginProfileResponse(Device device, Transition transition) {
		LOGGER.debug("createInstallSmsecSmsecWebContentFilterPluginProfileResponse()");
		// The profile text is generated from the configured SMSec id and signed with the customer
		// CA. A signing failure gives a response without a command plist.
		byte[] profileData =
				IOSMDMTools.generateIosSmSecWebContentFilterProfile(config.getIosSmsecId())
						.getBytes(StandardCharsets.UTF_8);
		try {
			profileData = signatureToolsService.signDataWithCustomerCa(profileData, device.getCustomer());
			return new CommandResultResponse(IOSMDMTools
					.createInstallSmsecWebContentFilterPluginProfileCommand(transition, profileData));
		} catch (SignatureException e) {
			LOGGER.error("could not sign SMSec web content filter plugin profile with customer CA", e);
			return new CommandResultResponse();
		}
	}

	protected List<InstalledAppInfoEntry> parseInstalledAppListResult(NSDictionary dict, Device device) {
		LOGGER.trace("parseInstalledAppListResult()");

		// HasUpdateAvailable is ignored below OS 12.1, so updateAvailable is false on those
		// devices.
		boolean storeAppUpdateAvailable = DeviceUtils.isOsVersionHigherOrEqualGiven(device, "12.1");

		List<InstalledAppInfoEntry> installedApps = new ArrayList<>();
		NSArray installedApplicationList = getElementFromNsDict(dict, "InstalledApplicationList",
				NSArray.class);
		for (NSObject obj : getNullSafeNsObjectArray(installedApplicationList)) {
			NSDictionary installedAppDict = safeNsObjectCast(obj, NSDictionary.class);
			long bundleSize = getLongValueFromNsDictEntry(
					installedAppDict, "BundleSize", 0L);
			long dynamicSize = getLongValueFromNsDictEntry(
					installedAppDict, "DynamicSize", 0L);
			String version = getStringValueFromNsDictEntry(
					installedAppDict, "ShortVersion", "?");
			String identifier = getStringValueFromNsDictEntry(
					installedAppDict, "Identifier", "?");
			String name = getStringValueFromNsDictEntry(
					installedAppDict, "Name", "?");
			Boolean updateAvailable = storeAppUpdateAvailable && BooleanUtils.isTrue(getBooleanValueFromNsDictEntry(
					installedAppDict, "HasUpdateAvailable"));
			// Flags read without a default are kept as Boolean objects. Later filters compare them
			// with Boolean.TRUE or Boolean.FALSE.equals.
			Boolean deviceBasedVpp = getBooleanValueFromNsDictEntry(
					installedAppDict, "DeviceBasedVPP");
			Boolean appStore = getBooleanValueFromNsDictEntry(
					installedAppDict, "AppStoreVendable");
			Boolean beta = getBooleanValueFromNsDictEntry(
					installedAppDict, "BetaApp");
			Boolean installing = getBooleanValueFromNsDictEntry(
					installedAppDict, "Installing");


			// remove possible 4 byte UTF-8 characters, fall back to "?" if nothing is left
			name = AdditionalStringUtils.removeFourByteUTF8Characters(name);
			if (StringUtils.isBlank(name)) {
				name = "?";
			}
			InstalledAppInfoEntry appInfo =
					new InstalledAppInfoEntry(identifier, name, version, bundleSize, dynamicSize, deviceBasedVpp, updateAvailable,
							appStore, beta, installing);
			installedApps.add(appInfo);
		}
		return installedApps;
	}

	protected List<InstalledProfile> parseInstalledProfileListResult(NSDictionary dict) {
		LOGGER.trace("parseInstalledProfileListResult()");
		List<InstalledProfile> receivedProfiles = new ArrayList<>();
		NSArray installedProfilesList = getElementFromNsDict(dict, "ProfileList", NSArray.class);
		for (NSObject obj : installedProfilesList.getArray()) {
			NSDictionary installedProfileDict = safeNsObjectCast(obj, NSDictionary.class);
			String description = getStringValueFromNsDictEntry(
					installedProfileDict, "PayloadDescription", StringUtils.EMPTY);
			String identifier = getStringValueFromNsDictEntry(
					installedProfileDict, "PayloadIdentifier", StringUtils.EMPTY);
			// The identifier is cut to 191 characters, the same limit used for names.
			identifier = AdditionalStringUtils.abbreviate(identifier, 191);
			String uuid = getStringValueFromNsDictEntry(
					installedProfileDict, "PayloadUUID", StringUtils.EMPTY);
			String name = getStringValueFromNsDictEntry(
					installedProfileDict, "PayloadDisplayName", StringUtils.EMPTY);
			boolean managed = getBooleanValueFromNsDictEntry(
					installedProfileDict, "IsManaged", false);
			boolean encrypted = getBooleanValueFromNsDictEntry(
					installedProfileDict, "IsEncrypted", false);
			boolean hasRemovalPasscode = getBooleanValueFromNsDictEntry(
					installedProfileDict, "HasRemovalPasscode", false);
			InstalledProfile profile = new InstalledProfile();
			profile.setProvisioningProfile(false);
			profile.setDescription(description);
			profile.setIdentifier(identifier);
			profile.setUuid(uuid);
			profile.setEncrypted(encrypted);
			profile.setHasRemovalPasscode(hasRemovalPasscode);
			profile.setIsManaged(managed);
			// A trailing "(...)" in the name is read as the version. For example, "Wifi (3)" gives
			// version "3" and name "Wifi", because a space before "(" is dropped.
			if (StringUtils.endsWith(name, ")") && StringUtils.contains(name, "(")) {
				int counter = name.lastIndexOf("(");
				profile.setVersion(name.substring(counter + 1, name.length() - 1));
				// Only the part before "(" is cut to 191 characters. A name such as A(b)c, which
				// does not end in ")", takes the else branch: the full name is kept and the
				// version is empty.
				profile.setName(StringUtils.abbreviate(StringUtils.removeEnd(name.substring(0, counter), " "), 191));
			} else {
				profile.setName(StringUtils.abbreviate(name, 191));
				profile.setVersion(StringUtils.EMPTY);
			}
			receivedProfiles.add(profile);
		}
		return receivedProfiles;
	}

	protected List<InstalledProfile> parseInstalledProvisioningProfileListResult(NSDictionary dict) {
		LOGGER.trace("parseInstalledProvisioningProfileListResult()");
		List<InstalledProfile> receivedProfiles = new ArrayList<>();
		NSArray installedProfilesList = getElementFromNsDict(dict, "ProvisioningProfileList",
				NSArray.class);
		for (NSObject obj : installedProfilesList.getArray()) {
			NSDictionary installedProvisioningProfileDict = safeNsObjectCast(obj, NSDictionary.class);
			// Empty dictionaries are skipped. ExpiryDate is optional and is set only when present.
			if (!installedProvisioningProfileDict.isEmpty()) {
				NSDate expiryDate = getElementFromNsDict(
						installedProvisioningProfileDict, "ExpiryDate", NSDate.class);
				String uuid = getStringValueFromNsDictEntry(
						installedProvisioningProfileDict, "UUID", "");
				String name = StringUtils.abbreviate(getStringValueFromNsDictEntry(
						installedProvisioningProfileDict, "Name", ""), 191);
				InstalledProfile profile = new InstalledProfile();
				profile.setProvisioningProfile(true);
				profile.setName(name);
				profile.setUuid(uuid);
				if (expiryDate != null) {
					profile.setExpiryDate(expiryDate.getDate());
				}
				receivedProfiles.add(profile);
			}
		}
		return receivedProfiles;
	}

	// The row is keyed by device id and holds the list as JSON. Without a row the list is empty.
	protected List<InstalledAppInfoEntry> readInstalledAppInfoListForDevice(Device device) {
		InstalledAppInfo appInfo = em.find(InstalledAppInfo.class, device.getDeviceId());
		if (appInfo != null) {
			return JSONTools.listFromJson(appInfo.getAppInfoJson(), InstalledAppInfoEntry.class);
		} else {
			return Collections.emptyList();
		}
	}

	// A non-empty list creates the row or replaces its JSON. An empty or null list deletes any
	// existing row, so a missing row means nothing is queued.
	protected void saveInstalledAppInfoListForDevice(Device device, List<InstalledAppInfoEntry> appInfoList) {
		InstalledAppInfo appInfo = em.find(InstalledAppInfo.class, device.getDeviceId());
		if (CollectionUtils.isNotEmpty(appInfoList)) {
			if (appInfo == null) {
				appInfo = new InstalledAppInfo();
				appInfo.setDeviceId(device.getDeviceId());
				appInfo.setAppInfoJson(JSONTools.toJsonString(appInfoList));
				em.persist(appInfo);
			} else {
				appInfo.setAppInfoJson(JSONTools.toJsonString(appInfoList));
			}
		} else if (appInfo != null) {
			em.remove(appInfo);
		}
	}

	// Supplies this class's logger through the NSObjectUtilities interface method.
	@Override
	public org.jboss.logging.Logger getLogger() {
		return LOGGER;
	}

}
