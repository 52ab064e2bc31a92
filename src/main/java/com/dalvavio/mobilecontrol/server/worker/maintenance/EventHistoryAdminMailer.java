/*
 * Sends each customer's event history as an HTML mail at the customer's configured time of day.
 * The container fires doWork every quarter hour, but only on the cluster master and not in a
 * central backend. Each run formats the current time as HH:mm and selects the customers whose mail
 * setting matches that time. It then loads their event histories in one DAO call and mails each
 * customer that has at least one entry. A failed lookup stops the whole run with a HIGH error
 * event. A failure for one customer is logged or reported, and the loop moves on to the next
 * customer.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistoryDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mail.template.EventHistoryEmailContent;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.worker.cluster.ClusterNodeController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.ejb.DependsOn;
import javax.ejb.Schedule;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.mail.internet.MimeBodyPart;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@DependsOn({"ClusterNodeController", "CommonResourceProvider"})
@Interceptors(DebugMethodCallInterceptor.class)
public class EventHistoryAdminMailer
{
    private static final Logger LOGGER = Logger.getLogger(EventHistoryAdminMailer.class);

    @Inject
    private CommonResourceProvider commonResourceProvider;

    @PersistenceContext
    EntityManager em;

    @Inject
    private Event<ErrorEvent> errorEvent;

    @Inject
    private ClusterNodeController clusterNodeController;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private Mailer mailer;

    @Inject
    private EventHistoryDAO eventHistoryDAO;

    @Inject
    private MdmSystemConfiguration config;

    // The timer fires at minutes 0, 15, 30 and 45 of every hour. It is non-persistent, so firings
    // missed while the server is down are not replayed. Customer mail times only match if they
    // fall on these quarter hours.
    @Schedule(minute = "0,15,30,45", second = "0", hour = "*", persistent = false)
    void doWork()
    {
        // These guards run before any query, so on a non-master node or in central the run ends
        // without touching the database.
        if (!this.clusterNodeController.isMasterNode())
        {
            LOGGER.debug("skipping event history admin mailer, because this is not the master node");
            return;
        }

        if (this.systemProperties.isCentralBackend())
        {
            LOGGER.debug("skipping event history admin mailer, because this is running in central");
            return;
        }

        String formattedTime = getCurrentFormattedTime();

        Map<Long, CustomerMailDTO> customerIdToCustomerDTOs = null;
        Map<Long, List<EventHistory>> customerIdsToEventHistories = null;
        try
        {
            // collect customers whose event history mail is due at the current time
            TypedQuery<Object[]> tq = this.em.createNamedQuery("Customer.select_customer_for_event_history_mail", Object[].class);
            // The time is wrapped in wildcards so the query can find it anywhere inside a stored
            // value. At 09:15 the parameter is %09:15%, which lets a customer list several times
            // in one setting.
            tq.setParameter("param1", "%" + formattedTime + "%");
            customerIdToCustomerDTOs = mapResultSet(tq.getResultList());
            // Histories are fetched for all selected customer ids at once. The result map may lack
            // a customer, which the loop below treats like an empty list.
            customerIdsToEventHistories = eventHistoryDAO.listByCustomerIdsAndCustomerPropertyEventHistoryAdminMail(new ArrayList<>(customerIdToCustomerDTOs.keySet()));
        }
        catch (Exception e)
        {
            // A random id links this log line to the fired error event, so both can be correlated.
            String errid = UUID.randomUUID().toString();
            String msg = "could not get list of customers for event history admin mail at " + formattedTime;
            LOGGER.error("[id=" + errid + "] " + msg, e);
            ErrorEvent event = new ErrorEvent(
                    e,
                    new Date(),
                    null,
                    null,
                    null,
                    ErrorEvent.Severity.HIGH,
                    msg,
                    ErrorEvent.ErrorCategory.JPA,
                    errid);
            this.errorEvent.fire(event);
            // Without a customer list nothing can be sent, so the run ends here and no mail goes
            // out in this slot.
            return;
        }

        // create product logo once, because it will be sent multiple times for multiple customers
        MimeBodyPart productLogo = null;

        // customerIdToCustomerDTOs is a HashMap, so customers are mailed in no particular order.
        for (Map.Entry<Long, CustomerMailDTO> entry : customerIdToCustomerDTOs.entrySet())
        {
            CustomerMailDTO customerMailDTO = entry.getValue();
            List<EventHistory> eventHistories = customerIdsToEventHistories.get(entry.getKey());
            try
            {
                // send a mail only if there are entities to report
                if (CollectionUtils.isNotEmpty(eventHistories))
                {
                    // get product logo
                    if (productLogo == null)
                    {
                        // The logo is loaded only when the first customer with entries is reached,
                        // and it is reused for every later mail. If no customer has entries, the
                        // image is never read.
                        productLogo = MailerUtils.getProductLogoAsMimeBodyPart(this.commonResourceProvider.getResourceAsBytes("images", "product_logo_enrollment.png"));
                    }
                    // send mail(s)
                    String[] recipientsSplit = customerMailDTO.recipients.split(";");
                    // A null, empty or whitespace-only locale falls back to English texts.
                    String locale = (StringUtils.isBlank(customerMailDTO.locale)) ? "en" : customerMailDTO.locale;
                    MessageUtils msgUtils = new MessageUtils(locale);

                    String adminPortal = "https:////" + this.config.getCoreServerFqdn() + "//admin";
                    EventHistoryEmailContent eventHistoryEmailContent = new EventHistoryEmailContent(
                            eventHistories, customerMailDTO.customerName, msgUtils, adminPortal, customerMailDTO.alertEmailSeverity);

                    String subject = eventHistoryEmailContent.buildEmailSubject();
                    String text = eventHistoryEmailContent.buildEmailContent();

                    LOGGER.debug("sending event history mail(s) for customer \"" + AdditionalStringUtils.obfuscate(customerMailDTO.customerName) +
                                 "\" as \"" + AdditionalStringUtils.obfuscate(customerMailDTO.personalName) + "\"");
                    this.mailer.sendHtmlMail(
                            subject,
                            text,
                            recipientsSplit,
                            new MimeBodyPart[] {productLogo},
                            customerMailDTO.personalName);
                }
            }
            catch (MailerException e)
            {
                LOGGER.error("could not send event history mail", e);
            }
            catch (Exception e)
            {
                String errid = UUID.randomUUID().toString();
                String msg = "could not send event history mail(s) for customer " + customerMailDTO;
                LOGGER.error("[id=" + errid + "] " + msg, e);
                ErrorEvent event = new ErrorEvent(
                        e,
                        new Date(),
                        customerMailDTO.customerName,
                        null,
                        null,
                        ErrorEvent.Severity.MEDIUM,
                        msg,
                        ErrorEvent.ErrorCategory.OTHER,
                        errid);
                this.errorEvent.fire(event);
            }
        }
        LOGGER.info("event history admin mailer finished");
    }

    /**
     * Map result sets into {@link CustomerMailDTO}
     */
    private Map<Long, CustomerMailDTO> mapResultSet(List<Object[]> customersToDeviceNameResultSet)
    {
        Map<Long, CustomerMailDTO> mailInfos = new HashMap<>();
        for (Object[] row : customersToDeviceNameResultSet)
        {
            Long customerId = (Long) row[0];
            CustomerMailDTO customerMailDTO = mailInfos.get(customerId);
            if (customerMailDTO == null)
            {
                String customerName = (String) row[1];
                String recipients = (String) row[2];
                String locale = (String) row[3];
                String personalName = (String) row[4];
                String alertEmailSeverity = (String) row[5];
                customerMailDTO = new CustomerMailDTO(customerName, recipients, locale, personalName, alertEmailSeverity);
                mailInfos.put(customerId, customerMailDTO);
            }
        }

        return mailInfos;
    }

    /**
     * @return now's time formatted with HH:mm
     */
    String getCurrentFormattedTime()
    {
        // Calendar.getInstance uses the JVM default time zone, so stored mail times are compared
        // against server local time.
        Calendar cal = Calendar.getInstance();
        // %tR is the 24-hour hour:minute conversion. For example, 2:05 pm gives "14:05", which is
        // the form the LIKE parameter above expects.
        String formatTemplate = "%tR";
        String formattedTime = String.format(formatTemplate, cal.getTime());
        return formattedTime;
    }


    // Holds the mail settings of one customer. Its fields are package-private and are read
    // directly by doWork.
    public static class CustomerMailDTO
    {
        String customerName;
        String recipients;
        String locale;
        String personalName;
        String alertEmailSeverity;

        public CustomerMailDTO(String customerName, String recipients, String locale, String personalName, String alertEmailSeverity)
        {
            super();
            this.customerName = customerName;
            this.recipients = recipients;
            this.locale = locale;
            this.personalName = personalName;
            this.alertEmailSeverity = alertEmailSeverity;
        }
    }
}
