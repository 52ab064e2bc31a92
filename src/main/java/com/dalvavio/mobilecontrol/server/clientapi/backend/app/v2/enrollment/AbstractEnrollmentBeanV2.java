/*
 * Shared enrollment helpers that fill the response objects sent to a client app during enrollment.
 * generateAppInfo is the main path. It adds Android push and vendor key payloads, asks for an AFW
 * user authentication token when the transition needs one, and picks the enrollment type by a
 * fixed order of checks. generateSCEPPayload stores a fresh challenge on the device and returns a
 * matching certificate request description. When the AFW token call fails with a Google API error,
 * the transition is moved into a completely failed state before the exception is rethrown.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.SamsungSafeConfiguration;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json.AppInfoJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json.CheckinResponseJson;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWUtils;
import com.dalvavio.mobilecontrol.server.commons.afw.AndroidForWorkConnectionManager;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationNoRollbackException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.io.IOException;
import java.util.UUID;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Provides shared methods for the building of enrollment parts.
 */
public abstract class AbstractEnrollmentBeanV2 {
    private static final Logger LOGGER = Logger.getLogger(AbstractEnrollmentBeanV2.class);

    @Inject
    protected MdmSystemConfiguration config;

    @Inject
    AndroidForWorkConnectionManager afwConnectionManager;

    @Inject
    TransitionStateHandler transitionStateHandler;

    @Inject
    Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Adds GCM configuration and SamsungSafe configuration payloads to the AppInfoJson if the
     * device should
     * be enrolled as an Android device
     */
    public void addAndroidPayloadsIfNeeded(Device device, AppInfoJson appInfoJson) {

        // Only Android devices get these payloads; for other platforms the AppInfoJson is left
        // unchanged.
        if (device.getOs().isAndroidPlatform()) {

            appInfoJson.setGcmConfiguration(generateGcmConfiguration());

            // All three keys come from system configuration, not from the device or the customer.
            final SamsungSafeConfiguration samsungSafeConfiguration = new SamsungSafeConfiguration();

            samsungSafeConfiguration.setLicenseKey(config.getCoreSamsungSafeVendorKey());
            samsungSafeConfiguration.setKpeStandardKey(config.getCoreSamsungKpeStandardKey());
            samsungSafeConfiguration.setKpeBackwardsCompatibleKey(config.getCoreSamsungKpeBackwardsCompatibleKey());

            appInfoJson.setSamsungSafeConfiguration(samsungSafeConfiguration);
        }
    }

    /**
     * Generates an AppInfoJson.GCMConfiguration to be added to the AppInfoJson.
     */
    public AppInfoJson.GCMConfiguration generateGcmConfiguration() {
        AppInfoJson.GCMConfiguration gcmConfiguration = new AppInfoJson.GCMConfiguration();
        // The configured project id is sent to the app as its push sender id.
        gcmConfiguration.setSenderId(config.getCoreGCMProjectId());
        return gcmConfiguration;
    }

    public CheckinResponseJson.SCEP generateSCEPPayload(Device device, String customerFqdn, String appIdentifier) {
        // A new random challenge is made on each call and saved as a server-side device property;
        // the same value is placed in the returned payload.
        String challenge = UUID.randomUUID().toString();
        device.setProperty("SCEP SMC App challenge", challenge, DevicePropertyType.server);
        CheckinResponseJson.SCEP scep = new CheckinResponseJson.SCEP();
        // The URL is built from the customer's FQDN and the device id.
        scep.setScepUrl(EnrollmentUtils.generateScepUrl(customerFqdn, device.getDeviceId()));
        scep.setKeySize(2048);
        scep.setKeyUsage(5);
        scep.setKeyType("RSA");
        scep.setChallenge(challenge);
        CheckinResponseJson.SCEPSubject scepSubject = new CheckinResponseJson.SCEPSubject();
        // The subject object is attached before it is filled; the fields set below land on the
        // same instance.
        scep.setSubject(scepSubject);
        // Example: app identifier "smc" and device id 42 give the common name
        // "com.dalvavio.smc.client.42".
        scepSubject.setCommonName("com.dalvavio." + appIdentifier + ".client." + device.getDeviceId());
        scepSubject.setOrganization("Dalvavio Ltd.");
        return scep;
    }

