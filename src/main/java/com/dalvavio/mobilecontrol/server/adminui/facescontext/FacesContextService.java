/*
 * Session-scoped helper around the injected FacesContext, used by admin UI beans. It builds
 * redirects under the "/admin" prefix and looks up localized texts from the messages bundle in the
 * view's locale, filling "{n}" placeholders. It queues global messages in the session map or
 * attaches error messages to input components. It also reads request parameters, checks roles,
 * rejects requests with a 403 and a redirect to the index page, and keeps a two-entry history of
 * visited views.
 */
package com.dalvavio.mobilecontrol.server.adminui.facescontext;

import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.enterprise.context.SessionScoped;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIInput;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@SessionScoped
@Named( "facesContextService" )
public class FacesContextService implements Serializable {
    public static final Logger LOGGER = Logger.getLogger(FacesContextService.class);

    /**
     * Base name of the resource bundle; getBundle picks the variant for the requested locale.
     */
    private static final String MESSAGE_BUNDLE = "com.dalvavio.mobilecontrol.server.adminui.messages.messages";
    /**
     * Wrapped around a key on both sides when no text is found. For example, key foo gives "
     * MISSING foo MISSING ", so missing translations stay visible on the page.
     */
    private static final String MISSING_MESSAGE_MARKER = " MISSING ";

    public static final String MSG_KEY_ERROR_OCCURRED = "error_occurred";
    public static final String MSG_KEY_OBJECT_DELETED = "general_object_deleted";
    public static final String MSG_KEY_COULD_NOT_FIND = "could_not_find";
    public static final String COULD_NOT_SAVE = "could_not_save";
    public static final String OBJECT_ALREADY_EXISTS = "object_already_exists";
    public static final String MSG_KEY_GENERAL_TASK_CREATED = "general_task_created";
    public static final String MSG_KEY_GENERAL_TASKS_CREATED = "general_tasks_created";
    public static final String MSG_KEY_GENERAL_MODIFICATIONS_SAVED = "general_modifications_saved";

    private static final long serialVersionUID = 2851383970872236227L;

    /**
     * FacesContextBroker in this package produces FacesContext as a request-scoped bean.
     */
    @Inject
    protected FacesContext context;

    /**
     * Current and previous view, always changed together by updateCurrentView.
     */
    private ViewInfo currentView;
    private ViewInfo previousView;

    /**
     * Prefixes the page with "/admin": "/content/index.xhtml" with the flag set gives
     * "/admin/content/index.xhtml?faces-redirect=true". A failed redirect shows the generic error
     * message instead of throwing.
     */
    public void navigateToPage(String page, boolean withFacesRedirect) {
        ExternalContext ec = context.getExternalContext();
        try {
            if (withFacesRedirect) {
                ec.redirect("/admin" + page + "?faces-redirect=true");
            } else {
                ec.redirect("/admin" + page);
            }
        } catch (IOException e) {
            displayErrorOccuredMessage();
        }
    }

    public void navigateToPage(String page) {
        navigateToPage(page, true);
    }

    public void reloadCurrentPage() {
        // Uses the current view id as the page, so the redirect returns to the same view.
        navigateToPage(context.getViewRoot().getViewId());
    }

    public void reloadCurrentPageWithParam(String param) {
        // Blank parameters are refused, not just null. The param is appended as given after "&"
        // and is not URL-encoded here: "id=5" on view /a.xhtml gives
        // "/admin/a.xhtml?faces-redirect=true&id=5".
        if (StringUtils.isBlank(param)) {
            throw new IllegalArgumentException("param must not be null");
        }
        ExternalContext ec = context.getExternalContext();
        try {
            ec.redirect("/admin" + context.getViewRoot().getViewId() + "?faces-redirect=true&" + param);
        } catch (IOException e) {
            displayErrorOccuredMessage();
        }
    }

