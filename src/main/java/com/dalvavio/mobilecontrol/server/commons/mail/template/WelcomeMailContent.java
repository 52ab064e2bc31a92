/*
 * Builds the subject and HTML pieces of a welcome mail for an internal user. The localized body is
 * filled with the customer name, login name and reset link in that order, and the subject has no
 * arguments.
 */
package com.dalvavio.mobilecontrol.server.commons.mail.template;

import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;

public class WelcomeMailContent extends EmailTemplate {
    private static final String MSG_WELCOME_MAIL_CONTENT = "mail_welcome_content";
    private static final String MSG_WELCOME_MAIL_SUBJECT = "mail_welcome_subject";

    private InternalUser user;
    private String resetLink;
    private MessageUtils msgUtils;

    public WelcomeMailContent(final InternalUser user, final String resetLink, final MessageUtils msgUtils) {
        super();
        this.user = user;
        this.resetLink = resetLink;
        this.msgUtils = msgUtils;
    }

    @Override
    protected String buildHeader() {
        return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><style>body { font-family: Calibri, sans-serif; font-size: 14px; }.disclaimer { color: #a0a0a0; }</style><html><head></head><body>";
    }

    @Override
    protected String buildContent() {
        // Argument order must match the placeholders of mail_welcome_content: customer name first,
        // login name second, reset link third. A null user or a user without a customer makes this
        // throw a NullPointerException.
        return msgUtils.getLocalizedMessage(MSG_WELCOME_MAIL_CONTENT, new String[]{
                user.getCustomer().getName(),
                user.getLoginName(),
                resetLink});
    }

    @Override
    protected String buildFooter() {
        return "</body></html>";
    }

    @Override
    protected String getSubject() {
        // Called without arguments, so the subject carries no user-specific data.
        return msgUtils.getLocalizedMessage(MSG_WELCOME_MAIL_SUBJECT);
    }
}
