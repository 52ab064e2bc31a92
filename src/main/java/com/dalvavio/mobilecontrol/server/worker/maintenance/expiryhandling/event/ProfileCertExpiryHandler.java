/*
 * Warns about profile certificates that are close to expiry, separately for each customer.
 * getSignificantObjects loads the customer's Android profile managed objects that have a property
 * key starting with "ProfileCertExpiry". getExpirationInfos turns each object into named expiry
 * dates. handleExpiration fires a certificate-about-to-expire event for one of those dates, with
 * the days left. No event fires for the MTA customer when the backend is central.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.expiryhandling.event;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerDependentObjectExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.util.List;
import java.util.Set;

import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * Handling the certs of profiles.
 */
@Singleton
@ApplicationScoped
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class ProfileCertExpiryHandler implements CustomerDependentObjectExpiryHandler<ManagedObject> {

    private static final long serialVersionUID = 340763237220290156L;

    @Inject
    @OnPremEvent
    @CentralEvent
    Event<EventData> eventDataEvents;

    /**
     * The DAO is used only to find the profile objects that carry certificate expiry properties.
     */
    @Inject
    AndroidProfileDAO managedObjectDAO;

    /**
     * Read only in handleExpiration, to tell whether this backend is central.
     */
    @Inject
    SystemProperties properties;

    @Override
    public long[] getDurations() {
        // Day thresholds: 90, 30, then each of the last seven days.
        return new long[]{90, 30, 7, 6, 5, 4, 3, 2, 1};
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<ManagedObject> getSignificantObjects(Customer customer) {
        // The key prefix must match the property keys that ManagedObjectUtils reads expiry
        // information from.
        return managedObjectDAO.listByManagedObjectPropertyKeyPrefix(customer.getCustomerId(), "ProfileCertExpiry");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Set<ExpirationInfo> getExpirationInfos(ManagedObject managedObject, final Customer customer) {
        // The customer argument is not used. The expiry data comes from the managed object alone.
        return ManagedObjectUtils.getProfileCertExpirationInfoFromManagedObject(managedObject);
    }

    @Override
    public void handleExpiration(ManagedObject managedObject,
                                 ExpirationInfo expirationInfo, long daysLeft) {
        // handleExpiration gets no customer parameter, so the owner is read from the managed
        // object.
        Customer customer = managedObject.getCustomer();
        // The event is skipped only when both conditions hold. The MTA customer on a non-central
        // backend still gets it.
        if (Customer.MTA_CUSTOMER_ID.equals(customer.getId()) && properties.isCentralBackend()) {
            return;
        }
        // The event carries the certificate's date and name, so one profile can produce several
        // events, one for each certificate.
        eventDataEvents.fire(
                EventGenerator.generateCertificateOfProfileAboutToExpireEvent(
                        managedObject,
                        customer,
                        expirationInfo.getDate(),
                        expirationInfo.getName(),
                        daysLeft
                ));
    }

    public String getClassName() {
        return ProfileCertExpiryHandler.class.getSimpleName();
    }
}
