/*
 * Passes a CustomerExpiryCheckMessage to ExpiryWorker.processCustomer for the message's customer;
 * a message without a customer id is logged and consumed with nothing changed.
 */
package com.dalvavio.mobilecontrol.server.worker.messaging;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.messaging.CustomerExpiryCheckMessage;
import com.dalvavio.mobilecontrol.server.worker.maintenance.expiryhandling.ExpiryWorker;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors({DebugMethodCallInterceptor.class})
public class CustomerExpiryCheckMessageEventHandler implements Serializable {

    private static final long serialVersionUID = 7408891347966681017L;

    private static final Logger LOGGER = Logger.getLogger(CustomerExpiryCheckMessageEventHandler.class);

    @Inject
    private ExpiryWorker ew;

    public void handleCustomerExpiryCheckMessageEvent(@Observes CustomerExpiryCheckMessage message) {
        LOGGER.debug("Handling " + message);
        // Guard so processCustomer is never called with a null customer id.
        if (message.getCustomerId() == null) {
            LOGGER.info("CustomerId is missing, consuming message without making changes");
            return;
        }
        // Not wrapped in a try, so any exception from the expiry processing reaches the code that
        // fired the event.
        ew.processCustomer(message.getCustomerId());
    }
}
