/*
 * Builds the localized HTML test mail that the SMTP settings page sends. The EmailTemplate base
 * class is given a fixed HTML header, a body of two paragraphs, a closing footer and a subject,
 * all localized through the MessageUtils passed in, so the language is fixed when the object is
 * created.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.commons.mail.template.EmailTemplate;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

public class SmtpSettingsEmailContent extends EmailTemplate {

    private static final String MSG_SMTP_EMAIL_SUBJECT = "user_settings_smtp_email_subject";
    private static final String MSG_SMTP_EMAIL_CONTENT = "user_settings_smtp_email_content";
    private static final String MSG_SMTP_EMAIL_TEXT = "event_history_mail_text";

    private MessageUtils msgUtils;

    public SmtpSettingsEmailContent(MessageUtils msgUtils) {
        this.msgUtils = msgUtils;
    }

    /**
     * Emits two paragraphs: first the text under the event-history mail key, then the SMTP test
     * content. Both come from the MessageUtils locale.
     */
    @Override
    protected String buildContent() {
        final StringBuilder sb = new StringBuilder();
        sb.append("<p>");
        sb.append(msgUtils.getLocalizedMessage(MSG_SMTP_EMAIL_TEXT));
        sb.append("</p>");
        sb.append("<p>");
        sb.append(msgUtils.getLocalizedMessage(MSG_SMTP_EMAIL_CONTENT));
        sb.append("</p>");
        return sb.toString();
    }

    /**
     * Opens the document and body with a charset declaration and inline styles; buildFooter closes
     * them.
     */
    @Override
    protected String buildHeader() {
        return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
                "<style>body { font-family: Calibri, sans-serif; font-size: 14px; }.disclaimer { color: #a0a0a0; }</style>" +
                "<html>" +
                "<head></head>" +
                "<body>";
    }

    @Override
    protected String buildFooter() {
        return "</body></html>";
    }

    /**
     * The subject uses the same MessageUtils as the body, so both share one language.
     */
    @Override
    protected String getSubject() {
        return msgUtils.getLocalizedMessage(MSG_SMTP_EMAIL_SUBJECT);
    }

}
