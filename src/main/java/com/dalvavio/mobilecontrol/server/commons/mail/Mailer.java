package com.dalvavio.mobilecontrol.server.commons.mail;

import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;

import javax.mail.internet.MimeBodyPart;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Mailer to send email notifications. Please try to centralize sending emails to one place and don't implement it
 * at other areas again.
 */
public interface Mailer {

    /**
     * Refresh the mailer with a new {@link MailPropertiesProvider}
     *
     * @param mailPropertiesProvider to use for creating the underlying java Mailer
     * @return {@link Mailer} instance
     */
    Mailer refreshMailer(MailPropertiesProvider mailPropertiesProvider) throws MailerException;

    /**
     * Creates a message and uses the injected underlying java Mailer to send the provided message to the recipients.
     *
     * @param subject      the email's subject
     * @param htmlBody     the email's body in html
     * @param recipients   String array of recipients
     * @param attachments  of the email
     * @param emailSubject email subject
     * @throws MailerException
     */
    void sendHtmlMail(String subject, String htmlBody, String[] recipients, MimeBodyPart[] attachments, String emailSubject) throws MailerException;

    /**
     * Creates a message and uses the injected underlying java Mailer to send the provided message to the recipients.
     *
     * @param subject     the email's subject
     * @param htmlBody    the email's body in html
     * @param recipients  String array of recipients
     * @param attachments of the email
     * @throws MailerException
     */
    void sendHtmlMail(String subject, String htmlBody, String[] recipients, MimeBodyPart[] attachments) throws MailerException;

    /**
     * Creates a message and uses the injected underlying java Mailer to send the provided message to the recipients.
     *
     * @param subject    the email's subject
     * @param htmlBody   the email's body in html
     * @param recipients String array of recipients
     * @throws MailerException
     */
    void sendHtmlMail(String subject, String htmlBody, String[] recipients) throws MailerException;

    /**
     * Sends an email to the provided recipients using a custom email subject.
     *
     * @param subject      the email's subject
     * @param htmlBody     the email's body in html
     * @param recipients   String array of recipients
     * @param emailSubject email subject
     * @throws MailerException
     */
    void sendHtmlMail(String subject, String htmlBody, String[] recipients, String emailSubject) throws MailerException;

    /**
     * Null and zero-length arrays are both rejected; individual entries are not checked.
     */
    default void validateParameters(String[] recipients) throws MailerException {
        if (ArrayUtils.isEmpty(recipients)) {
            throw new MailerException("Recipients must not be empty", MailerException.MailerExceptionType.RECIPIENTS_EMPTY);
        }
    }
}
