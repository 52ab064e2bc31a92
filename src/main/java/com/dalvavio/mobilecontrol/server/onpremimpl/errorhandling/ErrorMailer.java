/*
 * Collects error events delivered as CDI events into bounded lists, one per category and severity,
 * and sends a report mail when a list reaches its threshold. handleErrorEvent picks the three
 * lists for an event's category, and addEventToListBySeverity picks one of them by severity. A
 * timer, checkIfMailsShouldBeSent, runs every minute and passes each list to checkListAndSendMail.
 * When a list has reached its threshold, that method drains it, sets the localized message for the
 * category and severity, and mails the joined event texts. Under bean-managed concurrency the
 * observer and the timer can touch the same lists at once, so every list is a synchronized wrapper
 * built in init, which must run before any event or timer call.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.errorhandling;

import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorHandler;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mail.template.ErrorMailContent;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.jboss.logging.Logger;

/**
 * Implements a very simple error handler that collects error events and sends an email
 * to configurable recepients if a certain threshold is reached.
 */
@ApplicationScoped
@Singleton
@ConcurrencyManagement( ConcurrencyManagementType.BEAN )
@Interceptors( DebugMethodCallInterceptor.class )
public class ErrorMailer implements ErrorHandler {
    private static final long serialVersionUID = 6433047615991533121L;
    /**
     * Logger
     */
    private static final Logger LOGGER = Logger.getLogger( ErrorMailer.class );
    /**
     * System config
     */
    @Inject
    private MdmSystemConfiguration config;
    /**
     * Common Resource provider
     */
    @Inject
    private CommonResourceProvider commonResourceProvider;
    /**
     * Mailer
     */
    @Inject
    private Mailer mailer;
    /**
     * ErrorMailContent object
     */
    private ErrorMailContent errorMailContent;
    /**
     * Product logo (image) as MimeBodyPart
     */
    private MimeBodyPart productLogo;
    /**
     * Reset Interval in milliseconds
     */
    private long listResetInterval;
    /**
     * Size of list containing error events
     */
    private int errorEventListSize;
    /**
     * Low Error Threshold
     */
    private long lowErrorThreshold;
    /**
     * Medium Error Threshold
     */
    private long mediumErrorThreshold;
    /**
     * High Error Threshold
     */
    private long highErrorThreshold;
    /**
     * Node name
     */
    private String nodeName;
    /**
     * FQDN
     */
    private String fqdnName;
    /**
     * MessageUtils object
     */
    private MessageUtils messageUtils;
    /**
     * Instance of time of last reset to calculate delta
     */
    private Calendar lastReset;
    /**
     * List containing high severity events of category APNS
     */
    private List<ErrorEvent> apnsHighEvents;
    /**
     * List containing medium severity events of category APNS
     */
    private List<ErrorEvent> apnsMediumEvents;
    /**
     * List containing low severity events of category APNS
     */
    private List<ErrorEvent> apnsLowEvents;    
    /**
     * List containing high severity events of category GCM
     */
    private List<ErrorEvent> gcmHighEvents;
    /**
     * List containing medium severity events of category GCM
     */
    private List<ErrorEvent> gcmMediumEvents;
    /**
     * List containing low severity events of category GCM
     */
    private List<ErrorEvent> gcmLowEvents;    
    /**
     * List containing high severity events of category JPA
     */
    private List<ErrorEvent> jpaHighEvents;
    /**
     * List containing medium severity events of category JPA
     */
    private List<ErrorEvent> jpaMediumEvents;
    /**
     * List containing low severity events of category JPA
     */
    private List<ErrorEvent> jpaLowEvents;
    /**
     * List containing high severity events of category LDAP
     */
    private List<ErrorEvent> ldapHighEvents;
    /**
     * List containing medium severity events of category LDAP
     */
    private List<ErrorEvent> ldapMediumEvents;
    /**
     * List containing low severity events of category LDAP
     */
    private List<ErrorEvent> ldapLowEvents;
    /**
     * List containing high severity events of category MPNS
     */
    private List<ErrorEvent> mpnsHighEvents;
    /**
     * List containing medium severity events of category MPNS
     */
    private List<ErrorEvent> mpnsMediumEvents;
    /**
     * List containing low severity events of category MPNS
     */
    private List<ErrorEvent> mpnsLowEvents;
    /**
     * List containing high severity events of category OTHER
     */
    private List<ErrorEvent> otherHighEvents;
    /**
     * List containing medium severity events of category OTHER
     */
    private List<ErrorEvent> otherMediumEvents;
    /**
     * List containing low severity events of category OTHER
     */
    private List<ErrorEvent> otherLowEvents;
    /**
     * List containing high severity events of category VPP
     */
    private List<ErrorEvent> vppHighEvents;
    /**
     * List containing medium severity events of category VPP
     */
    private List<ErrorEvent> vppMediumEvents;
    /**
     * List containing low severity events of category VPP
     */
    private List<ErrorEvent> vppLowEvents;
    /**
     * List containing high severity events of category WNS
     */
    private List<ErrorEvent> wnsHighEvents;
    /**
     * List containing medium severity events of category WNS
     */
    private List<ErrorEvent> wnsMediumEvents;
    /**
     * List containing low severity events of category WNS
     */
    private List<ErrorEvent> wnsLowEvents;
    /**
     * List containing high severity events of category LOGIN_ERROR_ADMINUI
     */
    private List<ErrorEvent> loginAdminuiHighEvents;
    /**
     * List containing medium severity events of category LOGIN_ERROR_ADMINUI
     */
    private List<ErrorEvent> loginAdminuiMediumEvents;
    /**
     * List containing low severity events of category LOGIN_ERROR_ADMINUI
     */
    private List<ErrorEvent> loginAdminuiLowEvents;
    /**
     * List containing high severity events of category LOGIN_ERROR_SSP
     */
    private List<ErrorEvent> loginSspHighEvents;
    /**
     * List containing medium severity events of category LOGIN_ERROR_SSP
     */
    private List<ErrorEvent> loginSspMediumEvents;
    /**
     * List containing low severity events of category LOGIN_ERROR_SSP
     */
    private List<ErrorEvent> loginSspLowEvents;
    /**
     * List containing high severity events of category COMPLIANCE_CHECK
     */
    private List<ErrorEvent> complianceHighEvents;
    /**
     * List containing medium severity events of category COMPLIANCE_CHECK
     */
    private List<ErrorEvent> complianceMediumEvents;
    /**
     * List containing low severity events of category COMPLIANCE_CHECK
     */
    private List<ErrorEvent> complianceLowEvents;
    /**
     * List containing high severity events of category LICENSE
     */
    private List<ErrorEvent> licenseHighEvents;
    /**
     * List containing medium severity events of category LICENSE
     */
    private List<ErrorEvent> licenseMediumEvents;
    /**
     * List containing low severity events of category LICENSE
     */
    private List<ErrorEvent> licenseLowEvents;

