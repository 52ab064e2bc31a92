/*
 * Builds one Mailer per request from the SMTP settings of MdmSystemConfiguration. When the
 * configured port matches the SSL or TLS port constant of MailerUtils, it first creates an
 * SSLContext that trusts the configured trust store and whose key managers hold an empty key
 * store, so no client certificate is offered. The protocol name "SSL" or "TLS" follows the port.
 * Other ports get no context, and an error while building one is logged without stopping the
 * Mailer from being created.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.mailer;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;

import java.security.KeyStore;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.jboss.logging.Logger;

@RequestScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class MailerProducer {

    /**
     * Password for the empty in-memory key store, generated once per class load; it only has to
     * match between load and KeyManagerFactory.init.
     */
    private static final char[] EMPTY_KEYSTORE_PW = SecureRandomStringUtils.randomAlphanumeric(10).toCharArray();

    private static final Logger LOGGER = Logger.getLogger(MailerProducer.class);

    @Inject
    private MdmSystemConfiguration config;

    @Produces
    @RequestScoped
    public Mailer produceMailer() {
        Integer coreSmtpPort = this.config.getCoreSmtpPort();
        SSLContext sslContext = null;
        if (MailerUtils.SMTP_PORT_SSL == coreSmtpPort || MailerUtils.SMTP_PORT_TLS == coreSmtpPort) {
            try {
                KeyStore emptyKeyStore = KeyStore.getInstance("jks");
                emptyKeyStore.load(null, EMPTY_KEYSTORE_PW);
                TrustManagerFactory trustManagerFactory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // The configured trust store decides which SMTP server certificates are accepted;
                // a null key store here would make the factory fall back to the JVM default trust
                // store.
                trustManagerFactory.init(this.config.getCoreSmtpTrustStoreKeyStore());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory
                        .getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(emptyKeyStore, EMPTY_KEYSTORE_PW);

                if (MailerUtils.SMTP_PORT_SSL == coreSmtpPort) {
                    sslContext = SSLContext.getInstance("SSL");
                } else {
                    sslContext = SSLContext.getInstance("TLS");
                }
                sslContext.init(keyManagerFactory.getKeyManagers(),
                        trustManagerFactory.getTrustManagers(),
                        ManagedSecureRandom.getInstance());
            } catch (Exception e) {
                // Logged and not rethrown, so TLS setup errors never make producing the Mailer
                // fail.
                LOGGER.error("Error creating SSLContext", e);
            }
        }

        return new MailerImpl(this.config.getCoreSmtpHost(), coreSmtpPort,
                this.config.getCoreSmtpUsername(), this.config.getCoreSmtpPassword(),
                this.config.getCoreSmtpOriginator(), this.config.getCoreSmtpPersonalName(),
                sslContext);
    }
}
