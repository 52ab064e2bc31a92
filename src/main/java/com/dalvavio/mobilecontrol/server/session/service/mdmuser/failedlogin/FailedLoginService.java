/*
 * Loads a FailedLogin by its string id, deletes it in a fresh transaction and returns what was
 * loaded. The class default NOT_SUPPORTED means only getAndRemove's REQUIRES_NEW gives find and
 * remove a transaction. The private helpers are called directly rather than through the container,
 * so they share that transaction. Persistence errors are logged and turned into
 * PersistenceOperationException or ConcurrentModificationException.
 */
package com.dalvavio.mobilecontrol.server.session.service.mdmuser.failedlogin;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.failedlogin.FailedLogin;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.OptimisticLockException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.persistence.TransactionRequiredException;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class FailedLoginService {
    @PersistenceContext
    private EntityManager em;

    private static final Logger LOGGER = Logger.getLogger(FailedLoginService.class);

    // merge returns a managed copy, because em.remove accepts only managed instances.
    // TransactionRequiredException and OptimisticLockException must be caught before their
    // superclass PersistenceException, or the code would not compile. IllegalArgumentException is
    // reported as concurrent modification.
    private void remove(FailedLogin failedLogin) throws PersistenceOperationException, ConcurrentModificationException {
        try {
            em.remove(em.merge(failedLogin));
        } catch (final TransactionRequiredException tre) {
            LOGGER.error("Remove failed - " + tre.getMessage());
            throw new PersistenceOperationException("could not delete failedLogin with info " + failedLogin.getInfo() + ". There is no valid transaction for this operation", tre);
        } catch (final IllegalArgumentException iae) {
            LOGGER.error("Remove failed - " + iae.getMessage());
            throw new ConcurrentModificationException("could not delete failedLogin with info " + failedLogin.getInfo() + ". It has been updated or deleted by an other transaction", iae);
        } catch (final OptimisticLockException ole) {
            LOGGER.error("Remove failed - " + ole.getMessage());
            throw new ConcurrentModificationException("could not delete failedLogin with info " + failedLogin.getInfo() + ". It has been updated or deleted by an other transaction", ole);
        } catch (final PersistenceException pe) {
            LOGGER.error("Remove failed - " + pe.getMessage());
            throw new PersistenceOperationException("could not delete failedLogin with info " + failedLogin.getInfo() + ". There is something wrong with the database", pe);
        } catch (final Exception e) {
            LOGGER.error("Remove failed - " + e.getMessage());
            throw new PersistenceOperationException("could not merge failedLogin with info "
                    + failedLogin.getInfo() + ". Unknown error", e);
        }
    }

    private FailedLogin find(String id) {
        return em.find(FailedLogin.class, id);
    }

    // A null from find means no row has that id, so nothing is removed and getAndRemove returns
    // null.
    private void delete(FailedLogin failedLogin) throws PersistenceOperationException, ConcurrentModificationException {
        if (failedLogin == null) {
            return;
        }
        remove(failedLogin);
    }

    // The new transaction commits when this method returns, independent of any caller transaction.
    // The caller receives the entity as loaded before removal.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public FailedLogin getAndRemove(String id) throws PersistenceOperationException, ConcurrentModificationException {
        final FailedLogin fl = find(id);
        delete(fl);
        return fl;
    }
}
