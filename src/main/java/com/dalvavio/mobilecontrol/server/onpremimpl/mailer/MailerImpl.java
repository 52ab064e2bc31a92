/*
 * Builds a JavaMail session from SMTP host, port and credentials, then sends HTML messages as
 * multipart MIME through it. The constructor picks STARTTLS, an SSL socket factory or plain SMTP
 * by comparing the port to the MailerUtils constants. It turns on authentication only when a
 * username is given. Every sendHtmlMail overload ends in the five-argument version, which
 * assembles the message and hands it to sendViaTransport. refreshMailer builds an SSLContext from
 * the provider's trust store, stores it in this instance's field and returns a new MailerImpl
 * configured from the provider.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.mailer;

import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.mail.MailPropertiesProvider;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.sun.mail.util.MailConnectException;

import java.io.UnsupportedEncodingException;
import java.net.IDN;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public class MailerImpl implements Mailer {

    private static final Logger LOGGER = Logger.getLogger(MailerImpl.class);

    /**
     * Generated once per class load; refreshMailer uses the same value both to load the empty
     * keystore and to unlock it in the KeyManagerFactory, so the two calls always match.
     */
    private static final char[] EMPTY_KEYSTORE_PW = SecureRandomStringUtils.randomAlphanumeric(10).toCharArray();

    private Session mailSession;
    private String originator;
    private String personalName;
    private SSLContext sslContext;

    /**
     * Creates new instance of MailerImpl
     */
    public MailerImpl(String smtpHost, Integer smtpPort, String smtpUsername,
            String smtpPassword, String originator, String personalName, SSLContext sslContext) {

        // When the host is empty or the port is null, nothing is assigned, so mailSession,
        // originator, personalName and sslContext all stay null.
        if (verifySmtpSettings(smtpHost, smtpPort)) {

            boolean useAuthenication = false;

            this.sslContext = sslContext;
            this.originator = originator;
            this.personalName = personalName;

            // Set SMTP properties
            Properties props = new Properties();
            props.put("mail.transport.protocol", "smtp");
            props.put("mail.smtp.host", smtpHost);
            // JavaMail reads these timeouts in milliseconds, so socket reads and connects each
            // give up after 30 seconds.
            props.put("mail.smtp.timeout", 30000);
            props.put("mail.smtp.connectiontimeout", 30000);

            // Every port gets a port property; ports other than 587 and 465 use plain SMTP.
            props.put("mail.smtp.port", String.valueOf(smtpPort));
            // On the TLS port, the connection starts plain and is upgraded by STARTTLS; a supplied
            // context is registered as the factory for that upgrade.
            if (MailerUtils.SMTP_PORT_TLS == smtpPort) {
                // STARTTLS on the submission port
                props.put("mail.smtp.starttls.enable", "true");
                if (sslContext != null) {
                    props.put("mail.smtp.ssl.socketFactory", sslContext.getSocketFactory());
                }
            } else if (MailerUtils.SMTP_PORT_SSL == smtpPort) {
                // On the SSL port, the socket is opened through an SSL factory from the start: the
                // supplied context's factory if there is one, otherwise the JSSE default class.
                if (sslContext != null) {
                    props.put("mail.smtp.socketFactory", sslContext.getSocketFactory());
                } else {
                    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                }
            }

            if (StringUtils.isNotEmpty(smtpUsername)) {
                useAuthenication = true;
            }

            if (useAuthenication) {
                props.put("mail.smtp.auth", "true");
                // The anonymous Authenticator captures the constructor's username and password, so
                // the session always authenticates with the values given at construction.
                Authenticator auth = new Authenticator() {
                    @Override
                    public PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(smtpUsername, smtpPassword);
                    }
                };

                mailSession = Session.getInstance(props, auth);
            } else {
                props.put("mail.smtp.auth", "false");
                mailSession = Session.getInstance(props);
            }
        }
    }

    /**
     * @return the mailSession
     */
    protected Session getMailSession() {
        return mailSession;
    }

    /**
     * @return the originator
     */
    protected String getOriginator() {
        return originator;
    }

    /**
     * @return the personalName
     */
    protected String getPersonalName() {
        return personalName;
    }

    @Override
    public void sendHtmlMail(String subject, String htmlMessage, String[] recipients,
            MimeBodyPart[] additionalMimeBodyParts) throws MailerException {
        // Falls back to the instance's default personal name.
        sendHtmlMail(subject, htmlMessage, recipients, additionalMimeBodyParts, personalName);
    }

    public void sendHtmlMail(String subject, String htmlMessage, String[] recipients,
            MimeBodyPart[] additionalMimeBodyParts, String personalName) throws MailerException {

        LOGGER.debug("sendHtmlMail()");

        // validate parameters
        validateParameters(recipients);

        // Create the message part 
        MimeMultipart multipart = new MimeMultipart();

        // Construct the mail message
        MimeMessage mimeMessage = new MimeMessage(mailSession);

        try {
            // html body part
            BodyPart messageBodyPart = new MimeBodyPart();
            // The HTML body is always the first part, so any extra parts passed in follow it in
            // the order of the array.
            messageBodyPart.setContent(htmlMessage, "text/html; charset=UTF-8");
            multipart.addBodyPart(messageBodyPart);

            // attach additional mime body parts
            if (additionalMimeBodyParts != null) {
                for (MimeBodyPart part : additionalMimeBodyParts) {
                    multipart.addBodyPart(part);
                }
            }

            // Set the FROM address
            InternetAddress originatorAddress;

            // The sender name is picked in order: the argument, then the instance default, then
            // none. With an argument of "" and a default of "Support", the second branch is taken.
            if (StringUtils.isNotEmpty(personalName)) {
                // when there is a personal name add it to the address
                originatorAddress = new InternetAddress(IDN.toASCII(originator), personalName);
            } else if (StringUtils.isNotEmpty(this.personalName)) {
                // when there is a default personal name add it to the address
                originatorAddress = new InternetAddress(IDN.toASCII(originator), this.personalName);
            } else {
                // we have no personal name at all
                originatorAddress = new InternetAddress(IDN.toASCII(originator));
            }

            mimeMessage.setFrom(originatorAddress);

            // Set to an empty address
            Address[] empty = new Address[0];
            // Replaces any TO header with an empty list, so the loop below adds exactly the given
            // recipients.
            mimeMessage.setRecipients(Message.RecipientType.TO, empty);

            // Set the recipients to the actual address(es) to send to
            for (String recipient : recipients) {
                mimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(IDN.toASCII(recipient)));
            }

            // Encodes the subject as UTF-8 so that non-ASCII characters survive in the header.
            mimeMessage.setSubject(subject, StandardCharsets.UTF_8.name());

            mimeMessage.setHeader("Content-Type", "text/html; charset=UTF-8");

            // Set the content
            mimeMessage.setContent(multipart);
            // Transport.send calls saveChanges on the message and sends it with the session the
            // message was created from, which is mailSession.
            sendViaTransport(mimeMessage);
        } catch (MessagingException e) {
            MailerException.MailerExceptionType exceptionType = MailerException.MailerExceptionType.UNKNOWN;
            // Only a connection failure is reported as COULD_NOT_CONNECT; every other messaging
            // error becomes UNKNOWN.
            if (e instanceof MailConnectException) {
                exceptionType = MailerException.MailerExceptionType.COULD_NOT_CONNECT;
            }
            LOGGER.error("could not send html mail", e);
            throw new MailerException("could not send mail", e, exceptionType);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("personal name encoding is not supported", e);
            throw new MailerException("personal name encoding is not supported", e,
                    MailerException.MailerExceptionType.UNSUPPORTED_ENCODING);
        }
    }
    
    /**
     * send a mail to the recipient
     * 
     * @param mimeMessage 
     * @throws javax.mail.MessagingException 
     */
    protected void sendViaTransport(MimeMessage mimeMessage) throws MessagingException {
        // Protected, so a subclass can override it and intercept the finished message instead of
        // sending it.
        Transport.send(mimeMessage);
    }

    public void sendHtmlMail(String subject, String htmlMessage, String[] recipients) throws MailerException {
        sendHtmlMail(subject, htmlMessage, recipients, null, personalName);
    }

    public void sendHtmlMail(String subject, String htmlMessage, String[] recipients, String personalName)
            throws MailerException {
        sendHtmlMail(subject, htmlMessage, recipients, null, personalName);
    }

    /**
     * The SSL context is rebuilt only for the SSL and TLS ports. For other ports, the current
     * value of the field is passed to the new instance unchanged. The existing session of this
     * instance is never modified.
     */
    public Mailer refreshMailer(MailPropertiesProvider mailProps) throws MailerException {
        // creates a SSLContext with the current mail specific TrustStore
        if ((MailerUtils.SMTP_PORT_SSL == mailProps.getSmtpPort()) || (MailerUtils.SMTP_PORT_TLS == mailProps.getSmtpPort())) {
            try {
                // Create an empty key manager, this means we don't have a keystore
                KeyStore emptyKeyStore = KeyStore.getInstance("jks");
                // Loading from a null stream creates an empty keystore; a KeyStore has to be
                // loaded before KeyManagerFactory.init accepts it.
                emptyKeyStore.load(null, EMPTY_KEYSTORE_PW);

                // Trust managers from the mail specific TrustStore
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Trust anchors come from the provider's trust store, so the server certificate is
                // checked against that store.
                trustManagerFactory.init(mailProps.getSmtpTrustStore());

                // Get the default KeyManagerFactory context
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // The keystore is empty, so no key managers hold keys and no client certificate is
                // offered during the handshake.
                kmf.init(emptyKeyStore, EMPTY_KEYSTORE_PW);

                // SSL for port 465, otherwise TLS
                if (MailerUtils.SMTP_PORT_SSL == mailProps.getSmtpPort()) {
                    sslContext = SSLContext.getInstance("SSL");
                } else {
                    sslContext = SSLContext.getInstance("TLS");
                }

                sslContext.init(kmf.getKeyManagers(), trustManagerFactory.getTrustManagers(), ManagedSecureRandom
                        .getInstance());

            } catch (Exception e) {
                // The error is only logged. A new mailer is still returned, carrying whatever the
                // sslContext field holds at that moment.
                LOGGER.error("Error creating SSLContext", e);
            }
        }

        return new MailerImpl(mailProps.getSmtpHost(), mailProps.getSmtpPort(), mailProps.getSmtpUser(), mailProps
                .getSmtpPassword(), mailProps.getSmtpEmailOriginator(), mailProps.getSmtpPersonalName(),
                sslContext);
    }

    /**
     * Verifies that all the required SMTP parameters are not empty nor null
     * 
     * @return {@code true} if all parameters are verified
     */
    protected boolean verifySmtpSettings(String host, Integer port) {
        // Returns true only when the host is non-empty and the port is non-null; the null check
        // keeps the constructor from unboxing a null port.
        return !(StringUtils.isEmpty(host) || (null == port));
    }
}
