/*
 * Handles signed status and server-information posts from the SMC client app on Android, iOS and
 * Windows Phone devices. A status post is checked against the device's signature, parsed into a
 * platform-specific JSON type and passed to a platform handler. That handler syncs enrollment
 * state, installed apps, certificates, profiles and secondary Dalvavio apps on the shared Device
 * entity. finalizeStatusRequestAndGenerateResponse then refreshes tokens, dates, compliance and
 * trigger schedules and builds a response with features, server information, Knox and AFW
 * sections, the enterprise app list and commands. The platform handlers are MANDATORY and need a
 * caller transaction, such as the REQUIRES_NEW one opened by the two entry points. When the
 * response carries no commands, push triggers may be sent instead.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidenterprise.model.Policy;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.clientapi.backend.DeviceSyncTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiError;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientFeatures;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandPreProcessor;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.DeviceDecommissionService;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.DeviceTriggerService;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.json.SamsungSafeConfigurationJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.InstalledDalvavioApp;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.SmcAppDataAndroidJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.SmcAppDataIosJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.SmcAppResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.SmcServerInformationDataJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.SmcServerInformationResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.SmcStatusRequestAndroidJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.SmcStatusRequestIosJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.SmcStatusRequestWindowsPhoneJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.SmcStatusResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.SmSecBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.StatusBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppDataJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.CommandJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.ServerDeviceInformationJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;
import com.dalvavio.mobilecontrol.server.commons.afw.AndroidForWorkConnectionManager;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwAppDAO;
import com.dalvavio.mobilecontrol.server.commons.afw.FactoryResetProtectionDTO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppAdamIdCache;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObjectError;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.CertificateType;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRecommendedStatus;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserUtils;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * Business logic for status and server information post requests of the SMC app.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class SmcBean extends StatusBean {

  // Also returned by getLogger, so logging done by the StatusBean superclass appears under this
  // class.
  private static final Logger LOGGER = Logger.getLogger(SmcBean.class);

  // Built once when the class loads, from the methods of SmcCommandPreProcessor and keyed by
  // transition type. getTransitionPreprocessors hands it to the superclass.
  private final static Map<TransitionType, Method> TRANSITION_PREPROCESSORS =
    StatusBean.createTransitionPreprocessMap(SmcCommandPreProcessor.class);

  // Shared log prefix written by each of the three platform branches once a status post has passed
  // validation and parsing.
  public static final String VALIDATED_AND_PARSED_POST_STATUS_REQUEST_OF = "validated and parsed post status request of ";

  // Shared Jackson-backed factory that retrievePlaystorePolicyFromAndroidProfile uses to parse a
  // decoded play store policy into a Policy model.
  public static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
  // Used to process a Windows Phone enrollment transition once it is marked successful, and handed
  // to the superclass through getTransitionStateHandler.
  @Inject
  private TransitionStateHandler transitionStateHandlerSub;
  // Sends every push trigger this class builds: the delayed iOS MDM trigger, the Windows WNS
  // trigger and the SmSec triggers over GCM and APNS.
  @Inject
  private DeviceTriggerService deviceTriggerService;
  // triggerSmSecIfNeeded asks it for SmSec's assigned-object key and its relevance and removal
  // rules, so SmSec policy changes can be detected here.
  @Inject
  protected SmSecBean smSecBean;
  // Adds the activate and trigger Dalvavio app commands to a managed device's command list, and is
  // the superclass's command preprocessor via getCommandPreProcessor.
  @Inject
  private SmcCommandPreProcessor smcCommandPreProcessor;
  // Google Android Enterprise access: asynchronous app installs, enabling play services and
  // pushing play store policies for a device.
  @Inject
  private AndroidForWorkConnectionManager afwConnectionManager;
  // Runs on every finalized status request, after the management type is refreshed and before the
  // response with its compliance violation report is built.
  @Inject
  protected ComplianceCheckerBean complianceCheckerBean;

  // Counted by product id with the "app:" prefix and by customer id; a count above zero means the
  // secondary app is approved for that customer.
  @Inject
  protected ApprovedAfwAppDAO approvedAfwAppDAO;

  // syncInstalledDalvavioApps uses it to decommission SmSec or the Dalvavio container once the
  // client no longer reports them as installed.
  @Inject
  protected DeviceDecommissionService deviceDecommissionService;

  // Supplies the recommended and required apps of a device group, filtered by the app types that
  // listRecommendedAppsForDevice selects.
  @Inject protected AppDAO appDao;
  // Holds the Apple VPP adam ids per customer; apps for user-enrolled iOS devices are kept only
  // when their store id appears here.
  @Inject
  protected AppleVppAdamIdCache appleVppAdamIdCache;

  // Entry point for a status post, in its own new transaction. Steps run in a fixed order: input
  // checks, device load, signature check over the raw bytes, parse, platform handling, then
  // response. A device on none of the three platforms, or a parse that yields null, ends in a
  // bad-body ClientApiOperationException whose response is HTTP 200 with a JSON error body.
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public Response handlePostStatusRequest(Long deviceId, String signature, byte[]
    data) throws ClientApiOperationException {


    // validation
    validateInput(deviceId, signature, data);
    // validateSignature needs the loaded device, so loading comes first; the body is parsed only
    // after the signature is accepted.
    Device device = loadDevice(deviceId);
    validateSignature(device, data, signature);

    StatusRequestJson<? extends AppDataJson<? extends PushInformationJson>> statusReqJson = null;
    // Passed to processInitialInformationForAllPlatforms and later read by
    // createStatusResponseJson under "knoxPremiumKeyChecksumDevice" to decide whether the Knox key
    // must be sent again.
    Map<String, String> informationToCheck = new HashMap<>();
    if (device.getOs().isAndroidPlatform()) {
      statusReqJson = parseData(data, device, SmcStatusRequestAndroidJson.class);
    } else if (device.getOs().isIosPlatform()) {
      statusReqJson = parseData(data, device, SmcStatusRequestIosJson.class);
    } else if (device.getOs().isWinPhonePlatform()) {
      statusReqJson = parseData(data, device, SmcStatusRequestWindowsPhoneJson.class);
    }

    // Also catches the case where no platform branch ran, because statusReqJson starts as null.
    if (statusReqJson == null) {
      throw new ClientApiOperationException(
        "Status request JSON could not be parsed.",
        Response.ok(ClientApiError.buildBadBodyParameter(),
          MediaType.APPLICATION_JSON).build()
        );
    }

    // The "smc_app." prefix matches the device property namespace this class writes, as in
    // smc_app.enrolled.
    processInitialInformationForAllPlatforms(device, statusReqJson, informationToCheck, "smc_app.");

    // The cast matches because the same OS test chose the parse class above; branches must stay in
    // the same order as the parse branches.
    if (device.getOs().isAndroidPlatform()) {
      // check and process payload
      SmcStatusRequestAndroidJson statusReqJsonAnd = (SmcStatusRequestAndroidJson) statusReqJson;
      LOGGER.debug(VALIDATED_AND_PARSED_POST_STATUS_REQUEST_OF + device);
      handlePostStatusRequestForAndroid(device, statusReqJsonAnd);
    } else if (device.getOs().isIosPlatform()) {
      SmcStatusRequestIosJson statusReqJsonIos = (SmcStatusRequestIosJson) statusReqJson;
      LOGGER.debug(VALIDATED_AND_PARSED_POST_STATUS_REQUEST_OF + device);
      handlePostStatusRequestForIos(device, statusReqJsonIos);
    } else if (device.getOs().isWinPhonePlatform()) {
      SmcStatusRequestWindowsPhoneJson statusReqJsonWp = (SmcStatusRequestWindowsPhoneJson) statusReqJson;
      LOGGER.debug(VALIDATED_AND_PARSED_POST_STATUS_REQUEST_OF + device);
      handlePostStatusRequestForWindowsPhone(device, statusReqJsonWp);
    }
    // Recomputed only after the platform handler, since that handler may decommission the Dalvavio
    // container and change which containers are enrolled.
    device.setContainerActive(DeviceUtils.isAnyDeviceContainerEnrolled(device));

    // generate response
    return finalizeStatusRequestAndGenerateResponse(device, informationToCheck, statusReqJson.getAppIdentifier(), statusReqJson);

  }

  // Android flow: a device whose primary app is SMC or the Dalvavio container gets primary-app
  // enrollment handling; any other device only gets smc_app.enrolled set to true. The general
  // Android handler and app sync run for every Android device, while certificate, profile, Android
  // Enterprise and secondary-app steps are skipped for container-primary devices.
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public void handlePostStatusRequestForAndroid(Device device, SmcStatusRequestAndroidJson statusReqJson) throws ClientApiOperationException {
    if (DeviceUtils.isSmcPrimaryApp(device) || DeviceUtils.isDalvavioContainerPrimaryApp(device)) {
      handlePostStatusRequestForAndroidPrimaryEnrolledApp(device, statusReqJson, TransitionType.enroll, "", true);
    } else {
      // Stored as a server-side property through BooleanParser's text form of true, so later reads
      // go through the same parser.
      device.setProperty("smc_app.enrolled", BooleanParser.parseStringText(true), DevicePropertyType.server);
    }
    // Runs for every Android device, whether or not the primary-app branch above ran first.
    handlePostStatusRequestForAndroid(device, statusReqJson, TransitionType.enroll, "", true);

    // Installed apps are synced even for container-primary devices, unlike the steps in the block
    // below.
    syncInstalledApps(device, statusReqJson.getAppData().getInstalledApps());

    // Certificates, profiles, the Android Enterprise policy and Dalvavio app decommissioning are
    // skipped when the Dalvavio container app is the primary app.
    if (!DeviceUtils.isDalvavioContainerPrimaryApp(device)) {
      syncInstalledCertificates(device, statusReqJson.getAppData().getInstalledCertificates());
      syncInstalledProfiles(device, statusReqJson.getAppData().getInstalledProfiles());
      handlePostStatusRequestForAndroidEnterprise(device);
      syncInstalledDalvavioApps(device, statusReqJson.getAppData().getInstalledDalvavioApps());
    }
  }

  // Decommissions secondary Dalvavio apps that are enrolled on the server but missing from the
  // client's report. A null list means nothing was reported and nothing is decommissioned; an
  // empty list decommissions every enrolled one. For example, SSW enrolled and a report of [SMSEC]
  // gives sswInstalled and sseInstalled both false, so the container is decommissioned while SmSec
  // stays.
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public void syncInstalledDalvavioApps(Device device, List<InstalledDalvavioApp> installedDalvavioAppsFromStatusData) {

    if (installedDalvavioAppsFromStatusData != null) {

      boolean smSecAppEnrolled = DeviceUtils.isSmSecAppEnrolled(device);
      boolean sseAppEnrolled = DeviceUtils.isSseAppEnrolled(device);
      boolean sswAppEnrolled = DeviceUtils.isSswAppEnrolled(device);

      boolean smSecInstalled = installedDalvavioAppsFromStatusData.contains(InstalledDalvavioApp.SMSEC);
      boolean sswInstalled = installedDalvavioAppsFromStatusData.contains(InstalledDalvavioApp.SSW);
      boolean sseInstalled = installedDalvavioAppsFromStatusData.contains(InstalledDalvavioApp.SSE);

      // SmSec is decommissioned with a null first argument and the device, only when it is
      // enrolled and not reported.
      if (smSecAppEnrolled && !smSecInstalled) {
        deviceDecommissionService.decommissionSMSec(null,device);
      }

      // SSW and SSE share one container: it is removed only when at least one of them is enrolled
      // and neither is reported as installed.
      if ((sswAppEnrolled || sseAppEnrolled) && (!sswInstalled && !sseInstalled)) {
        deviceDecommissionService.decommissionDalvavioContainer(device);
      }
    }
  }


  // iOS order differs from Android: the general iOS handler and the secondary-app sync run before
  // the primary-app step, and the sync runs for every iOS device, container-primary or not.
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public void handlePostStatusRequestForIos(Device device, SmcStatusRequestIosJson statusReqJson) throws ClientApiOperationException {
    handlePostStatusRequestForIos(device, statusReqJson, "");

    syncInstalledDalvavioApps(device, statusReqJson.getAppData().getInstalledDalvavioApps());

    if (DeviceUtils.isSmcPrimaryApp(device) || DeviceUtils.isDalvavioContainerPrimaryApp(device)) {
      handlePostStatusRequestForIosPrimaryEnrolledApp(device, statusReqJson, "");
    } else {
      device.setProperty("smc_app.enrolled", BooleanParser.parseStringText(true), DevicePropertyType.server);
    }
  }

  // Windows Phone: after the general handler, nothing more happens until the OmaDmBootstrapped
  // property parses as true. From then on each status post can finish a pending enrollment, sets
  // the device managed and runs the SMC app reconfiguration transition.
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public void handlePostStatusRequestForWindowsPhone(Device device, SmcStatusRequestWindowsPhoneJson statusReqJson) throws ClientApiOperationException {
    handlePostStatusRequestForWindowsPhone(device, statusReqJson, "");

    if (BooleanParser.isValueTrue(device.getPropertyValue("OmaDmBootstrapped"))) {

      // Check if there is an enrollment that can be finished
      Transition activeTransition = findActiveTransition(device, TransitionType.enroll);
      if (activeTransition != null) {
        // Marks the enrollment as successful on behalf of "system" and records performance events
        // before the state handler processes it.
        activeTransition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        transitionStateHandlerSub.handleTransitionState(activeTransition);

        // The managed state is still the state before this request here, because setManagedState
        // runs only further down; the last event argument is true only for a device that was not
        // managed yet.
        if (!ManagedState.managed.equals(device.getManagedState())) {
          eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, "mdm_agent", true));
        } else {
          eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, "mdm_agent", false));
        }

        // After an enrollment finishes, other devices with the same serial are unmanaged so that
        // only this device stays managed for that serial.
        deviceDAO.unmanageDevicesWithSameSerial(device, "system");
      }

      // The managed state is set on every status request once bootstrapped, not only when a
      // transition finished; the enrollment date only when an enrollment finished or the device
      // becomes managed.
      if (activeTransition != null || !ManagedState.managed.equals(device.getManagedState())) {
        // Stored as epoch milliseconds in text form.
        device.setProperty("enrollmentDate", String.valueOf(System.currentTimeMillis()), DevicePropertyType.server);
      }
      // Set on every bootstrapped status post, even without a finished transition.
      device.setManagedState(ManagedState.managed);

      // reconfiguration transition
      handleReconfigureSmcAppTransition(device, statusReqJson);
    }
  }

  // Finalizes a status request. The order matters: the download token check reads the last app
  // sync date, so it must run before that date is overwritten; the management type is refreshed
  // before the compliance check uses it; compliance runs before the response whose violation
  // report depends on it.
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public Response finalizeStatusRequestAndGenerateResponse(Device device, Map<String,
    String> informationToCheck, String appIdentifier, StatusRequestJson<? extends AppDataJson<? extends PushInformationJson>> statusReqJson)
    throws ClientApiOperationException {

    Customer customer = device.getCustomer();

    // generate app download security token if necessary
    generateDownloadAppSecurityTokenIfNecessary(device, isEnterpriseOnDemandSupported(statusReqJson));

    // update lastSeenData now
    device.setLastSeenDate(new Date());
    // Both dates get the same moment in practice; the next non-on-demand token check measures its
    // 2 minute window from this value.
    device.setLastAppSyncDate(new Date());

    // Update the temporary management type to check compliance
    DeviceUtils.refreshManagementType(device);

    // Check device compliance
    complianceCheckerBean.checkDeviceCompliance(device);

    // install secondary Dalvavio apps required by assigned policies on AFW enrolled devices
    if(DeviceUtils.isAfwEnrolled(device) && device.getUser() != null){
      // Only called with a user, because installing a secondary app reads the user's
      // google_user_id.
      handleAfwSecondaryAppPolicies(device,customer);
    }

    // schedule the next MDM app sync trigger and reset the last one
    scheduleNextMdmAppSyncTrigger(device);
    // Resets the last trigger marker to "0" after the next trigger time has been stored.
    device.setProperty("Last MDM App Sync Trigger", "0", DevicePropertyType.server);

    // Built after all state changes above, so features, server information and commands reflect
    // this request's updates.
    SmcStatusResponseJson statusResponse = createStatusResponseJson(device, informationToCheck, appIdentifier, customer,statusReqJson);
    // check commands
    if (CollectionUtils.isEmpty(statusResponse.getAppResponse().getCommands())) {
      // An empty command list is the cue for the push triggers and the migration check in
      // handleStatusResponseContainsNoCommands.
      handleStatusResponseContainsNoCommands(device);
    }

    LOGGER.debug("SMC Status request processed for " + device);
    return Response.ok(statusResponse, MediaType.APPLICATION_JSON).build();
  }

  // Builds the response body. Managed and enrolling devices are flagged as managed, but commands,
  // apps and the AFW section are produced only for managed devices. Non-AFW devices get the
  // enterprise app list and its checksum; AFW devices with a user get AFW config commands,
  // container commands and the AFW section; AFW devices without a user get only the base commands.
  protected SmcStatusResponseJson createStatusResponseJson(Device device, Map<String, String> informationToCheck,
                                                                       String appIdentifier,
                                                                       Customer customer,
                                                                       StatusRequestJson<? extends AppDataJson<? extends PushInformationJson>> statusReqJson)
    throws ClientApiOperationException {
    // create status response JSON
    SmcStatusResponseJson statusResponse = new SmcStatusResponseJson();
    statusResponse.setAppIdentifier(appIdentifier);
    statusResponse.setAppResponse(new SmcAppResponseJson());
    statusResponse.getAppResponse().
      setComplianceViolations(createComplianceViolationReport(device));
    statusResponse.getAppResponse().setFeatures(createFeatureList(device));
    statusResponse.getAppResponse().setServerDeviceInformation(createServerDeviceInformation(customer, device));
    statusResponse.getAppResponse().setSupport(createSupport(customer));
    // Knox is null unless a new license key must be delivered; the device-side checksum comes from
    // the request information gathered earlier.
    statusResponse.getAppResponse().setKnox(createKnox(customer, device, informationToCheck.get("knoxPremiumKeyChecksumDevice")));
    statusResponse.setSupportedApiVersions(ClientApiConstants.SUPPORTED_API_VERSIONS);

    // Applied to the app response after its other sections are set; the settings themselves come
    // from the superclass.
    applyBaiduSettings(device, customer, statusResponse.getAppResponse());

    // create device policies and commands
    if (ManagedState.managed.equals(device.getManagedState()) ||
      ManagedState.enrolling.equals(device.getManagedState())) {
      // An enrolling device reports as managed to the client, yet gets no commands below because
      // those need the managed state.
      statusResponse.setDeviceManaged(true);
    }

    List<CommandJson> commandList = new ArrayList<>();
    if (ManagedState.managed.equals(device.getManagedState())) {

      // Base commands from the superclass first, then the Dalvavio app activation and trigger
      // commands, keeping this order in the response.
      commandList.addAll(createCommandList(device));
      commandList.addAll(smcCommandPreProcessor.preProcessActivateDalvavioAppCommands(device));
      commandList.addAll(smcCommandPreProcessor.preProcessTriggerDalvavioAppCommands(device));

      if(!DeviceUtils.isAfwEnrolled(device)) {
        EnterpriseAppStoreDTO enterpriseAppStoreDTO = createApplicationList(customer, device,statusReqJson);
        statusResponse.getAppResponse().setApps(enterpriseAppStoreDTO.getAppList());
        // The checksum stays null when the client lacks on-demand support, since only
        // handleEnterpriseAppStoreOnDemandChecksum sets it.
        statusResponse.getAppResponse().getServerDeviceInformation().setEnterpriseAppsChecksum(enterpriseAppStoreDTO.getChecksum());
      } else if(device.getUser() != null){
        String assignedObjectKey = DeviceUtils.getAfwAssignedObjectKey(device);
        commandList.addAll(syncAfwConfig(device, assignedObjectKey));
        commandList.addAll(createContainerCommandList(device));
        statusResponse.getAppResponse().setAfw(createAfw(customer, device));
      }

    }

    // Always set, so the client receives an empty list rather than none when no command applies.
    statusResponse.getAppResponse().setCommands(commandList);
    return statusResponse;
  }

  /**
   * prepare and send server device information
   */
  protected ServerDeviceInformationJson
  createServerDeviceInformation(
    Customer customer, Device device) {
    // May be null, for example when a non-Android device has no positive sync gap criterion.
    String syncInterval = resolveAppSyncInterval(device,customer);

    // prepare custom SMC app title
    String customAppTitle = null;
    // The custom title is sent only when activated in the configuration; otherwise null is passed.
    if(config.isCustomSmcAppTitleActivated()) {
      customAppTitle = config.getCustomSmcAppTitle();
    }

    // Locate uses general.locate alone. Admin locate needs general.allowAdminLocate true and
    // general.locateCapabilityGranted true, with a missing grant value counting as true by
    // default. The last argument is always false here.
    return new ServerDeviceInformationJson(
      device.getName(),
      syncInterval,
      customAppTitle,
      "SMC " + serverInformation.getServerVersion(),
      BooleanParser.isValueTrue(customer.getPropertyValue("general.locate")),
      BooleanParser.isValueTrue(customer.getPropertyValue("general.allowAdminLocate")) &&
        BooleanParser.isValueTrueOrDefault(customer.getPropertyValue("general.locateCapabilityGranted"),
          true),
      getContainerLockState(device),
      DeviceUtils.getClientLogLevelConfiguredOnServer(device),
      false
    );
  }

  // A migration transition takes priority: when one is created, no push triggers are sent.
  // Otherwise iOS devices with APNS data get an MDM trigger delayed by 5 seconds, Windows Phone
  // devices with WNS data get a WNS trigger, and the SmSec trigger check runs for every platform.
  protected void handleStatusResponseContainsNoCommands(Device device) {

    boolean migrationTransitionCreated = centralExportRedirectService.checkAndCreateMigrateTransition(device);

    if (!migrationTransitionCreated) {
      if (device.getOs().isIosPlatform() && DeviceUtils.isAPNSDataAvailable(device)) {
        deviceTriggerService.sendTriggerMessage(
          TriggerMessage.buildIosMdmTriggerMessage(device.getDeviceId(), DeviceTriggerService.APNS_TRIGGER_DELAY_5_SEC, true),
          device);
      }
      if (device.getOs().isWinPhonePlatform() && DeviceUtils.isWNSDataAvailable(device)) {
        triggerSmcViaWns(device);
      }
      triggerSmSecIfNeeded(device);
    }
  }

  /**
   * Installs the Dalvavio secondary apps (SMSec, SSW, SSE) via AFW if an assigned policy needs them
   * and they are not installed yet.
   */
  protected void handleAfwSecondaryAppPolicies(Device device, Customer customer){
    //app ids need both the "app:" prefix and the id without the prefix
    String androidSmsecId = config.getAndroidSmsecId();
    String androidSmsecIdAfw = "app:" + androidSmsecId;
    String androidSmsecName = config.getAndroidSmsecTitle();

    String androidSswId = config.getAndroidSswId();
    String androidSswIdAfw = "app:" + androidSswId;
    String androidSswName = config.getAndroidSswTitle();

    String androidSseId = config.getAndroidSseId();
    String androidSseIdAfw = "app:" + androidSseId;
    String androidSseName = config.getAndroidSseTitle();

    // Only these three ids count as installed secondary apps; other installed apps are dropped
    // from the set.
    List<String> dalvavioAppIds = Arrays.asList(androidSmsecId, androidSswId, androidSseId);
    Set<String> installedAppIds = device.getInstalledApps().stream().
      filter(app -> dalvavioAppIds.contains(app.getIdentifier())).
      map(app -> app.getIdentifier()).
      collect(Collectors.toSet());

    // Deleted assignments have a null assigned object and are skipped before the payload checks
    // read it.
    Predicate<? super AssignedObject> assignedNotNull = ao -> ao.getAssigned() != null;

    // an assigned policy contains a SMSec specific payload
    if(device.
      getAssignedObjects().
      stream().
      filter(assignedNotNull).
      anyMatch(ao-> ManagedObjectUtils.containsSmsecSpecificPayload(ao.getAssigned()))){
      handleAfwSecondaryAppAssignment(customer, device, androidSmsecId, androidSmsecIdAfw, androidSmsecName, installedAppIds);
    }

    // an assigned policy contains a container configuration relevant to SSW
    if(device.
      getAssignedObjects().
      stream().
      filter(assignedNotNull).
      anyMatch(ao-> ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSsw(ao.getAssigned()))){
      handleAfwSecondaryAppAssignment(customer, device, androidSswId, androidSswIdAfw, androidSswName, installedAppIds);
    }

    // an assigned policy contains a SSE specific payload
    if(device.
      getAssignedObjects().stream().
      filter(assignedNotNull).
      anyMatch(ao-> ManagedObjectUtils.containsSseSpecificPayload(ao.getAssigned()))){
      handleAfwSecondaryAppAssignment(customer, device, androidSseId, androidSseIdAfw, androidSseName, installedAppIds);
    }
  }

  /**
   * Triggers the installation of a secondary app if it is not installed yet, or fires an event
   * if the app is not approved for the customer.
   */
  protected void handleAfwSecondaryAppAssignment(Customer customer, Device device, String appId, String appIdAfw,
    String appName, Set<String> installedAppIds){
    boolean appInstalled = installedAppIds.contains(appId);
    if(appInstalled){
      return;
    }

    // Any count above zero counts as approved, so duplicate approvals behave like one.
    boolean appApproved = approvedAfwAppDAO.countByProductId(appIdAfw,customer.getCustomerId()) > 0;
    if(!appApproved){
      eventDataEvents.fire(EventGenerator.generateAfwRequiredAppNotApproved(customer, appId,appName));
    } else {
      String afwDeviceId = device.getPropertyValue("afw_android_id");
      String afwUserId = device.getUser().getPropertyValue("google_user_id");
      afwConnectionManager.installAppAsync(customer.getCustomerId(), afwUserId, afwDeviceId, appIdAfw);
    }
  }

  // add sync interval
  protected String resolveAppSyncInterval(Device device, Customer customer){
    String syncInterval = null;

    OsPlatform platform = device.getOs().getPlatform();
    if(OsPlatform.android.equals(platform)){
      syncInterval = customer.getPropertyValue("android.ClientSyncInterval");
    } else {
      ComplianceCriteriaSet ccs = DeviceUtils.getActiveComplianceCriteriaSet(device);
      ComplianceCriteria criterion = null;

      if(OsPlatform.windowsphone.equals(platform)){
        criterion = ccs.getComplianceCriteria(ComplianceCriteriaType.wp_max_app_sync_gap, platform);
      } else if(OsPlatform.ios.equals(platform)){
        criterion = ccs.getComplianceCriteria(ComplianceCriteriaType.ios_max_app_sync_gap, platform);
      }

      if(criterion != null) {
        // Non-numeric values become 0 and are then treated like a missing criterion.
        long syncIntervalLong = NumberUtils.toLong(criterion.getValue(), 0L);
        if (syncIntervalLong > 0L) {
          syncIntervalLong = (syncIntervalLong / 1000L) / 60L;
          syncInterval = String.valueOf(syncIntervalLong);
        }
      }
    }
    return syncInterval;
  }

  // Builds AFW config commands for the given active-object key. A deleted assignment that still
  // has an active entry produces a remove-config command and its error is reset; a deleted one
  // without an entry is skipped; any other assignment goes through createApplyAfwPolicyCommand.
  protected List<CommandJson> syncAfwConfig(Device device, String assignedObjectKey){
    List<CommandJson> commands = new ArrayList<>();

    for(AssignedObject assignedObject : device.getAssignedObjects()) {

      // Handle a deleted AFW product set container config
      if (assignedObject.getAssigned() == null &&
        assignedObject.getActiveAssignedObjects().get(assignedObjectKey) != null) {

        generateRemoveAppConfigAndHandleError(
          device,
          commands,
          assignedObject);

        // Read again after the remove step rather than reused from the condition, with a null
        // check in case the entry is gone by now.
        ActiveAssignedObject activeAssignedObject = assignedObject.getActiveAssignedObjects().get(assignedObjectKey);
        if (activeAssignedObject != null) {
          activeAssignedObject.setError(ActiveAssignedObjectError.NO_ERROR);
        }
        continue;
      } else if (assignedObject.getAssigned() == null) {
        // If there is no assigned object, do nothing
        continue;
      }

      createApplyAfwPolicyCommand(device, commands, assignedObject, assignedObjectKey);
    }

    return commands;
  }

  // Only Android profiles of the AFW configuration or AFW device owner configuration type are
  // applied. When an update is due, the latest revision becomes a command, the plain key is
  // cleared and the revision is recorded as pending under the key plus " - currently applying".
  // Any exception goes to handlePolicyAssignmentException and adds no command.
  protected void createApplyAfwPolicyCommand(Device device, List<CommandJson> commands, AssignedObject assignedObject, String assignedObjectKey){
    // only Android profiles are relevant
    if (!(assignedObject.getAssigned() instanceof AndroidProfile)){
      return;
    }

    AndroidProfile tmpAndroidProfile = (AndroidProfile) assignedObject.getAssigned();
    // only AFW configuration profiles are applied here
    if (!AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(tmpAndroidProfile.getAndroidProfileType()) &&
      !AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(tmpAndroidProfile.getAndroidProfileType())){
      return;
    }

    ActiveAssignedObject active = assignedObject.getActiveAssignedObjects().get(assignedObjectKey);
    boolean updateNeeded = ManagedObjectUtils.isUpdateOfPolicyNeeded(
      active,
      assignedObject);

    if (updateNeeded) {

      // Get last revision of the assigned managed object
      ManagedObjectRevision toApply = managedObjectRevisionService.getLastRevision(assignedObject.getAssigned().getManagedObjectId());

      try {
        LOGGER.debug("Generating apply afw config command for " + toApply);
        CommandJson command = generateApplyAfwConfigCommandJson(toApply, device);

        assignedObject.setActiveRevision(assignedObjectKey, null, ActiveAssignedObjectError.NO_ERROR);
        assignedObject.setActiveRevision(assignedObjectKey + " - currently applying", toApply, ActiveAssignedObjectError.NO_ERROR);

        // Force update is reset only after the command is in the list, so a failure above leaves
        // the force flag for the next request.
        commands.add(command);
        ManagedObjectUtils.resetForceUpdate(active);
      } catch (Exception e) {
        handlePolicyAssignmentException(assignedObject, toApply, e, assignedObjectKey);
      }
    }
  }

  /**
   * If SmSec is enrolled and there are changes in assigned objects which are relevant for SmSec,
   * send a trigger to the device to ensure the client synchronizes immediately
   */
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public void triggerSmSecIfNeeded(final Device device) {
    if (DeviceUtils.isSmSecAppEnrolled(device)) {
      // SmSec is enrolled
      LOGGER.debug("SmSec is enrolled, looking for changes in assigned objects");
      boolean syncSmSec = false;

      for (AssignedObject assignedObject : device.getAssignedObjects()) {
        // If the assigned object is deleted but there is still an active version
        if (assignedObject.getAssigned() == null && assignedObject.getActiveAssignedObjects().get(smSecBean.getAssignedObjectKey(device.getOs().getPlatform())) != null) {
          syncSmSec = true;
          break;
        } else if (assignedObject.getAssigned() == null) {
          // If there is no assigned object, do nothing
          continue;
        }

        // If assignment should be removed
        if (smSecBean.checkIfAssignmentShouldBeRemoved(assignedObject)) {
          syncSmSec = true;
          break;
        }

        // Check if the assigned object is relevant for SmSec
        if (smSecBean.checkIfManagedObjectIsRelevantForApp(assignedObject.getAssigned())) {
          ActiveAssignedObject active = assignedObject.getActiveAssignedObjects().get(smSecBean.getAssignedObjectKey(device.getOs().getPlatform()));
          if (ManagedObjectUtils.isUpdateOfPolicyNeeded(active, assignedObject)) {
            syncSmSec = true;
            // Force update is reset only in this case; the first two reasons leave the
            // assignment's flags untouched.
            ManagedObjectUtils.resetForceUpdate(active);
            break;
          }
        }
      }
      //if we found a changed smSec relevant assignment
      if (syncSmSec) {
        LOGGER.debug("significant changes detected, triggering SmSec app of device");
        if (device.getOs().isAndroidPlatform()) {
          triggerSmSecViaGcm(device);
        } else if (device.getOs().isIosPlatform()) {
          triggerSmSecViaApns(device);
        }
      } else {
        LOGGER.debug("no significant changes detected, NOT triggering SmSec app of device");
      }
    }
  }

  // Builds the Android SmSec trigger from the device id alone and sends it through the trigger
  // service.
  public void triggerSmSecViaGcm(Device device) {
    LOGGER.debug("triggerSmSecViaGcm()");
    TriggerMessage triggerMessage = TriggerMessage.buildAndroidSmSecTriggerMessage(device.getDeviceId());
    deviceTriggerService.sendTriggerMessage(triggerMessage, device);
  }

  // The iOS SmSec trigger uses the "iossmsecapp.silent" key as its message type.
  public void triggerSmSecViaApns(Device device) {
    deviceTriggerService.sendTriggerMessage(
      TriggerMessage.buildIosSmSecAppTriggerMessage(
        device.getDeviceId(),"iossmsecapp.silent"),
      device);

  }

  // Triggers the MDM side of a Windows Phone device over WNS; it is called only when WNS data
  // exists.
  public void triggerSmcViaWns(Device device) {
    LOGGER.debug("triggerSmcViaWns()");
    TriggerMessage triggerMessage = TriggerMessage.buildWindowsMdmTriggerMessage(device.getDeviceId());
    deviceTriggerService.sendTriggerMessage(triggerMessage, device);
  }

  /**
   * {@inheritDoc}<br>
   * <p>
   * Besides the basic features, further client features are transmitted according to the managed state
   * and enrollment type of the device and the customer configuration.
   */
  @Override
  public List<String> createFeatureList(Device device) {
    // Support, messages and compliance violations are sent to every device, whatever its managed
    // state.
    List<String> features = new ArrayList<String>();

    // basic client features
    features.add(ClientFeatures.SUPPORT.toString());
    features.add(ClientFeatures.MESSAGES.toString());
    features.add(ClientFeatures.COMPLIANCE_VIOLATIONS.toString());

    // The customer comes from the device group here; locate for admins needs only one of the two
    // properties, while createServerDeviceInformation requires allowAdminLocate together with the
    // capability grant.
    Customer customer = device.getDeviceGroup().getCustomer();
    boolean locateForAdminAllowed = BooleanParser.isValueTrue(customer.getPropertyValue("general.allowAdminLocate")) ||
      BooleanParser.isValueTrue(customer.getPropertyValue("general.locate"));

    // add features based on the enrollment state
    if (ManagedState.managed.equals(device.getManagedState())) {

      // AFW or EMM depending on who is in control about device management
      if (DeviceUtils.isAfwEnrolled(device)) {
        // AFW and enterprise apps exclude each other, following who controls app delivery for the
        // device.
        features.add(ClientFeatures.AFW_APPS.toString());
      } else {
        features.add(ClientFeatures.ENTERPRISE_APPS.toString());
      }

      // Devices enrolled only with the Dalvavio container get no app protection, app control, locate
      // or traffic statistics features.
      if (!DeviceUtils.isDalvavioContainerOnlyEnrolled(device)) {
        features.add(ClientFeatures.APP_PROTECTION.toString());
        features.add(ClientFeatures.APP_CONTROL.toString());

        if (locateForAdminAllowed) {
          features.add(ClientFeatures.LOCATE.toString());
        }

        // Any non-blank value in the TEM plan size property enables mobile traffic statistics; the
        // value itself is not read.
        if(StringUtils.isNotBlank(device.getPropertyValue("TEM plan size MB"))){
          features.add(ClientFeatures.MOBILE_TRAFFIC_STATS.toString());
        }
      }
    }

    // Unenrollment denial depends only on the customer property, so unmanaged devices can receive
    // it too.
    if (BooleanParser.isValueTrue(customer.getPropertyValue("client.features.userInitiatedUnenrollmentDenial"))) {
      features.add(ClientFeatures.USER_INITIATED_UNENROLLMENT_DENIAL.toString());
    }


    LOGGER.debug("created feature list for " + device);
    return features;
  }


  /**
   * Samsung Knox<br>
   * <p>
   * Creates the Knox section containing the Knox premium license key, encrypted with the client certificate,
   * if Knox is available and the device does not have the current key yet.
   */
  public SmcAppResponseJson.KnoxJson createKnox(Customer customer, Device device, String knoxPremiumKeyChecksumDevice)
    throws ClientApiOperationException {

    SmcAppResponseJson.KnoxJson knox = null;

    // only if Knox is available
    if (DeviceUtils.isKnoxAvailable(device)) {

      String knoxPremiumKey = customer.getPropertyValue("samsung.knox.licenseKey");

      if (knoxPremiumKey != null) {

        // calculate checksum in order to check if knoxPremiumKey has been provided already
        String knoxPremiumKeyChecksumCurrent = DigestUtils.sha256Hex(knoxPremiumKey);

        // return null if license key has been provided already
        if (knoxPremiumKeyChecksumDevice == null || !knoxPremiumKeyChecksumDevice.equals(knoxPremiumKeyChecksumCurrent)) {


          Certificate clientCert = loadClientCertificate(device);

          // encrypt knox premium key for the device
          byte[] knoxPremiumKeyEncrypted;
          try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, clientCert.getPublicKey());
            knoxPremiumKeyEncrypted = cipher.doFinal(knoxPremiumKey.getBytes(StandardCharsets.UTF_8));
          } catch (GeneralSecurityException | IllegalArgumentException e) {
            String error = "could not encrypt knox premium license key for device: " + device;
            LOGGER.error(error, e);

            Response response = Response.ok(ClientApiError.buildInternalServerError(), MediaType.APPLICATION_JSON).build();
            throw new ClientApiOperationException(error, response);
          }

          knox = new SmcAppResponseJson.KnoxJson();
          knox.setPremiumLicenseKey(knoxPremiumKeyEncrypted);


        }
        // Logged whenever a key exists, including when the device already has it and knox stays
        // null.
        LOGGER.debug("created Knox section for " + device);
      }
    }

    return knox;
  }

  /**
   * Creates the AFW section with the factory reset protection ids for device owner enrolled devices,
   * if factory reset protection is configured for the customer and not deactivated for the device.
   */
  public SmcAppResponseJson.AfwJson createAfw(Customer customer, Device device){
    SmcAppResponseJson.AfwJson afw = null;

    boolean afwDeviceOwnerEnrolled = DeviceUtils.isAfwDeviceOwnerEnrolled(device);
    boolean frpCustomerConfigured = CustomerUtils.isFactoryResetProtectionConfigured(customer);
    boolean frpForDeviceDeactivated = DeviceUtils.isFactoryResetProtectionDeactivatedByAdmin(device);

    if(afwDeviceOwnerEnrolled && frpCustomerConfigured && !frpForDeviceDeactivated) {
      String frpIdsStr = customer.getPropertyValue("android.afw.factoryResetProtection.idList");
      List<String> frpIdList = JSONTools.fromJsonB64(frpIdsStr, FactoryResetProtectionDTO.class).getGoogleIds();
      afw = new SmcAppResponseJson.AfwJson(frpIdList);
      LOGGER.debug("created AFW section for " + device);
    }
    return afw;
  }

  // Keeps the app download token fresh in one of two modes. On demand, a token lives 24 hours from
  // its stored creation date: 24 × 60 = 1440 minutes, or 86,400,000 ms. Otherwise it lives 2
  // minutes, or 120,000 ms, after the last app sync. Example: created at time T and checked at T
  // plus 25 hours gives T plus 1 hour, which is greater than T, so a new token is made.
  protected void generateDownloadAppSecurityTokenIfNecessary(Device device, boolean enterpriseOnDemandSupported) {
    LOGGER.debug("generateAppSecuritytokenIfNecessary()");
    long expirationTimeInHours = 24L;

    //enterprise app store on demand: token expires 24 hours after its creation date, otherwise 2 minutes after the last app sync
    long expirationTimeInMin = enterpriseOnDemandSupported ? expirationTimeInHours * 60L : 2L;
    long expirationTimeInMs = expirationTimeInMin * 60L * 1000L;
    long currentTimeMillis = System.currentTimeMillis();

    String token = device.getPropertyValue("appDownloadSecurtiyToken");
    boolean generateNewToken = false;

    if (token == null) {
      generateNewToken = true;
    } else {

      if (enterpriseOnDemandSupported) {
        String securityTokenAgeStr = device.getPropertyValue("appDownloadSecurtiyTokenCreationDate");
        // A missing or non-digit creation date keeps -1, which any current time minus 24 hours
        // exceeds, so a new token is made; this covers tokens made earlier without on-demand
        // support.
        long securityTokenAge = -1L;

        if (NumberUtils.isDigits(securityTokenAgeStr)) {
          securityTokenAge = Long.parseLong(securityTokenAgeStr);
        }

        if ((currentTimeMillis - expirationTimeInMs) > securityTokenAge) {
          generateNewToken = true;
        }
      } else {
        //no sync within the expiration time -> create new token to invalidate the old one
        if (device.getLastAppSyncDate() == null || device.getLastAppSyncDate().before(new Date(currentTimeMillis - expirationTimeInMs))) {
          generateNewToken = true;
        }
      }
    }

    if (generateNewToken) {
      // 32 random digits; stored as a server property and later used in download links and at the
      // start of the app store checksum.
      String securityToken = SecureRandomStringUtils.randomNumeric(32);

      device.setProperty("appDownloadSecurtiyToken", securityToken, DevicePropertyType.server);

      // The creation date is stored only in on-demand mode, because only that mode reads it.
      if (enterpriseOnDemandSupported) {
        device.setPropertyNumber("appDownloadSecurtiyTokenCreationDate", Long.valueOf(currentTimeMillis),
          DevicePropertyType.server);
      }
    }
  }

  // Carries the built app list and the on-demand checksum from createApplicationList to the
  // response. The checksum is null when on-demand is unsupported.
  public static class EnterpriseAppStoreDTO {
    //the app list is null if the client already has the latest app store data
    private List<SmcAppResponseJson.ApplicationJson> appList;
    private String checksum;

    public void setAppList(List<SmcAppResponseJson.ApplicationJson> appList) {
      this.appList = appList;
    }

    public void setChecksum(String checksum) {
      this.checksum = checksum;
    }

    public List<SmcAppResponseJson.ApplicationJson> getAppList() {
      return appList;
    }

    public String getChecksum() {
      return checksum;
    }
  }

  /**
   * Determines the recommended status of an app; for container devices managed statuses
   * are turned into their unmanaged counterparts.
   */
  protected AppRecommendedStatus determineAppRecommendedStatus(boolean isContainerDevice, App app) {
    AppRecommendedStatus recommendedStatus = ManagedObjectUtils.determineAppRecommendedStatus(app);

    if (isContainerDevice) {
      if (AppRecommendedStatus.recommended_managed.equals(recommendedStatus)) {
        recommendedStatus = AppRecommendedStatus.recommended;
      } else if (AppRecommendedStatus.required_managed.equals(recommendedStatus)) {
        recommendedStatus = AppRecommendedStatus.required;
      }
    }
    return recommendedStatus;
  }

  /**
   * Creates a {@link List} containing recommended and/or required {@link App}s for a
   * {@link Device}.
   */
  protected List<App> listRecommendedAppsForDevice(Device device) {
    List<AppType> supportedAppTypes = new ArrayList<>(2);

    if (device.getOs().isAndroidPlatform()) {
      if (ManagementType.FULL_MDM.equals(device.getManagementType())) {
        supportedAppTypes.add(AppType.androidLink);
        supportedAppTypes.add(AppType.androidFile);
      } else if (ManagementType.DALVAVIO_CONTAINER_ONLY.equals(device.getManagementType())) {
        supportedAppTypes.add(AppType.androidLink);
      }
    } else if (device.getOs().isIosPlatform()) {
      if (ManagementType.FULL_MDM.equals(device.getManagementType())) {
        supportedAppTypes.add(AppType.iosFile);
        supportedAppTypes.add(AppType.iosLink);
      } else if (ManagementType.DALVAVIO_CONTAINER_ONLY.equals(device.getManagementType()) || ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
        supportedAppTypes.add(AppType.iosLink);
      }
    } else if (device.getOs().isWinPhonePlatform()) {
      supportedAppTypes.add(AppType.winphoneFile);
      supportedAppTypes.add(AppType.winphoneLink);
    }
    List<App> recommendedApps = appDao.listRecommendedAppsForDeviceGroup(device.getDeviceGroup().getDeviceGroupId(), supportedAppTypes);

    // user enrolled iOS devices only get apps known to the Apple VPP
    if (ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
      List<String> vppAppAdamIds = appleVppAdamIdCache.listAdamIds(device.getCustomer().getCustomerId());
      // Compares the store id taken from each app's file URL, as a string, with the cached adam
      // ids; removeIf changes the list the DAO returned.
      recommendedApps.removeIf(app -> !vppAppAdamIds.contains(String.valueOf(IOSMDMTools.extractAppStoreIdFromLink(app.getFileUrl()))));
    }

    return recommendedApps;
  }

  /**
   * populate recommended / required app list
   */
  public EnterpriseAppStoreDTO createApplicationList(Customer customer, Device device,
                                                     StatusRequestJson<? extends AppDataJson<? extends PushInformationJson>> statusReqJson) {

    // customerized customer fqdn
    String customerFqdn = config.getCustomerizedServerUrl(customer.getPropertyValue("core.ServerFqdn"));

    String securityToken = device.getPropertyValue("appDownloadSecurtiyToken");

    // Container status here means the Dalvavio container is the primary app; it affects
    // recommended status mapping and download links.
    boolean isContainerDevice = DeviceUtils.isDalvavioContainerPrimaryApp(device);

    StringBuilder enterpriseAppStoreChecksumBuilder = new StringBuilder();
    enterpriseAppStoreChecksumBuilder.append(securityToken);

    //whether the client supports the enterprise app store on demand
    boolean enterpriseAppsOnDemandSupported = isEnterpriseOnDemandSupported(statusReqJson);

    List<App> recommendedApps = listRecommendedAppsForDevice(device);

    // collects app information
    List<SmcAppResponseJson.ApplicationJson> enterpriseAppStoreAppList = new ArrayList<>(recommendedApps.size());

    for (App app : recommendedApps) {
      AppRecommendedStatus recommendedStatus = determineAppRecommendedStatus(isContainerDevice, app);

      //skip if the app is no longer relevant
      if (AppRecommendedStatus.none.equals(recommendedStatus)) {
        continue;
      }

      // basic information
      SmcAppResponseJson.ApplicationJson applicationForResult = generateBasicApplicationJson(app, recommendedStatus);

      // Decides whether the app gets a managed download link below.
      boolean managedApp = isManagedManaged(app, recommendedStatus);

      addApplicationJsonUrl(device, customerFqdn, securityToken, isContainerDevice, app, applicationForResult, managedApp);

      enterpriseAppStoreAppList.add(applicationForResult);

      //collect the app checksums for the app store checksum
      if (enterpriseAppsOnDemandSupported) {
        // Appended only for listed apps, so adding, removing or changing a listed app changes the
        // checksum.
        enterpriseAppStoreChecksumBuilder.append(app.getChecksum());
      }
    }

    EnterpriseAppStoreDTO enterpriseAppStoreDTO = new EnterpriseAppStoreDTO();

    enterpriseAppStoreDTO.setAppList(enterpriseAppStoreAppList);

    // on demand app store: compute the checksum and compare it to the client side one
    handleEnterpriseAppStoreOnDemandChecksum(device, statusReqJson, enterpriseAppStoreChecksumBuilder, enterpriseAppsOnDemandSupported, enterpriseAppStoreDTO);

    LOGGER.debug("created recommended/required app list for " + device);

    return enterpriseAppStoreDTO;
  }

  // Runs only in on-demand mode: the checksum is hashed and stored, and when the client sent the
  // same value the list is set to null so the client keeps its copy. A null or different client
  // checksum leaves the full list in place.
  protected void handleEnterpriseAppStoreOnDemandChecksum(Device device,
                                                          StatusRequestJson<? extends AppDataJson<? extends PushInformationJson>> statusReqJson,
                                                          StringBuilder enterpriseAppStoreChecksumBuilder, boolean enterpriseAppsOnDemandSupported, EnterpriseAppStoreDTO enterpriseAppStoreDTO) {
    if (enterpriseAppsOnDemandSupported) {

      // Not null here, because isEnterpriseOnDemandSupported returns true only when the app data
      // and app information exist.
      String enterpriseAppsClientSideChecksum = statusReqJson.getAppData().getAppInformation().getEnterpriseAppsChecksum();

      String enterpriseAppStoreChecksum = DigestUtils.sha256Hex(enterpriseAppStoreChecksumBuilder.toString());
      enterpriseAppStoreDTO.setChecksum(enterpriseAppStoreChecksum);

      LOGGER.debug("calculated enterprise app store checksum '" + enterpriseAppStoreChecksum + "' for " + device);
      LOGGER.debug("client side enterprise app store checksum '" + enterpriseAppsClientSideChecksum + "' for " + device);

      if (enterpriseAppStoreChecksum.equals(enterpriseAppsClientSideChecksum)) {
        enterpriseAppStoreDTO.setAppList(null); // client has latest data
      }
    }
  }

  // False whenever the app data, app information or feature list is missing; true only when the
  // client lists ENTERPRISE_APPS_ON_DEMAND.
  protected boolean isEnterpriseOnDemandSupported(StatusRequestJson<? extends AppDataJson<? extends PushInformationJson>> statusReqJson) {
    boolean enterpriseAppsOnDemandSupported = false;
    if (statusReqJson.getAppData() != null && statusReqJson.getAppData().getAppInformation() != null) {
      List<ClientFeatures> clientFeatures = statusReqJson.getAppData().getAppInformation().getFeatures();

      if (clientFeatures != null) {
        enterpriseAppsOnDemandSupported = clientFeatures.contains(ClientFeatures.ENTERPRISE_APPS_ON_DEMAND);
      }
    }
    return enterpriseAppsOnDemandSupported;
  }

  // Picks one of three links. Managed apps on non-container, non-Windows Phone devices get the
  // managed required-app link; otherwise the app's own file URL is used when non-empty; otherwise
  // a generated download link. Both generated links carry the device id and security token, so a
  // new token changes them.
  protected void addApplicationJsonUrl(Device device, String customerFqdn, String securityToken, boolean isContainerDevice, App app, SmcAppResponseJson.ApplicationJson applicationForResult, boolean managedApp) {
    String url;
    if (!isContainerDevice && managedApp && !device.getOs().isWinPhonePlatform()) {
      url = DownloadLinkBuilder.createLinkManagedRequiredApp(customerFqdn, app.
        getManagedObjectId(), device.getDeviceId(), securityToken);
    } else if (StringUtils.isNotEmpty(app.getFileUrl())) {
      url = app.getFileUrl();
    } else {
      url = DownloadLinkBuilder.createLinkForDownloadApp(customerFqdn, app.
        getManagedObjectId(), device.getDeviceId(), securityToken);
    }

    applicationForResult.setDownloadLink(url);
  }

  // True when the app itself is flagged as managed or its status is one of the two managed ones.
  private boolean isManagedManaged(App app, AppRecommendedStatus recommendedStatus) {
    return app.getManaged() || AppRecommendedStatus.required_managed.equals(recommendedStatus) || AppRecommendedStatus.recommended_managed.equals(recommendedStatus);
  }

  // The recommended and required flags are each true for the plain and the managed form of the
  // status; a null category is sent as an empty string; the store link is always the raw file URL,
  // even when the download link differs.
  protected SmcAppResponseJson.ApplicationJson generateBasicApplicationJson(App app, AppRecommendedStatus recommendedStatus) {
    SmcAppResponseJson.ApplicationJson applicationForResult = new SmcAppResponseJson.ApplicationJson();
    applicationForResult.setName(app.getName());
    applicationForResult.setDescription(app.getDescription());
    applicationForResult.setVersion(app.getVersion());
    applicationForResult.setRecommended(AppRecommendedStatus.recommended.equals(recommendedStatus) || AppRecommendedStatus.recommended_managed.equals(recommendedStatus));
    applicationForResult.setRequired(AppRecommendedStatus.required.equals(recommendedStatus) || AppRecommendedStatus.required_managed.equals(recommendedStatus));
    applicationForResult.setContainerApp(isContainerOnlyApp(app));
    applicationForResult.setCategory(app.getCategory() != null ? app.getCategory() : "");
    applicationForResult.setIdentifier(app.getIdentifier());
    applicationForResult.setStoreLink(app.getFileUrl());
    applicationForResult.setType(app.getAppType());
    applicationForResult.setSmcUuid(app.generateUuid().toString());
    return applicationForResult;
  }

  /**
   * Set new MDM app sync trigger property
   */
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public void scheduleNextMdmAppSyncTrigger(Device device) {

    long offset = 86400000L;  //standard is 1 day
    // Load compliance criteria set
    ComplianceCriteriaSet criteriaSet;

    if (DeviceOwner.corporate.equals(device.getDeviceOwner())) {
      criteriaSet = device.getDeviceGroup().getCorporateComplianceCriteriaSet();
    } else {
      criteriaSet = device.getDeviceGroup().getEmployeeComplianceCriteriaSet();
    }

    ComplianceCriteria criterion = null;

    if (device.getOs().isAndroidPlatform()) {
      criterion = criteriaSet.getComplianceCriteria(
        ComplianceCriteriaType.general_max_client_sync_gap, OsPlatform.android);
    } else if (device.getOs().isIosPlatform()) {
      criterion = criteriaSet.getComplianceCriteria(
        ComplianceCriteriaType.ios_max_app_sync_gap, OsPlatform.ios);
    } else if (device.getOs().isWinPhonePlatform()) {
      criterion = criteriaSet.getComplianceCriteria(
        ComplianceCriteriaType.wp_max_app_sync_gap, OsPlatform.windowsphone);
    }

    if (criterion != null && !"-1".equals(criterion.getValue())) {
      try {
        // Trigger at 95% of the gap: 3,600,000 ms gives an offset of 3,420,000 ms, 57 minutes
        // after now.
        long maxDiff = Long.parseLong(criterion.getValue());
        //trigger at 95% of the max sync gap
        offset = (long) (maxDiff * 0.95);
      } catch (NumberFormatException e) {
        LOGGER.error("could not parse max client sync gap=\"" + criterion.getValue() + "\"");
      }
    }

    // next scheduled trigger timestamp
    long nextMdmAppSyncTrigger = System.currentTimeMillis() + offset;

    LOGGER.debug("next scheduled app sync trigger for " + device + " is at " + new Date(nextMdmAppSyncTrigger));
    device.setProperty("Next MDM App Sync Trigger", String.valueOf(nextMdmAppSyncTrigger), DevicePropertyType.server);
  }

  // Turns each reported DER certificate into an InstalledCertificate with a SHA-256 fingerprint,
  // subject, issuer, validity, Base64 data and common name. A certificate that fails to parse is
  // logged and skipped. A null report passes an empty list to the synchronizer, like an empty
  // report.
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public void syncInstalledCertificates(Device device, List<AppDataJson.InstalledCertificateJson> installedCertsFromStatusData) {
    List<InstalledCertificate> installedCertificates = new ArrayList<InstalledCertificate>();

    if (installedCertsFromStatusData != null) {
      LOGGER.debug("synchronizing received certificates, quantity: " + installedCertsFromStatusData.size());

      for (AppDataJson.InstalledCertificateJson receivedInstalledCertificate : installedCertsFromStatusData) {
        try {
          X509Certificate cert = (X509Certificate) CertTools.getCertFromByteArray(receivedInstalledCertificate.getCertificateInformation());

          // generate certificate entities
          InstalledCertificate installedCert = new InstalledCertificate();
          installedCert.setFingerprint(DigestUtils.sha256Hex(cert.getEncoded()));
          installedCert.setSubjectDN(cert.getSubjectX500Principal().toString());
          installedCert.setIssuerDN(cert.getIssuerX500Principal().toString());
          installedCert.setValidFrom(cert.getNotBefore());
          installedCert.setValidTo(cert.getNotAfter());
          installedCert.setX509Data(Base64.encodeBase64String(cert.getEncoded()));
          installedCert.setCommonName(CertTools.getSubjectCommonName(cert));

          // Check certificate type
          if (CertTools.isIdentityCertificate(cert)) {
            installedCert.setCertificateType(CertificateType.identity);
          } else {
            installedCert.setCertificateType(CertificateType.root);
          }

          installedCertificates.add(installedCert);
        } catch (Exception e) {
          String error = "could not sync delivered certificate for " + device;
          LOGGER.error(error, e);
        }
      }
    }
    DeviceSyncTools.synchronizeInstalledCertificates(device,
      installedCertificates);

    LOGGER.debug("successfully synchronized installed certificates for " + device);
  }

  // Parses each reported profile as SMCProfile XML and stores it AES-encrypted with a
  // customer-specific key, with name, identifier, uuid, description and version from its metadata.
  // The inner catch also catches the encryption exception thrown below, so a profile that fails to
  // encrypt is logged as unparsable and skipped. A null report passes an empty list to the
  // synchronizer.
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public void syncInstalledProfiles(Device device, List<AppDataJson.InstalledProfileJson> installedProfilesFromStatusData) throws ClientApiOperationException {
    List<InstalledProfile> installedProfiles = new ArrayList<InstalledProfile>();

    if (installedProfilesFromStatusData != null) {
      Serializer serializer = new SafePersister();

      Customer customer = device.getDeviceGroup().getCustomer();
      // Generated only when there are profiles to encrypt, and wiped after the loop so the key
      // bytes do not stay in memory.
      byte[] encryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());

      LOGGER.debug("synchronizing received profiles, quantity: " + installedProfilesFromStatusData.size());

      for (AppDataJson.InstalledProfileJson receivedInstalledProfile : installedProfilesFromStatusData) {
        try {

          try {
            // extract product name, identifier and uuid from payload
            SMCProfile smcProfile = serializer.read(SMCProfile.class,
              new ByteArrayInputStream(receivedInstalledProfile.getProfile()));

            // generate payload entity and encrypt content
            String encryptedAndEncodedProfile = null;
            try {
              encryptedAndEncodedProfile = AES.encryptAndEncode(receivedInstalledProfile.getProfile(),
                encryptionKey);
            } catch (EncryptionException e) {
              String error = "could not encrypt android profile payload for android profile with uuid " + smcProfile.
                getUuid();
              LOGGER.error(error, e);
              throw new CascadedNotRollbackedException(error, e);
            }

            String description = "";
            String version = "";

            // Description and version stay empty strings when the metadata or the parameter is
            // missing.
            if (smcProfile.getMeta() != null && smcProfile.getMeta().getParameter("description") != null) {
              description = smcProfile.getMeta().getParameter("description").getValue();
            }
            if (smcProfile.getMeta() != null && smcProfile.getMeta().getParameter("version") != null) {
              version = smcProfile.getMeta().getParameter("version").getValue();
            }

            // generate InstalledProfile entity
            InstalledProfile
              installedProfile = new InstalledProfile();

            installedProfile.setName(smcProfile.getName());
            installedProfile.setDescription(description);
            installedProfile.setIdentifier(smcProfile.getIdentifier());
            installedProfile.setUuid(smcProfile.getUuid());
            installedProfile.setIsManaged(true); // client side profiles are always managed profiles
            installedProfile.setPayload(encryptedAndEncodedProfile);
            // The version is cut to at most 255 characters before it is stored.
            String profileVersion = AdditionalStringUtils.abbreviate(version, 255);
            installedProfile.setVersion(profileVersion);

            installedProfile.setContainerProfile(smcProfile.getIsContainerProfile());
            installedProfile.setDevice(device);

            installedProfiles.add(installedProfile);
          } catch (Exception e1) {
            String error = "delivered profile payload could not be parsed";
            LOGGER.error(error);
          }
        } catch (Exception e) {
          String error = "could not sync delivered profile " + receivedInstalledProfile + " for " + device;
          LOGGER.error(error, e);
        }
      }

      // clear memory
      CommonUtilities.clearByteArrays(encryptionKey);
    }

    DeviceSyncTools.synchronizeInstalledProfiles(device,
      installedProfiles);

    LOGGER.debug("successfully synchronized installed profiles for " + device);
  }

  @Override
  public void updateDeviceOs(Device device, String version, String osPrefix) {
    // Delegates to the information update DAO with the given version and OS prefix.
    deviceInformationUpdateDAO.updateDeviceOs(device, version, osPrefix);
    LOGGER.debug("OS information updated for " + device);
  }

  // Server-information entry point in its own new transaction, with the same checks as the status
  // post. The parsed body is not used: the response depends only on the device OS, and Android
  // devices get the Samsung Safe license and KPE keys from configuration.
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public Response handlePostServerInformationRequest(Long deviceId, String signature,
                                                     byte[] data) throws ClientApiOperationException {
    // validation
    validateInput(deviceId, signature, data);
    Device device = loadDevice(deviceId);
    validateSignature(device, data, signature);
    LOGGER.debug("validated and parsed server information post request of " + device);

    // parse
    parseData(data, device, SmcServerInformationDataJson.class);

    // create response
    SmcServerInformationResponseJson serverInformationResponse = new SmcServerInformationResponseJson();

    // add configuration for Samsung Safe
    if (device.getOs().isAndroidPlatform()) {
      SamsungSafeConfigurationJson samsungSafeConfiguration = new SamsungSafeConfigurationJson();
      samsungSafeConfiguration.setLicenseKey(config.getCoreSamsungSafeVendorKey());
      samsungSafeConfiguration.setKpeStandardKey(config.getCoreSamsungKpeStandardKey());
      samsungSafeConfiguration.setKpeBackwardsCompatibleKey(config.getCoreSamsungKpeBackwardsCompatibleKey());
      serverInformationResponse.setSamsungSafeConfiguration(samsungSafeConfiguration);

      LOGGER.debug("successfully created server information response including Samsung save configuration for " + device);
    }

    // generate response
    LOGGER.debug("Server information request processed for " + device);
    return Response.ok(serverInformationResponse, MediaType.APPLICATION_JSON).build();
  }

  public List<CommandJson> createCommandList(Device device)
    throws ClientApiOperationException {

    // Devices whose primary app is SMC or the container get primary-app command handling in the
    // superclass, with an empty property prefix.
    boolean primaryApp = DeviceUtils.isSmcPrimaryApp(device) || DeviceUtils.isDalvavioContainerPrimaryApp(device);

    List<CommandJson> commandList = super.createCommandList(device, "", primaryApp);

    LOGGER.debug("created command list for " + device);
    return commandList;
  }


  /**
   * Handles the Android Enterprise play services and play store policy of AFW enrolled devices.
   */
  protected void handlePostStatusRequestForAndroidEnterprise(Device device) {
    LOGGER.trace("handlePostStatusRequestForAndroidEnterprise()");

    // For devices without afw: nothing to do
    if (!DeviceUtils.isAfwEnrolled(device)) {
      return;
    }
    Customer customer = device.getCustomer();

    // Do not allow play services update in case of migration lock
    if (!systemProperties.isCentralBackend() && CustomerUtils.isLockedForMigration(customer)) {
      LOGGER.debug("Preventing Android enterprise play service updates due to migration lock for: " + device);
      return;
    }

    // Do not allow play services update in case of unbound customers
    if (!CustomerUtils.isAfwConfigured(customer)) {
      LOGGER.error("Preventing Android enterprise play service updates due to unbound customer account: " + device);
      return;
    }

    User user = device.getUser();
    if (user == null) {
      LOGGER.error(device + " is AFW enrolled but it is not assigned to an user");
      return;
    }

    String googleUserId = user.getPropertyValue("google_user_id");
    if (StringUtils.isBlank(googleUserId)) {
      LOGGER.error(device + " is AFW enrolled but assigned user " + user + " does not have a Google user id");
      return;
    }

    if (UserUtils.isAfwManagedDomainAccount(user)) {
      activateGooglePlayServices(device, googleUserId);
    }

    updateAssignedAfwPolicyPlayEmmApiPayload(device, googleUserId);

  }

  /**
   * Enable play services for afw enrolled devices
   */
  protected void activateGooglePlayServices(Device device, String googleUserId) {
    LOGGER.trace("activateGooglePlayServices()");
    // The flag is written as "1" only after the service call succeeds, so a failed attempt is
    // retried on the next status post.
    if (!BooleanParser.isValueTrue(device.getPropertyValue("afw_playservices_enabled"))) {
      String afwDeviceId = device.getPropertyValue("afw_android_id");
      try {
        afwConnectionManager.setPlayServiceStatus(
          device.getDeviceGroup().getCustomer(),
          googleUserId,
          afwDeviceId,
          true);
        device.setProperty("afw_playservices_enabled", "1", DevicePropertyType.server);
        LOGGER.info("AFW play service successfully enabled for device " + device +
          " with afw device id " + afwDeviceId + " and user id " + googleUserId);
      } catch (IOException e) {
        ExceptionConstants.handleKnownException(LOGGER, e, "could not enable AFW play services for " + device);
      }
    }
  }

  /**
   * Sends the play store policy of the assigned AFW policy to the play EMM API
   * if the assigned policy differs from the active one.
   */
  protected void updateAssignedAfwPolicyPlayEmmApiPayload(Device device, String googleUserId) {
    LOGGER.trace("enforceAssignedAfwPlaystorePolicyPayload()");
    ActiveAssignedObject activePlayEmmApiObject = null;
    AssignedObject assignedAfwPolicy = null;

    try {
      // Load assigned and active objects for comparison
      assignedAfwPolicy = getAssignedAfwPolicy(device);
      activePlayEmmApiObject = assignedAfwPolicy.getActiveAssignedObjects().get("afw play emm api");

      if (checkAssignedObjectNeedsUpdate(assignedAfwPolicy, activePlayEmmApiObject)) {

        // Load last revision of assigned object
        AndroidProfileRevision revision = managedObjectRevisionService.
            getLastRevision(assignedAfwPolicy.getAssigned().getManagedObjectId(),
                AndroidProfileRevision.class);

        // Get payload
        Policy policy = retrievePlaystorePolicyFromAndroidProfile(revision);

        // Enforce payload
        afwConnectionManager.updatePolicyForDevice(googleUserId, device, policy);

        assignedAfwPolicy.setActiveRevision("afw play emm api", revision, ActiveAssignedObjectError.NO_ERROR);
      }
    } catch (NoSuchElementException e) {
      LOGGER.debug(device + " is AFW enrolled but does not have an assigned AFW policy", e);
    } catch (IOException e){
        LOGGER.error("could not update product set behavior for " + device + " [" + e.getMessage() + "]", e);
        if (activePlayEmmApiObject != null) {
          activePlayEmmApiObject.setError(ActiveAssignedObjectError.CLIENT_COULD_NOT_APPLY);
        } else {
          // assignedAfwPolicy is set here, because an IOException can only arise after
          // getAssignedAfwPolicy returned.
          assignedAfwPolicy.setActiveRevision("afw play emm api", null, ActiveAssignedObjectError.CLIENT_COULD_NOT_APPLY);
        }
      }
  }

  /**
   * Retrieves a {@link Policy} object from an {@link AndroidProfile}
   * if it contains a play store policy, otherwise an empty {@link Policy}.
   */
  protected Policy retrievePlaystorePolicyFromAndroidProfile(AndroidProfileRevision androidProfileRevision) {
    // Takes the first profile section of type "afw_playstore" and parses its Base64
    // "playstorePolicy" parameter as JSON into a Policy. A profile without that section, or any
    // error while loading or parsing, gives an empty Policy, which the caller still sends.
    Policy policy = null;

    try {
      byte[] data = loadConfigProfile(androidProfileRevision);
      Serializer serializer = new SafePersister();
      SMCProfile loadedProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(data));

      Optional<ProfileSection> playStoreSection = loadedProfile.getProfileSections().stream()
          .filter(section -> "afw_playstore".equals(section.getType())).findFirst();

      if (playStoreSection.isPresent()) {
        String policyString = playStoreSection.get().getParameterValue("playstorePolicy");
        String policyJsonString = new String(Base64.decodeBase64(policyString), StandardCharsets.UTF_8);
        policy = JSON_FACTORY.createJsonParser(policyJsonString).parse(Policy.class);
      } else {
        policy = new Policy();
      }
    } catch (Exception e) {
      LOGGER.error("could not load playstore policy from " + androidProfileRevision + ", [" + e.getMessage() + "]");
      LOGGER.debug(e);
      policy = new Policy();
    }

    return policy;
  }


  /**
   * Compares checksum of assigned object and active assigned object and returns true
   * if update of payload is needed for the play store policy assigned object
   */
  protected boolean checkAssignedObjectNeedsUpdate(AssignedObject assignedObject,
                                                   ActiveAssignedObject activeAssignedObject) {

    // Check if assigned object exists
    if (assignedObject.getAssigned() == null) {
      return false;
    }

    // Assigned object exists
    if (activeAssignedObject == null || activeAssignedObject.getActive() == null) {
      return true;
    } else if (!activeAssignedObject.getActive().getChecksum().equals(assignedObject.getAssigned().getChecksum())) {
      return true;
    }

    // No need to update AFW assigned object
    return false;
  }

  /**
   * Get the required assigned Android Enterprise policy.
   * When the device is device owner managed, then it must be a device wide policy, otherwise a work profile policy.
   * Throws a {@link NoSuchElementException} if no such policy is assigned.
   */
  protected AssignedObject getAssignedAfwPolicy(Device device) {
    AndroidProfileType requiredType = ManagementType.AFW_DEVICE_OWNED.equals(device.getManagementType())
        ? AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION : AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION;

    return device.getAssignedObjects().stream()
        .filter(ao -> ao.getAssigned() != null)
        .filter(ao -> ManagedObjectType.androidProfile.equals(ao.getManagedObjectType()))
        .filter(ao -> requiredType.equals(((AndroidProfile) ao.getAssigned()).getAndroidProfileType()))
        .findAny()
        .orElseThrow();
  }

  @Override
  protected Logger getLogger() {
    return LOGGER;
  }

  @Override
  public String getAssignedObjectKey(OsPlatform platform) {
    // SMC keeps no app-specific active-object key of its own.
    return null;
  }

  @Override
  public boolean checkIfManagedObjectIsRelevantForApp(ManagedObject managedObject) {
    // No managed object counts as app-specific for SMC in this hook.
    return false;
  }

  @Override
  public boolean checkIfAssignmentShouldBeRemoved(AssignedObject assignedObject) {
    // Assignments are never removed through this hook.
    return false;
  }

  @Override
  public byte[] customizePayloadForApp(ManagedObjectRevision toApply) throws CascadedNotRollbackedException {
    // SMC does not customize payloads through this hook and returns null.
    return null;
  }

  @Override
  protected TransitionStateHandler getTransitionStateHandler() {
    // Exposes the injected handler so superclass transition processing uses the same instance as
    // the Windows Phone flow.
    return transitionStateHandlerSub;
  }

  @Override
  protected CommandPreProcessor getCommandPreProcessor() {
    // The superclass runs its command preprocessing through the SMC preprocessor.
    return smcCommandPreProcessor;
  }

  @Override
  protected Map<TransitionType, Method> getTransitionPreprocessors() {
    // Returns the static map built at class load; it is not rebuilt per call.
    return TRANSITION_PREPROCESSORS;
  }
}
