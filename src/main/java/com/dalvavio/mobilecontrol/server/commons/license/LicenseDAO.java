package com.dalvavio.mobilecontrol.server.commons.license;

import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystem;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

/**
 * Class-wide NOT_SUPPORTED makes queries run outside any caller transaction; the two count methods
 * override this with SUPPORTS so they join one if present.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class LicenseDAO {

    private static final String SMC_TRIAL_CUSTOMER = "CU=AUTOMATIC TRIAL";

    private static final String LIC_COMMENT = "lic_comment";

    @PersistenceContext
    private EntityManager em;


    // An absent lic_comment row counts as trial; more than one row makes getSingleResult throw
    // instead of picking one.
    public boolean isTrial() throws PersistenceOperationException, NonUniqueException {

        // the lic_comment entry of the mdm_system table determines whether the server is
        // in trial mode or not
        TypedQuery<MdmSystem> tq = em.createNamedQuery("MdmSystem.getByName", MdmSystem.class);
        tq.setParameter("param1", LIC_COMMENT);

        try {
            MdmSystem comment = tq.getSingleResult();
            // A substring match, so the trial marker anywhere in the comment value means trial
            // mode. A null value would throw here.
            return comment.getValue().contains(SMC_TRIAL_CUSTOMER);

        } catch (NoResultException nre) {
            // no license data found ==> assume that the system runs in trial mode
            return true;
        }
    }

    /**
     * Count the used licenses for specific customer.
     * <p>
     * We count the users that have assigned devices. Devices that have no user assigned will be counted
     * as well.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int countUsedLicenses(Long customerId) {
        TypedQuery<Number> tq = em.createNamedQuery("Device.count", Number.class);
        tq.setParameter("param1", customerId);
        int allDevices = tq.getSingleResult().intValue();

        tq = em.createNamedQuery("Device.countAssignedToUser", Number.class);
        tq.setParameter("customerId", customerId);
        int allDevicesWithUser = tq.getSingleResult().intValue();

        tq = em.createNamedQuery("Device.countDistinctUsers", Number.class);
        tq.setParameter("customerId", customerId);
        int distinctUsers = tq.getSingleResult().intValue();

        // Each user counts once however many devices they hold, plus one per unassigned device.
        // Example: 10 devices, 7 assigned to 4 users gives 4 + (10 - 7) = 7.
        return distinctUsers + (allDevices - allDevicesWithUser);
    }

    /**
     * Count the used licenses.
     * <p>
     * We count the users that have assigned devices. Devices that have no user assigned will be counted
     * as well.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int countUsedLicenses() {
        TypedQuery<Number> tq = em.createNamedQuery("Device.countAll", Number.class);
        int allDevices = tq.getSingleResult().intValue();

        tq = em.createNamedQuery("Device.countAssignedToUserAll", Number.class);
        int allDevicesWithUser = tq.getSingleResult().intValue();

        tq = em.createNamedQuery("Device.countDistinctUsersAll", Number.class);
        int distinctUsers = tq.getSingleResult().intValue();

        // Same formula as the per-customer overload, taken across all customers.
        return distinctUsers + (allDevices - allDevicesWithUser);
    }

    // Lets the entity manager be set by hand where no container injects it.
    public void setEm(EntityManager em) {
        this.em = em;
    }
}
