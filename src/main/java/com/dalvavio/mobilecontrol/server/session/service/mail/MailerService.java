package com.dalvavio.mobilecontrol.server.session.service.mail;

import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.template.EmailTemplate;

import java.io.Serializable;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.mail.internet.MimeBodyPart;

/**
 * Service facade for sending emails using {@link Mailer}.
 */
@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class MailerService implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = -2043434777382343117L;

    /**
     * The {@link Mailer} which will send the email.
     */
    @Inject
    private Mailer mailer;


    /**
     * Send an email with an HTML template as email content.
     *
     * @param template     The template which shall be used for email content.
     * @param parameters   The email recipients.
     * @param attachments  The MailBodyParts provided by the caller.
     * @param personalName The personal name passed to the mailer.
     * @throws MailerException If something went wrong during the email sending.
     */
    public void sendHtmlMail(EmailTemplate template, String[] parameters, MimeBodyPart[] attachments, String personalName) throws MailerException {
        // The subject and content are built from the template before the mailer is called. A
        // failure while building them therefore surfaces before any sending starts.
        mailer.sendHtmlMail(template.buildEmailSubject(), template.buildEmailContent(), parameters, attachments, personalName);
    }


    /**
     * Send an email with an HTML template as email content.
     *
     * @param template    The template which shall be used for email content.
     * @param parameters  The email recipients.
     * @param attachments The MailBodyParts provided by the caller.
     * @throws MailerException If something went wrong during the email sending.
     */
    public void sendHtmlMail(EmailTemplate template, String[] parameters, MimeBodyPart[] attachments) throws MailerException {
        // The same as the overload above but without a personal name. Any MailerException from the
        // mailer propagates unchanged to the caller.
        mailer.sendHtmlMail(template.buildEmailSubject(), template.buildEmailContent(), parameters, attachments);
    }
}
