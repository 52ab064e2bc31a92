package com.dalvavio.mobilecontrol.server.commons.errorhandling;

import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportMigrationLockException;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Date;
import java.util.UUID;

import javax.ejb.EJBTransactionRolledbackException;
import javax.enterprise.event.Event;
import javax.interceptor.InvocationContext;
import javax.persistence.EntityExistsException;
import javax.persistence.EntityNotFoundException;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.OptimisticLockException;
import javax.persistence.PersistenceException;
import javax.persistence.QueryTimeoutException;
import javax.persistence.TransactionRequiredException;
import javax.transaction.RollbackException;

import org.apache.commons.lang3.ArrayUtils;
import org.hibernate.StaleObjectStateException;
import org.jboss.logging.Logger;

/**
 * Static helpers that translate persistence and EJB exceptions into domain exceptions, log them
 * under a random id and fire an ErrorEvent; the caller decides whether to throw the returned
 * exception.
 */
public class ExceptionHandler {

    /**
     * Private Constructor
     */
    private ExceptionHandler() {
    }

    /**
     * This is only catching EJBTransactionRolledbackExceptions. They must be thrown by service classes as well.
     */
    public static RuntimeException handleServiceExceptions(RuntimeException e, Logger logger,
            String className, String methodName, Event<ErrorEvent> errorEvents, Object[] parameters) {
        // this exception that is to be thrown
        RuntimeException warningToBeThrown = null;

        // msg que contain information about exception and parameters of the function
        String msg = "";

        StringBuilder parameterString = new StringBuilder();
        Device deviceForMailer = null;
        String customerNameForMailer = "-";
        String userNameForMailer = "-";

        // Null parameters and a null array are skipped; if several arguments share a type, the
        // last Device, Customer or User wins.
        if (parameters != null) {
            for (Object o : parameters) {
                if (o != null) {
                    // Unlike handleDaoExceptions, this path never applies @ObscureToLog, so every
                    // argument's toString reaches the message.
                    parameterString.append("Parameter " + o.getClass().getName() + ": " + o.toString() + ". ");
                    if (o instanceof Device) {
                        deviceForMailer = (Device) o;
                    } else if (o instanceof Customer) {
                        customerNameForMailer = ((Customer) o).getName();
                    } else if (o instanceof User) {
                        userNameForMailer = ((User) o).getDisplayName();
                    }
                }
            }
        }

        // EJB Transaction rolled back caught
        if ((e instanceof EJBTransactionRolledbackException)) {
            // EJBTransactionRollbackException is thrown by entity exceptions, if the entities was modified by an
            // other transaction concurrently
            if (e.getCause() instanceof RollbackException) {
                // Only the exact chain EJBTransactionRolledbackException -> RollbackException ->
                // OptimisticLockException is recognised; deeper wrapping falls through to the
                // original exception.
                if (e.getCause().getCause() instanceof OptimisticLockException) {
                    /**
                     * In case the EJBTransactionRolledbackException contains a
                     * RollbackException that is caused by an OptimisticLockException
                     */
                    msg = className + "." + methodName + " failed. Entity modified by an other transaction. "
                            + parameterString;
                    warningToBeThrown = new ConcurrentModificationException(msg, e);
                }
            }
        }

        if (warningToBeThrown != null) {
            // The same id goes into the log line and the ErrorEvent so the two can be matched.
            final String errid = UUID.randomUUID().toString();
            logger.warn("[id=" + errid + "] " + msg + e.getMessage());
            logger.debug(e);
            errorEvents.fire(new ErrorEvent(e, new Date(),
                    customerNameForMailer, userNameForMailer, deviceForMailer,
                    ErrorEvent.Severity.MEDIUM,
                    msg,
                    ErrorEvent.ErrorCategory.JPA, errid));

            return warningToBeThrown;

        } else {
            return e;
        }
    }

