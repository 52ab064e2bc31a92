/*
 * Builds the subject and HTML pieces of a password reset mail, choosing between two sets of
 * localized message keys by the ssp flag. The reset link is the only argument passed to the body
 * message, and the subject takes none.
 */
package com.dalvavio.mobilecontrol.server.commons.mail.template;

import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

public class PasswordResetMailContent extends EmailTemplate {
    /**
     * Message keys resolved through MessageUtils; the _SSP pair below replaces this pair whenever
     * ssp is true.
     */
    private static final String MSG_WELCOME_MAIL_CONTENT = "mail_reset_password_content";
    private static final String MSG_WELCOME_MAIL_SUBJECT = "mail_reset_password_subject";
    private static final String MSG_WELCOME_MAIL_CONTENT_SSP = "mail_reset_password_content_ssp";
    private static final String MSG_WELCOME_MAIL_SUBJECT_SSP = "mail_reset_password_subject_ssp";

    private String resetLink;
    private MessageUtils msgUtils;
    /**
     * Checked in both buildContent and getSubject, so body and subject always come from the same
     * key pair.
     */
    private boolean ssp;

    public PasswordResetMailContent(final String resetLink, final MessageUtils msgUtils, final boolean ssp) {
        this.resetLink = resetLink;
        this.msgUtils = msgUtils;
        this.ssp = ssp;
    }

    @Override
    protected String buildHeader() {
        return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><style>body { font-family: Calibri, sans-serif; font-size: 14px; }.disclaimer { color: #a0a0a0; }</style><html><head></head><body>";
    }

    @Override
    protected String buildContent() {
        // The link is the first and only message argument, so the localized body text must refer
        // to it as its first placeholder.
        String[] params = new String[]{resetLink};
        if (ssp) {
            return msgUtils.getLocalizedMessage(MSG_WELCOME_MAIL_CONTENT_SSP, params);
        }
        return msgUtils.getLocalizedMessage(MSG_WELCOME_MAIL_CONTENT, params);
    }

    @Override
    protected String buildFooter() {
        return "</body></html>";
    }

    @Override
    protected String getSubject() {
        if (ssp) {
            return msgUtils.getLocalizedMessage(MSG_WELCOME_MAIL_SUBJECT_SSP);
        }
        return msgUtils.getLocalizedMessage(MSG_WELCOME_MAIL_SUBJECT);
    }
}
