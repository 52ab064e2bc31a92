/*
 * Wraps intercepted calls and turns every exception they throw into a WebApplicationException that
 * carries an HTTP status and a fixed client message. Each branch first logs through
 * ExceptionConstants.handleKnownException, with a level chosen by kind: INFO for missing objects,
 * WARN for client and concurrency errors, and ERROR for the rest. Bad arguments become 400,
 * missing objects 404 and concurrent modifications 409. Persistence failures are sorted by their
 * cause chain, and anything unrecognized becomes 500.
 */
package com.dalvavio.mobilecontrol.server.rs;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;

import javax.ejb.EJBTransactionRolledbackException;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.persistence.OptimisticLockException;
import javax.transaction.RollbackException;
import javax.ws.rs.WebApplicationException;

import org.hibernate.StaleObjectStateException;
import org.jboss.logging.Logger;

public class ExceptionHandlingInterceptor {

    private static final String OBJECT_COULD_NOT_BE_FOUND_PLEASE_CHECK_IDS = "Object could not be found, please check IDs";
    private static final String UNEXPECTED_ERROR_HAPPENED = "Unexpected error happned.";
    private static final String CONCURRENT_MODIFICATIONS_HAPPENED_PLEASE_TRY_AGAIN = "Concurrent modifications happened, please try again";
    private static final String ONE_OR_MORE_GIVEN_ATTRIBUTES_ARE_INVALID_MAYBE_MISSING_SOME_ID_THAT_IS_NEEDED_FOR_THIS_OPERATION = "One or more given attributes are invalid (maybe missing some ID, that is needed for this operation or platforms not matching)";

    /**
     * Whatever proceed returns is passed back unchanged; only the exception path is rewritten.
     */
    @AroundInvoke
    protected Object handleGatewayException(InvocationContext ic) throws Exception {
        // The logger is named after the intercepted bean's class, so log entries point to the bean
        // that failed, not to this interceptor.
        Logger logger = Logger.getLogger(ic.getTarget().getClass());
        try {
            return ic.proceed();
        } catch (WebApplicationException wae) {
            ExceptionConstants.handleKnownException(logger, wae, Logger.Level.WARN);
            throw wae;
        } catch (IllegalArgumentException iae) {
            ExceptionConstants.handleKnownException(logger, iae, Logger.Level.WARN);
            throw new WebApplicationException(ONE_OR_MORE_GIVEN_ATTRIBUTES_ARE_INVALID_MAYBE_MISSING_SOME_ID_THAT_IS_NEEDED_FOR_THIS_OPERATION, 400);
        } catch (ObjectNotFoundException onfe) {
            ExceptionConstants.handleKnownException(logger, onfe, Logger.Level.INFO);
            throw new WebApplicationException(OBJECT_COULD_NOT_BE_FOUND_PLEASE_CHECK_IDS, 404);
        } catch (ConcurrentModificationException cme) {
            ExceptionConstants.handleKnownException(logger, cme, Logger.Level.WARN);
            throw new WebApplicationException(CONCURRENT_MODIFICATIONS_HAPPENED_PLEASE_TRY_AGAIN, 409);
        } catch (PersistenceOperationException poe) {
            ExceptionConstants.handleKnownException(logger, poe, Logger.Level.WARN);
            // A direct optimistic-lock or stale-object cause means another writer changed the same
            // row, so the client gets 409.
            if (poe.getCause() instanceof OptimisticLockException || poe.getCause() instanceof StaleObjectStateException) {
                throw new WebApplicationException(CONCURRENT_MODIFICATIONS_HAPPENED_PLEASE_TRY_AGAIN, 409);
            } else if (poe.getCause() instanceof IllegalArgumentException) {
                throw new WebApplicationException(ONE_OR_MORE_GIVEN_ATTRIBUTES_ARE_INVALID_MAYBE_MISSING_SOME_ID_THAT_IS_NEEDED_FOR_THIS_OPERATION, 400);
            } else if (poe.getCause() instanceof EJBTransactionRolledbackException &&
                    poe.getCause().getCause() instanceof RollbackException &&
                    (poe.getCause().getCause().getCause() instanceof OptimisticLockException || poe.getCause().getCause().getCause() instanceof StaleObjectStateException)) {
                // Matches the wrapped chain PersistenceOperationException, then
                // EJBTransactionRolledbackException, then RollbackException, then
                // OptimisticLockException or StaleObjectStateException, and answers 409 as for the
                // direct cause. Any other chain falls through to 500.
                throw new WebApplicationException(CONCURRENT_MODIFICATIONS_HAPPENED_PLEASE_TRY_AGAIN, 409);
            } else {
                throw new WebApplicationException(UNEXPECTED_ERROR_HAPPENED, 500);
            }
        } catch (Exception e) {
            // Any other exception is logged at ERROR level, and the client sees only the generic
            // message with 500, not the exception details.
            ExceptionConstants.handleKnownException(logger, e, Logger.Level.ERROR);
            throw new WebApplicationException(UNEXPECTED_ERROR_HAPPENED, 500);
        }
    }


}