    public void displayErrorOccuredMessage() {
        addGlobalMessageToContext(MSG_KEY_ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
    }

    public void displayObjectDeletedMessage() {
        addGlobalMessageToContext(MSG_KEY_OBJECT_DELETED, FacesMessage.SEVERITY_INFO);
    }

    public void displayGeneralModificationsSavedMessage() {
        addGlobalMessageToContext(MSG_KEY_GENERAL_MODIFICATIONS_SAVED, FacesMessage.SEVERITY_INFO);
    }

    public void displayGeneralTaskCreatedMessage() {
        addGlobalMessageToContext(MSG_KEY_GENERAL_TASK_CREATED, FacesMessage.SEVERITY_INFO);
    }

    public void displayGeneralTasksCreatedMessage() {
        addGlobalMessageToContext(MSG_KEY_GENERAL_TASKS_CREATED, FacesMessage.SEVERITY_INFO);
    }

    public void displayCouldNotFindMessage() {
        addGlobalMessageToContext(MSG_KEY_COULD_NOT_FIND, FacesMessage.SEVERITY_WARN);
    }

    public void displayNonUnique() {
        addGlobalMessageToContext(OBJECT_ALREADY_EXISTS, FacesMessage.SEVERITY_ERROR);
    }

    public void displayConcurrentModification() {
        addGlobalMessageToContext(COULD_NOT_SAVE, FacesMessage.SEVERITY_ERROR);
    }

    public void addGlobalMessageToContext(String msgKey, FacesMessage.Severity level) {
        // An empty parameter array leaves the looked-up text unchanged.
        addGlobalMessageToContext(msgKey, new String[0], level);
    }

    public void addGlobalMessageToContext(String msgKey, String[] paramValues, FacesMessage.Severity level) {
        // Each "{i}" is replaced literally by paramValues[i]: "Deleted {0} of {1}" with ["3","7"]
        // gives "Deleted 3 of 7". A null value makes String.replace throw.
        String summary = getLocalizedMessage(msgKey);
        for (int i = 0; i < paramValues.length; i++) {
            summary = summary.replace("{" + i + "}", paramValues[i]);
        }

        // Unlike FacesContext messages, these are kept in the session, so they outlive the current
        // request, e.g. across a redirect. The map is created on first use.
        Map<String, Object> sessionMap = context.getExternalContext().getSessionMap();
        @SuppressWarnings("unchecked")
        Map<String, FacesMessage> messages = (Map<String, FacesMessage>) sessionMap.get("GLOBAL_MESSAGE_LISTENER");
        if (messages == null) {
            messages = new HashMap<>();
            sessionMap.put("GLOBAL_MESSAGE_LISTENER", messages);
        }
        FacesMessage msg = new FacesMessage();
        msg.setSummary(summary);
        msg.setDetail(summary);
        msg.setSeverity(level);
        // Messages are keyed by message key, so a second message with the same key replaces the
        // first; summary and detail hold the same text.
        messages.put(msgKey, msg);
    }

    public void addRequiredErrorToComponent(String componentId) {
        addErrorToComponent(componentId, UIInput.REQUIRED_MESSAGE_ID);
    }

    public void addErrorToComponent(String componentId, String msgKey) {
        addErrorToComponent(componentId, msgKey, new String[0]);
    }

    /**
     * componentId must resolve to a UIInput in the current view; anything else fails at the cast
     * or on null.
     */
    public void addErrorToComponent(String componentId, String msgKey, String[] paramValues) {
        String summary = getLocalizedMessage(msgKey);
        for (int i = 0; i < paramValues.length; i++) {
            summary = summary.replace("{" + i + "}", paramValues[i]);
        }

        UIInput uii = (UIInput) context.getViewRoot().findComponent(componentId);
        // Marks the input invalid, and the message is bound to its client id so that it belongs to
        // that input.
        uii.setValid(false);

        FacesMessage msg = new FacesMessage();
        msg.setSummary(summary);
        msg.setDetail(summary);
        msg.setSeverity(FacesMessage.SEVERITY_ERROR);

        context.addMessage(uii.getClientId(), msg);
    }

    public void removeErrorFromComponent(String componentId) {
        UIInput uii = (UIInput) context.getViewRoot().findComponent(componentId);
        // Only resets the valid flag; messages already added for the component stay.
        uii.setValid(true);
    }

    public String getLocalizedMessage(String messageKey) {
        // Without a context or view root there is no locale, so the marker text is returned
        // instead of throwing.
        if (context == null || context.getViewRoot() == null) {
            return new StringBuilder().append(MISSING_MESSAGE_MARKER).append(messageKey).append(MISSING_MESSAGE_MARKER).toString();
        }

        Locale locale = context.getViewRoot().getLocale();
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE, locale);
            return bundle.getObject(messageKey).toString();
        } catch (MissingResourceException e) {
            return new StringBuilder().append(MISSING_MESSAGE_MARKER).append(messageKey).append(MISSING_MESSAGE_MARKER).toString();
        }
    }

    /**
     * Unlike the message methods, a failing replacement (e.g. a null value) stops the loop and
     * returns the text as replaced so far.
     */
    public String getLocalizedMessage(String textKey, String... values) {
        String message = getLocalizedMessage(textKey);
        for (int i = 0; i < values.length; i++) {
            try {
                message = message.replace("{" + i + "}", values[i]);
            } catch (Exception e) {
                return message;
            }
        }
        return message;
    }

    public String getRequestParameter(String key) {
        HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
        return request.getParameter(key);
    }

    public Long getRequestParameterAsLong(String key) {
        Long result;
        try {
            // A missing parameter (null) or a non-number such as "abc" gives null; "42" gives 42.
            result = Long.valueOf(getRequestParameter(key));
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public boolean getRequestParameterAsBoolean(String key) {
        return BooleanParser.isValueTrue(getRequestParameter(key));
    }

    public void invalidateSession() {
        context.getExternalContext().invalidateSession();
    }

    public FacesContext getFacesContext() {
        return context;
    }

    public boolean hasUserSufficientRights(String right) {
        // Asks the container whether the current request's user holds the given role.
        return getFacesContext().getExternalContext().isUserInRole(right);
    }

    public boolean checkUserRightAndRejectRequest(String right) {
        boolean hasRight = hasUserSufficientRights(right);
        if (!hasRight) {
            rejectRequest();
        }
        return hasRight;
    }

    public void rejectRequest() {
        // Sets 403 first, then redirects to the admin index page with faces-redirect=true; an
        // IOException is only logged.
        HttpServletResponse resp = (HttpServletResponse) getFacesContext().getExternalContext().getResponse();
        try {
            resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
            RequestUrlBuilder requestUrlBuilder = new RequestUrlBuilder("/admin/content/index.xhtml");
            requestUrlBuilder.addParameter("faces-redirect", "true");
            resp.sendRedirect(requestUrlBuilder.buildUrl());
        } catch (IOException e) {
            LOGGER.error("Could not abort Faces request", e);
        }
    }

    /**
     * The view history getters and the updater share this object's lock, so a read never sees half
     * of an update.
     */
    public synchronized ViewInfo getCurrentView() {
        return currentView;
    }

    public synchronized ViewInfo getPreviousView() {
        return previousView;
    }

    public synchronized void updateCurrentView(ViewInfo viewInfo) {
        // The old current view becomes the previous one: after visits A then B, current is B and
        // previous is A.
        previousView = currentView;
        currentView = viewInfo;
    }
}