    /**
     * Runs once after injection and before the bean serves events. It loads the mail logo and
     * subject, records the start of the first reset window, reads the list cap and the three
     * thresholds from configuration, and creates every list.
     */
    @PostConstruct
    public void init() {

        // Mail texts are resolved in the locale configured for exception mails, not the server's
        // default locale.
        messageUtils = new MessageUtils(config.getEmailExceptionsLocale());

        try {
            // If the logo resource cannot be turned into a MIME part, the error is logged and init
            // continues, leaving productLogo unset.
            this.productLogo = MailerUtils.getProductLogoAsMimeBodyPart(this.commonResourceProvider.getResourceAsBytes("images",
                    "product_logo_enrollment.png"));
        } catch (MessagingException e) {
            LOGGER.error("could not load product logo for error mailer. New error mails will not have an image in the mimebody", e);
        }
        // The subject is fixed here for the bean's lifetime. Only the message body is replaced
        // later, by setMailContentBySeverityAndCategory before each mail.
        this.errorMailContent = new ErrorMailContent(messageUtils.getLocalizedMessage("mail_error_events_subject"));

        // The reset window starts now, so the first reset in checkIfMailsShouldBeSent happens once
        // listResetInterval milliseconds have passed since startup.
        this.lastReset = new GregorianCalendar();
        this.listResetInterval = this.config.getErrorMailerListResetInterval();
        // Acts as the per-list cap enforced in addEventToListBySeverity and as the initial
        // capacity of each ArrayList below. For example, with a cap of 100, the 101st high event
        // for one category is not added to the high list.
        errorEventListSize = this.config.getErrorMailerListSize().intValue();

        // A list is mailed when its size is at least the threshold of its severity. These
        // thresholds are shared by all categories, except the high LICENSE list, which uses a
        // fixed threshold in the timer method.
        lowErrorThreshold = this.config.getErrorMailerLowThreshold();
        mediumErrorThreshold = this.config.getErrorMailerMediumThreshold();
        highErrorThreshold = this.config.getErrorMailerHighThreshold();

        // Each list is wrapped with Collections.synchronizedList. With bean-managed concurrency
        // the container does not serialize handleErrorEvent against the timer, so single add, size
        // and clear calls hold the list's own lock, and iteration locks it explicitly in
        // checkListAndSendMail.
        this.apnsHighEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.apnsMediumEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.apnsLowEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );

