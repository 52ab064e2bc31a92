/*
 * Subclasses supply the header, content, footer and subject, and the final build methods here fix
 * how those pieces are assembled.
 */
package com.dalvavio.mobilecontrol.server.commons.mail.template;

public abstract class EmailTemplate {

    protected abstract String buildHeader();

    protected abstract String buildContent();

    protected abstract String buildFooter();

    protected abstract String getSubject();

    /**
     * Joins header, content and footer in that order.
     */
    public final String buildEmailContent() {
        StringBuilder sb = new StringBuilder();

        sb.append(buildHeader());
        sb.append(buildContent());
        sb.append(buildFooter());

        return sb.toString();
    }

    public final String buildEmailSubject() {
        return getSubject();
    }

}
