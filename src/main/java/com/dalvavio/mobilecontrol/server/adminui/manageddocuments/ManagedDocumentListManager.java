/*
 * A view-scoped JSF bean that backs the managed document list page. On construction it runs the
 * container license check, loads the list through ManagedDocumentService and caches a localized
 * page title. Rights checks decide whether navigation to the show page is allowed in create, edit
 * or show mode, using mode flags copied from request parameters into SessionParams. Deletion takes
 * two requests: onDeleteManagedDocument loads the document into tmpDoc and raises the dialog flag,
 * then onConfirmDeleteManagedDocument checks rights again, deletes, clears tmpDoc and reloads the
 * list. Persistence failures are caught, logged and shown to the user as global faces messages.
 */
package com.dalvavio.mobilecontrol.server.adminui.manageddocuments;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.manageddocument.ManagedDocumentService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@Named("managedDocumentListManager")
@ViewScoped
public class ManagedDocumentListManager implements Serializable, PageTitle {

    private static final long serialVersionUID = 1343396326700613672L;

    private static final Logger LOGGER = Logger.getLogger(ManagedDocumentListManager.class);

    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private ManagedDocumentService managedDocService;

    @Inject
    private CustomerService customerService;

    @Inject
    private UserBean userBean;

    @Inject
    private FacesContextService facesContextService;

    // data
    private List<ManagedDocument> managedDocuments;
    /**
     * Written only through its setter, so it holds whatever filtered subset the view hands back;
     * this class never fills it itself.
     */
    private List<ManagedDocument> filteredManagedDocuments;

    // temporary objects and visualization params
    private ManagedDocument tmpDoc;
    /**
     * Read by the view through isShowDeleteDialog; only onDeleteManagedDocument sets it to true,
     * and the confirm and cancel actions reset it.
     */
    private boolean showDeleteDialog = false;

    // i18n
    private String pageTitle;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        // Runs before the list is loaded, so the license check happens on every construction of
        // this view-scoped bean.
        userBean.checkDalvavioContainerLicense(LOGGER);
        // load the list
        try {
            this.managedDocuments = this.managedDocService.list();
        } catch (final PersistenceOperationException e) {
            LOGGER.error("could not load managed document list for " +
                        this.sessionInformation.obfuscateLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // Falls back to an empty list, so getManagedDocuments returns an empty list rather
            // than null after a failed load.
            this.managedDocuments = new ArrayList<>();
        }

        this.pageTitle = this.facesContextService.getLocalizedMessage("managed_documents_caption");
    }

    /**
     * The rejection behaviour for callers outside the UI is left to SecurityUtilities here, while
     * the edit and delete checks below handle it themselves.
     */
    public boolean checkShowManagedDocument(final boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("MANAGED_DOCUMENTS_SHOW", methodCallByUi);
    }

    public boolean checkEditManagedDocument(final boolean methodCallByUi, final ManagedDocument doc) {
        // All three conditions must hold: the update right, a non-null document and a document
        // customer id equal to the session's current customer id. Short-circuiting means a null
        // doc is never dereferenced.
        final boolean status = SecurityUtilities.hasUserSufficientRights("MANAGED_DOCUMENTS_UPDATE") && doc != null
                    && doc.getCustomer().getCustomerId().equals(this.sessionInformation.getCurrentCustomerId());
        // A false result from a UI rendering call (methodCallByUi true) only returns false, for
        // example to hide a control. A false result from an action call also calls rejectRequest.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public boolean checkCreateManagedDocument(final boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("MANAGED_DOCUMENTS_CREATE", methodCallByUi);
    }

    public String onEditManagedDocument(final ManagedDocument doc) {
        LOGGER.debug("onEditProfile()");
        // The mode flags checked below are read from params, so the request parameters must be
        // copied in first.
        this.params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        // This action serves edit mode only: without smc_param_editMode the request is rejected,
        // and with it the document must pass the edit check.
        if (this.params.getParamAsBoolean("smc_param_editMode")) {
            if (!checkEditManagedDocument(false, doc)) {
                return "";
            }
        } else {
            SecurityUtilities.rejectRequest();
        }

        // faces-redirect=true makes the browser send a new request for the show page rather than
        // rendering it within this one.
        return "/content/manageddocuments/showManagedDocument.xhtml?faces-redirect=true";
    }

    public String onShowManagedDocument(final ManagedDocument doc) {
        LOGGER.debug("onShowManagedDocument()");
        this.params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        // check the rights for the requested mode (create, edit or show)
        if (this.params.getParamAsBoolean("smc_param_createNew")) {
            if (!checkCreateManagedDocument(false)) {
                return "";
            }
        } else if (this.params.getParamAsBoolean("smc_param_editMode")) {
            if (!checkEditManagedDocument(false, doc)) {
                return "";
            }
        } else if (!this.params.getParamAsBoolean("smc_param_createNew") && !this.params.getParamAsBoolean("smc_param_editMode") && !checkShowManagedDocument(false)) {
            return "";
        }

        return "/content/manageddocuments/showManagedDocument.xhtml?faces-redirect=true";
    }

