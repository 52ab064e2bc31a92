/*
 * Handles an Android device's auto-enrollment call. It loads the settings by identifier, checks
 * the caller's token against the one in the settings' encrypted payload, and authenticates a user
 * if required. It then creates and saves a device through AutoEnrollmentBean, starts its
 * enrollment transition, schedules a task bundle if one is configured, and returns the enrollment
 * URL as JSON. The request's device-owner flag decides both the enrollment type in the URL and
 * which of the two task bundles applies. The whole call runs in one REQUIRED transaction. Errors
 * after the settings lookup carry JSON bodies from ErrorResponse.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment.android;

import com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment.AutoEnrollmentBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment.android.json.AndroidAutoEnrollmentData;
import com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment.android.json.AutoenrollmentRequest;
import com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment.android.json.AutoenrollmentResponse;
import com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment.android.json.ErrorResponse;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettings;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.EnrollmentWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.TaskBundleWizard;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;
import java.util.UUID;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Android auto-enrollment (Knox Mobile Enrollment, Zero-touch, QR code): the device calls the MDM
 * address of the customer's settings with the token "t" of their payload and gets the enrollment
 * URL of a new device, whose enrollment EnrollmentWizard.autoEnrollAndroidDevice starts.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class AndroidAutoEnrollmentBean {

    private static final Logger LOGGER = Logger.getLogger(AndroidAutoEnrollmentBean.class);

    // Used only to load the settings by their UUID primary key.
    @PersistenceContext
    private EntityManager em;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private EnrollmentWizard enrollmentWizard;

    @Inject
    private TaskBundleWizard taskBundleWizard;

    // Supplies device creation, the licence-checked save and Basic authentication, the same ones
    // the Apple paths use.
    @Inject
    private AutoEnrollmentBean autoEnrollmentBean;

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Response processAutoEnrollment(UUID identifier, String token, String authorization, AutoenrollmentRequest request) throws ClientApiOperationException {
        // The identifier is the settings' primary key. An unknown one gives a 404 with no body,
        // unlike the JSON errors that follow.
        AndroidAutoEnrollmentSettings settings = em.find(AndroidAutoEnrollmentSettings.class, identifier);
        if (settings == null) {
            throw new ClientApiOperationException("no android auto enrollment settings with identifier " + identifier,
                    Response.status(Response.Status.NOT_FOUND).build());
        }
        Customer customer = settings.getCustomer();
        // The token is checked before anything from the request is used. A wrong token gives 401.
        if (!tokenMatches(settings, token)) {
            throw new ClientApiOperationException("wrong token for " + settings, error(Response.Status.UNAUTHORIZED, ErrorResponse.buildUnauthorizedJsonString()));
        }
        // A null request or a device-owner flag that is not exactly TRUE means a non-device-owner
        // enrollment.
        boolean deviceOwner = request != null && Boolean.TRUE.equals(request.isAndroidEnterpriseDeviceOwner());
        // A device-owner enrollment needs Android Enterprise configured for the customer,
        // otherwise it gets 409.
        if (deviceOwner && !CustomerUtils.isAfwConfigured(customer)) {
            throw new ClientApiOperationException("android enterprise is not configured for " + customer,
                    error(Response.Status.CONFLICT, ErrorResponse.buildConflictAfwNotConfiguredJsonString()));
        }

        // user authentication, as the settings page offers it with users to authenticate
        String userManagementMode = CustomerUtils.getUserManagementMode(customer);
        // Authentication happens only when the settings require it and the user management mode is
        // neither empty nor "none". With require set and mode "none", user stays null and no
        // credentials are asked for.
        User user = Boolean.TRUE.equals(settings.getRequireUserAuthentication()) && StringUtils.isNotEmpty(userManagementMode) && !"none".equals(userManagementMode)
                ? autoEnrollmentBean.authenticateUser(customer, authorization, error(Response.Status.UNAUTHORIZED, ErrorResponse.buildUnauthorizedJsonString())) : null;

        // With no request or no serial, newDevice names the device after the settings' group.
        String serialNumber = request != null ? request.getSerialNumber() : null;
        Device device = autoEnrollmentBean.newDevice(OsPlatform.android, settings.getDeviceGroup(), serialNumber, user);
        // The Android property key is serial_number, not the SerialNumber key that
        // AutoEnrollmentBean.createDevice uses. Blank serials are not stored.
        if (StringUtils.isNotBlank(serialNumber)) {
            device.setProperty("serial_number", serialNumber, DevicePropertyType.device);
        }
        // A licence refusal gives 403 with a JSON body. The returned instance is the saved device
        // that the rest of the method uses.
        device = autoEnrollmentBean.saveDevice(device, error(Response.Status.FORBIDDEN, ErrorResponse.buildForbiddenJsonString()));

        // Needs the saved device. The transition's enrollmentToken and enrollmentEmail properties
        // feed the URL built below.
        Transition transition = enrollmentWizard.autoEnrollAndroidDevice(device);
        // A device-owner enrollment takes the AFW bundle, any other takes the non-AFW bundle.
        // Either may be null, which means no bundle is scheduled.
        TaskBundle taskBundle = deviceOwner ? settings.getTaskBundleForAfw() : settings.getTaskBundleNonAfw();
        if (taskBundle != null) {
            // The bundle is scheduled to start now, under the system user and the system creator.
            try {
                taskBundleWizard.createTaskBundleTransitionForDevice(device.getDeviceId(), taskBundle.getManagedObjectId(), new Date(),
                        customer.getCustomerId(), "system", TransitionCreator.system);
            } catch (Exception e) {
                // A failed task bundle transition is only logged, so the enrollment URL is still
                // returned.
                LOGGER.error("could not create the task bundle transition of " + settings + " for " + device, e);
            }
        }

        // A null enrollment email becomes an empty string. The type is AFW_DEVICE_OWNER for
        // device-owner requests and FULL otherwise.
        String enrollmentUrl = EnrollmentUtils.generateEnrollmentUrl(config.getCustomerizedServerUrl(customer), transition.getPropertyValue("enrollmentToken"),
                StringUtils.defaultString(transition.getPropertyValue("enrollmentEmail")), config.getCoreServerSSLCertificateHashes(), deviceOwner ? SupportedEnrollmentType.AFW_DEVICE_OWNER : SupportedEnrollmentType.FULL);
        return Response.ok(new AutoenrollmentResponse(enrollmentUrl).getJsonString(), MediaType.APPLICATION_JSON_TYPE).build();
    }

    // The settings' payload is encrypted with the customer key; Knox keeps the token at the top,
    // Zero-touch and QR code in the admin extras bundle.
    protected boolean tokenMatches(AndroidAutoEnrollmentSettings settings, String token) throws ClientApiOperationException {
        // The key is derived per customer and wiped in the finally block, whether decryption
        // succeeds or fails.
        byte[] key = config.generateCustomerSpecificKey(settings.getCustomer().getCustomerId());
        try {
            byte[] payload = AES.decodeAndDecrypt(settings.getPayload(), key);
            // KME settings and the other kinds store the token in different places in the payload,
            // so each is parsed with its own reader.
            AndroidAutoEnrollmentData data = settings.isKME() ? AndroidAutoEnrollmentData.fromKmeByteArray(payload)
                    : AndroidAutoEnrollmentData.fromZeroTouchByteArray(payload);
            // A null token never matches. MessageDigest.isEqual compares all bytes of the UTF-8
            // encodings rather than stopping at the first difference.
            return token != null && MessageDigest.isEqual(data.getToken().getBytes(StandardCharsets.UTF_8), token.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure while decrypting or parsing the payload gives 500, not 401.
            throw new ClientApiOperationException("could not read the payload of " + settings, e, Response.serverError().build());
        } finally {
            CommonUtilities.clearByteArrays(key);
        }
    }

    // Builds the JSON error response that the refusals and checks above pass on.
    private static Response error(Response.Status status, String json) {
        return Response.status(status).entity(json).type(MediaType.APPLICATION_JSON_TYPE).build();
    }
}
