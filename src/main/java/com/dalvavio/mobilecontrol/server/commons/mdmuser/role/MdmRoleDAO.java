package com.dalvavio.mobilecontrol.server.commons.mdmuser.role;

import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.TypedQuery;

/**
 * This session bean serves the DAO operations for the MDM roles.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class MdmRoleDAO extends AbstractDAO<MdmRole> {

    /**
     * The id of the standard super-administrator role.
     */
    public static final long MDM_ROLE_ID_ADMINISTRATOR = 1L;

    /**
     * Loads the standard super-administrator role.
     *
     * @return The administrator role
     */
    public MdmRole findAdminRole() {
        // This relies on the super-administrator row having id 1. It returns null if that row is
        // missing.
        return find(MDM_ROLE_ID_ADMINISTRATOR);
    }

    /**
     * Finds a MDM role by id.
     *
     * @param id The role id
     * @return The MDM role
     * @throws PersistenceOperationException Error accessing the db
     */
    public MdmRole find(final Long id) throws PersistenceOperationException {
        // EntityManager.find returns null when no role has this id.
        return em.find(MdmRole.class, id);
    }


    /**
     * Loads complete list of MDM roles for the given customer.
     *
     * @param customerId The id of the customer
     * @return Selected MDM roles
     * @throws PersistenceOperationException Error accessing the db
     */
    public List<MdmRole> list(final Long customerId) throws PersistenceOperationException {
        // The customer id is bound to the named query's "param1" parameter. An unknown customer
        // yields an empty list, not null.
        TypedQuery<MdmRole> tq = em.createNamedQuery("selectRoles", MdmRole.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * The base DAO uses this type for its generic entity operations.
     */
    @Override
    protected Class<MdmRole> getType() {
        return MdmRole.class;
    }
}
