/*
 * Receives a device's uploaded log zip and closes the upload. It finds the single active upload
 * transition for the device and token, writes the bytes into the server's log folder, mails them
 * as an attachment when the transition holds an address, and marks the transition successful. A
 * storage failure stops with 500 before any mail or state change, while a mail failure is only
 * logged. The method runs in its own new transaction.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.upload;

import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mail.template.LogFileEmailContent;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The device's upload of its log files (the collectLogFiles command of the v3 CommandPreProcessor):
 * stored in the server's log folder, which the admin console's log download zips, mailed to the
 * admin who asked for them, and the collect_client_log_files transition finished.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class UploadFileBean {

    private static final Logger LOGGER = Logger.getLogger(UploadFileBean.class);

    @PersistenceContext
    private EntityManager em;

    // Passed to the transition's state update so that the state change can raise a performance
    // event.
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    @Inject
    private Mailer mailer;

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handleUpload(Long deviceId, String uploadToken, byte[] data) throws ClientApiOperationException {
        // The query matches on token and device only. The state filter is applied in memory
        // afterwards.
        List<Transition> transitions = em.createNamedQuery(Transition.NQ_SELECT_UPLOAD_TRANSITION, Transition.class)
                .setParameter("paramToken", uploadToken)
                .setParameter("paramDeviceId", deviceId)
                .getResultList().stream()
                .filter(t -> TransitionState.ACTIVE_TRANSITION_STATES.contains(t.getStatus()))
                .collect(Collectors.toList());
        // Exactly one active transition and a non-empty body are required. A finished transition,
        // a wrong token and an empty body all give 404.
        if (transitions.size() != 1 || data == null || data.length == 0) {
            throw new ClientApiOperationException("no active upload for device with id " + deviceId,
                    Response.status(Response.Status.NOT_FOUND).build());
        }
        Transition transition = transitions.get(0);

        // For device 7 and transition 12 the file is DeviceLogs_7_12.zip in the JBoss log folder.
        Path file = Paths.get(SystemProperties.JBOSS_LOG_DIR, "DeviceLogs_" + deviceId + "_" + transition.getTransitionId() + ".zip");
        try {
            // With no open options Files.write creates the file or truncates an existing one, so a
            // repeated upload for the same transition replaces the earlier file.
            Files.write(file, data);
        } catch (IOException e) {
            throw new ClientApiOperationException("could not store the uploaded log files of " + transition, e, Response.serverError().build());
        }
        LOGGER.info("stored the uploaded log files of device " + deviceId + " as " + file);

        // Mailing happens only when the transition stores a non-empty address.
        String email = transition.getPropertyValue(TransitionPropertyKeys.COLLECT_LOG_FILES_EMAIL);
        if (StringUtils.isNotEmpty(email)) {
            String deviceName = transition.getDevice().getName();
            // The mail language is the customer's default email language, or "en" when the
            // customer has none set.
            MessageUtils msgUtils = new MessageUtils(CustomerUtils.getPropertyValueOrDefault(transition.getCustomer(), CustomerPropertyKeys.EMAIL_SETTINGS_DEFAULT_LANGUAGE, "en"));
            // The device name fills both argument arrays of the content.
            LogFileEmailContent content = new LogFileEmailContent(msgUtils, new String[]{deviceName}, new String[]{deviceName});
            try {
                // The attachment is built from the same uploaded bytes, not read back from the
                // stored file.
                mailer.sendHtmlMail(content.buildEmailSubject(), content.buildEmailContent(), new String[]{email},
                        new MimeBodyPart[]{MailerUtils.getLogFileAsMimeBodyPart(data)});
            } catch (MailerException | MessagingException e) {
                // Only mailer and messaging errors are caught. The upload still counts as
                // successful after them.
                LOGGER.warn("could not mail the uploaded log files of " + transition, e);
            }
        }

        // Marked successful with no error code once the file is stored, whether or not the mail
        // was sent.
        transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        return Response.ok().build();
    }
}