        this.gcmHighEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.gcmMediumEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.gcmLowEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );

        this.jpaHighEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.jpaMediumEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.jpaLowEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );

        this.ldapHighEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.ldapMediumEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.ldapLowEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );

        this.mpnsHighEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.mpnsMediumEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.mpnsLowEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );

        this.otherHighEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.otherMediumEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.otherLowEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );

        this.vppHighEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.vppMediumEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.vppLowEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );

        this.wnsHighEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.wnsMediumEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.wnsLowEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );

        this.loginAdminuiHighEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.loginAdminuiMediumEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.loginAdminuiLowEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );

        this.loginSspHighEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.loginSspMediumEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.loginSspLowEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );

        this.complianceHighEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.complianceMediumEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.complianceLowEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        
        this.licenseHighEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.licenseMediumEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );
        this.licenseLowEvents = Collections.synchronizedList( new ArrayList<ErrorEvent>( errorEventListSize ) );

        // The node name and FQDN are read once and filled into every mail message, so the
        // recipient can tell which server sent the report.
        this.nodeName = this.config.getJbossNodeName();
        this.fqdnName = this.config.getCoreServerFqdn();

    }

    /**
     * Clears all lists and records the time of the reset.
     */
    private void resetLists() {
        // Discards every event still held, including those that never reached a threshold, so
        // counts start again from zero for the next interval. It is called from the timer only.
        this.apnsHighEvents.clear();
        this.apnsMediumEvents.clear();
        this.apnsLowEvents.clear();

        this.gcmHighEvents.clear();
        this.gcmMediumEvents.clear();
        this.gcmLowEvents.clear();

        this.jpaHighEvents.clear();
        this.jpaMediumEvents.clear();
        this.jpaLowEvents.clear();

        this.ldapHighEvents.clear();
        this.ldapMediumEvents.clear();
        this.ldapLowEvents.clear();

        this.mpnsHighEvents.clear();
        this.mpnsMediumEvents.clear();
        this.mpnsLowEvents.clear();

        this.otherHighEvents.clear();
        this.otherMediumEvents.clear();
        this.otherLowEvents.clear();

        this.vppHighEvents.clear();
        this.vppMediumEvents.clear();
        this.vppLowEvents.clear();

        this.wnsHighEvents.clear();
        this.wnsMediumEvents.clear();
        this.wnsLowEvents.clear();

        this.loginAdminuiHighEvents.clear();
        this.loginAdminuiMediumEvents.clear();
        this.loginAdminuiLowEvents.clear();

        this.loginSspHighEvents.clear();
        this.loginSspMediumEvents.clear();
        this.loginSspLowEvents.clear();

        this.complianceHighEvents.clear();
        this.complianceMediumEvents.clear();
        this.complianceLowEvents.clear();

        this.licenseHighEvents.clear();
        this.licenseMediumEvents.clear();
        this.licenseLowEvents.clear();
        
        // Starts the next window from the moment of this reset, not from the moment the interval
        // expired. A timer run that is a few seconds late therefore shifts later windows by the
        // same amount.
        this.lastReset = new GregorianCalendar();
    }

    /**
     * Returns the message key prefix for the given category.
     * 
     * @param errorCategory
     * @return the message key prefix, or an empty string for an unknown category
     */
    protected String getMessageKeyByCategory( ErrorEvent.ErrorCategory errorCategory) {
        // Maps a category to the prefix of its localized message key.
        // setMailContentBySeverityAndCategory appends the lowercased severity to this prefix. A
        // null category matches no branch, because equals(null) is false.
        if ( ErrorEvent.ErrorCategory.APNS.equals( errorCategory ) ) {
            return "mail_error_events_content_apns_";
        } else if ( ErrorEvent.ErrorCategory.GCM.equals( errorCategory ) ) {
            return "mail_error_events_content_gcm_";
        } else if ( ErrorEvent.ErrorCategory.JPA.equals( errorCategory ) ) {
            return "mail_error_events_content_jpa_";
        } else if ( ErrorEvent.ErrorCategory.LDAP.equals( errorCategory ) ) {
            return "mail_error_events_content_ldap_";
        } else if ( ErrorEvent.ErrorCategory.MPNS.equals( errorCategory ) ) {
            return "mail_error_events_content_mpns_";
        } else if ( ErrorEvent.ErrorCategory.OTHER.equals( errorCategory) ) {
            return "mail_error_events_content_other_";
        } else if ( ErrorEvent.ErrorCategory.VPP.equals( errorCategory) ) {
            return "mail_error_events_content_vpp_";
        } else if ( ErrorEvent.ErrorCategory.WNS.equals( errorCategory) ) {
            return "mail_error_events_content_wns_";
        } else if ( ErrorEvent.ErrorCategory.LOGIN_ERROR_ADMINUI.equals( errorCategory) ) {
            return "mail_error_events_content_login_adminui_";
        } else if ( ErrorEvent.ErrorCategory.LOGIN_ERROR_SSP.equals( errorCategory) ) {
            return "mail_error_events_content_login_ssp_";
        } else if ( ErrorEvent.ErrorCategory.COMPLIANCE_CHECK.equals( errorCategory) ) {
            return "mail_error_events_content_compliance_check_";
        } else if ( ErrorEvent.ErrorCategory.LICENSE.equals( errorCategory) ) {
            return  "mail_error_events_content_license_";
        }
        // An empty prefix tells the caller to keep the current message text unchanged.
        return "";
    }

    /**
     * @param errorCategory
     * @param severity 
     * @param listSize 
     */
    protected void setMailContentBySeverityAndCategory(ErrorEvent.ErrorCategory errorCategory, ErrorEvent.Severity severity, int listSize) {

        // Builds a message key such as "mail_error_events_content_gcm_" plus "medium" for a medium
        // GCM list and stores the resolved text in the shared errorMailContent that sendMail reads
        // next.
        String messageKey = getMessageKeyByCategory(errorCategory);
        //leave the message unchanged if the category is unknown
        if (messageKey.isEmpty()) {
            return;
        }
        
        // Uses the enum constant name, so HIGH, MEDIUM and LOW become the key suffixes high,
        // medium and low. The message bundle must contain a key for each category and severity
        // pair that can be mailed.
        messageKey += severity.name().toLowerCase();

        // The message gets three parameters in this order: the number of events drained, the node
        // name and the FQDN. For example, 7 drained JPA high events give the jpa_high text with 7
        // as its first value.
        errorMailContent.setMessage( messageUtils.getLocalizedMessage( messageKey, new String[] { String.valueOf( listSize ), nodeName, fqdnName } ) );
    }

    /**
     * @param list
     * @param threshold
     * @param errorCategory
     * @param severity
     */
    protected void checkListAndSendMail( List<ErrorEvent> list, long threshold, ErrorEvent.ErrorCategory errorCategory, ErrorEvent.Severity severity ) {
        // The size is checked without holding the list lock, as a cheap early exit. A threshold of
        // zero or less makes this test pass even for an empty list, which then produces a mail
        // every minute.
        if ( list.size() >= threshold ) {
            int listSize;
            StringBuilder strBuilder = new StringBuilder();
            // Iteration over a synchronizedList is not locked by the wrapper itself. Holding the
            // list's monitor here keeps handleErrorEvent from adding while the text is built,
            // which would otherwise risk a ConcurrentModificationException.
            synchronized( list ) {
                for ( ErrorEvent err : list ) {
                    // Each event contributes its toString text on its own line, and the joined
                    // text becomes the mail attachment in sendMail.
                    strBuilder.append( err ).append( System.lineSeparator() );
                }
                // The count is taken again inside the lock because events may have arrived between
                // the unlocked check and the lock. For example, with threshold 5, the list may
                // hold 5 at the check and 6 here; the mail then reports 6.
                listSize = list.size();
                // Clearing while still holding the lock means every event taken into the text is
                // removed and no event added later is lost. Each event is therefore reported at
                // most once.
                list.clear();
            }
            // The message is set and the mail is sent after the lock is released, so mail delivery
            // does not block new events for this list.
            setMailContentBySeverityAndCategory(errorCategory, severity, listSize);
            sendMail( strBuilder.toString() );
        }
    }

    /**
     * Enterprise timer service
     */
    @Schedule( hour = "*", minute = "*/1", persistent = false )
    public void checkIfMailsShouldBeSent() {
        // The time is captured before the checks, so sending mails does not push this run's reset
        // decision later.
        Calendar currentTime = new GregorianCalendar();

        // APNS
        checkListAndSendMail( apnsHighEvents, highErrorThreshold, ErrorEvent.ErrorCategory.APNS, ErrorEvent.Severity.HIGH );
        // The order of these calls only decides the order in which mails go out in one run. Each
        // list is handled on its own, and any number of lists may produce a mail in the same
        // minute.
        checkListAndSendMail( apnsMediumEvents, mediumErrorThreshold, ErrorEvent.ErrorCategory.APNS, ErrorEvent.Severity.MEDIUM );
        checkListAndSendMail( apnsLowEvents, lowErrorThreshold, ErrorEvent.ErrorCategory.APNS, ErrorEvent.Severity.LOW );
        // GCM
        checkListAndSendMail( gcmHighEvents, highErrorThreshold, ErrorEvent.ErrorCategory.GCM, ErrorEvent.Severity.HIGH );
        checkListAndSendMail( gcmMediumEvents, mediumErrorThreshold, ErrorEvent.ErrorCategory.GCM, ErrorEvent.Severity.MEDIUM );
        checkListAndSendMail( gcmLowEvents, lowErrorThreshold, ErrorEvent.ErrorCategory.GCM, ErrorEvent.Severity.LOW );
        // JPA
        checkListAndSendMail( jpaHighEvents, highErrorThreshold, ErrorEvent.ErrorCategory.JPA, ErrorEvent.Severity.HIGH );
        checkListAndSendMail( jpaMediumEvents, mediumErrorThreshold, ErrorEvent.ErrorCategory.JPA, ErrorEvent.Severity.MEDIUM );
        checkListAndSendMail( jpaLowEvents, lowErrorThreshold, ErrorEvent.ErrorCategory.JPA, ErrorEvent.Severity.LOW );
        // LDAP
        checkListAndSendMail( ldapHighEvents, highErrorThreshold, ErrorEvent.ErrorCategory.LDAP, ErrorEvent.Severity.HIGH );
        checkListAndSendMail( ldapMediumEvents, mediumErrorThreshold, ErrorEvent.ErrorCategory.LDAP, ErrorEvent.Severity.MEDIUM );
        checkListAndSendMail( ldapLowEvents, lowErrorThreshold, ErrorEvent.ErrorCategory.LDAP, ErrorEvent.Severity.LOW );
        // MPNS
        checkListAndSendMail( mpnsHighEvents, highErrorThreshold, ErrorEvent.ErrorCategory.MPNS, ErrorEvent.Severity.HIGH );
        checkListAndSendMail( mpnsMediumEvents, mediumErrorThreshold, ErrorEvent.ErrorCategory.MPNS, ErrorEvent.Severity.MEDIUM );
        checkListAndSendMail( mpnsLowEvents, lowErrorThreshold, ErrorEvent.ErrorCategory.MPNS, ErrorEvent.Severity.LOW );
        // OTHER
        checkListAndSendMail( otherHighEvents, highErrorThreshold, ErrorEvent.ErrorCategory.OTHER, ErrorEvent.Severity.HIGH );
        checkListAndSendMail( otherMediumEvents, mediumErrorThreshold, ErrorEvent.ErrorCategory.OTHER, ErrorEvent.Severity.MEDIUM );
        checkListAndSendMail( otherLowEvents, lowErrorThreshold, ErrorEvent.ErrorCategory.OTHER, ErrorEvent.Severity.LOW );
        // VPP
        checkListAndSendMail( vppHighEvents, highErrorThreshold, ErrorEvent.ErrorCategory.VPP, ErrorEvent.Severity.HIGH );
        checkListAndSendMail( vppMediumEvents, mediumErrorThreshold, ErrorEvent.ErrorCategory.VPP, ErrorEvent.Severity.MEDIUM );
        checkListAndSendMail( vppLowEvents, lowErrorThreshold, ErrorEvent.ErrorCategory.VPP, ErrorEvent.Severity.LOW );
        // WNS
        checkListAndSendMail( wnsHighEvents, highErrorThreshold, ErrorEvent.ErrorCategory.WNS, ErrorEvent.Severity.HIGH );
        checkListAndSendMail( wnsMediumEvents, mediumErrorThreshold, ErrorEvent.ErrorCategory.WNS, ErrorEvent.Severity.MEDIUM );
        checkListAndSendMail( wnsLowEvents, lowErrorThreshold, ErrorEvent.ErrorCategory.WNS, ErrorEvent.Severity.LOW );

        // LOGIN_ERROR_ADMINUI
        checkListAndSendMail( loginAdminuiHighEvents, highErrorThreshold, ErrorEvent.ErrorCategory.LOGIN_ERROR_ADMINUI, ErrorEvent.Severity.HIGH );
        checkListAndSendMail( loginAdminuiMediumEvents, mediumErrorThreshold, ErrorEvent.ErrorCategory.LOGIN_ERROR_ADMINUI, ErrorEvent.Severity.MEDIUM );
        checkListAndSendMail( loginAdminuiLowEvents, lowErrorThreshold, ErrorEvent.ErrorCategory.LOGIN_ERROR_ADMINUI, ErrorEvent.Severity.LOW );

        // LOGIN_ERROR_SSP
        checkListAndSendMail( loginSspHighEvents, highErrorThreshold, ErrorEvent.ErrorCategory.LOGIN_ERROR_SSP, ErrorEvent.Severity.HIGH );
        checkListAndSendMail( loginSspMediumEvents, mediumErrorThreshold, ErrorEvent.ErrorCategory.LOGIN_ERROR_SSP, ErrorEvent.Severity.MEDIUM );
        checkListAndSendMail( loginSspLowEvents, lowErrorThreshold, ErrorEvent.ErrorCategory.LOGIN_ERROR_SSP, ErrorEvent.Severity.LOW );

        //COMPLIANCE_CHECK
        checkListAndSendMail( complianceHighEvents, highErrorThreshold, ErrorEvent.ErrorCategory.COMPLIANCE_CHECK, ErrorEvent.Severity.HIGH );
        checkListAndSendMail( complianceMediumEvents, mediumErrorThreshold, ErrorEvent.ErrorCategory.COMPLIANCE_CHECK, ErrorEvent.Severity.MEDIUM );
        checkListAndSendMail( complianceLowEvents, lowErrorThreshold, ErrorEvent.ErrorCategory.COMPLIANCE_CHECK, ErrorEvent.Severity.LOW );
        
        // LICENSE
        checkListAndSendMail( licenseHighEvents, 1, ErrorEvent.ErrorCategory.LICENSE, ErrorEvent.Severity.HIGH );
        checkListAndSendMail( licenseMediumEvents, mediumErrorThreshold, ErrorEvent.ErrorCategory.LICENSE, ErrorEvent.Severity.MEDIUM );
        checkListAndSendMail( licenseLowEvents, lowErrorThreshold, ErrorEvent.ErrorCategory.LICENSE, ErrorEvent.Severity.LOW );

        // The reset applies after the checks, so lists that reached their threshold in this run
        // are mailed before being cleared. For example, with an interval of 3600000 ms, events
        // that stay below their threshold are dropped about an hour after the previous reset.
        if ( ( currentTime.getTimeInMillis() - this.lastReset.getTimeInMillis() ) >= this.listResetInterval ) {
            resetLists();
        }
    }

    /**
     * Adds an error event to the provided list
     * 
     * @param errorEvent
     * @param highList
     * @param mediumList
     * @param lowList
     */
    private void addEventToListBySeverity(ErrorEvent errorEvent, List<ErrorEvent> highList, List<ErrorEvent> mediumList, List<ErrorEvent> lowList) {

        //skip VPP error events with severity low
        if (ErrorEvent.ErrorCategory.VPP.equals(errorEvent.getErrorCategory())
                && ErrorEvent.Severity.LOW.equals(errorEvent.getSeverity())) {
            // Low-severity VPP events are dropped before any list is touched, so the VPP low list
            // stays empty and its check in the timer never sends a mail.
            return;
        }

        // Each list is capped at errorEventListSize. The size check and the add are separate calls
        // on the synchronized wrapper, so the cap is checked per call.
        if ( ErrorEvent.Severity.HIGH.equals( errorEvent.getSeverity() ) && highList.size() < this.errorEventListSize ) {
            highList.add( errorEvent );
            LOGGER.debug( highList.size() + " error events in event list with high severity for " + errorEvent.getErrorCategory() );
        } else if ( ErrorEvent.Severity.MEDIUM.equals( errorEvent.getSeverity() ) && mediumList.size() < this.errorEventListSize ) {
            mediumList.add( errorEvent );
            LOGGER.debug( mediumList.size() + " error events in event list with medium severity for " + errorEvent.getErrorCategory() );
        } else {
            // This branch receives LOW events, events with a null or other severity, and high or
            // medium events whose own list is already full, and it adds them only while the low
            // list is below the cap.
            if ( lowList.size() < this.errorEventListSize ) {
                lowList.add( errorEvent );
                // The debug line reports the list size right after the add, which shows how close
                // the list is to its threshold.
                LOGGER.debug( lowList.size() + " error events in event list with low severity for " + errorEvent.getErrorCategory() );
            }
        }
    }

    /**
     * Reacts on CDI event fires.
     * 
     * @param errorEvent
     */

    @Override
    public void handleErrorEvent( @Observes ErrorEvent errorEvent ) {

        // A null category is grouped with OTHER, so an event without a category is still counted
        // and reported.
        if ( errorEvent.getErrorCategory() == null || ErrorEvent.ErrorCategory.OTHER.equals( errorEvent.getErrorCategory() ) ) {
            addEventToListBySeverity( errorEvent, this.otherHighEvents, this.otherMediumEvents, this.otherLowEvents );
        } else if ( ErrorEvent.ErrorCategory.APNS.equals( errorEvent.getErrorCategory() ) ) {
            addEventToListBySeverity( errorEvent, this.apnsHighEvents, this.apnsMediumEvents, this.apnsLowEvents );
        } else if ( ErrorEvent.ErrorCategory.GCM.equals( errorEvent.getErrorCategory() ) ) {
            addEventToListBySeverity( errorEvent, this.gcmHighEvents, this.gcmMediumEvents, this.gcmLowEvents );
        } else if ( ErrorEvent.ErrorCategory.JPA.equals( errorEvent.getErrorCategory() ) ) {
            addEventToListBySeverity( errorEvent, this.jpaHighEvents, this.jpaMediumEvents, this.jpaLowEvents );
        } else if ( ErrorEvent.ErrorCategory.LDAP.equals( errorEvent.getErrorCategory() ) ) {
            addEventToListBySeverity( errorEvent, this.ldapHighEvents, this.ldapMediumEvents, this.ldapLowEvents );
        } else if ( ErrorEvent.ErrorCategory.MPNS.equals( errorEvent.getErrorCategory() ) ) {
            addEventToListBySeverity( errorEvent, this.mpnsHighEvents, this.mpnsMediumEvents, this.mpnsLowEvents );
        } else if ( ErrorEvent.ErrorCategory.VPP.equals( errorEvent.getErrorCategory() ) ) {
            addEventToListBySeverity( errorEvent, this.vppHighEvents, this.vppMediumEvents, this.vppLowEvents );
        } else if ( ErrorEvent.ErrorCategory.WNS.equals( errorEvent.getErrorCategory() ) ) {
            addEventToListBySeverity( errorEvent, this.wnsHighEvents, this.wnsMediumEvents, this.wnsLowEvents );
        } else if ( ErrorEvent.ErrorCategory.LOGIN_ERROR_ADMINUI.equals( errorEvent.getErrorCategory() ) ) {
            addEventToListBySeverity( errorEvent, this.loginAdminuiHighEvents, this.loginAdminuiMediumEvents, this.loginAdminuiLowEvents );
        } else if ( ErrorEvent.ErrorCategory.LOGIN_ERROR_SSP.equals( errorEvent.getErrorCategory() ) ) {
            addEventToListBySeverity( errorEvent, this.loginSspHighEvents, this.loginSspMediumEvents, this.loginSspLowEvents );
        } else if ( ErrorEvent.ErrorCategory.COMPLIANCE_CHECK.equals( errorEvent.getErrorCategory() ) ) {
            addEventToListBySeverity( errorEvent, this.complianceHighEvents, this.complianceMediumEvents, this.complianceLowEvents );
        } else if ( ErrorEvent.ErrorCategory.LICENSE.equals( errorEvent.getErrorCategory() ) ) {
            // A category that matches none of these branches is not stored and is never mailed.
            addEventToListBySeverity( errorEvent, this.licenseHighEvents, this.licenseMediumEvents, this.licenseLowEvents );
        }
    }

    /**
     * Send an email to the recipients with a message and the error list.
     * 
     * @param appendix
     */
    protected void sendMail( String appendix ) {

        // When error mails are switched off in configuration, drained events are discarded without
        // a mail, because checkListAndSendMail clears the list before calling this method.
        if ( this.config.getCoreSmtpErrorMailsActive() ) {
            try {
                // The mail uses the shared subject and the message just set by
                // setMailContentBySeverityAndCategory. It attaches two parts: the product logo
                // from init, and the event list text as its own MIME part.
                this.mailer.sendHtmlMail( this.errorMailContent.buildEmailSubject(), this.errorMailContent.buildEmailContent(),
                        this.config.getEmailExceptionsRecipients(), new MimeBodyPart[] { this.productLogo, MailerUtils.getStringAsMimeBodyPart( appendix ) } );
            } catch ( MailerException | MessagingException e ) {
                // Send failures are logged and not rethrown, so the timer goes on to the remaining
                // lists. The events of the failed mail are not restored, because they were cleared
                // before sending.
                LOGGER.error( "could not send error event report mail: ", e );
            }
        }
    }
}
