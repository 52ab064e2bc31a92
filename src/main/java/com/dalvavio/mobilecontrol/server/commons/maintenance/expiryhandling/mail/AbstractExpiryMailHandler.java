/*
 * Base for handlers that warn by mail about an upcoming customer expiry. Subclasses supply the
 * expiry dates, message keys, display name and logger, and this class builds and sends the mail.
 * handleExpiration resolves the customer's server URL, renders an English subject and body through
 * MessageUtils, wraps the body in a fixed HTML header and footer, and sends it with the product
 * logo to the configured exception recipients. Send failures are logged, not rethrown.
 */
package com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.mail;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Set;

import javax.inject.Inject;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Sends expiration warning mails to the configured exception recipients.
 */
public abstract class AbstractExpiryMailHandler implements CustomerExpiryHandler {

    /**
     * Class id for java serialization.
     */
    private static final long serialVersionUID = -5029139131879942865L;

    /**
     * Closing tags returned by buildFooter, ending the markup opened by buildHeader.
     */
    private static final String BODY_HTML = "</body></html>";
    /**
     * Days between (until) expiration and the given warning day.
     */
    private long[] durations = {1, 7, 14, 30};

    @Inject
    protected MdmSystemConfiguration config;

    @Inject
    protected Mailer mailer;

    @Inject
    protected CommonResourceProvider commonResourceProvider;

    @Override
    public abstract Set<LocalDate> getExpiryDates(Customer customer);

    /**
     * Get a description that can be visible to the user of the expiration type.
     *
     * @return A description
     */
    public abstract String getDisplayName();

    /**
     * Get the message Id for the body of the mail.
     *
     * @return Message id
     */
    public abstract String getBodyMsg();

    /**
     * Get the logger of the implementing handler.
     *
     * @return Logger
     */
    public abstract Logger getLogger();

    @Override
    public void handleExpiration(Customer customer, Date expirationDate, long daysLeft) {
        getLogger().debug("sendExpiryMail()");

        // The customer's own FQDN property is turned into the customer-specific server URL, which
        // becomes the third subject argument.
        String fqdn = customer.getPropertyValue("core.ServerFqdn");
        fqdn = config.getCustomerizedServerUrl(fqdn);

        // Date.toString is used here and in the body, so the date shows in the JVM default time
        // zone format.
        getLogger().info("sending " + getDisplayName() + " expiration mail for customer " + customer.getCustomerId() + ", " + daysLeft
                + " days left to expiration date " + expirationDate.toString());

        // A fresh MessageUtils for "en" on each call: these warning mails are always rendered with
        // the English messages.
        MessageUtils msgUtilsAdmin = new MessageUtils("en");

        // The body message gets a single argument, the expiration date as text.
        final String adminContent = msgUtilsAdmin.getLocalizedMessage(getBodyMsg(), new String[]{expirationDate.toString()});

        // Subject arguments in order: days left, customer name, server URL; daysLeft 7 is passed
        // as the string "7".
        String adminSubject = msgUtilsAdmin.getLocalizedMessage(getSubjectMsg(),
                new String[]{String.valueOf(daysLeft), customer.getName(), fqdn});

        // Content is header, then the localized body, then footer; a subclass that overrides
        // buildHeader or buildFooter changes only the wrapper, never the body text.
        StringBuilder content = new StringBuilder();

        content.append(buildHeader());

        content.append(adminContent);

        content.append(buildFooter());

        try {
            String tmpPersonalName = customer.getPropertyValue("email.personalName");
            // A blank or missing email.personalName falls back to the overload without a sender
            // display name.
            if (StringUtils.isNotBlank(tmpPersonalName)) {
                // Recipients come from the system-wide exception recipients setting, not from the
                // customer; the logo is attached as an inline MIME part.
                mailer.sendHtmlMail(adminSubject,
                        content.toString(),
                        config.getEmailExceptionsRecipients(),
                        new MimeBodyPart[]{
                                MailerUtils.getProductLogoAsMimeBodyPart(
                                        this.commonResourceProvider
                                                .getResourceAsBytes("images", "product_logo_enrollment.png")
                                )
                        },
                        tmpPersonalName
                );
            } else {
                mailer.sendHtmlMail(adminSubject,
                        content.toString(),
                        config.getEmailExceptionsRecipients(),
                        new MimeBodyPart[]{
                                MailerUtils.getProductLogoAsMimeBodyPart(
                                        this.commonResourceProvider
                                                .getResourceAsBytes("images", "product_logo_enrollment.png")
                                )
                        }
                );
            }
        } catch (MailerException | MessagingException e) {
            // Only the exception message is logged at error level; the full stack trace is written
            // at debug level below.
            getLogger().error(
                    String.format("%s: %s", "could not send " + getDisplayName() + " expiration mail for " + customer, e.getMessage()));
            getLogger().debug("Stacktrace of caught error", e);
        }
    }

    /**
     * Get the message Id for the subject of the mail.
     *
     * @return Message id
     */
    public abstract String getSubjectMsg();

    /**
     * Builds header of email
     *
     * @return email header
     */
    protected String buildHeader() {
        // Meta and style markup come before the html and body tags; body text from buildContent
        // follows directly.
        return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><style>body { font-family: Calibri, sans-serif; font-size: 14px; }.disclaimer { color: #a0a0a0; }</style><html><head></head><body>";
    }

    /**
     * Builds footer of email
     *
     * @return email footer
     */
    protected String buildFooter() {
        return BODY_HTML;
    }

    @Override
    public long[] getDurations() {
        // Default offsets send warnings 30, 14, 7 and 1 days before each expiry date.
        return durations;
    }

}
