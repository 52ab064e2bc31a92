/*
 * Replaces JSF exception handling for the admin UI: the factory wraps the handler made by its
 * parent factory in a GlobalExceptionHandler, which inspects each queued unhandled exception
 * before delegating. For each event it first unwraps the business cause. The recognised
 * persistence-related types and the central export migration lock each get a localized message
 * stored in the session, and their event is removed from the queue so the wrapped handler never
 * sees it. Everything else is logged and stays queued, so it reaches the parent handler when
 * handle() delegates at the end.
 */
package com.dalvavio.mobilecontrol.server.adminui.exception;

import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportMigrationLockException;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerFactory;
import javax.faces.context.ExceptionHandlerWrapper;
import javax.faces.context.FacesContext;
import javax.faces.event.ExceptionQueuedEvent;
import javax.faces.event.ExceptionQueuedEventContext;

import org.jboss.logging.Logger;

public class GlobalExceptionHandlerFactory extends ExceptionHandlerFactory {

    /**
     * Message keys looked up in MESSAGE_BUNDLE; each key is also the key of its entry in the
     * session message map, so a second exception of the same kind replaces the earlier message
     * instead of adding another.
     */
    static final String MSG_KEY_COULD_NOT_FIND = "could_not_find";

    /**
     * Base name passed to ResourceBundle.getBundle together with the view root's locale.
     */
    static final String MESSAGE_BUNDLE = "com.dalvavio.mobilecontrol.server.adminui.messages.messages";

    /**
     * Placed on both sides of a key whose text cannot be resolved, e.g. " MISSING error_occurred
     * ", so a missing translation shows up in the page instead of failing.
     */
    static final String MISSING_MESSAGE_MARKER = " MISSING ";

    static final String MSG_KEY_ERROR_OCCURRED = "error_occurred";

    static final String OBJECT_ALREADY_EXISTS = "object_already_exists";

    static final String COULD_NOT_SAVE = "could_not_save";
    /**
     * Parent factory from the JSF factory chain; its handler becomes the delegate of every handler
     * created here.
     */
    private ExceptionHandlerFactory parent;

    public GlobalExceptionHandlerFactory(ExceptionHandlerFactory parent) {
        this.parent = parent;
    }

    @Override
    public ExceptionHandler getExceptionHandler() {
        // A new wrapper is built on every call, around a fresh handler from the parent.
        ExceptionHandler result = new GlobalExceptionHandler(parent.getExceptionHandler());

        return result;
    }

    static class GlobalExceptionHandler extends ExceptionHandlerWrapper {

        private static final Logger LOGGER = Logger.getLogger(GlobalExceptionHandler.class.getCanonicalName());
        /**
         * Delegate that receives handle() once the queue has been filtered;
         * ExceptionHandlerWrapper forwards its other calls here through getWrapped().
         */
        private ExceptionHandler wrapped;

        GlobalExceptionHandler(ExceptionHandler exceptionHandler) {
            this.wrapped = exceptionHandler;
        }

        @Override
        public ExceptionHandler getWrapped() {
            return this.wrapped;
        }

