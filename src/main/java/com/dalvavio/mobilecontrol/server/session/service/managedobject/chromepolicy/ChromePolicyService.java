/*
 * Manages Chrome policies for the session's current customer, building on the shared profile
 * service. Setter injection fills the inherited `sessionInformation`, `profileDAO` and
 * `customerDAO` fields, plus a local `chromePolicyDAO` for policy-specific queries. `create`
 * builds an unsaved policy with a random UUID identifier and version `"1"`. Device lookup first
 * turns the identifier's e-mail placeholder into `"%"`, then queries with the policy owner's
 * customer id.
 */
package com.dalvavio.mobilecontrol.server.session.service.managedobject.chromepolicy;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.AbstractProfileService;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/** Service bean for entity: ChromePolicy */
@Dependent
@Interceptors({
        DebugMethodCallInterceptor.class,
        ServiceExceptionInterceptor.class})
public class ChromePolicyService extends AbstractProfileService<ChromePolicy> implements Serializable {

    // Holds the same instance as the inherited `profileDAO`; this class uses it to call
    // Chrome-policy-specific DAO methods.
    private ChromePolicyDAO chromePolicyDAO;

    private static final long serialVersionUID = -5480381475277474718L;

    @Inject
    public void setSessionInformation(SessionInformation sessionInformation) {
        // Fills the inherited field the base class reads the current customer from.
        this.sessionInformation = sessionInformation;
    }

    @Inject
    public void setProfileDAO(final ChromePolicyDAO chromePolicyDAO) {
        // Both fields are set from one injected DAO, so they always refer to the same object.
        this.profileDAO = chromePolicyDAO;
        this.chromePolicyDAO = chromePolicyDAO;
    }

    @Inject
    public void setCustomerDao(final CustomerDAO customerDAO) {
        // Fills the customer DAO field kept by the base class.
        this.customerDAO = customerDAO;
    }

    // Returns an unsaved policy owned by the current customer, who is also its only assigned
    // customer.
    public ChromePolicy create(final ChromePolicyType chromePolicyType) {

        final Customer customer = sessionInformation.getCurrentCustomer();

        final ChromePolicy chromePolicy = new ChromePolicy();
        chromePolicy.setCustomer(customer);

        final Set<Customer> assignedCustomers = new HashSet<>();
        assignedCustomers.add(customer);
        chromePolicy.setAssignedCustomers(assignedCustomers);

        chromePolicy.setChromePolicyType(chromePolicyType);

        // Each new policy gets a fresh random UUID string as its identifier.
        final String identifier = UUID.randomUUID().toString();
        chromePolicy.setChromePolicyIdentifier(identifier);
        // The version is stored as a string and starts at `"1"`.
        chromePolicy.setVersion("1");

        return chromePolicy;
    }

    @Override
    public ChromePolicy getByManagedObjectIdAndCustomerIdInAssignedCustomers(final Long managedObjectId,
            final boolean fetchAssignedCustomers, final boolean fetchObjectRefs, final Object... attributesToFetch) {
        // The base class gives only the object id, so the session's customer id is added here.
        return chromePolicyDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(managedObjectId,
                sessionInformation.getCurrentCustomerId(), fetchAssignedCustomers, fetchObjectRefs, attributesToFetch);
    }

    public List<ChromePolicy> listByType(final List<ChromePolicyType> chromePolicyTypes) throws PersistenceOperationException {
        // Several types can be queried in one call; the session's customer id scopes the result.
        return this.chromePolicyDAO.listByType(this.sessionInformation.getCurrentCustomerId(), chromePolicyTypes);
    }

    public List<Long> getListOfDeviceIdsForPolicy(ChromePolicy chromePolicy) {
        String identifier = getIdentifierWithReplacedPlaceholder(chromePolicy);
        // The customer id comes from the policy's owning customer, not the session, so the lookup
        // follows the policy's owner.
        return chromePolicyDAO.listDeviceIdsByIdentifierAndCustomerId(identifier, chromePolicy.getCustomer().getCustomerId());
    }

    protected String getIdentifierWithReplacedPlaceholder(ChromePolicy chromePolicy) {
        String identifier = chromePolicy.getChromePolicyIdentifier();
        // `replaceAll` reads its first argument as a regex, but it has no regex metacharacters, so
        // it matches literally; for example, `"dev-%_EMAILADDRESS_%"` becomes `"dev-%"`. Every
        // occurrence is replaced.
        identifier = identifier.replaceAll("%_EMAILADDRESS_%", "%");
        return identifier;
    }

    public ChromePolicy getWithCustomerObjectsMdmfileTaskbundle(Long chromePolicyId) {
        // Both fetch flags are true, and properties, assigned objects and assigned customers are
        // requested in the same call.
        return this.chromePolicyDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                chromePolicyId, sessionInformation.getCurrentCustomerId(),
                true, true,
                ManagedObject_.managedObjectProperties, ManagedObject_.assignedObjects, ManagedObject_.assignedCustomers);
    }

    @Override
    public AbstractManagedObjectDAO<ChromePolicy> getManagedObjectDAO() {
        // The base class gets its DAO through this method, which returns the same Chrome policy
        // DAO used above.
        return this.chromePolicyDAO;
    }
}