    /**
     * Works like checkEditManagedDocument but needs the delete right; the same customer id match
     * keeps a user from deleting another customer's document.
     */
    public boolean checkDeleteManagedDocument(final boolean methodCallByUi, final ManagedDocument doc) {
        final boolean status = SecurityUtilities.hasUserSufficientRights("MANAGED_DOCUMENTS_DELETE") && doc != null
                    && doc.getCustomer().getCustomerId().equals(this.sessionInformation.getCurrentCustomerId());
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public String onDeleteManagedDocument(final Long id) {
        // A missing id returns the empty outcome without loading anything or adding a message.
        if (id == null) {
            return "";
        }
        // retrieve the corresponding object
        try {
            // tmpDoc is assigned before the rights check, so it stays set even when the check
            // fails. The dialog stays hidden in that case, and the confirm step checks rights
            // again anyway.
            this.tmpDoc = this.managedDocService.get(id);

            // check if user has rights to delete the document
            if (!checkDeleteManagedDocument(false, this.tmpDoc)) {
                return "";
            }

            this.showDeleteDialog = true;
        } catch (final ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find app with id " + id, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            // add message
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
        } catch (final PersistenceOperationException | NonUniqueException e) {
            LOGGER.error("could not find managed document with id " + id + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }

        return "";
    }

    public String onConfirmDeleteManagedDocument() {
        LOGGER.debug("onConfirmDeleteManagedDocument()");
        // The dialog is hidden first, so it closes on every outcome below, including a rights
        // failure.
        this.showDeleteDialog = false;
        // make sure user has rights to delete the document
        if (!checkDeleteManagedDocument(false, this.tmpDoc)) {
            return "";
        }
        // delete the object and reload the list
        if (this.tmpDoc != null) {
            try {
                this.managedDocService.delete(this.tmpDoc);
            } catch (final ConcurrentModificationException e) {
                LOGGER.error(String.format("%s: %s", "could not delete managed document with id " + this.tmpDoc.getName() + " - concurrency issue",
                            e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            } catch (final PersistenceOperationException e) {
                LOGGER.error("could not delete managed document with id " + this.tmpDoc.getName() + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            } catch (ManagedObjectHasAssignedObjectsException e) {
                LOGGER.error(String.format("%s: %s", "could not delete managed document with id " + this.tmpDoc.getName() +
                            " - it has assigned objects", e.getMessage()));
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                // This case and the task bundle case return early. That leaves tmpDoc set, skips
                // the reload and adds no success message.
                return "";
            } catch (ManagedObjectPartOfTaskBundleException e) {
                LOGGER.error(String.format("%s: %s", "could not delete managed document with id " + this.tmpDoc.getName() +
                            " - it is part of taskbundle", e.getMessage()));
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            }
        }
        // reset delete document
        this.tmpDoc = null;

        // reload list
        try {
            // Reloading fetches the list again from the service, so the removed document no longer
            // shows in the table.
            this.managedDocuments = this.managedDocService.list();
        } catch (final PersistenceOperationException e) {
            LOGGER.error("could not load managed document list for " +
                        this.sessionInformation.obfuscateLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            this.managedDocuments = new ArrayList<>();
        }

        // Added on every path that reaches this point, after any error message added above.
        Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
        return "";
    }

    /**
     * Only hides the dialog. tmpDoc keeps the document selected for deletion until a confirmed
     * delete clears it.
     */
    public void onCancelDialogAction() {
        this.showDeleteDialog = false;
    }

    public List<ManagedDocument> getManagedDocuments() {
        return this.managedDocuments;
    }

    public void setManagedDocuments(final List<ManagedDocument> managedDocuments) {
        this.managedDocuments = managedDocuments;
    }

    public List<ManagedDocument> getFilteredManagedDocuments() {
        return this.filteredManagedDocuments;
    }

    public void setFilteredManagedDocuments(final List<ManagedDocument> filteredManagedDocuments) {
        this.filteredManagedDocuments = filteredManagedDocuments;
    }

    public boolean isShowDeleteDialog() {
        return this.showDeleteDialog;
    }

    public ManagedDocument getTmpDoc() {
        return this.tmpDoc;
    }

    public void setTmpDoc(final ManagedDocument tmpDoc) {
        this.tmpDoc = tmpDoc;
    }

    /**
     * The limit is looked up from CustomerService for the current session customer on every call;
     * nothing is cached here.
     */
    public double getDocFileSizeMb() {
        final Long customerId = this.sessionInformation.getCurrentCustomerId();
        return this.customerService.getDocFileSizeMb(customerId);
    }

    @Override
    public String getPageTitle() {
        // Returns the title resolved once in init, so it stays in the locale that was active when
        // the bean was created.
        return this.pageTitle;
    }
}