    /**
     * This method catches all Exception thrown by persistence operations in the Dao classes.
     */
    public static RuntimeException handleDaoExceptions(RuntimeException e, Logger instanceLogger,
            Event<ErrorEvent> errorEvents, InvocationContext ic) {
        // msg que contain information about exception and parameters of the function
        String msg = "";

        String className = ic.getTarget().getClass().getSimpleName();
        StringBuilder parameterString = new StringBuilder();
        Device deviceForMailer = null;
        String customerNameForMailer = "-";
        String userNameForMailer = "-";

        // these exceptions that are to be thrown
        RuntimeException errorToBeThrown = null;
        RuntimeException warningToBeThrown = null;
        RuntimeException infoToBeThrown = null;

        // these are variables to analyse or change the exception
        Throwable exCause = null;
        Throwable exCauseCause = null;

        // get the method name where the exception was thrown
        Method method = ic.getMethod();
        String methodName = method.getName();

        // Only log parameters when method signature is clear. Don't guess what parameters were passed.
        if (ArrayUtils.isNotEmpty(method.getParameters())) {
            int loopCount = 0;
            for (Parameter methodParam : method.getParameters()) {
                Object objectFromIcParams = ic.getParameters()[loopCount];
                String paramToLog = processParameter(methodParam, objectFromIcParams);
                parameterString.append("Parameter " + methodParam.getType().getSimpleName() + ": " + paramToLog + ". ");

                // ensure that there is at least some info on customer, user and device
                if (objectFromIcParams instanceof Device) {
                    deviceForMailer = (Device) objectFromIcParams;
                } else if (objectFromIcParams instanceof Customer) {
                    customerNameForMailer = ((Customer) objectFromIcParams).getName();
                } else if (objectFromIcParams instanceof User) {
                    userNameForMailer = ((User) objectFromIcParams).getDisplayName();
                }
                loopCount++;
            }
        }

        // Persistence Exception caught

        /**
         * Exceptions inheriting from javax.persistence.PersistenceException will result in database rollback
         * when re-thrown by service methods
         *
         * EntityExistsException caught
         * Thrown by the persistence provider when create(Object) is called and the entity already exists.
         *
         * NonUniqueException caught
         * Caught on use of JPQL query parameter that is not unique.
         * NonUniqueResultException caught
         *
         * NonUniqueResultException, NoResultException and IllegalStateException: javax.persistence package
         */
        if (e instanceof EntityExistsException || e instanceof NonUniqueException
                || e instanceof NonUniqueResultException) {
            msg = className + "." + methodName + " failed. Entity already exists. " + parameterString;
            warningToBeThrown = new NonUniqueException(msg, e);

            /**
             * EntityNotFoundException caught
             * Thrown by the persistence provider when an entity reference obtained by getReference is accessed
             * but the entity does not exist.
             *
             * NoResultException caught
             * Thrown by the persistence provider when Query.getSingleResult is executed on a query
             * and there is no result to return.
             */
        } else if (e instanceof EntityNotFoundException || e instanceof NoResultException) {
            msg = className + "." + methodName + " failed. Entity not found. " + parameterString;
            // The cause is not kept here; only its message is appended, so the stack trace of the
            // original is lost in the returned exception.
            infoToBeThrown = new ObjectNotFoundException(msg + e.getMessage());

            /**
             * OptimisticLockException caught
             * Thrown by the persistence provider when an optimistic locking conflict occurs.
             */
        } else if (e instanceof OptimisticLockException || e instanceof StaleObjectStateException) {
            msg = className + "." + methodName + " failed. Entity modified by an other transaction. "
                    + parameterString;
            warningToBeThrown = new ConcurrentModificationException(msg, e);

            /**
             * IllegalArgumentException caught
             * Thrown by the persistence provider when a method is called on an object that is not an entity,
             * or when the parameters are in error, or the associated entity contains an uninitialized field.
             */
        } else if (e instanceof IllegalArgumentException) {
            msg = className + "." + methodName + " failed. Instance is not an entity. " + parameterString;
            errorToBeThrown = new PersistenceOperationException(msg, e);

            /**
             * TransactionRequiredException caught
             * Thrown by the persistence provider when a transaction is required but is not active.
             */
        } else if (e instanceof TransactionRequiredException) {
            msg = className + "." + methodName + " failed. No valid transaction. " + parameterString;
            errorToBeThrown = new PersistenceOperationException(msg, e);

            /**
             * QueryTimeoutException caught
             * Thrown by the persistence provider when a query times out and only the statement is rolled back.
             *
             * Generic PersistenceException caught
             * These signal that the current transaction has been rolled back.
             */
        } else if (e instanceof PersistenceException || e instanceof QueryTimeoutException) {
            msg = className + "." + methodName + " failed. Database error. " + parameterString;
            errorToBeThrown = new PersistenceOperationException(msg, e);

            /**
             * PersistenceOperationException caught
             *
             * can be thrown by functions to provide additional information about the persistence errors that occurred.
             */
        } else if (e instanceof PersistenceOperationException) {
            // this exception is thrown in the Dao to escalate the exception to the service layer
            // should only be caught in resources to map REST requests to errors
            throw e;

            /**
             * EJBTransactionRollbackException caught
             */
        } else if (e instanceof EJBTransactionRolledbackException) {
            exCause = e.getCause();
            // EJBTransactionRollbackException is thrown by entity exceptions, if the entities was modified by an
            // other transaction concurrently
            if (exCause instanceof RollbackException) {
                exCauseCause = e.getCause().getCause();
                // If the cause chain does not match, nothing is set and the exception falls
                // through to the unhandled branch with an empty msg.
                if (exCauseCause instanceof OptimisticLockException
                        || e.getCause().getCause() instanceof StaleObjectStateException) {
                    /**
                     * In case the EJBTransactionRolledbackException contains a
                     * RollbackException that is caused by an OptimisticLockException
                     */
                    msg = className + "." + methodName + " failed. Entity modified by an other transaction. "
                            + parameterString;
                    warningToBeThrown = new ConcurrentModificationException(msg, e);
                }
            }
            // special case for handling wrapped CentralExportMigrationLockException
        } else if (e instanceof CentralExportMigrationLockException) {
            msg = "Unable to execute persistence operation: ";
            // The original exception is returned as is, not wrapped, so callers still see
            // CentralExportMigrationLockException.
            infoToBeThrown = e;
        }

        String errid = UUID.randomUUID().toString();
        final String pref = "[id=" + errid + "] ";

        // The checks run error first, then info, then warning; only one of these variables is set
        // per call.
        if (errorToBeThrown != null) {
            instanceLogger.error(pref + msg, e);
            errorEvents.fire(new ErrorEvent(e, new Date(),
                    customerNameForMailer, userNameForMailer, deviceForMailer,
                    ErrorEvent.Severity.HIGH,
                    msg,
                    ErrorEvent.ErrorCategory.JPA, errid));

            return errorToBeThrown;

        } else if (infoToBeThrown != null) {
            instanceLogger.debug(pref + msg + e.getMessage());
            // The format string expects two arguments but only e is passed.
            instanceLogger.debug("%s: %s", e);
            errorEvents.fire(new ErrorEvent(e, new Date(),
                    customerNameForMailer, userNameForMailer, deviceForMailer,
                    ErrorEvent.Severity.LOW,
                    msg,
                    ErrorEvent.ErrorCategory.JPA, errid));

            return infoToBeThrown;

        } else if (warningToBeThrown != null) {
            instanceLogger.warn(pref + msg + e.getMessage());
            instanceLogger.debug(e);
            errorEvents.fire(new ErrorEvent(e, new Date(),
                    customerNameForMailer, userNameForMailer, deviceForMailer,
                    ErrorEvent.Severity.MEDIUM,
                    msg,
                    ErrorEvent.ErrorCategory.JPA, errid));

            return warningToBeThrown;

        } else {
            // This is for the catch-all, in case the ExceptionHandler does not know about the exception
            instanceLogger.error(pref + msg + " This error is unhandled in the ExceptionHandler.", e);

            errorEvents.fire(new ErrorEvent(e, new Date(),
                    customerNameForMailer, userNameForMailer, deviceForMailer,
                    ErrorEvent.Severity.HIGH,
                    msg,
                    ErrorEvent.ErrorCategory.JPA, errid));

            return e;
        }
    }

    protected static String processParameter(Parameter methodParam, Object objectFromIcParams) {

        // Object is null, return null.
        if (objectFromIcParams == null) {
            return null;
        }

        /*
         * Check whether parameter is annotated with @ObscureToLog
         * if the flag is true, anonymize text in the log message
         */
        ObscureToLog obscureToLogAnnotation = null;
        obscureToLogAnnotation = methodParam.getAnnotation(ObscureToLog.class);

        String paramToLog = objectFromIcParams.toString();
        if (obscureToLogAnnotation != null && obscureToLogAnnotation.value()) {
            paramToLog = AdditionalStringUtils.obfuscate(paramToLog);
        }
        return paramToLog;
    }

    /**
     * The message is always logged at error level. Only the stack trace level depends on the
     * exception type.
     */
    public static void handleRetryExceptions(Exception e, Logger logger, String message) {
        logger.error(String.format("%s: %s", message, e.getMessage()));
        if (e instanceof ExternalServiceIOException) {
            // do not log exceptions related to ExternalService Exceptions. The message has already been logged when
            // the ExternalServiceIOException was thrown.
            logger.debug("Stacktrace of caught error", e);
        } else {
            logger.error("Stacktrace of caught error", e);
        }
    }
}
