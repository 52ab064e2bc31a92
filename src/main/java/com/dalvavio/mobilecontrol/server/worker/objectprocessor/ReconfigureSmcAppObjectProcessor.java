/*
 * Handles a transition that reconfigures the management app on iOS and Windows Phone devices.
 * handleTransitionSpecific first asks TransitionUtilsService for an enrollment error code and
 * hands any failure back to that service; otherwise it dispatches by platform. Both platform
 * handlers mark the transition notified at once when it was created via ssp, and otherwise load
 * the customer, build enrollment, configuration and QR-code URLs from the customer's server FQDN
 * and the transition's enrollmentToken, and mail them with a product logo and QR code image to the
 * transition's enrollmentEmail. Mail failures go through the inherited
 * retryTransitionOrCompletelyFailed.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mail.template.ReconfigureSmcAppMailContent;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtilsService;

import java.io.IOException;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Provides the objectprocessor for reconfiguring the dalvavio mobile control app.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class ReconfigureSmcAppObjectProcessor extends AbstractObjectProcessor {

	private static final Logger LOGGER = Logger
			.getLogger(ReconfigureSmcAppObjectProcessor.class);

	@Inject
	private Mailer mailer;

	/**
	 * Supplies the bytes of the product logo image attached to every reconfiguration mail.
	 */
	@Inject
	private CommonResourceProvider commonResourceProvider;

	/**
	 * Loads the customer whose properties supply the server FQDN, the mail language and the sender
	 * name.
	 */
	@Inject
	private CustomerDAO customerDAO;

	@Inject
	private TransitionUtilsService transitionUtilsService;

	@Override
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	public void handleTransitionSpecific(final Transition transition) {

		final Device device = transition.getDevice();

		// The check runs before the platform dispatch, so an invalid enrollment state is handled
		// the same way on every platform.
		int errorCode = transitionUtilsService.determineEnrollmentAndReconfigureSmcTransitionErrorCode(device);
		if (TransitionErrorCodes.NO_ERROR != errorCode) {
			// This method writes no state for a failed check; everything after it is left to
			// handleInvalidEnrollmentTransition.
			transitionUtilsService.handleInvalidEnrollmentTransition(device, transition, errorCode, "system");
		} else if (device.getOs().isWinPhonePlatform()) {
			handleReconfigurepWpApp(transition);
		} else if (device.getOs().isIosPlatform()) {
			handleReconfigurepIosApp(transition);
		}
	}

	/**
	 * On success the transition becomes STATE_NOTIFIED; any of the three caught exception types
	 * leads to the retry path with ERROR_EMAIL_NOTIFICATION_FAILED instead.
	 */
	private void handleReconfigurepIosApp(final Transition transition) {
		LOGGER.debug("handleReconfigurepIosApp()");

		final Device device = transition.getDevice();

		// The four activation properties are removed before the ssp check, so they are cleared on
		// both paths, and stay cleared even when the mail later fails.
		device.removeProperty("ssw_app.activated");
		device.removeProperty("ssw_app.lastActivationAttempt");
		device.removeProperty("sse_app.activated");
		device.removeProperty("sse_app.lastActivationAttempt");

		// Transitions created via ssp are marked notified without building any URL or sending
		// mail.
		if (transition.getTransitionCreator().equals(TransitionCreator.ssp)) {
			LOGGER.debug("reconfigure smc app notified via ssp");
			transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR, "system",
					transitionPerformanceEvents);
		} else {

			Long customerId = transition.getCustomer().getCustomerId();
			// Customer_.customerProperties is passed to getById; the lookups below read
			// core.ServerFqdn, email.default.language and email.personalName from this customer.
			Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
			String emailForEnrollment = transition.getPropertyValue("enrollmentEmail");

			// Only MailerException, MessagingException and IOException are caught here; any
			// runtime exception propagates out of the method without a state update.
			try {
				// generate the enrollment url, send it via email to user
				String customerFqdn = config.getCustomerizedServerUrl(customer.getPropertyValue("core.ServerFqdn"));
				// The iOS enrollment URL includes the configured server SSL certificate hashes,
				// whereas the Windows Phone handler passes null in that position.
				String enrollmentUrl = EnrollmentUtils.generateEnrollmentUrl(customerFqdn,
						transition.getPropertyValue("enrollmentToken"), emailForEnrollment,
						config.getCoreServerSSLCertificateHashes(), SupportedEnrollmentType.FULL);

				LOGGER.debug("generated reconfigure smc app enrollment url");

				// The configuration URL carries this transition's ID instead of the user's email
				// address.
				String configUrl = EnrollmentUtils.generateConfigurationUrl(customerFqdn,
						transition.getPropertyValue("enrollmentToken"),
						transition.getTransitionId(), SupportedEnrollmentType.FULL);

				LOGGER.debug("generated reconfigure smc app configuration url");

				// Built with exactly the same arguments as enrollmentUrl, then rendered into the
				// QR code image part.
				String qrCodeUrl = EnrollmentUtils.generateEnrollmentUrl(customerFqdn,
						transition.getPropertyValue("enrollmentToken"), emailForEnrollment,
						config.getCoreServerSSLCertificateHashes(), SupportedEnrollmentType.FULL);

				LOGGER.debug("generated reconfigure smc app qrCode url");

				// iOS slot order is enrollment URL, configuration URL, token, FQDN, email; the
				// Windows Phone handler fills the same five slots in a different order, and both
				// pass the device platform to ReconfigureSmcAppMailContent alongside the array.
				final String[] params = new String[5];
				params[0] = enrollmentUrl;
				params[1] = configUrl;
				params[2] = transition.getPropertyValue("enrollmentToken");
				params[3] = customerFqdn;
				params[4] = emailForEnrollment;

				MimeBodyPart prodLogoPart = MailerUtils.getProductLogoAsMimeBodyPart(
						commonResourceProvider.getResourceAsBytes("images", "product_logo_enrollment.png"));
				MimeBodyPart qrCodePart = MailerUtils.getQRCodeAsMimeBodyPart(qrCodeUrl);

				// Falls back to "en" when the customer has no email.default.language value.
				String locale = CustomerUtils.getPropertyValueOrDefault(customer,
						"email.default.language", "en");
				MessageUtils msgUtils = new MessageUtils(locale);

				final ReconfigureSmcAppMailContent mailContent = new ReconfigureSmcAppMailContent(params,
						transition.getDevice().getOs().getPlatform(), msgUtils);

				final String tmpPersonalName = customer.getPropertyValue("email.personalName");
				// A non-empty email.personalName selects the sendHtmlMail overload that takes a
				// sender name; a null or empty value uses the overload without one.
				if (StringUtils.isNotEmpty(tmpPersonalName)) {
					this.mailer.sendHtmlMail(mailContent.buildEmailSubject(),
							mailContent.buildEmailContent(), new String[]{emailForEnrollment},
							new MimeBodyPart[]{prodLogoPart, qrCodePart}, tmpPersonalName);
				} else {
					this.mailer.sendHtmlMail(mailContent.buildEmailSubject(),
							mailContent.buildEmailContent(), new String[]{emailForEnrollment},
							new MimeBodyPart[]{prodLogoPart, qrCodePart});
				}

				LOGGER.debug("reconfigure smc app mail successfully sent to " + AdditionalStringUtils.obfuscate(emailForEnrollment));

				// Reached only after sendHtmlMail has returned without throwing.
				transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR,
						"system", this.transitionPerformanceEvents);

			} catch (MailerException | MessagingException | IOException e) {
				LOGGER.error("could not send reconfigure smc app mail to " + AdditionalStringUtils.obfuscate(emailForEnrollment)
						+ " for " + transition, e);
				this.retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_EMAIL_NOTIFICATION_FAILED,
						config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
			}
		}
	}

	/**
	 * Handle the reconfigure smc app transition for win phone.
	 *
	 * @param transition the transition
	 */
	private void handleReconfigurepWpApp(final Transition transition) {
		// Unlike the iOS handler this one leaves the device properties untouched and builds its
		// enrollment URLs without certificate hashes; the ssp shortcut, mail and retry flow are
		// the same.
		LOGGER.debug("handleReconfigurepWpApp()");

		if (transition.getTransitionCreator().equals(TransitionCreator.ssp)) {
			LOGGER.debug("reconfigure smc app notified via ssp");
			transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR, "system",
					transitionPerformanceEvents);
		} else {
			// generate the enrollment url, send it via email to user
			final Long customerId = transition.getCustomer().getCustomerId();
			Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
			String emailAddress = transition.getPropertyValue("enrollmentEmail");

			try {
				String customerFqdn = config.getCustomerizedServerUrl(customer.getPropertyValue("core.ServerFqdn"));
				String enrollmentUrl = EnrollmentUtils.generateEnrollmentUrl(customerFqdn,
						transition.getPropertyValue("enrollmentToken"), emailAddress, null, SupportedEnrollmentType.FULL);
				LOGGER.debug("generated reconfigure smc app enrollment url");

				String configUrl = EnrollmentUtils.generateConfigurationUrl(customerFqdn,
						transition.getPropertyValue("enrollmentToken"),
						transition.getTransitionId(), SupportedEnrollmentType.FULL);
				LOGGER.debug("generated reconfigure smc app configuration url");


				String qrCodeUrl = EnrollmentUtils.generateEnrollmentUrl(customerFqdn,
						transition.getPropertyValue("enrollmentToken"), emailAddress, null,
						SupportedEnrollmentType.FULL);

				// Windows Phone slot order is email, token, FQDN, configuration URL, enrollment
				// URL.
				final String[] params = new String[5];
				params[0] = emailAddress;
				params[1] = transition.getPropertyValue("enrollmentToken");
				params[2] = customerFqdn;
				params[3] = configUrl;
				params[4] = enrollmentUrl;

				MimeBodyPart prodLogoPart = MailerUtils.getProductLogoAsMimeBodyPart(
						commonResourceProvider.getResourceAsBytes("images", "product_logo_enrollment.png"));
				MimeBodyPart qrCodePart = MailerUtils.getQRCodeAsMimeBodyPart(qrCodeUrl);

				String locale = CustomerUtils.getPropertyValueOrDefault(customer,
						"email.default.language", "en");
				MessageUtils msgUtils = new MessageUtils(locale);

				final ReconfigureSmcAppMailContent mailContent = new ReconfigureSmcAppMailContent(params,
						transition.getDevice().getOs().getPlatform(), msgUtils);

				final String tmpPersonalName = customer.getPropertyValue("email.personalName");
				if (StringUtils.isNotEmpty(tmpPersonalName)) {
					this.mailer.sendHtmlMail(mailContent.buildEmailSubject(),
							mailContent.buildEmailContent(), new String[]{emailAddress},
							new MimeBodyPart[]{prodLogoPart, qrCodePart}, tmpPersonalName);
				} else {
					this.mailer.sendHtmlMail(mailContent.buildEmailSubject(),
							mailContent.buildEmailContent(), new String[]{emailAddress},
							new MimeBodyPart[]{prodLogoPart, qrCodePart});
				}

				LOGGER.debug("reconfigure smc app mail successfully sent to " + AdditionalStringUtils.obfuscate(emailAddress));

				transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR,
						"system", this.transitionPerformanceEvents);

			} catch (MailerException | MessagingException | IOException e) {
				LOGGER.error("could not send reconfigure smc app mail to " + AdditionalStringUtils.obfuscate(emailAddress) + " for "
						+ transition, e);
				// Uses the same configured notify retry count and delay as the iOS path.
				this.retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_EMAIL_NOTIFICATION_FAILED,
						config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
			}
		}
	}

}
