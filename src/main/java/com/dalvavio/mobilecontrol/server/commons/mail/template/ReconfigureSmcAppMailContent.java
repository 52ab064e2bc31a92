/*
 * Builds the subject and HTML pieces of a mail asking a user to reconfigure the app, picking
 * localized message keys by device platform. Only windowsphone and ios have messages. Any other
 * platform, null included, yields a plain error string as both subject and body instead of an
 * exception.
 */
package com.dalvavio.mobilecontrol.server.commons.mail.template;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

public class ReconfigureSmcAppMailContent extends EmailTemplate {

    private static final String MSG_RECONFIGURE_MAIL_CONTENT_WINPHONE = "mail_reconfigureSMCApp_content_winphone";
    private static final String MSG_RECONFIGURE_MAIL_CONTENT_IOS = "mail_reconfigureSMCApp_content_ios";
    private static final String MSG_RECONFIGURE_MAIL_SUBJECT_WINPHONE = "mail_reconfigureSMCApp_subject_winphone";
    private static final String MSG_RECONFIGURE_MAIL_SUBJECT_IOS = "mail_reconfigureSMCApp_subject_ios";

    /**
     * Passed unchanged to the localized body message for either platform; the subject is built
     * without them.
     */
    private String[] params;
    private OsPlatform osPlatform;
    private MessageUtils msgUtils;

    public ReconfigureSmcAppMailContent(final String[] params, final OsPlatform osPlatform,
            final MessageUtils msgUtils) {
        super();
        this.params = params;
        this.osPlatform = osPlatform;
        this.msgUtils = msgUtils;
    }

    @Override
    protected String buildHeader() {
        return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><style>body { font-family: Calibri, sans-serif; font-size: 14px; }.disclaimer { color: #a0a0a0; }</style><html><head></head><body>";
    }

    @Override
    protected String buildContent() {
        // Enum identity comparison, so a null platform matches neither branch and reaches the
        // error text instead of throwing.
        if (this.osPlatform == OsPlatform.windowsphone) {
            return msgUtils.getLocalizedMessage(MSG_RECONFIGURE_MAIL_CONTENT_WINPHONE, params);
        } else if (this.osPlatform == OsPlatform.ios) {
            return msgUtils.getLocalizedMessage(MSG_RECONFIGURE_MAIL_CONTENT_IOS, params);
        } else {
            // This text is returned as mail content; with a null platform it reads: Error:
            // encountered invalid platform "null" for enrollment.
            return "Error: encountered invalid platform \"" + this.osPlatform + "\" for enrollment";
        }
    }

    @Override
    protected String buildFooter() {
        return "</body></html>";
    }

    @Override
    protected String getSubject() {
        // Same branch order as buildContent, so subject and body always agree on the platform.
        if (this.osPlatform == OsPlatform.windowsphone) {
            return msgUtils.getLocalizedMessage(MSG_RECONFIGURE_MAIL_SUBJECT_WINPHONE);
        } else if (this.osPlatform == OsPlatform.ios) {
            return msgUtils.getLocalizedMessage(MSG_RECONFIGURE_MAIL_SUBJECT_IOS);
        } else {
            return "Error: encountered invalid platform \"" + this.osPlatform + "\" for enrollment";
        }
    }
}