        @Override
        public void handle() {

            // An explicit Iterator is used because handled events are removed with i.remove()
            // during the loop; removing through the collection itself would break the iteration.
            for (Iterator<ExceptionQueuedEvent> i = getUnhandledExceptionQueuedEvents().iterator(); i.hasNext();) {
                ExceptionQueuedEvent event = i.next();

                ExceptionQueuedEventContext exceptionContext = (ExceptionQueuedEventContext) event.getSource();
                Throwable throwable = exceptionContext.getException();
                FacesContext facesContext = exceptionContext.getContext();
                // Matching is done on the unwrapped cause, so a business exception thrown inside
                // an invoked bean method is recognised by its own type rather than by its wrapper.
                Throwable smcBusinessException = resolveCausingException(throwable);
                // Only the central export migration lock branch turns logging off.
                boolean log = true;

                // Stays false for unrecognised exceptions, which therefore remain queued for the
                // wrapped handler.
                boolean removeFromQueue = false;
                try {

                    String message = "";
                    // Each recognised type maps to one message key: a missing object is shown as a
                    // warning under could_not_find, the others as errors.
                    if (smcBusinessException instanceof ObjectNotFoundException) {
                        message = "Could not find object: ";
                        removeFromQueue = true;
                        displayCouldNotFindMessage(facesContext);
                    } else if (smcBusinessException instanceof NonUniqueException) {
                        message = "Object already exists: ";
                        removeFromQueue = true;
                        displayNonUnique(facesContext);
                    } else if (smcBusinessException instanceof ConcurrentModificationException) {
                        message = "Object has been updated concurrently: ";
                        removeFromQueue = true;
                        displayConcurrentModification(facesContext);
                    } else if (smcBusinessException instanceof PersistenceOperationException) {
                        message = "A general persistence Exception occured: ";
                        removeFromQueue = true;
                        displayErrorOccuredMessage(facesContext);
                    } else if (isCausedByCentralExportMigrationLockException(smcBusinessException)) {
                        log = false;
                        removeFromQueue = true;
                        displayErrorOccuredMessage(facesContext);
                    } else {
                        message = "A general Exception occured: ";
                        // With debug logging off, unrecognised exceptions add no message here.
                        if (LOGGER.isDebugEnabled()) {
                            displayDebugGrowlMessage(facesContext);
                        }
                    }
                    // A FacesException is logged whatever branch was taken and even when log is
                    // false, with its own text instead of the branch message.
                    if (smcBusinessException instanceof FacesException) {
                        LOGGER.log(Logger.Level.ERROR, "Caught a FacesException for debugging purposes", smcBusinessException);
                    } else {
                        if (log) {
                            LOGGER.log(Logger.Level.ERROR, "An Unhandled Exception occured: " + message, smcBusinessException);
                        }
                    }

                } finally {
                    // The flag is set before the display call and removal sits in finally, so a
                    // recognised event is dequeued even when building its message throws.
                    if (removeFromQueue) {
                        i.remove();
                    }
                }
            }
            // Delegation comes after the loop, so the parent handler only sees the events still in
            // the queue.
            getWrapped().handle();
        }

        /**
         * Goes down the cause chain one level per call until it finds the lock exception or
         * reaches a throwable with no cause.
         */
        private boolean isCausedByCentralExportMigrationLockException(Throwable smcBusinessException) {
            if (smcBusinessException instanceof CentralExportMigrationLockException) {
                return true;
            } else if (smcBusinessException.getCause() != null) {
                return isCausedByCentralExportMigrationLockException(smcBusinessException.getCause());
            }

            return false;
        }

        /**
         * Returns the target of an InvocationTargetException cause when there is one. Otherwise it
         * looks for the simple class name of ConcurrentModificationException or NonUniqueException
         * in the message and rebuilds that type, e.g. a message containing "NonUniqueException:
         * duplicate name" yields a NonUniqueException with that message. When nothing matches, or
         * the target is null, the original throwable is returned.
         */
        private Throwable resolveCausingException(Throwable throwable) {
            Throwable smcBusinessException = null;
            if (throwable.getCause() instanceof InvocationTargetException) {

                InvocationTargetException invocationTargetException = (InvocationTargetException) throwable.getCause();
                smcBusinessException = invocationTargetException.getTargetException();

            } else if (throwable.getMessage() != null) {
                // Concurrent modification is tested first, so a message naming both types becomes
                // a ConcurrentModificationException.
                if (throwable.getMessage().contains(ConcurrentModificationException.class.getSimpleName())) {
                    smcBusinessException = new ConcurrentModificationException(throwable.getMessage());
                    // Copying the stack trace keeps the log entry pointing at where the original
                    // exception was thrown.
                    smcBusinessException.setStackTrace(throwable.getStackTrace());
                } else if (throwable.getMessage().contains(NonUniqueException.class.getSimpleName())) {
                    smcBusinessException = new NonUniqueException(throwable.getMessage());
                    smcBusinessException.setStackTrace(throwable.getStackTrace());
                }
            }
            if (smcBusinessException == null) {
                smcBusinessException = throwable;
            }
            return smcBusinessException;
        }

