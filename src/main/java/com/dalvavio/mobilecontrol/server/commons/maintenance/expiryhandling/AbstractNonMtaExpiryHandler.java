package com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.lang.annotation.Annotation;
import java.util.Date;

import javax.enterprise.event.Event;
import javax.inject.Inject;

/**
 * General class to handle expiration by firing events; events for customers other than
 * {@value com.dalvavio.mobilecontrol.server.commons.customer.Customer#MTA_CUSTOMER_ID} go to central on a central backend.
 */
public abstract class AbstractNonMtaExpiryHandler implements CustomerExpiryHandler {

    /**
     * Class id for java serialization.
     */
    private static final long serialVersionUID = -351256383661527467L;

    @Inject
    @OnPremEvent
    protected Event<EventData> eventDataEvents;

    @Inject
    private SystemProperties properties;

    @Override
    public void handleExpiration(Customer customer, Date expirationDate, long daysLeft) {
        // An empty qualifier array fires only with the @OnPremEvent qualifier on the injection
        // point.
        Annotation[] qualifiers = new Annotation[0];
        // The MTA customer always stays on-premise; other customers go central only when this is a
        // central backend.
        if (!Customer.MTA_CUSTOMER_ID.equals(customer.getCustomerId()) && properties.isCentralBackend()) {
            qualifiers = new Annotation[]{CentralEvent.LITERAL};
        }
        // The subclass supplies the payload, and this method only picks where it is delivered.
        eventDataEvents.select(qualifiers).fire(getEventData(customer, expirationDate, daysLeft));
    }

    /**
     * Return the event data of the expiry.
     *
     * @param customer       customer the expiry belongs to
     * @param expirationDate date of expiration
     * @param daysLeft       days left until expiration
     * @return event data to fire
     */
    protected abstract EventData getEventData(Customer customer, Date expirationDate, long daysLeft);

}
