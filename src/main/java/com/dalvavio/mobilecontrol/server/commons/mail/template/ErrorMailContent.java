/*
 * Wraps a caller-supplied subject and HTML message in the shared header and footer, without any
 * localization.
 */
package com.dalvavio.mobilecontrol.server.commons.mail.template;

public class ErrorMailContent extends EmailTemplate {

    private String subject;
    /**
     * Null until setMessage is called, in which case StringBuilder appends the text "null" to the
     * body. The value is inserted as given, so it may contain markup.
     */
    private String message;

    public ErrorMailContent(String subject) {
        this.subject = subject;
    }

    public void setMessage(String msg) {
        this.message = msg;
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
        return this.message;
    }

    @Override
    protected String buildFooter() {
        return "</body></html>";
    }

    @Override
    protected String getSubject() {
        // Returned exactly as passed to the constructor.
        return this.subject;
    }

}
