package com.dalvavio.mobilecontrol.server.adminui.template;

import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.adminui.validators.EmailValidator;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcEmail;
import com.dalvavio.mobilecontrol.server.commons.mail.MailPropertiesProvider;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.mdmsystem.MdmSystemConfigurationService;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;
import com.dalvavio.mobilecontrol.server.session.service.x509.CertImporter;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * JSF support bean for SMTP settings input.
 */
@Named
@ViewScoped
public class SmtpSettingsBean implements MailPropertiesProvider, Serializable {
	private static final long serialVersionUID = -254168920588951316L;
	private static final Logger LOGGER = Logger.getLogger(SmtpSettingsBean.class);

	private String smtpHost;
	private String smtpUser;
	private String smtpPassword;

	@SmcEmail
	private String smtpEmailOriginator;
	private String smtpPersonalName;
	private boolean smtpErrorMailsActive;

	/**
	 * list of recipients for error emails
	 *
	 */
	protected List<String> smtpEmailRecipients;
	private SelectItem[] smtpConnectionTypes;
	private Integer smtpPort;

	protected List<String> adminMailAddressSuggestions;

	@Inject
	private Mailer mailer;

	@Inject
	private MdmUserService mdmUserService;

	@Inject
	private SessionInformation sessionInformation;

	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;

	@Inject
	private MdmSystemConfigurationService mdmSystemConfigurationService;

	@Inject
	private CommonResourceProvider commonResourceProvider;

	@Inject
	private CertImporter certImporter;

	private Customer customer;

	private KeyStore smtpTrustStore;

	@PostConstruct
	public void init() {
		smtpConnectionTypes = Utilities.generateSmtpConnectionTypesSelectItems();
	}

	/**
	 * Refreshes all displayed values to fit the configuration.
	 */
	public void refreshSmtp() {
		LOGGER.debug("refreshSmtp()"); //$NON-NLS-1$
		try {
			adminMailAddressSuggestions = mdmUserService.listDistinctEmailSuggestions();
			// customer must be set through setCustomer before this runs, because it is read here
			// without a null check.
			String tmpMail = customer.getPropertyValue("tc.email");

			// Adds the customer's own address to the suggestions unless it is already there, so
			// sorting below never lists it twice.
			if (tmpMail != null && !adminMailAddressSuggestions.contains(tmpMail)) {
				adminMailAddressSuggestions.add(customer.getPropertyValue("tc.email"));
			}

			Collections.sort(adminMailAddressSuggestions);
		} catch (final PersistenceOperationException e) {
			LOGGER.error("could not load userList for customer with id "
					+ sessionInformation.getCurrentCustomerId()
					+ " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred",
					FacesMessage.SEVERITY_ERROR);
			// An empty list keeps complete() working after a load failure instead of leaving the
			// suggestions null.
			adminMailAddressSuggestions = new ArrayList<>();
		}

		smtpHost = mdmSystemConfiguration.getCoreSmtpHost();
		// Falls back to the plain SMTP port when no port is configured.
		smtpPort = (mdmSystemConfiguration.getCoreSmtpPort() == null) ? MailerUtils.SMTP_PORT_PLAIN : mdmSystemConfiguration
				.getCoreSmtpPort();
		smtpUser = mdmSystemConfiguration.getCoreSmtpUsername();
		smtpEmailOriginator = mdmSystemConfiguration.getCoreSmtpOriginator();
		smtpPersonalName = mdmSystemConfiguration.getCoreSmtpPersonalName();

		smtpEmailRecipients = new ArrayList<>();
		// Copies the configured array into an ArrayList because the UI adds and removes
		// recipients, which the fixed-size Arrays.asList view would not allow.
		smtpEmailRecipients.addAll(Arrays.asList(mdmSystemConfiguration.getEmailExceptionsRecipients()));
		smtpErrorMailsActive = mdmSystemConfiguration.getCoreSmtpErrorMailsActive();
		smtpPassword = mdmSystemConfiguration.getCoreSmtpPassword();
	}

