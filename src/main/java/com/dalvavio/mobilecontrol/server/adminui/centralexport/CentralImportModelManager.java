/*
 * Drives the import of a password-protected migration file for the current customer, one view at a
 * time. An upload keeps the raw bytes and opens the password dialog. Confirming the password has
 * the export service decrypt the bytes into a JSON model and a preview tree. Importing sends that
 * tree and model as a message, after a blocking dialog for profile conversion errors or a warning
 * dialog for conflicted nodes. Progress state comes from the service's stored import, or otherwise
 * from whether bytes are held, and it sets which controls show and when the page poller stops.
 * Most handlers first pass checkImport.
 */
package com.dalvavio.mobilecontrol.server.adminui.centralexport;

import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralImport;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralImportProgressState;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.CentralExportService;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.ImportLicenseNotConsistentException;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.ImportVersionNotConsistentException;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.TooManyImportedObjectsException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.TreeNode;
import org.primefaces.model.file.UploadedFile;

@ViewScoped
@Named("centralImportModelManager")
@Interceptors(DebugMethodCallInterceptor.class)
public class CentralImportModelManager implements Serializable {

    /**
     * States in which the page poller may stop. Here the import is idle, done, failed or unknown.
     * Any state not listed, such as MESSAGE_SENT, keeps the poller running.
     */
    protected static final List<CentralImportProgressState> STOPPOLL_STATES = Arrays.asList(CentralImportProgressState.FAILED,
            CentralImportProgressState.FILE_NOT_UPLOADED,
            CentralImportProgressState.FILE_UPLOADED,
            CentralImportProgressState.FINISHED,
            CentralImportProgressState.UNKNOWN);


    private static final long serialVersionUID = 3283331690036920730L;

    private static final Logger LOGGER = Logger.getLogger(CentralImportModelManager.class);
    private static final String ERROR_MSG = "error_occurred";

    @Inject
    private CentralExportService centralExportService;

    @Inject
    private CentralExportImportSecurityContext securityContext;

    @Inject
    private LocaleChanger localeChanger;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    /**
     * These fields are transient, so they are not kept when the view-scoped bean is serialized.
     * Both are set by onConfirmPassword and read by onImport and onConfirmConflicted.
     */
    private transient CentralExportJSON jsonModel;
    private transient TreeNode root;
    /**
     * Bound from the password dialog and turned into a char array only in onConfirmPassword.
     */
    private String password;
    /**
     * Raw uploaded file bytes, held from the upload until the import message is sent or reset
     * drops them. While this is non-null and no stored import exists, the state resolves to
     * FILE_UPLOADED.
     */
    private byte[] migrationInput;


    /**
     * Null until initProgressState runs. The availability getters compare it with equals, so while
     * it is null they all return false.
     */
    private CentralImportProgressState progressState;


    private String progressStateMessage;

    private boolean showPasswordDialog;

    private boolean showWarnConflictDialog;

    private boolean showImportNotPossibleDialog;

    /**
     * Recomputed by initProgressState from STOPPOLL_STATES and read by the page through
     * isStopPoll.
     */
    protected boolean stopPoll;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // If the check is denied, progressState stays null, so no upload, preview or import
        // control is offered.
        if (!checkImport()) {
            return;
        }

