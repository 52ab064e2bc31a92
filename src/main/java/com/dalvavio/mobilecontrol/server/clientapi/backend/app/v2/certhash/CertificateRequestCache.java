/*
 * Counts certificate hash requests per device id in one application-scoped, synchronized map. Once
 * any device reaches the threshold, it sends a single warning mail to the configured exception
 * recipients. The map and the notified flag are created in init and shared by all callers. The
 * flag is set only after a mail goes out, so a failed send is tried again on the next request at
 * or above the threshold. Mail failures are logged and fired as an ErrorEvent instead of being
 * thrown.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.certhash;

import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.jboss.logging.Logger;

/**
 * Cache for a certificate request count.
 * Devices are logged in a map with their ID and the request count.
 * If the request count reaches the threshold, the system admin is notified once.
 */
@ApplicationScoped
@Named("CertificateRequestCache")
@Interceptors({ DebugMethodCallInterceptor.class })
public class CertificateRequestCache implements Serializable {

    private static final long serialVersionUID = 538869643713053073L;

    private static final Logger LOGGER = Logger.getLogger(CertificateRequestCache.class);

    // Example: a device's fifth request gives count 5, which meets this threshold and can trigger
    // the mail; each later request from that device logs a warning as well.
    protected static final int ADMIN_NOTIFY_THRESHOLD = 5;

    @Inject
    private Mailer mailer;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private CommonResourceProvider commonResourceProvider;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private SystemProperties systemProperties;

    // Device id to number of requests seen; null until init runs.
    protected Map<Long, Integer> requestCache;

    // Application-wide, not per device: after one successful mail, no other device triggers
    // another.
    protected AtomicBoolean adminNotified;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // A synchronized wrapper lets concurrent requests call get and put on the map without
        // corrupting it.
        requestCache = Collections.synchronizedMap(new HashMap<Long, Integer>());
        adminNotified = new AtomicBoolean(false);
    }

    /**
     * Increment the request count for the given device
     *
     * @param deviceId The deviceId for which the request count will be incremented.
     */
    public void incrementCertificateRequestCount(Long deviceId) {
        Integer requestCount = requestCache.get(deviceId);
        // First request of a device: start from zero, so it is stored as 1.
        if (requestCount == null) {
            requestCount = 0;
        }
        requestCount = requestCount + 1;

        if (requestCount >= ADMIN_NOTIFY_THRESHOLD) {
            // No mail on the central backend and none once the flag is set; the warning log below
            // is written either way.
            if (!adminNotified.get() && !systemProperties.isCentralBackend()) {
                notifySystemAdmin();
            }
            LOGGER.warn("device with id " + deviceId + "has requested the certificate hashes " + requestCount + " times ");
        }

        // Stored after the notification attempt, so the new count is kept even when the mail
        // fails.
        requestCache.put(deviceId, requestCount);
    }

    /**
     * Send a mail to the system admin telling him that a device requests certificate repeatedly.
     */
    protected void notifySystemAdmin() {
        LOGGER.debug("notifySystemAdmin()");

        try {
            final MimeBodyPart productLogo = MailerUtils.getProductLogoAsMimeBodyPart(commonResourceProvider
                    .getResourceAsBytes("images", "product_logo_enrollment.png"));

            // Subject and content are localized for the configured exceptions locale; the content
            // takes the core server FQDN as its only argument.
            final MessageUtils messageUtils = new MessageUtils(config.getEmailExceptionsLocale());

            final CertificateHashWarningMail mail = new CertificateHashWarningMail(
                    messageUtils.getLocalizedMessage("mail_warn_certificate_hash_subject"),
                    messageUtils.getLocalizedMessage("mail_warn_certificate_hash_content",
                            new String[]{config.getCoreServerFqdn()}));

            mailer.sendHtmlMail(mail.buildEmailSubject(), mail.buildEmailContent(),
                    config.getEmailExceptionsRecipients(), new MimeBodyPart[]{productLogo});

            // Set only after sendHtmlMail returns, so any exception leaves the flag false.
            adminNotified.set(true);
        } catch (MailerException | MessagingException e) {
            // A random id is attached to the error event, and the same exception is also written
            // to the log.
            String errid = UUID.randomUUID().toString();
            String msg = "could not send certificate hash warning mail";
            errorEvents.fire(new ErrorEvent(e, new Date(), null, null, null,
                    ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.OTHER, errid));
            LOGGER.error(msg, e);
        }
    }
}
