/*
 * Backs the SMTP settings view of the admin UI. It loads the stored SMTP configuration into
 * editable fields, lets an authorised user change host, port, credentials, originator and
 * error-mail recipients, sends a test mail and writes the values back. init fills the fields
 * through refreshSmtp, and the test and save actions both check edit rights and then call
 * importSslCertificateIfNecessary, which adds untrusted server certificates to a copy of the core
 * trust store and persists it only on save. The host and user setters call checkResetPassword, so
 * a stored password is reused only while host and user still match the stored ones. The bean also
 * serves as the MailPropertiesProvider that the mailer is rebuilt from for the test mail.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.adminui.validators.EmailValidator;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcEmail;
import com.dalvavio.mobilecontrol.server.commons.mail.MailPropertiesProvider;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.serverinformation.ServerInformation;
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
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ViewScoped
@Named("smtpSettingsBean")
public class SmtpSettingsBean extends AbstractSettingsBean implements MailPropertiesProvider, Serializable {

    private static final long serialVersionUID = -254168920588951316L;

    private static final Logger LOGGER = Logger.getLogger(SmtpSettingsBean.class);

    @Inject
    private transient Mailer mailer;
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
    private ServerInformation serverInformation;
    @Inject
    private CertImporter certImporter;

    private String smtpHost;
    private String smtpUser;
    private String smtpPassword;
    @SmcEmail
    private String smtpEmailOriginator;
    private String smtpPersonalName;
    private String smtpRecipientNewEntry;
    private boolean smtpErrorMailsActive;
    /**
     * Working copy of the error-mail recipients, edited in memory by add and remove and written to
     * the configuration only by onSaveSmtpSettings. Being transient, it is not serialized with the
     * view state.
     */
    transient List<String> smtpEmailRecipients;
    private SelectItem[] smtpConnectionTypes;
    private Integer smtpPort;

    /**
     * Sorted candidates for the recipient autocomplete in complete(); never null after
     * refreshSmtp, which falls back to an empty list on a database error.
     */
    transient List<String> adminMailAddressSuggestions;

    /**
     * Trust store built by the last certificate check, kept so getSmtpTrustStore can return it;
     * null until a check on an SSL or TLS port has run.
     */
    private transient KeyStore smtpTrustStore;

    @Override
    @PostConstruct
    public void init() {
        // Fills the connection-type choices once; refreshSmtp then loads every editable field from
        // the stored configuration.
        LOGGER.debug("init()");
        super.init();
        smtpConnectionTypes = Utilities.generateSmtpConnectionTypesSelectItems();
        refreshSmtp();
    }

    public void refreshSmtp() {
        LOGGER.debug("refreshSmtp()");
        try {
            // The configured "tc.email" address joins the suggestions only if it is missing, so it
            // never appears twice. Sorting comes after the addition so that it is placed in order
            // as well.
            adminMailAddressSuggestions = mdmUserService.listDistinctEmailSuggestions();
            String tmpMail = customerProvider.getPropertyValue("tc.email");
            if (tmpMail != null && !adminMailAddressSuggestions.contains(tmpMail)) {
                adminMailAddressSuggestions.add(customerProvider.getPropertyValue("tc.email"));
            }
            Collections.sort(adminMailAddressSuggestions);

        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load userList for customer with id " + sessionInformation.getCurrentCustomerId() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // On a database error the suggestion list is replaced with an empty one, so complete()
            // can still loop over it.
            adminMailAddressSuggestions = new ArrayList<>();
        }

        smtpHost = mdmSystemConfiguration.getCoreSmtpHost();
        // A missing stored port falls back to the plain SMTP port, so smtpPort is not null after a
        // refresh.
        smtpPort = (mdmSystemConfiguration.getCoreSmtpPort() == null) ? MailerUtils.SMTP_PORT_PLAIN : mdmSystemConfiguration.getCoreSmtpPort();
        smtpUser = mdmSystemConfiguration.getCoreSmtpUsername();
        smtpEmailOriginator = mdmSystemConfiguration.getCoreSmtpOriginator();
        smtpPersonalName = mdmSystemConfiguration.getCoreSmtpPersonalName();
        smtpEmailRecipients = new ArrayList<>();
        // The stored array is copied into an ArrayList because a list from Arrays.asList has a
        // fixed size, and the add and remove handlers change this list.
        smtpEmailRecipients.addAll(Arrays.asList(mdmSystemConfiguration.getEmailExceptionsRecipients()));
        smtpErrorMailsActive = mdmSystemConfiguration.getCoreSmtpErrorMailsActive();
        smtpPassword = mdmSystemConfiguration.getCoreSmtpPassword();

    }

    public boolean onSaveSmtpSettings() {
        LOGGER.debug("onSaveSmtpSettings()");

        // Saving needs both the EDIT_SMTP_SETTINGS right and an MTA account; without them nothing
        // is written.
        if (!checkEditSmtpTab(false)) {
            return false;
        }

        try {
            // Runs before any setting is written. Failures are reported in the UI but not thrown,
            // so saving goes on even if no certificate could be fetched.
            importSslCertificateIfNecessary(true);

            mdmSystemConfiguration.setConfiguration("config.core.SmtpHost", smtpHost,
                    sessionInformation.getLoggedInUserName());
            mdmSystemConfiguration.setConfiguration("config.core.SmtpPort", smtpPort.toString(),
                    sessionInformation.getLoggedInUserName());

            // There are three cases for credentials. A blank user clears both stored user and
            // password. The same stored user with a blank password keeps the stored password
            // untouched and reloads it into the field. Any other input writes user and password.
            if (StringUtils.isBlank(smtpUser)) {
                mdmSystemConfiguration.setConfiguration("config.core.SmtpUsername", "",
                        sessionInformation.getLoggedInUserName());
                mdmSystemConfiguration.setConfiguration("config.core.SmtpPassword", "",
                        sessionInformation.getLoggedInUserName());
                smtpPassword = "";
            } else if (StringUtils.isNotBlank(smtpUser) && StringUtils.isBlank(smtpPassword)
                    && smtpUser.equals(mdmSystemConfiguration.getCoreSmtpUsername())) {
                smtpPassword = mdmSystemConfiguration.getCoreSmtpPassword();
            } else {
                // A blank password for a changed user is saved as "".
                mdmSystemConfiguration.setConfiguration("config.core.SmtpUsername", smtpUser,
                        sessionInformation.getLoggedInUserName());
                mdmSystemConfiguration.setConfiguration("config.core.SmtpPassword",
                        StringUtils.defaultIfBlank(smtpPassword, ""), sessionInformation.getLoggedInUserName());
            }
            mdmSystemConfiguration.setConfiguration("config.core.SmtpOriginator", smtpEmailOriginator,
                    sessionInformation.getLoggedInUserName());
            mdmSystemConfiguration.setConfiguration("config.core.SmtpErrorMailsActive",
                    BooleanParser.parseStringNumber(smtpErrorMailsActive), sessionInformation.getLoggedInUserName());
            mdmSystemConfiguration.setConfiguration("config.core.SmtpPersonalName", smtpPersonalName,
                    sessionInformation.getLoggedInUserName());

            StringBuilder sb = new StringBuilder();
            // Recipients are validated only after host, port, credentials, originator, error flag
            // and name are written. A false return here therefore still leaves those earlier
            // settings stored.
            if (!EmailValidator.buildRecipientsAndValidate(sb, smtpEmailRecipients, LOGGER)) {
                return false;
            }

            // This check stays before the truncation below, because setLength(-1) on an empty
            // builder would throw.
            if (CollectionUtils.isEmpty(smtpEmailRecipients)) {
                Utilities.addGlobalMessageToContext("general_email_recipients_invalid", FacesMessage.SEVERITY_ERROR);
                return false;
            }

            // drop the trailing separator
            sb.setLength(sb.length() - 1);
            mdmSystemConfiguration.setConfiguration("config.core.EmailExceptionsRecipients", sb.toString(),
                    sessionInformation.getLoggedInUserName());

            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

            return true;
        } catch (PersistenceOperationException poe) {
            LOGGER.error("could not save smtp settings", poe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        } catch (NonUniqueException e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "settings already exist", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        } catch (ConcurrentModificationException e) {
            LOGGER.error(String.format("%s: %s", "could not save smtp settings - concurrency issue", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        return false;

    }

    /**
     * Offers the typed text itself first, unless it is already a recipient, then every suggestion
     * that contains it ignoring case and is neither a recipient nor already listed. For example,
     * the query "adm" with one suggestion holding "ADM" and no recipients yields the query
     * followed by that suggestion.
     */
    public List<String> complete(String query) {
        List<String> results = new ArrayList<>();

        // Input that the strict policy would strip characters from gets no suggestions at all, not
        // even itself.
        int discarded = Utilities.countStrictPolicyDiscarded(query);
        if (discarded > 0) {
            return results;
        }
        if (!smtpEmailRecipients.contains(query)) {
            results.add(query);
        }
        for (String mail : adminMailAddressSuggestions) {
            if (mail.toLowerCase().contains(query.toLowerCase())) {
                if (!results.contains(mail) && !smtpEmailRecipients.contains(mail)) {
                    results.add(mail);
                }
            }
        }
        return results;
    }

    public void onCheckSmtpSettings() {
        LOGGER.debug("onCheckSmtpSettings()");
        // Records whether the stored password was borrowed below, so that it can be blanked again
        // after the test.
        boolean setPwBackToEmpty = false;

        if (!checkEditSmtpTab(false)) {
            return;
        }

        // If host and user are unchanged and the field is blank, the test uses the stored
        // password, because the form does not hold it.
        if (isSmtpHostEqualToMdmSystem() &&
                isSmtpUserEqualToMdmSystem() &&
                StringUtils.isBlank(smtpPassword)) {
            smtpPassword = mdmSystemConfiguration.getCoreSmtpPassword();
            setPwBackToEmpty = true;
        }

        // Passes false so that untrusted certificates are only added to the in-memory trust store
        // for this test and are not persisted.
        importSslCertificateIfNecessary(false);

        try {

            MimeBodyPart productLogo = null;

            productLogo = MailerUtils.getProductLogoAsMimeBodyPart(commonResourceProvider.getResourceAsBytes("images", "product_logo_enrollment.png"));

            String localeValue = customerProvider.getPropertyValue("email.default.language");
            // The test mail is written in the customer's default mail language, or English when
            // none is set.
            String locale = StringUtils.isBlank(localeValue) ? "en" : localeValue;
            MessageUtils msgUtils = new MessageUtils(locale);
            SmtpSettingsEmailContent smtpSettingsEmailContent = new SmtpSettingsEmailContent(msgUtils);
            String[] recipients = smtpEmailRecipients.toArray(new String[smtpEmailRecipients.size()]);
            // Rebuilds the mailer with this bean as its MailPropertiesProvider and keeps the
            // returned instance for the send.
            mailer = mailer.refreshMailer(this);
            String subject = smtpSettingsEmailContent.buildEmailSubject();
            String text = smtpSettingsEmailContent.buildEmailContent();
            String personalName = customerProvider.getPropertyValue("email.personalName");
            mailer.sendHtmlMail(subject, text, recipients, new MimeBodyPart[]{productLogo}, personalName);

            Utilities.addGlobalMessageToContext("user_settings_smtp_emailSent", FacesMessage.SEVERITY_INFO);
        } catch (MailerException e) {
            LOGGER.error("could not send test email for SMTP settings", e);
            Utilities.addGlobalMessageToContext("user_settings_smtp_emailNotSent", FacesMessage.SEVERITY_ERROR);
        } catch (MessagingException e) {
            LOGGER.error("Could not load the product log for the event history mailer.", e);
        }

        // Runs after both handled outcomes, so a borrowed stored password is not left in the form
        // field.
        if (setPwBackToEmpty) {
            smtpPassword = "";
        }
    }

    /**
     * Null-safe comparison: a stored user that is null never counts as equal, even when the field
     * is null too.
     */
    private boolean isSmtpUserEqualToMdmSystem() {
        return mdmSystemConfiguration.getCoreSmtpUsername() != null &&
                mdmSystemConfiguration.getCoreSmtpUsername().equals(smtpUser);
    }

    private boolean isSmtpHostEqualToMdmSystem() {
        return mdmSystemConfiguration.getCoreSmtpHost() != null &&
                mdmSystemConfiguration.getCoreSmtpHost().equals(smtpHost);
    }

    /**
     * Does anything only when the port is the SSL or TLS port. It works on a copy of the core
     * trust store and adds each certificate the server presents that is not yet trusted. It stores
     * the result only when save is true, at least one certificate was added and the session is
     * working in the MTA account.
     */
    void importSslCertificateIfNecessary(boolean save) {
        if (MailerUtils.SMTP_PORT_SSL == smtpPort || MailerUtils.SMTP_PORT_TLS == smtpPort) {
            char[] pw = null;
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                // A fresh random 32-character password protects the serialized keystore. It is
                // saved only in encrypted form next to it and is wiped in the finally block.
                pw = SecureRandomStringUtils.randomAlphanumeric(32).toCharArray();
                smtpTrustStore = mdmSystemConfiguration.getCoreSSLTrustStoreKeyStoreCopy();
                CertImporter.X509CertificateInfo[] certs;
                boolean added = false;
                if (MailerUtils.SMTP_PORT_TLS == smtpPort) {
                    // The TLS port is queried through STARTTLS, and any other port that reaches
                    // here (the SSL port) through a direct connection.
                    certs = certImporter.getCertDetailsWithStartTlsForSmtp(smtpHost, smtpPort, smtpTrustStore);
                } else {
                    certs = certImporter.getCertDetails(smtpHost, smtpPort, smtpTrustStore, false);
                }
                for (CertImporter.X509CertificateInfo certInfo : certs) {
                    if (!certInfo.isTrusted()) {
                        // The "-smtp" suffix keeps these entries apart from entries stored under
                        // the plain alias.
                        smtpTrustStore.setCertificateEntry(certInfo.getAlias() + "-smtp", certInfo.getCertificate());
                        added = true;
                    }
                }
                if (save && added && sessionInformation.isMtaWorkingInMtaAccount()) {
                    smtpTrustStore.store(baos, pw);
                    // The keystore bytes are stored as a Base64 string together with the encrypted
                    // keystore password.
                    String encoded = new String(Base64.encodeBase64(baos.toByteArray()), StandardCharsets.UTF_8);
                    mdmSystemConfigurationService.setSmtpTruststore(encoded, mdmSystemConfiguration.createEncryptedPasswordConfiguration(pw));
                }
            } catch (Exception e) {
                LOGGER.error("could not check or trust SSL certificates", e);
                Utilities.addGlobalMessageToContext("user_settings_smtp_couldNotGetCert", FacesMessage.SEVERITY_ERROR);
            } finally {
                CommonUtilities.clearCharArrays(pw);
            }
        }
    }

    public boolean checkEditSmtpTab(boolean methodCallByUi) {
        // Both conditions must hold: the EDIT_SMTP_SETTINGS right, checked with the given flag,
        // and an MTA account session.
        return SecurityUtilities.hasUserSufficientRights("EDIT_SMTP_SETTINGS", methodCallByUi) && checkShowSmtpTab();
    }

    public boolean checkShowSmtpTab() {
        return sessionInformation.isMtaWorkingInMtaAccount();
    }

    public String getSmtpHost() {
        return smtpHost;
    }

    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
        checkResetPassword();
    }

    public String getSmtpUser() {
        return smtpUser;
    }

    public void setSmtpUser(String smtpUser) {
        this.smtpUser = smtpUser;
        checkResetPassword();
    }

    /**
     * Clears the password field when the stored user or host is set and differs from the field;
     * otherwise it reloads the stored password if there is one. For example, with stored host A,
     * changing the host to B blanks the password, and changing it back to A with the stored user
     * restores it. A null stored user or host never triggers the clearing.
     */
    private void checkResetPassword() {
        if ((mdmSystemConfiguration.getCoreSmtpUsername() != null && !mdmSystemConfiguration.getCoreSmtpUsername().equals(smtpUser)) ||
                (mdmSystemConfiguration.getCoreSmtpHost() != null && !mdmSystemConfiguration.getCoreSmtpHost().equals(smtpHost))) {
            setSmtpPassword("");
        } else if (mdmSystemConfiguration.getCoreSmtpPassword() != null) {
            setSmtpPassword(mdmSystemConfiguration.getCoreSmtpPassword());
        }
    }

    /**
     * Accepts only values made of letters, digits, underscores, asterisks, dots and hyphens. An
     * empty value also matches, since the pattern allows zero characters.
     */
    public void isSmtpHostValid(FacesContext ctx, UIComponent component, Object value) {
        String host = value.toString();
        if (!host.matches("[\\w*\\d*\\.\\-]*")) {
            throw new ValidatorException(new FacesMessage(Utilities.getLocalizedMessage("user_settings_smtp_hostError")));
        }
    }

    /**
     * Only rejects blank input, with the standard "required" message; the address format is not
     * checked here.
     */
    public boolean validateSmtpRecipients(String value) {
        if (StringUtils.isBlank(value)) {
            Utilities.addGlobalMessageToContext("javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    public void onRemoveEmailRecipient(Integer index) {
        LOGGER.debug("onRemoveEmailRecipient()");
        if (!checkEditSmtpTab(false)) {
            return;
        }
        // A null index is ignored. An index outside the list makes List.remove throw.
        if (index == null) {
            return;
        }
        smtpEmailRecipients.remove(index.intValue());
        // The wording of the confirmation depends on whether the first-steps wizard is shown.
        if (serverInformation.isShowFirstStepsWizard()) {
            Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
        } else {
            Utilities.addGlobalMessageToContext("general_object_deleted_save", FacesMessage.SEVERITY_INFO);
        }
    }

    public void onAddNewEmailRecipient() {
        LOGGER.debug("onAddNewEmailRecipient()");
        if (!checkEditSmtpTab(false)) {
            return;
        }
        if (validateSmtpRecipients(smtpRecipientNewEntry)) {
            // A duplicate entry is not added, yet the input is still cleared and the "added"
            // message still appears.
            if (!smtpEmailRecipients.contains(smtpRecipientNewEntry)) {
                smtpEmailRecipients.add(smtpRecipientNewEntry);
            }
            smtpRecipientNewEntry = "";
            if (serverInformation.isShowFirstStepsWizard()) {
                Utilities.addGlobalMessageToContext("general_object_added", FacesMessage.SEVERITY_INFO);
            } else {
                Utilities.addGlobalMessageToContext("general_object_added_save", FacesMessage.SEVERITY_INFO);
            }
        }
    }

    public String getSmtpPassword() {
        return smtpPassword;
    }

    public void setSmtpPassword(String smtpPassword) {
        this.smtpPassword = smtpPassword;
    }

    public String getSmtpEmailOriginator() {
        return smtpEmailOriginator;
    }

    public void setSmtpEmailOriginator(String smtpEmailOriginator) {
        this.smtpEmailOriginator = smtpEmailOriginator;
    }


    public List<String> getSmtpEmailRecipients() {
        return smtpEmailRecipients;
    }

    /**
     * Null is replaced with an empty list so that contains, add and remove never see null.
     */
    public void setSmtpEmailRecipients(List<String> smtpEmailRecipients) {
        if (smtpEmailRecipients == null) {
            this.smtpEmailRecipients = new ArrayList<>();
        } else {
            this.smtpEmailRecipients = smtpEmailRecipients;
        }
    }

    public SelectItem[] getSmtpConnectionTypes() {
        // Returns a copy so callers cannot change the bean's array, and an empty array instead of
        // null.
        if (smtpConnectionTypes == null) {
            return new SelectItem[0];
        }
        return Arrays.copyOf(smtpConnectionTypes, smtpConnectionTypes.length);
    }

    public Integer getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(Integer smtpPort) {
        this.smtpPort = smtpPort;
    }

    public boolean isSmtpErrorMailsActive() {
        return smtpErrorMailsActive;
    }

    public void setSmtpErrorMailsActive(boolean smtpErrorMailsActive) {
        this.smtpErrorMailsActive = smtpErrorMailsActive;
    }

    public String getSmtpPersonalName() {
        return smtpPersonalName;
    }

    public void setSmtpPersonalName(String smtpEmailPersonalName) {
        this.smtpPersonalName = smtpEmailPersonalName;
    }

    /**
     * True only for a password that is not blank; it reads the current field, which
     * checkResetPassword may have filled from the stored configuration.
     */
    public boolean isPasswordSet() {
        return StringUtils.isNotBlank(getSmtpPassword());
    }

    public void setSessionInformation(SessionInformation sessionInformation) {
        this.sessionInformation = sessionInformation;
    }

    public void setMdmSystemConfiguration(MdmSystemConfiguration mdmSystemConfiguration) {
        this.mdmSystemConfiguration = mdmSystemConfiguration;
    }

    public void setMdmUserService(MdmUserService mdmUserService) {
        this.mdmUserService = mdmUserService;
    }

    public void setMailer(Mailer mailer) {
        this.mailer = mailer;
    }

    public void setCommonResourceProvider(CommonResourceProvider commonResourceProvider) {
        this.commonResourceProvider = commonResourceProvider;
    }

    public String getSmtpRecipientNewEntry() {
        return smtpRecipientNewEntry;
    }

    public void setSmtpRecipientNewEntry(String smtpRecipientNewEntry) {
        this.smtpRecipientNewEntry = smtpRecipientNewEntry;
    }

    public KeyStore getSmtpTrustStore() {
        return smtpTrustStore;
    }
}
