/*
 * Moves a device through the first step of enrollment inside the caller's transaction. It checks
 * platform prerequisites, marks the device as enrolling and resets some of its data. It then
 * notifies the user by an HTML mail whose content and attachments depend on the device platform,
 * or it skips the mail altogether. handleTransitionSpecific drives the whole path and calls the
 * check, AFW and mail helpers in a fixed order, and each failing check writes the transition state
 * itself and returns early. The mail handlers share loadMessageUtils and sendMail. Each one either
 * sets STATE_NOTIFIED after a successful send or hands the transition to the inherited retry logic
 * with ERROR_EMAIL_NOTIFICATION_FAILED.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWOperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.afw.AndroidForWorkConnectionManager;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mail.template.EnrollmentMailContent;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtilsService;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserUtils;
import com.dalvavio.mobilecontrol.server.commons.wim.WIMEnrollmentBakery;
import com.dalvavio.mobilecontrol.server.commons.wim.WIMEnrollmentBakeryException;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Object processor class for enrolling objects
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
@SuppressWarnings({"squid:S00115", "squid:S2184"})
public class EnrollmentObjectProcessor extends AbstractObjectProcessor {
    private static final Logger LOGGER = Logger.getLogger(EnrollmentObjectProcessor.class);

    // Shared start of the four warnings logged when an enrollment is cancelled for a missing AFW
    // enterprise or an APNS certificate problem; the device's string form is appended after it.
    private static final String CANCEL_ENROLLMENT_PREFIX = "cancel enrollment of ";

    // Supplies the product logo bytes that every mail handler attaches as the first MIME part.
    @Inject
    private CommonResourceProvider commonResourceProvider;

    @Inject
    private Mailer mailer;

    // Used by each mail handler to reload the customer by id together with its properties, instead
    // of reading them from the customer held by the transition.
    @Inject
    private CustomerDAO customerDAO;

    // Builds the ppkg package attached to Windows mails; if it throws, that handler sends no mail
    // and schedules a retry.
    @Inject
    private WIMEnrollmentBakery wimBakery;

    // Counts a user's enrolled AFW devices and creates the EMM-managed AFW user in
    // createEmmManagedAfwUserIfNecessary; both calls can throw IOException.
    @Inject
    private AndroidForWorkConnectionManager afwConnectionManager;

    // Decides whether the enrollment may proceed before any device field is changed, and handles
    // the transition itself when it may not.
    @Inject
    private TransitionUtilsService transitionUtilsService;

    // CDI event channel with both qualifiers; it is fired only through fireEventIfNecessary, so
    // observers receive only events that pass the customer relevance test.
    @Inject
    @OnPremEvent
    @CentralEvent
    Event<EventData> eventDataEvents;

    // MANDATORY overrides the class-wide NOT_SUPPORTED, so this runs only inside an existing
    // transaction. The checks run in a fixed order, and the first that fails sets the state and
    // returns: Apple APNS requirements, AFW enterprise for AFW enrollments, already managed
    // (STATE_SKIPPED), then the service's error code. The device is set to enrolling and reset
    // only after all of these pass, so a return from them leaves the device fields unchanged. The
    // RCS_MCC property then selects a mail, no mail, or failure.
    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handleTransitionSpecific(Transition transition) {
        Device device = transition.getDevice();
        Customer customer = transition.getCustomer();

        boolean afwConfigured = CustomerUtils.isAfwConfigured(customer);

        // When checkAppleMdmRequirements returns false it has already written the failure state,
        // so nothing more is done here.
        if (!checkAppleMdmRequirements(transition, device, customer)) {
            return;
        }

        // Rejects AFW device-owner or profile-owner enrollments of Android devices when the
        // customer has no AFW configuration; other Android enrollments pass this test.
        if (isAndroidDeviceWithAfwEnrollment(transition, device) && !afwConfigured) {
            LOGGER.warn(CANCEL_ENROLLMENT_PREFIX + device + " because AFW is not enrolled");
            transition.updateTransitionState(
                    TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_AFW_ENTERPRISE_NOT_ENROLLED,
                    "system",
                    transitionPerformanceEvents);

            // notify the customer that AFW devices are trying to enroll without an enrolled AFW enterprise
            fireEventIfNecessary(customer, EventType.CUSTOMER_AFW_ENTERPRISE_NOT_ENROLLED);

            return;
        }

        // A device already in the managed state is not enrolled again; STATE_SKIPPED with NO_ERROR
        // closes the transition without a failure code.
        if (ManagedState.managed.equals(device.getManagedState())) {
            LOGGER.debug("skipping device enrollment because " + device + " is already managed");

            transition.updateTransitionState(
                    TransitionState.STATE_SKIPPED,
                    TransitionErrorCodes.NO_ERROR,
                    "system",
                    transitionPerformanceEvents);
            return;
        }

        // Any code other than NO_ERROR goes to handleInvalidEnrollmentTransition, which writes the
        // state for that case; this method only stops.
        int errorCode = transitionUtilsService.determineEnrollmentAndReconfigureSmcTransitionErrorCode(device);
        if (TransitionErrorCodes.NO_ERROR != errorCode) {
            transitionUtilsService.handleInvalidEnrollmentTransition(device, transition, errorCode, "system");
            return;
        }

        LOGGER.debug("starting enrollment " + transition);

        // set the managed state to enrolling
        device.setManagedState(ManagedState.enrolling);

        // reset some settings (e.g. the device model name)
        device.setModelName(null);
        // The sync dates, the last-seen date and the model name are cleared in the same step that
        // switches the device to enrolling, so they read as null until the device reports again.
        device.setLastAppSyncDate(null);
        device.setLastNativeSyncDate(null);
        device.setLastSeenDate(null);

        // Runs for every platform, not only Android, and removes the AFW policy types that do not
        // match this kind of enrollment.
        handleAfwPolicyAssignment(device, transition);

        // Applies only to EMM-managed AFW user enrollments. On a false return the helper has
        // either failed the transition or only logged the error, and the device stays in the
        // enrolling state set above.
        boolean afwManagedEmmUserEnrollment = TransitionUtils.checkEmmManagedAfwUserEnrollmentTransition(transition);
        if (afwManagedEmmUserEnrollment && !createEmmManagedAfwUserIfNecessary(transition, device)) {
            return;
        }

        // A notifyExpiryDate already present on the transition is kept; only a blank value is
        // computed here, so an earlier deadline is not recalculated.
        if (StringUtils.isBlank(transition.getPropertyValue("notifyExpiryDate"))) {
            calculateNotifyExpiryDate(transition);
        }

        boolean winDesktopPlatform = device.getOs().isWinDesktopPlatform();
        boolean macOsPlatform = device.getOs().isMacOsPlatform();
        boolean winPhonePlatform = device.getOs().isWinPhonePlatform();
        boolean chromePlatform = device.getOs().isChromePlatform();

        // RCS_MCC holds the export method. A blank value is treated like EMAIL_HREF. MANUAL_HREF
        // sends no mail. Any other value fails the transition with
        // ERROR_ILLEGAL_EXPORTMETHOD_FOR_MANAGED_OBJECT and sets the device back to notManaged.
        String exportMethod = device.getPropertyValue("RCS_MCC");

        if (StringUtils.isBlank(exportMethod) || "EMAIL_HREF".equals(exportMethod)) {
            // The order of the platform tests matters: Windows phone and desktop share one
            // handler, and any platform not matched by the first three tests, Android and iOS
            // included, falls through to handleEmailEnrollmentAndroidIos.
            if (winPhonePlatform || winDesktopPlatform) {
                handleEmailEnrollmentWinPhone(transition);
            } else if (macOsPlatform) {
                handleEmailEnrollmentMacOS(transition);
            } else if (chromePlatform) {
                handleEmailEnrollmentChrome(transition);
            } else {
                handleEmailEnrollmentAndroidIos(transition);
            }
        } else if ("MANUAL_HREF".equals(exportMethod)) {
            // No mail is sent on this path; the transition becomes STATE_NOTIFIED at once with
            // NO_ERROR.
            LOGGER.debug("process enrollment via ssp");
            transition.updateTransitionState(
                    TransitionState.STATE_NOTIFIED,
                    TransitionErrorCodes.NO_ERROR,
                    "system",
                    transitionPerformanceEvents);
        } else {
            LOGGER.error("could not enroll " + device + " with export method " + exportMethod);
            transition.updateTransitionState(
                    TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_ILLEGAL_EXPORTMETHOD_FOR_MANAGED_OBJECT,
                    "system",
                    transitionPerformanceEvents);
            device.setManagedState(ManagedState.notManaged);
        }

        // This step runs after every export branch, including the failing one and a mail send that
        // was handed to retry. On each run the UDID and SerialNumber get new random UUID strings
        // stored as server-type properties.
        if (device.getOs().isIosPlatform() && (TransitionUtils.isDalvavioContainerEnrollmentTransition(transition)
                || TransitionUtils.isIosUserEnrollmentTransition(transition))) {
            // attach temporary random identifiers for UDID and SerialNumber
            device.setProperty("UDID", UUID.randomUUID().toString(), DevicePropertyType.server);
            device.setProperty("SerialNumber", UUID.randomUUID().toString(), DevicePropertyType.server);
        }
    }

    // Every check runs even after an earlier one fails, so the transition state ends with the last
    // failing code: revoked overrides expired, which overrides missing. Events are fired only for
    // a missing or an expired certificate. Customers that are SmSec-only and Dalvavio container
    // enrollments skip all of these checks.
    protected boolean checkAppleMdmRequirements(Transition transition, Device device, Customer customer) {
        // Starts as true and is only ever set to false, so any single failed check makes the
        // result false.
        boolean requirementsMet = true;

        // The checks apply only to iOS and macOS devices outside a Dalvavio container enrollment
        // and only to customers that are not SmSec-only; any other case returns true without
        // touching the transition.
        if (isAppleDeviceWithoutDalvavioContainerEnrollment(transition, device)
            && !CustomerUtils.isSmSecOnly(customer)) {
            if (!CustomerUtils.isApnsCertificateInstalled(customer)) {
                LOGGER.warn(CANCEL_ENROLLMENT_PREFIX + device + " because apns certificate is not installed");
                transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_IOS_NO_APNS_CERT,
                        "system",
                        transitionPerformanceEvents);

                // notify the customer that Apple devices are trying to enroll without an apns certificate
                fireEventIfNecessary(customer, EventType.CUSTOMER_NO_APNS_CERTIFICATE);

                requirementsMet = false;
            }

            if (APNSKeystoreTools.isCertExpired(customer)) {
                LOGGER.warn(CANCEL_ENROLLMENT_PREFIX + device + " because apns certificate is expired");
                transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_IOS_APNS_CERT_EXPIRED,
                        "system",
                        transitionPerformanceEvents);

                // notify the customer that Apple devices are trying to enroll with an expired apns certificate
                fireEventIfNecessary(customer, EventType.CUSTOMER_APNS_EXPIRED);

                requirementsMet = false;
            }

            if (APNSKeystoreTools.isCertRevoked(customer)) {
                LOGGER.warn(CANCEL_ENROLLMENT_PREFIX + device + " because apns certificate is revoked");
                transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_IOS_APNS_CERT_REVOKED,
                        "system",
                        transitionPerformanceEvents);
                requirementsMet = false;
            }

            // An iOS user enrollment, flagged by isIosUserEnrollment as read by BooleanParser,
            // needs a non-blank managedAppleId on the transition. This check comes last, so its
            // error code is the final state whenever it fails, and it neither logs nor fires an
            // event.
            if (BooleanParser.isValueTrue(transition.getPropertyValue("isIosUserEnrollment"))
                    && StringUtils.isBlank(transition.getPropertyValue("managedAppleId"))) {
                transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_APPLE_USER_ENROLLMENT_MANAGED_APPLE_ID_IS_MISSING,
                        "system",
                        transitionPerformanceEvents);

                requirementsMet = false;
            }
        }
        return requirementsMet;
    }

    // Chooses which AFW policy assignments to remove from the device. A device-owner enrollment
    // removes only ANDROID_FOR_WORK_CONFIGURATION, and a profile-owner enrollment removes only
    // ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION. Any other enrollment removes both. If a
    // transition matched both tests, the device-owner branch would be taken.
    protected void handleAfwPolicyAssignment(Device device, Transition transition) {
        boolean afwDeviceOwnerEnrollmentTransition = TransitionUtils.isAfwDeviceOwnerEnrollmentTransition(transition);
        boolean afwProfileOwnerEnrollmentTransition = TransitionUtils.isAfwProfileOwnerEnrollmentTransition(transition);

        if (afwDeviceOwnerEnrollmentTransition) {
            DeviceUtils.removeAndroidPolicyAssigment(
                    device, AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION);
        } else if (afwProfileOwnerEnrollmentTransition) {
            DeviceUtils.removeAndroidPolicyAssigment(
                    device, AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION);
        } else {
            DeviceUtils.removeAndroidPolicyAssigment(
                    device, AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION);
            DeviceUtils.removeAndroidPolicyAssigment(
                    device, AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION);
        }
    }

    // True for an iOS or macOS device whose transition is not a Dalvavio container enrollment;
    // checkAppleMdmRequirements uses it to decide whether the APNS checks apply.
    protected boolean isAppleDeviceWithoutDalvavioContainerEnrollment(Transition transition, Device device) {
        return (device.getOs().isIosPlatform() || device.getOs().isMacOsPlatform())
                && !TransitionUtils.isDalvavioContainerEnrollmentTransition(transition);
    }

    // True only for an Android device whose transition is an AFW device-owner or profile-owner
    // enrollment; both transition tests are evaluated even when the platform is not Android.
    protected boolean isAndroidDeviceWithAfwEnrollment(Transition transition, Device device) {
        boolean androidPlatform = device.getOs().isAndroidPlatform();
        boolean afwDeviceOwnerEnrollmentTransition = TransitionUtils.isAfwDeviceOwnerEnrollmentTransition(transition);
        boolean afwProfileOwnerEnrollmentTransition = TransitionUtils.isAfwProfileOwnerEnrollmentTransition(transition);

        return androidPlatform && (afwDeviceOwnerEnrollmentTransition || afwProfileOwnerEnrollmentTransition);
    }

    // Builds customer-specific event data for the given type and fires it only when
    // CustomerUtils.isEventRelevant accepts it for this customer; otherwise nothing is sent.
    void fireEventIfNecessary(Customer customer, EventType eventType) {
        EventData eventData = EventGenerator.generateCustomerSpecificEventData(customer, eventType);
        if (CustomerUtils.isEventRelevant(customer, eventData)) {
            eventDataEvents.fire(eventData);
        }
    }

    /**
     * Build an email that contains everything (logo, ppkg file, qr code, object name) and send
     * the enrollment mail to the user. After this transition has been updated to WAIT_FOR_EXPORTED
     * to wait for the enrollment of this transition.
     *
     * @param transition transition WINPHONE/WINDESKTOP enrollment
     */
    protected void handleEmailEnrollmentWinPhone(Transition transition) {
        LOGGER.debug("handleEmailEnrollmentWinPhone");

        Long customerId = transition.getCustomer().getCustomerId();
        // Reloads the customer by id with the customerProperties metamodel attribute. The FQDN,
        // the mail personal name and the language are read from this copy, while the customer name
        // in the body comes from transition.getCustomer().
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        String emailForEnrollment = transition.getPropertyValue("enrollmentEmail");
        try {

            // Base URL for the links in the mail, derived from the customer's core.ServerFqdn
            // property; the ppkg package below uses the overload that takes the whole customer
            // instead.
            String customerFqdn = config.getCustomerizedServerUrl(
                    customer.getPropertyValue("core.ServerFqdn"));

            // The configuration URL combines the enrollment token with this transition id; Windows
            // enrollments always use SupportedEnrollmentType.FULL.
            String configUrl = EnrollmentUtils.generateConfigurationUrl(
                    customerFqdn,
                    transition.getPropertyValue("enrollmentToken"),
                    transition.getTransitionId(),
                    SupportedEnrollmentType.FULL);
            LOGGER.debug("generated configuration url is \"" + configUrl + "\"");

            // Built with null where the Android/iOS handler passes the server SSL certificate
            // hashes; the QR code from it is attached only on the Windows phone path.
            String qrCodeUrl = EnrollmentUtils.generateEnrollmentUrl(
                    customerFqdn,
                    transition.getPropertyValue("enrollmentToken"),
                    emailForEnrollment,
                    null,
                    SupportedEnrollmentType.FULL);

            // Positional values handed to EnrollmentMailContent in this order: 0 email, 1
            // password, 2 token, 3 user, 4 FQDN, 5 customer name, 6 configuration URL, 7 Windows
            // app URL from config.
            String[] bodyParams = new String[8];
            bodyParams[0] = emailForEnrollment;
            bodyParams[1] = transition.getPropertyValue("enrollmentPassword");
            bodyParams[2] = transition.getPropertyValue("enrollmentToken");
            bodyParams[3] = transition.getPropertyValue("enrollmentUser");
            bodyParams[4] = customerFqdn;
            bodyParams[5] = transition.getCustomer().getName();
            bodyParams[6] = configUrl;
            bodyParams[7] = config.getUniversalWindowsSmcAppUrl();

            String[] subjectParams = new String[1];
            subjectParams[0] = transition.getDevice().getName();

            MimeBodyPart prodLogoPart = MailerUtils.
                    getProductLogoAsMimeBodyPart(commonResourceProvider.getResourceAsBytes(
                            "images", "product_logo_enrollment.png"));

            // Create a new ppkg-file to attach to the enrollment email so
            // the user can enroll his Windows device
            String fqdn = config.getCustomerizedServerUrl(customer);

            // The enrollment password goes both into the mail body and, as the secret, into the
            // ppkg package. The UPN built next joins the escaped customer name and enrollment user
            // with a backslash; customer A&B and user jdoe give A&amp;B\jdoe.
            String secret = transition.getPropertyValue("enrollmentPassword");
            // make upnName XML-safe using escapeXml11
            String upnName = StringEscapeUtils.escapeXml11(customer.getName()) + "\\"
                    + StringEscapeUtils.escapeXml11(transition.getPropertyValue("enrollmentUser"));

            MimeBodyPart ppkgFilePart = null;

            try {
                // The package also receives the transition's windowsEnrollmentUUID. A bakery
                // failure is logged through handleKnownException and retried with the mail failure
                // code, and the method returns before any mail is built or sent.
                byte[] ppkgFileBytes = wimBakery.createEnrollmentImage(upnName, secret, fqdn,
                        transition.getPropertyValue("windowsEnrollmentUUID"));

                ppkgFilePart = MailerUtils.getPpkgFileAsMimeBodyPart(ppkgFileBytes);

            } catch (WIMEnrollmentBakeryException e) {
                ExceptionConstants.handleKnownException(LOGGER, e, "Failed creating WIM image");
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_EMAIL_NOTIFICATION_FAILED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                return;
            }

            // Windows desktop mails carry the logo and the ppkg; Windows phone mails add the QR
            // code as a third part.
            MimeBodyPart[] mimeBodyParts;
            if (transition.getDevice().getOs().isWinDesktopPlatform()) {
                mimeBodyParts
                        = new MimeBodyPart[]{prodLogoPart, ppkgFilePart};
            } else {
                MimeBodyPart qrCodePart = MailerUtils.getQRCodeAsMimeBodyPart(qrCodeUrl);
                mimeBodyParts
                        = new MimeBodyPart[]{prodLogoPart, ppkgFilePart, qrCodePart};
            }

            // This handler uses the five-argument EnrollmentMailContent constructor, without the
            // smSecOnly flag or enrollment type that the other handlers pass.
            MessageUtils msgUtils = loadMessageUtils(customer);
            Date expiryDate = TransitionUtils.getNotifyExpiryDate(transition);
            EnrollmentMailContent enrollmentMailContent = new EnrollmentMailContent(
                    bodyParams, subjectParams, transition.getDevice().getOs().getPlatform(), msgUtils, expiryDate);

            // STATE_NOTIFIED is set only after sendMail returns. A MailerException,
            // MessagingException or IOException from building parts or sending lands in the catch,
            // which hands the transition to retry using the configured maximum retries and delay.
            sendMail(customer, emailForEnrollment, mimeBodyParts, enrollmentMailContent);

            transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR,
                    "system", transitionPerformanceEvents);
        } catch (MailerException | MessagingException | IOException e) {
            LOGGER.error(
                    "could not send enrollment mail to " + AdditionalStringUtils.obfuscate(emailForEnrollment) + " for "
                            + transition, e);
            retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_EMAIL_NOTIFICATION_FAILED,
                    config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
        }
    }

    /**
     * Build an email that contains everything (logo, qr code, object name) and send
     * the enrollment mail to the user. After this transition has been updated to WAIT_FOR_EXPORTED
     * to wait for the enrollment of this transition.
     *
     * @param transition transition Android/iOS enrollment
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected void handleEmailEnrollmentAndroidIos(Transition transition) {
        LOGGER.debug("handleEmailEnrollmentApp()");

        Long customerId = transition.getCustomer().getCustomerId();
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        String emailForEnrollment = transition.getPropertyValue("enrollmentEmail");
        try {

            String customerFqdn = config.getCustomerizedServerUrl(
                    customer.getPropertyValue("core.ServerFqdn"));

            // The enrollment type is taken from the transition. It shapes both URLs and is passed
            // on to EnrollmentMailContent together with smSecOnly.
            SupportedEnrollmentType enrollmentType = EnrollmentUtils.getEnrollmentTypeEnum(transition);

            // The enrollment URL and the QR code URL are built from identical arguments, including
            // the server SSL certificate hashes from config, so both carry the same token, address
            // and type.
            String enrollmentUrl = EnrollmentUtils.generateEnrollmentUrl(
                    customerFqdn,
                    transition.getPropertyValue("enrollmentToken"),
                    emailForEnrollment,
                    config.getCoreServerSSLCertificateHashes(),
                    enrollmentType);
            LOGGER.debug("generated enrollment url is \"" + enrollmentUrl + "\"");
            boolean smSecOnly = CustomerUtils.isSmSecOnly(customer);
            String configUrl = "";

            // Uses the same token and enrollment type as the enrollment URL, plus the transition
            // id.
            configUrl = EnrollmentUtils.generateConfigurationUrl(
                    customerFqdn,
                    transition.getPropertyValue("enrollmentToken"),
                    transition.getTransitionId(),
                    enrollmentType);
            LOGGER.debug("generated configuration url is \"" + configUrl + "\"");

            String qrCodeUrl = EnrollmentUtils.generateEnrollmentUrl(
                    customerFqdn,
                    transition.getPropertyValue("enrollmentToken"),
                    emailForEnrollment,
                    config.getCoreServerSSLCertificateHashes(),
                    enrollmentType);

            // Positional template values: 0 enrollment URL, 1 configuration URL, 2 token, 3 FQDN,
            // 4 email.
            String[] bodyParams = new String[5];
            bodyParams[0] = enrollmentUrl;
            bodyParams[1] = configUrl;
            bodyParams[2] = transition.getPropertyValue("enrollmentToken");
            bodyParams[3] = customerFqdn;
            bodyParams[4] = emailForEnrollment;

            String[] subjectParams = new String[1];
            subjectParams[0] = transition.getDevice().getName();

            MimeBodyPart prodLogoPart = MailerUtils.
                    getProductLogoAsMimeBodyPart(commonResourceProvider.getResourceAsBytes(
                            "images", "product_logo_enrollment.png"));

            MimeBodyPart qrCodePart = MailerUtils.getQRCodeAsMimeBodyPart(qrCodeUrl);

            MessageUtils msgUtils = loadMessageUtils(customer);
            Date expiryDate = TransitionUtils.getNotifyExpiryDate(transition);
            EnrollmentMailContent enrollmentMailContent = new EnrollmentMailContent(
                    bodyParams, subjectParams,
                    transition.getDevice().getOs().getPlatform(),
                    msgUtils, expiryDate, false, smSecOnly, enrollmentType);

            // The logo comes first and the QR code second; no package is attached for these
            // platforms.
            MimeBodyPart[] mimeBodyParts = {prodLogoPart, qrCodePart};

            // As in the other handlers, the state becomes STATE_NOTIFIED only after a successful
            // send; errors while building URLs, the QR code or the mail go to the retry path in
            // the catch.
            sendMail(customer, emailForEnrollment, mimeBodyParts, enrollmentMailContent);
            transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR,
                    "system", transitionPerformanceEvents);

        } catch (MailerException | MessagingException | IOException e) {
            LOGGER.error(
                    "could not send app enrollment mail to " + AdditionalStringUtils.obfuscate(emailForEnrollment)
                            + " for "
                            + transition, e);
            retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_EMAIL_NOTIFICATION_FAILED,
                    config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
        }
    }

    /**
     * Build an email that contains everything (logo, enrollment token and links, object name) and send
     * the enrollment mail to the user. After this transition has been updated to WAIT_FOR_EXPORTED
     * to wait for the enrollment of this transition.
     *
     * @param transition transition macOS enrollment
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected void handleEmailEnrollmentMacOS(Transition transition) {
        LOGGER.debug("handleEmailEnrollmentMacOS()");

        Long customerId = transition.getCustomer().getCustomerId();
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        String emailForEnrollment = transition.getPropertyValue("enrollmentEmail");
        try {
            String customerFqdn = config.getCustomerizedServerUrl(
                    customer.getPropertyValue("core.ServerFqdn"));
            String enrollmentToken = transition.getPropertyValue("enrollmentToken");
            // Two links are built, one from the FQDN alone and one with the token added, and the
            // token is also placed on its own in the body.
            String enrollmentLink = EnrollmentUtils.generateEnrollmentUrlForMacOsByToken(customerFqdn);
            String enrollmentLinkWithParameter = EnrollmentUtils.generateEnrollmentUrlForMacOsByToken(customerFqdn, enrollmentToken);

            String[] bodyParams = new String[3];
            bodyParams[0] = enrollmentToken;
            bodyParams[1] = enrollmentLink;
            bodyParams[2] = enrollmentLinkWithParameter;

            String[] subjectParams = new String[1];
            subjectParams[0] = transition.getDevice().getName();

            MimeBodyPart prodLogoPart = MailerUtils
                    .getProductLogoAsMimeBodyPart(commonResourceProvider.getResourceAsBytes(
                            "images", "product_logo_enrollment.png"));

            MessageUtils msgUtils = loadMessageUtils(customer);
            boolean smSecOnly = CustomerUtils.isSmSecOnly(customer);
            Date expiryDate = TransitionUtils.getNotifyExpiryDate(transition);
            // The enrollment type is always FULL here, while smSecOnly still follows the customer.
            EnrollmentMailContent enrollmentMailContent = new EnrollmentMailContent(
                    bodyParams, subjectParams,
                    transition.getDevice().getOs().getPlatform(), msgUtils, expiryDate, false, smSecOnly,
                    SupportedEnrollmentType.FULL);

            // Only the logo is attached; macOS mails carry no QR code and no package.
            MimeBodyPart[] mimeBodyParts = {prodLogoPart};

            sendMail(customer, emailForEnrollment, mimeBodyParts, enrollmentMailContent);
            transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR,
                    "system", transitionPerformanceEvents);

        } catch (MailerException | MessagingException e) {
            LOGGER.error(
                    "could not send enrollment mail to " + AdditionalStringUtils.obfuscate(emailForEnrollment)
                            + " for " + transition, e);

            // Mail and MIME errors take the same retry path, with the same error code and
            // configured limits, as in the other handlers.
            retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_EMAIL_NOTIFICATION_FAILED,
                    config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
        }
    }

    /**
     * Build an email that contains everything (logo, webstore link, object name, enrollment data) and send
     * the enrollment mail to the user.
     * This transition will then be updated to WAIT_FOR_EXPORTED to wait for the enrollment of this transition.
     *
     * @param transition transition Chrome Security enrollment
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected void handleEmailEnrollmentChrome(Transition transition) {
        LOGGER.debug("handleEmailEnrollmenChrome()");

        Long customerId = transition.getCustomer().getCustomerId();
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        try {
            String customerFqdn = config.getCustomerizedServerUrl(
                    customer.getPropertyValue("core.ServerFqdn"));
            // Read inside the try block, so the error log below cannot use it and names only the
            // transition.
            String emailForEnrollment = transition.getPropertyValue("enrollmentEmail");

            // Enrollment data is a Base64 string of JSON built from the FQDN and the transition; a
            // JsonProcessingException while serializing it is caught below and retried like a mail
            // failure.
            String enrollmentData = EnrollmentUtils.generateEnrollmentDataAsJsonB64(customerFqdn, transition);

            String[] bodyParams = new String[2];
            // Two body values: the extension's webstore URL from config, then the encoded
            // enrollment data.
            bodyParams[0] = config.getChromeSecurityExtensionWebstoreUrl();
            bodyParams[1] = enrollmentData;

            String[] subjectParams = new String[1];
            subjectParams[0] = transition.getDevice().getName();

            MimeBodyPart prodLogoPart = MailerUtils.
                    getProductLogoAsMimeBodyPart(commonResourceProvider.getResourceAsBytes(
                            "images", "product_logo_enrollment.png"));

            MessageUtils msgUtils = loadMessageUtils(customer);
            Date expiryDate = TransitionUtils.getNotifyExpiryDate(transition);
            // smSecOnly is fixed to false and the type to CHROME_SECURITY, regardless of the
            // customer's settings.
            EnrollmentMailContent enrollmentMailContent = new EnrollmentMailContent(
                    bodyParams, subjectParams,
                    transition.getDevice().getOs().getPlatform(), msgUtils, expiryDate, false, false,
                    SupportedEnrollmentType.CHROME_SECURITY);

            MimeBodyPart[] mimeBodyParts = {prodLogoPart};

            sendMail(customer, emailForEnrollment, mimeBodyParts, enrollmentMailContent);
            transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR,
                    "system", transitionPerformanceEvents);

        } catch (MailerException | MessagingException | JsonProcessingException e) {
            LOGGER.error("could not send Chrome enrollment mail for " + transition, e);
            retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_EMAIL_NOTIFICATION_FAILED,
                    config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
        }
    }

    protected MessageUtils loadMessageUtils(Customer customer) {
        // The locale comes from the customer's email.default.language property, with "en" passed
        // as the default; a customer without the property therefore gets locale en.
        String locale = CustomerUtils.getPropertyValueOrDefault(customer, "email.default.language", "en");
        return new MessageUtils(locale);
    }

    // Sends one HTML mail to the single enrollment address, with subject and body built from
    // enrollmentMailContent. A non-empty email.personalName selects the overload that also takes a
    // sender personal name, and null or empty uses the plain overload. A string of spaces still
    // counts as set because isNotEmpty does not trim. Callers set STATE_NOTIFIED only after this
    // returns without throwing.
    protected void sendMail(Customer customer, String emailForEnrollment, MimeBodyPart[] mimeBodyParts,
            EnrollmentMailContent enrollmentMailContent) throws MailerException {
        String tmpPersonalName = customer.getPropertyValue("email.personalName");
        if (StringUtils.isNotEmpty(tmpPersonalName)) {
            mailer.sendHtmlMail(enrollmentMailContent.buildEmailSubject(), enrollmentMailContent.buildEmailContent(),
                    new String[]{emailForEnrollment}, mimeBodyParts, tmpPersonalName);
        } else {
            mailer.sendHtmlMail(enrollmentMailContent.buildEmailSubject(), enrollmentMailContent.buildEmailContent(),
                    new String[]{emailForEnrollment}, mimeBodyParts);
        }

        LOGGER.debug("enrollment mail successfully sent to " + AdditionalStringUtils.obfuscate(emailForEnrollment));
    }

    // Returns true only after the EMM-managed AFW user exists or has been created, and each false
    // return stops handleTransitionSpecific. A device without a user fails with
    // ERROR_DEVICE_USER_REQUIRED. For an EMM-managed account, the number of already enrolled
    // devices is checked against the configured per-user maximum first.
    protected boolean createEmmManagedAfwUserIfNecessary(Transition transition, Device device) {
        User user = device.getUser();

        if (user == null) {
            transition.
                    updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                            TransitionErrorCodes.ERROR_DEVICE_USER_REQUIRED,
                            "system", transitionPerformanceEvents);
            return false;
        }

        if (UserUtils.isAfwEmmManagedAccount(user)) {
            int amountOfAlreadyEnrolledDevicesForCurrentUser;
            try {
                amountOfAlreadyEnrolledDevicesForCurrentUser = afwConnectionManager
                        .retrieveAlreadyEnrolledDevicesOfCurrentUser(user);
                LOGGER.info("User with user id: " + user.getUserId()
                        + " - amount of already enrolled devices for current user: "
                        + amountOfAlreadyEnrolledDevicesForCurrentUser);
            } catch (IOException e) {
                LOGGER.error("Could not retrieve amount of already enrolled devices the user with the id: "
                        + user.getUserId(), e);
                // When the device count cannot be read, this path only logs and returns false; it
                // writes no transition state.
                return false;
            }

            // The limit counts devices already enrolled: with a maximum of 3, a user with 2
            // devices passes and a user with 3 fails with ERROR_AFW_TOO_MANY_DEVICES_PER_USER.
            if (amountOfAlreadyEnrolledDevicesForCurrentUser >= config.getAfwMaxAllowedDevicesPerUser()) {
                transition.
                        updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                                TransitionErrorCodes.ERROR_AFW_TOO_MANY_DEVICES_PER_USER,
                                "system", transitionPerformanceEvents);
                return false;
            }

        }
        try {
            // Reached for every user that passed the checks above, whether or not the account is
            // EMM-managed; IOException or AFWOperationFailedException fail the transition with
            // ERROR_INTERNAL_ERROR.
            afwConnectionManager.createEmmManagedUserIfNecessary(user.getUserId(), transition.getCustomer().getCustomerId());
            return true;
        } catch (IOException | AFWOperationFailedException e) {
            LOGGER.error("could not create emm managed afw user for " + device + "[" + e.getMessage() + "]");
            // The stack trace is logged only at debug level; the error line above carries just the
            // exception message.
            LOGGER.debug(e);

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_INTERNAL_ERROR, "system", transitionPerformanceEvents);
            return false;
        }
    }

    // Stores the deadline as epoch milliseconds in notifyExpiryDate. It is now plus one notified
    // timeout, plus that timeout again for each wait-for-exported retry, plus one retry delay per
    // retry, with the timeout scaled as minutes and the delay as seconds.
    protected void calculateNotifyExpiryDate(Transition transition) {
        LOGGER.trace("calculateNotifyExpiryDate()");

        long expiry = System.currentTimeMillis();
        // Example: timeout 60, 2 retries and delay 300 give 3,600,000 + 7,200,000 + 600,000 =
        // 11,400,000 ms, a deadline 3 h 10 min from now. The 60L and 1000L literals make each
        // product a long, so large settings do not overflow int arithmetic.
        expiry += config.getCoreNotifiedTimeout() * 60L * 1000;
        expiry += config.getCoreNotifiedTimeout() * 60L * 1000 * config.getCoreMaxWaitForExportedRetries();
        expiry += config.getCoreNotifyRetryDelay() * 1000L * config.getCoreMaxWaitForExportedRetries();
        transition.setProperty("notifyExpiryDate",
                String.valueOf(expiry));
    }
}
