/*
 * Builds a localized HTML email whose subject and body are each a single MessageUtils message,
 * filled from its own caller-supplied parameter array.
 */
package com.dalvavio.mobilecontrol.server.commons.mail.template;

import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

public class LogFileEmailContent extends EmailTemplate {

    public static final String MSG_LOG_FILE_MAIL_SUBJECT = "mail_log_file_subject";
    public static final String MSG_LOG_FILE_MAIL_CONTENT = "mail_log_file_content";

    private MessageUtils msgUtils;
    /**
     * Positional values for the content message. subjectParams plays the same role for the subject
     * message.
     */
    private String[] bodyParams;
    private String[] subjectParams;

    public LogFileEmailContent(MessageUtils msgUtils, String[] bodyParams, String[] subjectParams) {
        this.msgUtils = msgUtils;
        this.bodyParams = bodyParams;
        this.subjectParams = subjectParams;
    }

    @Override
    protected String buildHeader() {

        // Same head markup as the other templates in this package, ending with an open body
        // element.
        return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
                "<style>" +
                "body { font-family: Calibri, sans-serif; font-size: 14px; }" +
                ".disclaimer { color: #a0a0a0; }" +
                "</style><html><head></head><body>";
    }

    @Override
    protected String getSubject() {
        return msgUtils.getLocalizedMessage(MSG_LOG_FILE_MAIL_SUBJECT, subjectParams);
    }

    @Override
    protected String buildContent() {
        return msgUtils.getLocalizedMessage(MSG_LOG_FILE_MAIL_CONTENT, bodyParams);
    }

    @Override
    protected String buildFooter() {
        // The footer carries only the closing tags for the elements that buildHeader opens.
        StringBuilder footer = new StringBuilder();

        footer.append("</body></html>");

        return footer.toString();
    }
}