    public AppInfoJson generateAppInfo(final Transition transition, final Device device, final Customer customer, final boolean smcInCentral) throws ClientApiOperationNoRollbackException {
        final AppInfoJson appInfo = new AppInfoJson();

        // Runs first, so Android payloads are present whatever enrollment type is chosen below.
        addAndroidPayloadsIfNeeded(device, appInfo);

        // generate Google authentication token for EMM managed AFW user enrollments
        try {
            // Returns null when no AFW token is needed, which leaves the token field null.
            String afwToken = generateAfwAuthenticationTokenIfNecessary(transition);
            appInfo.setAfwAuthenticationToken(afwToken);
        } catch (IOException e) {
            // GoogleJsonResponseException is an IOException, so token errors rethrown by the
            // helper also end here, after the transition has been marked failed; the client gets a
            // bare 500 response.
            throw new ClientApiOperationNoRollbackException("could not generate AFW EMM managed user authentication token", e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }

        // set enrollment type according to transition, device and customer
        if (TransitionUtils.isDalvavioContainerEnrollmentTransition(transition)) {
            appInfo.setEnrollmentType(SupportedEnrollmentType.DALVAVIO_CONTAINER.transferName());

        } else if (device.getOs().isChromePlatform()) {
            appInfo.setEnrollmentType(SupportedEnrollmentType.CHROME_SECURITY.transferName());

        } else if (CustomerUtils.isSmSecOnly(customer)) {
            appInfo.setEnrollmentType(SupportedEnrollmentType.SMSEC.transferName());

        } else if (ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
            appInfo.setEnrollmentType(SupportedEnrollmentType.IOS_USER_ENROLLMENT.transferName());

        } else {
            appInfo.setEnrollmentType(SupportedEnrollmentType.FULL.transferName());
        }

        return appInfo;
    }

    protected String getPpkgUrlForAppInfo(Device device, String customerFqdn) {
        // Combines the customer-specific server URL, the device id and the device's stored Windows
        // enrollment UUID property.
        return EnrollmentUtils.generateWindowsPpkgFileUrl(config.getCustomerizedServerUrl(customerFqdn),
                device.getDeviceId(), device.getPropertyValue("WindowsDesktopEnrollmentUuid"));
    }

    /**
     * Generates an authentication token for a Google user if AFW EMM managed user enrollment has been run.
     */
    public String generateAfwAuthenticationTokenIfNecessary(Transition transition) throws IOException {
        // only needed for EMM managed user enrollments
        if (transition != null && TransitionUtils.checkEmmManagedAfwUserEnrollmentTransition(transition)) {
            LOGGER.debug("is AFW EMM managed user enrollment, need to generate AFW authentication token");
            // Only GoogleJsonResponseException updates the transition; any other IOException from
            // the call propagates and leaves the transition unchanged.
            try {
                // The token is requested for the user of the transition's device and for the
                // transition's customer.
                return afwConnectionManager.generateEmmManagedUserAccountAuthenticationToken(
                        transition.getDevice().getUser().getUserId(),
                        transition.getCustomer().getCustomerId());
            } catch (GoogleJsonResponseException ex) {
                LOGGER.error("Could not generate afw authentication token.", ex);

                // handle exception where too many devices are assigned to a Google account
                if (AFWUtils.isTooManyActiveDevicesPerUserError(ex)) {
                    transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_AFW_TOO_MANY_DEVICES_PER_USER, "system", transitionPerformanceEvents);
                } else {
                    transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_AFW_GENERAL, "system", transitionPerformanceEvents);
                }

                // The state handler runs on the failed state before the exception leaves this
                // method.
                transitionStateHandler.handleTransitionState(transition);

                throw ex;
            }
        }
        return null;
    }
}
