/*
 * Builds an HTML email for an invitation link. The subject and body are localized messages looked
 * up through MessageUtils, and the body message receives the invitation URL as its only parameter.
 */
package com.dalvavio.mobilecontrol.server.commons.mail.template;

import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

public class AppleVppMailContent extends EmailTemplate {

    private final static String MSG_MAIL_VPP_CONTENT = "mail_vpp_content";
    private final static String MSG_MAIL_VPP_SUBJECT = "mail_vpp_subject";
    private MessageUtils msgUtils;
    /**
     * Call setInvitationUrl before buildEmailContent, because buildContent reads this field when
     * the mail is built, not when the object is constructed.
     */
    private String invitationUrl = "";

    public AppleVppMailContent(MessageUtils msgUtils) {
        this.msgUtils = msgUtils;
    }

    @Override
    protected String buildHeader() {
        return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
                "<style>" +
                "body { font-family: Calibri, sans-serif; font-size: 14px; }" +
                ".disclaimer { color: #a0a0a0; }" +
                "</style><html><head></head><body>";
    }

    @Override
    protected String buildContent() {
        return this.msgUtils.getLocalizedMessage(MSG_MAIL_VPP_CONTENT, new String[]{invitationUrl});
    }

    @Override
    protected String buildFooter() {
        // Closes the body and html elements that buildHeader opened.
        return "</body></html>";
    }

    @Override
    protected String getSubject() {
        return this.msgUtils.getLocalizedMessage(MSG_MAIL_VPP_SUBJECT);
    }

    public void setInvitationUrl(String invitationUrl) {
        this.invitationUrl = invitationUrl;
    }

}