        initProgressState();
    }

    public void initProgressState() {
        LOGGER.debug("initProgressState()");

        if (!checkImport()) {
            return;
        }

        // A stored import for the customer takes precedence over locally held bytes. For example,
        // with no stored import and bytes held, the state is FILE_UPLOADED; with neither, it is
        // FILE_NOT_UPLOADED.
        Optional<CentralImport> importEntity = centralExportService.getImportForCurrentCustomer();

        if (importEntity.isPresent()) {
            progressState = importEntity.get().getProgressState();
        } else if (migrationInput == null) {
            progressState = CentralImportProgressState.FILE_NOT_UPLOADED;
        } else {
            progressState = CentralImportProgressState.FILE_UPLOADED;
        }

        // Only a finished stored import gets a message with its formatted finish time. Every other
        // state shows just its own localized message key.
        if (CentralImportProgressState.FINISHED.equals(progressState) && importEntity.isPresent()) {
            progressStateMessage = ImportExportHelper.getFinishedMessage(importEntity.get(),
                    CentralImportProgressState.FINISHED.getMessage(),
                    localeChanger);
        } else {
            progressStateMessage = Utilities.getLocalizedMessage(progressState.getMessage());
        }

        // For example, FINISHED yields true and the poller stops, while MESSAGE_SENT yields false
        // and polling goes on.
        stopPoll = STOPPOLL_STATES.contains(progressState);
    }

    public void onDataUpload(FileUploadEvent event) {
        LOGGER.debug("onDataUpload()");

        if (!checkImport()) {
            return;
        }

        final UploadedFile migrationFile = event.getFile();

        // A missing file and an empty file are both reported with the same "file_size_0" message,
        // and no bytes are stored.
        if (migrationFile == null) {
            LOGGER.error("onDataUpload() - uploadedFile is null");
            Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
            return;
        }
        if (migrationFile.getSize() == 0) {
            LOGGER.error("onDataUpload() - uploadedFile is null");
            Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
            return;
        }

        try {
            // The whole file is read into memory here. Nothing is decrypted yet; that waits for
            // the password in onConfirmPassword.
            migrationInput = IOUtils.toByteArray(migrationFile.getInputStream());
            showPasswordDialog = true;
        } catch (IOException e) {
            ExceptionConstants.handleKnownException(
                    LOGGER,
                    e,
                    "Failed to read uploaded bytes");
            Utilities.addGlobalMessageToContext(ERROR_MSG, FacesMessage.SEVERITY_ERROR);
        }
    }


    public void onConfirmPassword() {
        LOGGER.debug("onConfirmPassword()");

        if (!checkImport()) {
            return;
        }

        // With no bytes held, for example after a reset, the call does nothing and leaves the
        // dialog flags unchanged.
        if (migrationInput == null) {
            return;
        }

        try {
            // Decrypts and parses the held bytes with the entered password. A wrong password ends
            // in the DecryptionException branch below.
            jsonModel = centralExportService.getJsonModelFromMigrationFile(migrationInput, password.toCharArray());

            final CentralExportService.ImportTreeDTO importTreeDTO = centralExportService.buildTreeFromJson(jsonModel);
            root = importTreeDTO.getRootNodeForImport();
            // Replaces message keys in the preview tree labels with localized text before the tree
            // is shown.
            ImportExportHelper.localizeTree(root.getChildren());

            // Reached only once decryption and tree building succeed. Any of the exceptions below
            // skips this call.
            centralExportService.cleanUpImports();

            // On success, initProgressState runs while migrationInput is still set, so the state
            // becomes FILE_UPLOADED unless a stored import exists. On failure, the tree's error
            // state is shown instead. If that state is FAILED_TO_RESOLVE_USER_GROUPS, preview and
            // upload stay available but import does not.
            if (importTreeDTO.isImportSuccess()) {
                initProgressState();
            } else {
                progressState = importTreeDTO.getErrorState();
                progressStateMessage = Utilities.getLocalizedMessage(progressState.getMessage());
            }
            showPasswordDialog = false;
        } catch (DecryptionException e) {
            ExceptionConstants.handleKnownException(
                    LOGGER,
                    e,
                    "Failed to read uploaded bytes");

            // The password dialog stays open and the bytes are kept, so the user can retry with
            // another password without uploading again.
            Utilities.addErrorToComponent(
                    "centralImportForm:pwd1",
                    "central_import_password_wrong",
                    "central_import_password_wrong",
                    FacesMessage.SEVERITY_ERROR);
        } catch (TooManyImportedObjectsException e) {
            ExceptionConstants.handleKnownException(
                    LOGGER,
                    e,
                    "Failed to read uploaded. Too many objects");
            // The exception message serves as the message key, with the maximum object count as
            // its only parameter.
            Utilities.addGlobalMessageToContext(
                    e.getMessage(),
                    new String[]{String.valueOf(e.getMaxAmount())},
                    FacesMessage.SEVERITY_ERROR);
            // reset drops the bytes, so the user has to upload a new file.
            reset();
        } catch (ImportVersionNotConsistentException e) {
            ExceptionConstants.handleKnownException(
                    LOGGER,
                    e,
                    "Failed to read uploaded. Wrong version.");
            // The key gets the system's major.minor version as its parameter.
            Utilities.addGlobalMessageToContext(
                    e.getMessage(),
                    new String[]{mdmSystemConfiguration.getSmcVersionMajorMinor()},
                    FacesMessage.SEVERITY_ERROR);
            reset();
        } catch (ImportLicenseNotConsistentException e) {
            ExceptionConstants.handleKnownException(
                    LOGGER,
                    e,
                    "Failed to read uploaded. license mismatch");
            Utilities.addGlobalMessageToContext(
                    e.getMessage(),
                    FacesMessage.SEVERITY_ERROR);
            reset();
        }
    }

    /**
     * Closes the dialog and returns to the upload step. migrationInput is nulled before
     * initProgressState so the state falls back to FILE_NOT_UPLOADED when no stored import exists.
     */
    void reset() {
        showPasswordDialog = false;
        migrationInput = null;
        initProgressState();
        clearUploadedBytes();
    }

    /**
     * All three must hold: the import right, not being an MTA user working in the MTA account, and
     * running as the central UI. Each denied check calls rejectRequest and logs a warning.
     */
    boolean checkImport() {
        boolean allow = securityContext.hasImportRight()
                && !sessionInformation.isMtaWorkingInMtaAccount()
                && systemProperties.isCentralUI();

        if (!allow) {
            securityContext.rejectRequest();
            LOGGER.warn("user does not have permission to execute this functionality");
        }

        return allow;
    }

    public void onCancelPassword() {
        LOGGER.debug("onCancelPassword()");

        if (!checkImport()) {
            return;
        }

        reset();
    }

    /**
     * Zero-fills the byte array before dropping the reference, so the uploaded content does not
     * linger in that array.
     */
    void clearUploadedBytes() {
        if (migrationInput != null) {
            Arrays.fill(migrationInput, (byte) 0);
        }
        migrationInput = null;
    }

    public void onImport() {
        LOGGER.debug("onImport()");

        if (!checkImport()) {
            return;
        }

        // check if import would actually lead to inconsistent data by checking for profile/appgroup conversion errors.
        final String error = centralExportService.treeContainsNodeWithProfileErrorType(root.getChildren());

        // Only this exact error key blocks the import. Any other result, including null, moves on
        // to the conflict check.
        if ("node_type_profile_appgroupids_not_converted_error".equals(error)) {
            showImportNotPossibleDialog = true;
        } else {
            // A conflicted node anywhere in the tree opens the warning dialog instead of sending.
            // The user then continues through onConfirmConflicted or onCancelConflicted.
            if (hasImportConflict(root.getChildren())) {
                showWarnConflictDialog = true;
            } else {
                try {
                    // After sending, the bytes are cleared before initProgressState. That way the
                    // state comes from the stored import, or is FILE_NOT_UPLOADED, instead of
                    // FILE_UPLOADED. The client-side poller is then started to track progress.
                    centralExportService.sendImportMessage(root, jsonModel);
                    clearUploadedBytes();
                    initProgressState();
                    PrimeFaces.current().executeScript("PF('importPollerVar').start()");
                } catch (EncryptionException | MessagingException e) {
                    LOGGER.debug(e.getMessage());
                    Utilities.addGlobalMessageToContext(ERROR_MSG,
                            FacesMessage.SEVERITY_ERROR);
                }
            }
        }
    }

    public void onCloseImportNotPossibleDialog() {
        LOGGER.debug("onCloseImportNotPossibleDialog()");
        this.showImportNotPossibleDialog = false;
    }

    /**
     * Searches depth-first and returns at the first node whose type contains "_conflicted". An
     * empty list yields false.
     */
    boolean hasImportConflict(List<TreeNode> children) {
        for (TreeNode node : children) {
            if (node.getType().contains("_conflicted")) {
                return true;
            } else if (hasImportConflict(node.getChildren())) {
                return true;
            }
        }
        return false;
    }

    public void onConfirmConflicted() {
        LOGGER.debug("onConfirmConflicted()");

        if (!checkImport()) {
            return;
        }

        try {
            centralExportService.sendImportMessage(root, jsonModel);
            // initProgressState below overwrites both fields unless its own checkImport is denied.
            progressState = CentralImportProgressState.MESSAGE_SENT;
            progressStateMessage = Utilities.getLocalizedMessage(progressState.getMessage());
            clearUploadedBytes();
            initProgressState();
            PrimeFaces.current().executeScript("PF('importPollerVar').start()");
        } catch (EncryptionException | MessagingException e) {
            LOGGER.debug(e.getMessage());
            Utilities.addGlobalMessageToContext(ERROR_MSG,
                    FacesMessage.SEVERITY_ERROR);
        } finally {
            // The conflict dialog closes whether or not the message could be sent.
            showWarnConflictDialog = false;
        }
    }

    public void onCancelConflicted() {
        LOGGER.debug("onCancelConflicted()");
        if (!checkImport()) {
            return;
        }
        showWarnConflictDialog = false;
    }

    /**
     * Import is offered only after a successful decrypt and parse, with the password dialog
     * closed.
     */
    public boolean isImportAvailable() {
        return !showPasswordDialog
                && CentralImportProgressState.FILE_UPLOADED.equals(progressState);
    }

    /**
     * Unlike import, preview is also offered when user groups could not be resolved.
     */
    public boolean isPreviewAvailable() {
        return !showPasswordDialog
                && (CentralImportProgressState.FILE_UPLOADED.equals(progressState)
                || CentralImportProgressState.FAILED_TO_RESOLVE_USER_GROUPS.equals(progressState));
    }

    /**
     * Upload is offered when idle, finished or failed. It is not offered while a file is held or
     * an import is in progress.
     */
    public boolean isFileUploadAvailable() {
        return CentralImportProgressState.FILE_NOT_UPLOADED.equals(progressState)
                || CentralImportProgressState.FINISHED.equals(progressState)
                || CentralImportProgressState.FAILED.equals(progressState)
                || CentralImportProgressState.FAILED_TO_RESOLVE_USER_GROUPS.equals(progressState);

    }

    public boolean isHighlightStateText() {
        return CentralImportProgressState.FAILED_TO_RESOLVE_USER_GROUPS.equals(progressState);
    }


    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    public boolean isShowPasswordDialog() {
        return showPasswordDialog;
    }

    public void setShowPasswordDialog(boolean showPasswordDialog) {
        this.showPasswordDialog = showPasswordDialog;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProgressStateMessage() {
        return progressStateMessage;
    }

    public void setProgressStateMessage(String progressStateMessage) {
        this.progressStateMessage = progressStateMessage;
    }

    public boolean isShowWarnConflictDialog() {
        return showWarnConflictDialog;
    }

    public void setShowWarnConflictDialog(boolean showWarnConflictDialog) {
        this.showWarnConflictDialog = showWarnConflictDialog;
    }

    public CentralImportProgressState getProgressState() {
        return progressState;
    }

    public void setProgressState(CentralImportProgressState progressState) {
        this.progressState = progressState;
    }

    public boolean isStopPoll() {
        return stopPoll;
    }

    public boolean isShowImportNotPossibleDialog() {
        return showImportNotPossibleDialog;
    }
}
