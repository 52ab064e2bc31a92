/*
 * Holds a subject and an HTML message fixed at construction and returns them through the header,
 * content, footer and subject methods, placing the message inside a page with a small inline
 * style.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.certhash;

import com.dalvavio.mobilecontrol.server.commons.mail.template.EmailTemplate;

public class CertificateHashWarningMail extends EmailTemplate {
    private String subject;
    private String message;

    public CertificateHashWarningMail(String subject, String message) {
        this.subject = subject;
        this.message = message;
    }

    protected String buildHeader() {
        return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
                "<style>body { font-family: Calibri, sans-serif; font-size: 14px; }" +
                ".disclaimer { color: #a0a0a0; }</style>" +
                "<html><head></head><body>";
    }

    protected String buildContent() {
        return message;
    }

    /**
     * Closes the body and html elements opened in buildHeader.
     */
    protected String buildFooter() {
        return "</body></html>";
    }

    protected String getSubject() {
        return subject;
    }
}
