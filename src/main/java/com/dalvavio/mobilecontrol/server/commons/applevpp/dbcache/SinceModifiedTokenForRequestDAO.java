/*
 * Reads, replaces and bulk-deletes cached since-modified tokens. Methods run without a transaction
 * unless annotated otherwise: merge always opens its own, so its write commits apart from any
 * caller, while deleteBySTokenHash joins an existing one. Stored rows get a fixed audit name, not
 * a caller-supplied modifier.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;

import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class })
public class SinceModifiedTokenForRequestDAO extends AbstractDAO<SinceModifiedTokenForRequest> {

    private static final String UPDATER_NAME = "appleVppWebService";

    public SinceModifiedTokenForRequest find(SinceModifiedTokenForRequestPK key)
            throws PersistenceOperationException {
        return em.find(SinceModifiedTokenForRequest.class, key);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void merge(SinceModifiedTokenForRequest token)
            throws PersistenceOperationException, ConcurrentModificationException,
            ObjectNotFoundException {
        // A null token or an empty token string is ignored, so an empty value never overwrites or
        // clears the cached one.
        if (token == null || StringUtils.isEmpty(token.getSinceModifiedToken()))
        {
            return;
        }

        // A row already stored under the same key is removed first, so after commit the key holds
        // only the new token with a fresh insert date.
        SinceModifiedTokenForRequest toBeRemoved = em.find(SinceModifiedTokenForRequest.class, token.getId());
        if (toBeRemoved != null)
        {
            em.remove(toBeRemoved);
        }

        token.setInsertedBy(UPDATER_NAME);
        token.setUpdatedBy(UPDATER_NAME);
        token.setInsertDate(new Date());

        em.merge(token);
    }

    @Override
    protected Class<SinceModifiedTokenForRequest> getType() {
        return SinceModifiedTokenForRequest.class;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteBySTokenHash(String sTokenHash)
    {
        // A bulk JPQL delete, which bypasses entities already loaded in the persistence context;
        // it removes rows of every request kind for the hash.
        em.createNamedQuery(SinceModifiedTokenForRequest.NQ_DELETE_BY_STOKEN_HASH)
                .setParameter("sTokenHash", sTokenHash)
                .executeUpdate();
    }
}
