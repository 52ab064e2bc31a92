package com.dalvavio.mobilecontrol.server.commons.mail;

import java.security.KeyStore;

/**
 * This interface provides access to all current profile properties required by the mailer. It is used to fill the mailer's
 * mail configuration.
 *
 */
public interface MailPropertiesProvider {

    /**
     * @return email the logged in user of the SMTP server
     */
    String getSmtpUser();

    /**
     * @return the name or IP-address of the outgoing SMTP server
     */
    String getSmtpHost();

    /**
     * @return the port of the outgoing SMTP server
     */
    Integer getSmtpPort();

    /**
     * @return SMC server email address to use as originator in outgoing email
     */
    String getSmtpEmailOriginator();

    /**
     * @return the personal name to use to identify the email originator
     */
    String getSmtpPersonalName();

    /**
     * @return secure password
     */
    String getSmtpPassword();

    /**
     * Optional TrustStore for SSL outgoing SMTP connection
     */
    KeyStore getSmtpTrustStore();

}
