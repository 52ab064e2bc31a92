package com.dalvavio.mobilecontrol.server.adminui.template;

import com.dalvavio.mobilecontrol.server.commons.mail.template.EmailTemplate;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

/**
 * SmtpSettingsEmailContent is used to display email content for an SMTP settings test email
 * uses MessageUtils for localization
 * extends EmailTemplate to be used and sent by the Mailer
 */
public class SmtpSettingsEmailContent extends EmailTemplate {
    private static final String MSG_SMTP_EMAIL_SUBJECT = "user_settings_smtp_email_subject";
    private static final String MSG_SMTP_EMAIL_CONTENT = "user_settings_smtp_email_content";
    private static final String MSG_SMTP_EMAIL_TEXT = "event_history_mail_text";
    private MessageUtils msgUtils;

    public SmtpSettingsEmailContent(MessageUtils msgUtils) {
        this.msgUtils = msgUtils;
    }

    /**
     * Puts the intro text and then the test text each in its own paragraph; the localized strings
     * go into the HTML as they are.
     */
    @Override
    protected String buildContent() {
        final StringBuilder sb = new StringBuilder();

        // Intro
        sb.append("<p>");
        sb.append(msgUtils.getLocalizedMessage(MSG_SMTP_EMAIL_TEXT));
        sb.append("</p>");

        // Email text (introduction)
        sb.append("<p>");
        sb.append(msgUtils.getLocalizedMessage(MSG_SMTP_EMAIL_CONTENT));
        sb.append("</p>");

        return sb.toString();
    }

    @Override
    protected String buildHeader() {
        // add separation of formatting and what is displayed
        // (Style is in the css class style - set style via css class!)
        final String header = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
                "<style>" +
                "body { font-family: Calibri, sans-serif; font-size: 14px; }" +
                ".disclaimer { color: #a0a0a0; }" +
                "</style>" +
                "<html><head></head><body>";

        return header;
    }

    @Override
    protected String buildFooter() {
        return "</body></html>";
    }

    @Override
    protected String getSubject() {
        // The subject is localized with the same MessageUtils as the body.
        return msgUtils.getLocalizedMessage(MSG_SMTP_EMAIL_SUBJECT);
    }
}
