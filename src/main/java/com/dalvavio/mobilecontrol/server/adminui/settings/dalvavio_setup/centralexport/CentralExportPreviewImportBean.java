/*
 * Loads a preview of a central-export import for the current customer and reports connection
 * failures to the page as flags. loadImportPreview asks CentralExportManagerService for the import
 * tree, localizes its children, and on failure sets a general error flag plus at most one detail
 * flag. The on* handlers toggle the conflict-warning and import-not-possible dialogs and record
 * whether the user accepted conflicts. hasConflicts and hasErrors scan the children of root, so
 * they should run only after a successful load.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport;

import com.dalvavio.mobilecontrol.server.adminui.customer.CustomerProvider;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.ImportExportHelper;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportHttpClient;
import com.dalvavio.mobilecontrol.server.commons.centralexport.UnautorizedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.CentralExportManagerService;

import java.io.IOException;
import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;
import org.primefaces.model.TreeNode;

@ViewScoped
@Named("centralExportPreviewImportBean")
public class CentralExportPreviewImportBean implements Serializable {
    private static final long serialVersionUID = -1083534892483286193L;

    private static final Logger LOGGER = Logger.getLogger(CentralExportPreviewImportBean.class);

    @Inject
    private CentralExportSecurityContext securityContext;

    @Inject
    private CentralExportManagerService centralExportService;

    @Inject
    private CustomerProvider customerProvider;

    private transient TreeNode root;

    private boolean showWarnConflictDialog;

    private boolean showImportNotPossibleDialog;

    /**
     * Set only by onConfirmConflicted and never cleared here, so once confirmed it stays true for
     * the rest of the view.
     */
    boolean continueWithConflicts;

    /**
     * General failure flag; the four flags below narrow the cause, and at most one of them is set
     * per load.
     */
    private boolean centralConnectionError;

    boolean centralConnectionErrorUnauthorized;

    boolean centralConnectionErrorTokenInUse;

    boolean centralConnectionInternalError;

    boolean centralConnectionDownError;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // The provider is initialized at construction because loadImportPreview reads the current
        // customer from it.
        this.customerProvider.init();
    }

    public void loadImportPreview() {

        // Every flag is cleared first so a retry that succeeds shows no stale error; root is not
        // reset, so a failed retry keeps the previously loaded tree.
        this.centralConnectionError = false;
        this.centralConnectionErrorUnauthorized = false;
        this.centralConnectionErrorTokenInUse = false;
        this.centralConnectionInternalError = false;
        this.centralConnectionDownError = false;

        try {
            this.root = this.centralExportService.getImportTreeModel(this.customerProvider.get());
            ImportExportHelper.localizeTree(this.root.getChildren());
        } catch (final CentralExportHttpClient.CentralConnectionException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Error occured while getting preview data");

            this.centralConnectionError = true;

            // The checks run in order and only the first match sets a detail flag: 403 means token
            // in use and 500 means internal error. Otherwise the cause decides, e.g. another code
            // with an UnautorizedException cause sets unauthorized. A cause matching none of these
            // leaves only the general flag set.
            if (403 == e.getResponseCode()) {
                this.centralConnectionErrorTokenInUse = true;
            } else if (500 == e.getResponseCode()) {
                this.centralConnectionInternalError = true;
            } else if (e.getCause() instanceof UnautorizedException) {
                this.centralConnectionErrorUnauthorized = true;
            } else if (e.getCause() instanceof HttpConnectionException || e.getCause() instanceof IOException) {
                this.centralConnectionDownError = true;
            }
        } catch (final Exception e) {
            // Any other failure sets just the general flag, with no detail.
            ExceptionConstants.handleKnownException(LOGGER, e, "Error occured while getting preview data");
            this.centralConnectionError = true;
        }

    }

    public void onCloseImportNotPossibleDialog() {
        LOGGER.debug("onCloseImportNotPossibleDialog()");
        this.showImportNotPossibleDialog = false;
    }

    public void onCancelConflicted() {
        LOGGER.debug("onCancelConflicted()");

        // The dialog is closed only while the central export tab may still be shown; otherwise the
        // flag stays unchanged.
        if (!this.securityContext.checkShowCentralExportTab(false)) {
            return;
        }

        this.showWarnConflictDialog = false;
    }

    public void onConfirmConflicted() {
        LOGGER.debug("onConfirmConflicted()");

        // Confirming both closes the dialog and records that the import may go ahead despite
        // conflicts.
        this.showWarnConflictDialog = false;
        this.continueWithConflicts = true;
    }

    public boolean hasConflicts() {
        // True when the service finds any node with the conflicted type among the tree's children;
        // hasErrors does the same for the error type.
        return this.centralExportService.treeContainsNodeWithConflictedType(this.root.getChildren()) != null;
    }

    public boolean hasErrors() {
        return this.centralExportService.treeContainsNodeWithErrorType(this.root.getChildren()) != null;
    }

    public TreeNode getRoot() {
        return this.root;
    }

    public boolean isShowWarnConflictDialog() {
        return this.showWarnConflictDialog;
    }

    public void setShowWarnConflictDialog(boolean showWarnConflictDialog) {
        this.showWarnConflictDialog = showWarnConflictDialog;
    }

    public void setShowImportNotPossibleDialog(boolean showImportNotPossibleDialog) {
        this.showImportNotPossibleDialog = showImportNotPossibleDialog;
    }

    public boolean isShowImportNotPossibleDialog() {
        return this.showImportNotPossibleDialog;
    }

    public boolean isContinueWithConflicts() {
        return this.continueWithConflicts;
    }

    public boolean isCentralConnectionError() {
        return this.centralConnectionError;
    }

    public void setCentralConnectionError(boolean centralConnectionError) {
        this.centralConnectionError = centralConnectionError;
    }

    public boolean isCentralConnectionDownError() {
        return this.centralConnectionDownError;
    }

    public boolean isCentralConnectionErrorTokenInUse() {
        return this.centralConnectionErrorTokenInUse;
    }

    public boolean isCentralConnectionErrorUnauthorized() {
        return this.centralConnectionErrorUnauthorized;
    }

    public boolean isCentralConnectionInternalError() {
        return this.centralConnectionInternalError;
    }
}
