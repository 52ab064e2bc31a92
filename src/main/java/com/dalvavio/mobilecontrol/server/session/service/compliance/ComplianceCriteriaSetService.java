/*
 * Wraps the compliance criteria set DAO and the ComplianceCriteriaSetTools factories with the
 * current session's customer and user, so callers need not pass them. Reads and lists are scoped
 * to the session's current customer ID. Deletes and default-named duplicates are attributed to the
 * logged-in user name. The three create methods build the default, HIPAA or PCI set without saving
 * it, while the duplicate overloads narrow from one argument to four and save the copy. A
 * compliance check message for the current customer is sent through messaging, and send failures
 * are only logged.
 */
package com.dalvavio.mobilecontrol.server.session.service.compliance;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetDAO;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetTools;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.messaging.ComplianceCheckMessage;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@Dependent
@Interceptors({
        DebugMethodCallInterceptor.class,
        ServiceExceptionInterceptor.class
})
public class ComplianceCriteriaSetService implements Serializable {

    private static final long serialVersionUID = 6855908143729216437L;
    private static final Logger LOGGER = Logger.getLogger(ComplianceCriteriaSetService.class);

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private ComplianceCriteriaSetDAO complianceCriteriaSetDAO;

    @Inject
    private Messaging messagingService;

    @Inject
    MdmSystemConfiguration mdmSystemConfig;

    @Inject
    private SystemProperties systemProperties;

    public void checkDevicesForCustomer() {
        try {
            messagingService.sendComplianceCheckMessage(
                    ComplianceCheckMessage.buildForCustomer(
                            sessionInformation.getCurrentCustomerId()));
        } catch (MessagingException e) {
            // The MessagingException is swallowed, so the caller sees a normal return; only the
            // message reaches the error log, and the stack trace goes to debug.
            LOGGER.error(String.format("%s: %s", "could not send compliance check mail", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }

    public ComplianceCriteriaSet createDefault(final Customer customer) {
        // This empty set is the fallback. If the factory throws, this unsaved blank set is
        // returned; if only setInsertedBy throws, the built set comes back without insertedBy.
        ComplianceCriteriaSet complianceCriteriaSet = new ComplianceCriteriaSet();

        try {
            complianceCriteriaSet = ComplianceCriteriaSetTools.createDefault(customer, systemProperties.isCentralUI());
            complianceCriteriaSet.setInsertedBy(sessionInformation.getLoggedInUserName());
        } catch (Exception e) {
            LOGGER.error("Could not create default criteria set", e);
        }

        return complianceCriteriaSet;
    }

    public ComplianceCriteriaSet createHipaa(final Customer customer) {
        // Same fallback as createDefault: a factory exception leaves this empty set as the result.
        ComplianceCriteriaSet complianceCriteriaSet = new ComplianceCriteriaSet();

        try {
            complianceCriteriaSet = ComplianceCriteriaSetTools.createDefaultHipaa(customer, systemProperties.isCentralUI());
            complianceCriteriaSet.setInsertedBy(sessionInformation.getLoggedInUserName());
        } catch (Exception e) {
            LOGGER.error("Could not create hipaa criteria set", e);
        }

        return complianceCriteriaSet;
    }

    public ComplianceCriteriaSet createPci(final Customer customer) {
        // Same fallback as createDefault: a factory exception leaves this empty set as the result.
        ComplianceCriteriaSet complianceCriteriaSet = new ComplianceCriteriaSet();

        try {
            complianceCriteriaSet = ComplianceCriteriaSetTools.createDefaultPci(customer, systemProperties.isCentralUI());
            complianceCriteriaSet.setInsertedBy(sessionInformation.getLoggedInUserName());
        } catch (Exception e) {
            LOGGER.error("Could not create pci criteria set", e);
        }

        return complianceCriteriaSet;
    }

    public ComplianceCriteriaSet duplicate(final ComplianceCriteriaSet original) {
        // For example, a set named "Strict" is copied as "Copy of Strict" under the same customer;
        // a null name gives "Copy of null".
        String newName = "Copy of " + original.getName();

        return duplicate(original, newName, original.getCustomer());
    }

    public ComplianceCriteriaSet duplicate(final ComplianceCriteriaSet original, final String newName, final Customer customer) {
        // Attributes the saved copy to the logged-in user name.
        return duplicate(original, newName, customer, sessionInformation.getLoggedInUserName());
    }

    public ComplianceCriteriaSet duplicate(final ComplianceCriteriaSet original, final String newName, final Customer customer, final String modifier) {
        // The copy is built for the given customer, which may differ from the original's, and is
        // saved under the given modifier before being returned.
        ComplianceCriteriaSet duplicate = ComplianceCriteriaSetTools.duplicate(customer, original, newName);
        complianceCriteriaSetDAO.save(duplicate, modifier);
        return duplicate;
    }

    public ComplianceCriteriaSet get(final Long id) {
        // Scopes the lookup to the session's current customer as well as the ID; false here
        // matches withActions in the overload below.
        return complianceCriteriaSetDAO.getByCriteriaSetIdAndCustomerId(id, sessionInformation.getCurrentCustomerId(), false);
    }

    public ComplianceCriteriaSet get(final Long id, boolean withActions, Object... collectionsToFetch) {
        // collectionsToFetch is forwarded unchanged to the DAO alongside the customer-scoped ID.
        return complianceCriteriaSetDAO.getByCriteriaSetIdAndCustomerId(id, sessionInformation.getCurrentCustomerId(), withActions, collectionsToFetch);
    }

    public void delete(final ComplianceCriteriaSet css) {
        // The deleting user comes from the session, unlike save, where the caller supplies the
        // modifier.
        complianceCriteriaSetDAO.delete(css, sessionInformation.getLoggedInUserName());
    }

    public void save(final ComplianceCriteriaSet css, final String modifier) {
        // No customer check and no session lookup here; the set is saved as given.
        complianceCriteriaSetDAO.save(css, modifier);
    }

    public List<ComplianceCriteriaSet> list() {
        // Lists by the session's current customer ID only.
        return complianceCriteriaSetDAO.list(sessionInformation.getCurrentCustomerId());
    }

    public void setComplianceCriteriaSetGateway(
            ComplianceCriteriaSetDAO complianceCriteriaSetGateway) {
        // These setters replace the injected DAO and session, so code outside injection can supply
        // its own.
        this.complianceCriteriaSetDAO = complianceCriteriaSetGateway;
    }

    public void setSessionInformation(final SessionInformation sessionInformation) {
        this.sessionInformation = sessionInformation;
    }
}