	/**
	 * Checks and saves the entered SMTP server connection data.
	 *
	 * @return true if the settings were saved
	 */
	public boolean onSaveSmtpSettings() {
		LOGGER.debug("onSaveSmtpSettings()"); //$NON-NLS-1$
		if (!checkEditSmtpTab(false)) {
			return false;
		}
		try {
			// Certificate import failures are caught and reported inside the call, so saving goes
			// on even if the server certificates could not be fetched.
			importSslCertificateIfNecessary(true);
			mdmSystemConfiguration.setConfiguration("config.core.SmtpHost", smtpHost, sessionInformation
					.getLoggedInUserName());
			mdmSystemConfiguration.setConfiguration("config.core.SmtpPort", smtpPort.toString(),
					sessionInformation.getLoggedInUserName());
			// A blank user clears both the stored username and password, and also blanks the form
			// field.
			if (StringUtils.isBlank(smtpUser)) {
				mdmSystemConfiguration.setConfiguration("config.core.SmtpUsername", "", sessionInformation
						.getLoggedInUserName());
				mdmSystemConfiguration.setConfiguration("config.core.SmtpPassword", "", sessionInformation
						.getLoggedInUserName());
				smtpPassword = "";
			} else if (StringUtils.isNotBlank(smtpUser) && StringUtils.isBlank(smtpPassword)
					&& StringUtils.equals(mdmSystemConfiguration.getCoreSmtpUsername(), smtpUser)) {
				// Same user and empty password field means "keep the stored password", so neither
				// username nor password is written.
				smtpPassword = mdmSystemConfiguration.getCoreSmtpPassword();
			} else {
				mdmSystemConfiguration.setConfiguration("config.core.SmtpUsername", smtpUser,
						sessionInformation.getLoggedInUserName());
				mdmSystemConfiguration.setConfiguration("config.core.SmtpPassword", smtpPassword,
						sessionInformation.getLoggedInUserName());
			}
			mdmSystemConfiguration.setConfiguration("config.core.SmtpOriginator",
					smtpEmailOriginator,
					sessionInformation.getLoggedInUserName());
			mdmSystemConfiguration.setConfiguration("config.core.SmtpErrorMailsActive",
					BooleanParser.parseStringNumber(Boolean.valueOf(smtpErrorMailsActive)), sessionInformation.getLoggedInUserName());
			mdmSystemConfiguration.setConfiguration("config.core.SmtpPersonalName", smtpPersonalName,
					sessionInformation
							.getLoggedInUserName());
			final StringBuilder sb = new StringBuilder();
			// Runs after the other settings have been written; a false result returns without
			// writing the recipients.
			if (!EmailValidator.buildRecipientsAndValidate(sb, smtpEmailRecipients, LOGGER)) {
				return false;
			}

			// Remove the trailing separator
			sb.setLength(sb.length() - 1);

			mdmSystemConfiguration.setConfiguration("config.core.EmailExceptionsRecipients", sb
					.toString(), sessionInformation.getLoggedInUserName());

			Utilities.addGlobalMessageToContext("general_modifications_saved",
					FacesMessage.SEVERITY_INFO);
			// everything saved correctly
			return true;
		} catch (final PersistenceOperationException poe) {
			LOGGER.error("could not save smtp settings", poe);
			Utilities.addGlobalMessageToContext("error_occurred",
					FacesMessage.SEVERITY_ERROR);
			return false;
		} catch (final NonUniqueException e) {
			Utilities.addGlobalMessageToContext("error_occurred",
					FacesMessage.SEVERITY_ERROR);
			LOGGER.error(
					String.format("%s: %s", "settings already exist", e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			return false;
		} catch (final ConcurrentModificationException e) {
			LOGGER.error(String.format("%s: %s",
					"could not save smtp settings - concurrency issue", e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("error_occurred",
					FacesMessage.SEVERITY_ERROR);
			return false;
		}
	}

	/**
	 * Autocompletes a given String.
	 *
	 * @param query the input
	 * @return selectable options
	 */
	public List<String> complete(final String query) {
		final List<String> results = new ArrayList<>();

		int discarded;
		// Any character rejected by the strict policy yields no suggestions at all, not even the
		// query itself.
		discarded = Utilities.countStrictPolicyDiscarded(query);

		if (discarded > 0) {
			return results;
		} else {
			// The typed text is offered first so a new address can be entered, unless it is
			// already a recipient.
			if (!smtpEmailRecipients.contains(query)) {
				results.add(query);
			}
			for (final String mail : adminMailAddressSuggestions) {
				// Case-insensitive substring match that skips entries already offered or already
				// chosen.
				if (mail.toLowerCase().contains(query.toLowerCase()) && !results.contains(mail)
						&& !smtpEmailRecipients.contains(mail)) {
					results.add(mail);
				}
			}
		}

		return results;
	}

	/**
	 * Sends a test email with the last settings.
	 */
	public void onCheckSmtpSettings() {
		LOGGER.debug("onCheckSmtpSettings()"); //$NON-NLS-1$
		// Set only when the stored password is borrowed for the test, so the form field can be
		// blanked again afterwards.
		boolean setPwBackToEmpty = false;
		if (!checkEditSmtpTab(false)) {
			return;
		}

		// check if the neither the entered host name nor the username
		// have changed. if they haven't: tell the mailer to use the existing password.
		// (otherwise: send login information as is)
		if (mdmSystemConfiguration.getCoreSmtpHost() != null && mdmSystemConfiguration.getCoreSmtpHost().equals(smtpHost)
				&& mdmSystemConfiguration.getCoreSmtpUsername() != null && mdmSystemConfiguration.getCoreSmtpUsername().equals(smtpUser)
				&& StringUtils.isBlank(smtpPassword)) {
			smtpPassword = mdmSystemConfiguration.getCoreSmtpPassword();
			setPwBackToEmpty = true;
		}

		// save is false, so any untrusted certificates are only added to the in-memory store for
		// this test and not persisted.
		importSslCertificateIfNecessary(false);
		MimeBodyPart productLogo = null;
		try {
			try {
				// A missing logo is only logged; the test mail is still sent.
				productLogo = MailerUtils.getProductLogoAsMimeBodyPart(commonResourceProvider.getResourceAsBytes("images", "product_logo_enrollment.png"));
			} catch (MessagingException e) {
				LOGGER.error("Could not load the product log for the event history mailer.", e);
			}

			String localeValue = customer.getPropertyValue("email.default.language");
			// Falls back to English when the customer has no default email language.
			String locale = StringUtils.isBlank(localeValue)? "en" : localeValue;

			final MessageUtils msgUtils = new MessageUtils(locale);
			final SmtpSettingsEmailContent smtpSettingsEmailContent = new SmtpSettingsEmailContent(msgUtils);

			// Uses the recipients currently in the form, not the saved ones, so unsaved settings
			// can be tested.
			final String[] recipients = smtpEmailRecipients.toArray(new String[smtpEmailRecipients.size()]);

			// Passes this bean as the MailPropertiesProvider, and the returned mailer replaces the
			// injected one for the send.
			mailer = mailer.refreshMailer(this);
			final String subject = smtpSettingsEmailContent.buildEmailSubject();
			final String text = smtpSettingsEmailContent.buildEmailContent();
			final String personalName = customer.getPropertyValue("email.personalName");
			mailer.sendHtmlMail(
					subject,
					text,
					recipients,
					new MimeBodyPart[]{
							productLogo
					},
					personalName);

			Utilities.addGlobalMessageToContext("user_settings_smtp_emailSent",
					FacesMessage.SEVERITY_INFO);
		} catch (final MailerException e) {
			LOGGER.error("could not send test email for SMTP settings", e);
			Utilities.addGlobalMessageToContext("user_settings_smtp_emailNotSent",
					FacesMessage.SEVERITY_ERROR);
		}
		// Runs after both a successful send and a MailerException.
		if (setPwBackToEmpty) {
			smtpPassword = "";
		}
	}

	/**
	 * Checks the target server for certificates and adds untrusted ones to the SMTP trust store, if needed.
	 * @param save if the trust store should be persisted by calling {@link MdmSystemConfigurationService#setSmtpTruststore}.
	 */
	void importSslCertificateIfNecessary(final boolean save) {
		// Only the SSL and TLS ports take part; on any other port the trust store field keeps its
		// previous value.
		if ((MailerUtils.SMTP_PORT_SSL == smtpPort) || (MailerUtils.SMTP_PORT_TLS == smtpPort)) {
			char[] pw = null;
			try {
				// A new 32-character random password protects the serialized store; it is saved
				// encrypted next to it and wiped in finally.
				pw = SecureRandomStringUtils.randomAlphanumeric(32).toCharArray();

				smtpTrustStore = mdmSystemConfiguration.getCoreSSLTrustStoreKeyStoreCopy();
				final CertImporter.X509CertificateInfo[] certs;
				boolean added = false;
				// The TLS port upgrades a plain connection with STARTTLS, while the SSL port
				// connects over TLS directly.
				if (MailerUtils.SMTP_PORT_TLS == smtpPort) {
					certs = certImporter.getCertDetailsWithStartTlsForSmtp(smtpHost, smtpPort, smtpTrustStore);
				} else {
					certs = certImporter.getCertDetails(smtpHost, smtpPort, smtpTrustStore, false);
				}

				for (final CertImporter.X509CertificateInfo certInfo : certs) {
					if (!certInfo.isTrusted()) {
						// store the cert in the smtp trust store under "*alias*-smtp"
						smtpTrustStore.setCertificateEntry(certInfo.getAlias() + "-smtp", certInfo.getCertificate());
						added = true;
					}
				}
				// only persist the trust store if the MTA is working in the account
				if (save
						&& added
						&& sessionInformation.isMtaWorkingInMtaAccount()) {
					// stream the trustStore
					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					smtpTrustStore.store(baos,
							pw);

					// The keystore bytes are Base64-encoded so they can be persisted as a string.
					final String encoded = new String(Base64.encodeBase64(baos.toByteArray()), StandardCharsets.UTF_8);
					mdmSystemConfigurationService.setSmtpTruststore(encoded, mdmSystemConfiguration.createEncryptedPasswordConfiguration(pw));
				}
			} catch (final Exception e) {
				// Any failure, whether connecting, reading certificates or storing, ends here, and
				// the caller carries on.
				LOGGER.error("could not check or trust SSL certificates", e);
				Utilities.addGlobalMessageToContext("user_settings_smtp_couldNotGetCert",
						FacesMessage.SEVERITY_ERROR);
			} finally {
				// Wipes the password characters even when storing failed or the store was never
				// written.
				CommonUtilities.clearCharArrays(pw);
			}
		}
	}

	/**
	 * Checks if the current user is allowed to modify the SMTP settings.
	 *
	 * @param methodCallByUi true if the check is being called by the UI
	 * @return true if current user is allowed to modify the SMTP settings
	 */
	public boolean checkEditSmtpTab(final boolean methodCallByUi) {
		// Requires both the EDIT_SMTP_SETTINGS right and the same condition that decides whether
		// the tab is shown.
		return (SecurityUtilities.hasUserSufficientRights("EDIT_SMTP_SETTINGS",
				methodCallByUi)
				&& checkShowSmtpTab());
	}

	/**
	 * checks if the tab for smtp settings should be shown in ui
	 *
	 * @return true if the tab for smtp settings should be shown in ui
	 */
	public boolean checkShowSmtpTab() {
		return sessionInformation
				.isMtaWorkingInMtaAccount();
	}

	/**
	 * Gets the SMTP host address.
	 *
	 * @return smtp host address
	 */
	public String getSmtpHost() {
		return smtpHost;
	}

	/**
	 * Sets the SMTP host address.
	 *
	 * @param smtpServer smtp host address
	 */
	public void setSmtpHost(final String smtpServer) {
		this.smtpHost = smtpServer;
		// Changing the host may blank or restore the password field, as decided by
		// checkResetPassword.
		checkResetPassword();
	}

	/**
	 * Gets the SMTP server username.
	 *
	 * @return smtp username
	 */
	public String getSmtpUser() {
		return smtpUser;
	}

	/**
	 * Sets the SMTP server username.
	 *
	 * @param smtpUsermame smtp username
	 */
	public void setSmtpUser(final String smtpUsermame) {
		this.smtpUser = smtpUsermame;
		checkResetPassword();
	}

	/**
	 * If either the stored username or the stored host differs from the input, the password is
	 * blanked; otherwise the stored password is put back. A null stored value never counts as a
	 * difference. Example: stored host "mail1" with input "mail2" blanks the password, and typing
	 * "mail1" again restores it.
	 */
	private void checkResetPassword() {
		// reset password string when any input is not the same anymore as the origin
		if (
				(mdmSystemConfiguration.getCoreSmtpUsername() != null &&
						!mdmSystemConfiguration.getCoreSmtpUsername().equals(smtpUser))
						||
						(mdmSystemConfiguration.getCoreSmtpHost() != null &&
								!mdmSystemConfiguration.getCoreSmtpHost().equals(smtpHost))
				) {
			setSmtpPassword("");
		} else if (mdmSystemConfiguration.getCoreSmtpPassword() != null) {
			setSmtpPassword(mdmSystemConfiguration.getCoreSmtpPassword());
		}
	}

	/**
	 * Gets the SMTP server password.
	 *
	 * @return smtp password
	 */
	public String getSmtpPassword() {
		return smtpPassword;
	}

	/**
	 * Sets the SMTP server password.
	 *
	 * @param smtpPassword smtp password
	 */
	public void setSmtpPassword(final String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	/**
	 * Gets the originator for emails send by the server.
	 *
	 * @return the originator address
	 */
	public String getSmtpEmailOriginator() {
		return smtpEmailOriginator;
	}

	/**
	 * Sets the originator for emails send by the server.
	 *
	 * @param smtpEmailOriginator the originator address
	 */
	public void setSmtpEmailOriginator(final String smtpEmailOriginator) {
		this.smtpEmailOriginator = smtpEmailOriginator;
	}

	/**
	 * Gets the SMTP email recipient list.
	 *
	 * @return the SMTP email recipient list
	 */
	public List<String> getSmtpEmailRecipients() {
		return smtpEmailRecipients;
	}

	/**
	 * Sets the SMTP email recipient list.
	 *
	 * @param smtpEmailRecipients the new smtp email recipients
	 */
	public void setSmtpEmailRecipients(final List<String> smtpEmailRecipients) {
		// null becomes an empty list so that complete() and the test mail can iterate it without a
		// null check.
		if (smtpEmailRecipients == null) {
			this.smtpEmailRecipients = new ArrayList<>();
		} else {
			this.smtpEmailRecipients = smtpEmailRecipients;
		}

	}

	/**
	 * Gets the SMTP connection types.
	 *
	 * @return the smtp connection types
	 */
	public SelectItem[] getSmtpConnectionTypes() {
		return smtpConnectionTypes;
	}

	/**
	 * Sets the SMTP connection types.
	 *
	 * @param smtpConnectionTypes the new smtp connection types
	 */
	public void setSmtpConnectionTypes(final SelectItem[] smtpConnectionTypes) {
		this.smtpConnectionTypes = smtpConnectionTypes;
	}

	/**
	 * Gets the SMTP port.
	 *
	 * @return the smtp port
	 */
	public Integer getSmtpPort() {
		return smtpPort;
	}

	/**
	 * Sets the SMTP port.
	 *
	 * @param smtpPort the new smtp port
	 */
	public void setSmtpPort(final Integer smtpPort) {
		this.smtpPort = smtpPort;
	}

	/**
	 * Checks if mails to recipients configured per SMTP emailRecipientsList
	 * are active.
	 *
	 * @return true if error emails should be sent
	 */
	public boolean isSmtpErrorMailsActive() {
		return smtpErrorMailsActive;
	}

	/**
	 * Flag if mails to the email addresses listed in the field emailRecipientsList
	 * should be sent
	 *
	 * @param smtpErrorMailsActive true if error emails should be sent
	 */
	public void setSmtpErrorMailsActive(final boolean smtpErrorMailsActive) {
		this.smtpErrorMailsActive = smtpErrorMailsActive;
	}

	/**
	 * Gets the smtp email personal name.
	 *
	 * @return the personal name used by the mailer for display when sending email.
	 */
	public String getSmtpPersonalName() {
		return smtpPersonalName;
	}

	/**
	 * Sets the smtp email personal name.
	 *
	 * @param smtpEmailPersonalName the new smtp email personal name
	 */
	public void setSmtpPersonalName(final String smtpEmailPersonalName) {
		this.smtpPersonalName = smtpEmailPersonalName;
	}

	/**
	 * Returns whether a password is set.
	 *
	 * @return flag for if the password was set or not
	 */
	public boolean isPasswordSet() {
		// A whitespace-only password counts as not set.
		return StringUtils
				.isNotBlank(getSmtpPassword());
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void isSmtpHostValid(final FacesContext ctx, final UIComponent component,
								final Object value) throws ValidatorException {
		final String host = value.toString();

		// matches() has to cover the whole value, not just a part of it.
		if (!host.matches("[\\w*\\d*\\.\\-]*")) {
			throw new ValidatorException(new FacesMessage(Utilities.getLocalizedMessage("user_settings_smtp_hostError")));
		}
	}

	public void setSessionInformation(final SessionInformation sessionInformation) {
		this.sessionInformation = sessionInformation;
	}

	public void setMdmSystemConfiguration(final MdmSystemConfiguration mdmSystemConfiguration) {
		this.mdmSystemConfiguration = mdmSystemConfiguration;
	}

	public void setMdmUserService(final MdmUserService mdmUserService) {
		this.mdmUserService = mdmUserService;
	}

	public void setMailer(Mailer mailer) {
		this.mailer = mailer;
	}

	public void validateSmtpRecipients(FacesContext context, UIComponent component,
									   Object value) throws ValidatorException {
		// Fails only when nothing was submitted and no recipients are already chosen.
		if (value == null && (smtpEmailRecipients == null || smtpEmailRecipients.isEmpty())) {
			final String message = Utilities.getLocalizedMessage("javax.faces.component.UIInput.REQUIRED");
			throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, message, message));
		}

	}

	public void setCommonResourceProvider(CommonResourceProvider commonResourceProvider) {
		this.commonResourceProvider = commonResourceProvider;
	}

	/**
	 * Truststore with trusted certs for the server and SMTP
	 * @return the trustStore
	 */
	public KeyStore getSmtpTrustStore() {
		return smtpTrustStore;
	}
}