        /**
         * Stores a fixed error text under the key "debug_error_growl" and creates the session
         * message map on first use; repeated calls replace that one entry.
         */
        public void displayDebugGrowlMessage(FacesContext context) {

            Map<String, Object> sessionMap = context.getExternalContext().getSessionMap();
            Map<String, FacesMessage> messages = (Map<String, FacesMessage>) sessionMap.get("GLOBAL_MESSAGE_LISTENER");

            if (messages == null) {
                messages = new HashMap<String, FacesMessage>();
                sessionMap.put("GLOBAL_MESSAGE_LISTENER", messages);
            }
            FacesMessage msg = new FacesMessage();
            msg.setSummary("DEBUG MESSAGE - unhandled exception occurred - this message is not shown in production, please check logs");
            msg.setDetail("DEBUG MESSAGE - unhandled exception occurred - this message is not shown in production, please check logs");

            msg.setSeverity(FacesMessage.SEVERITY_ERROR);
            messages.put("debug_error_growl", msg);
        }

        public void displayErrorOccuredMessage(FacesContext context) {
            addGlobalMessageToContext(context, MSG_KEY_ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
        }

        private void displayCouldNotFindMessage(FacesContext context) {
            addGlobalMessageToContext(context, MSG_KEY_COULD_NOT_FIND, FacesMessage.SEVERITY_WARN);
        }

        /**
         * Overload with no placeholder values, used by every display method here.
         */
        private void addGlobalMessageToContext(FacesContext context, String msgKey, FacesMessage.Severity level) {
            addGlobalMessageToContext(context, msgKey, new String[]{}, level);
        }

        public void displayNonUnique(FacesContext context) {

            addGlobalMessageToContext(context, OBJECT_ALREADY_EXISTS, FacesMessage.SEVERITY_ERROR);
        }

        public void displayConcurrentModification(FacesContext context) {
            addGlobalMessageToContext(context, COULD_NOT_SAVE, FacesMessage.SEVERITY_ERROR);
        }

        /**
         * Resolves the key to localized text and replaces "{0}", "{1}" and so on by position, e.g.
         * "Cannot save {0}" with {"Device"} becomes "Cannot save Device". Summary and detail get
         * the same text, and the entry is stored under msgKey in the lazily created session map.
         */
        private void addGlobalMessageToContext(FacesContext context, String msgKey, String[] paramValues, FacesMessage.Severity level) {
            String summary = getLocalizedMessage(context, msgKey);
            for (int i = 0; i < paramValues.length; i++) {
                summary = summary.replace("{" + i + "}", paramValues[i]);
            }

            Map<String, Object> sessionMap = context.getExternalContext().getSessionMap();
            Map<String, FacesMessage> messages = (Map<String, FacesMessage>) sessionMap.get("GLOBAL_MESSAGE_LISTENER");

            if (messages == null) {
                messages = new HashMap<String, FacesMessage>();
                sessionMap.put("GLOBAL_MESSAGE_LISTENER", messages);
            }
            FacesMessage msg = new FacesMessage();
            msg.setSummary(summary);
            msg.setDetail(summary);

            msg.setSeverity(level);
            messages.put(msgKey, msg);
        }

        /**
         * Uses the view root's locale; without a context or view root, or when the bundle or key
         * cannot be found, it returns the key between two MISSING_MESSAGE_MARKER strings instead
         * of throwing.
         */
        private String getLocalizedMessage(FacesContext context, String messageKey) {

            if (context != null && context.getViewRoot() != null) {

                Locale locale = context.getViewRoot().getLocale();

                try {

                    ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE, locale);

                    return bundle.getObject(messageKey).toString();
                } catch (MissingResourceException e) {

                    return MISSING_MESSAGE_MARKER + messageKey + MISSING_MESSAGE_MARKER;
                }
            } else {
                return MISSING_MESSAGE_MARKER + messageKey + MISSING_MESSAGE_MARKER;

            }
        }

    }
}
