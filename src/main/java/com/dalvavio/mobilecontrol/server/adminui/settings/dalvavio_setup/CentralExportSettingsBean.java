/*
 * Drives a five-step JSF wizard that moves this server's data to a central system: welcome,
 * migration preview, target selection, import preview and migration. The view-scoped bean derives
 * a progress state. It takes that state from a stored export record, or, when none exists, infers
 * it from the flags of the injected step beans. It then uses the state and the current step to
 * choose the opening step, which navigation buttons are shown or disabled, and which status text
 * is rendered. At start-up and before each step change it asks a rollout service whether migration
 * is enabled and whether a verification code is needed; a verified code is kept in the session and
 * checked again before the export starts. Polling calls re-read the preview and the progress state
 * and push ajax updates to the page.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.centralexport.ImportExportHelper;
import com.dalvavio.mobilecontrol.server.adminui.customer.CustomerProvider;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport.CentralExportMigrateBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport.CentralExportPreviewImportBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport.CentralExportPreviewMigrationBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport.CentralExportProvider;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport.CentralExportSecurityContext;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport.CentralExportSelectTargetBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport.CentralExportWelcomeBean;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.adminui.util.WizardControlBean;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExport;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportProgressState;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralMigrationRolloutException;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralMigrationRolloutService;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportValidationErrorResponseJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralMigrationRolloutCodeStatus;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralMigrationRolloutCodeVerificationResponse;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralMigrationRolloutStatusResponse;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.CentralExportManagerService;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * View-scoped, so the refresh-once flags, the dialog flags and the cached rollout answers last as
 * long as the page's view; the class is Serializable because view-scoped state may be stored with
 * the view.
 */
@ViewScoped
@Named(value = "centralExportSettingsBean")
@Interceptors({DebugMethodCallInterceptor.class})
public class CentralExportSettingsBean extends WizardControlBean implements Serializable {

    private static final long serialVersionUID = -2603791354509486970L;

    private static final Logger LOGGER = Logger.getLogger(CentralExportSettingsBean.class);

    // Step identifiers used with setCurrentStep and loadStep; the same five appear in the same
    // order in the skippable-step list and in the translated step labels, so all three must change
    // together.
    static final String STEP_WELCOME = "STEP_WELCOME";
    static final String STEP_PREVIEW_MIGRATION = "STEP_PREVIEW_MIGRATION";
    static final String STEP_SELECT_TARGET = "STEP_SELECT_TARGET";
    static final String STEP_PREVIEW_IMPORT = "STEP_PREVIEW_IMPORT";
    static final String STEP_MIGRATE = "STEP_MIGRATE";
    // Client-side widget variable of the wizard, passed to loadStep when a progress change forces
    // the migrate or select-target step.
    static final String WIZARD_VAR = "centralMigrationWizardVar";

    // The step beans hold each page's own data; this bean only reads their flags to decide
    // navigation and the progress state.
    @Inject
    private UserBean userBean;
    @Inject
    private CentralExportSecurityContext securityContext;
    @Inject
    private CustomerProvider customerProvider;
    @Inject
    private CentralExportWelcomeBean welcomeBean;
    @Inject
    private CentralExportSelectTargetBean selectTargetBean;
    @Inject
    private CentralExportPreviewMigrationBean previewMigrationBean;
    @Inject
    private CentralExportPreviewImportBean previewImportBean;
    @Inject
    private CentralExportMigrateBean migrateBean;

    @Inject
    protected CentralExportManagerService centralExportService;

    @Inject
    private PrimeFaces primeFaces;
    @Inject
    protected CentralMigrationRolloutService rolloutService;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private CentralExportProvider centralExportProvider;

    @Inject
    private LocaleChanger localeChanger;

    // Last derived state, recomputed by initProgressState and read by the visibility getters, so
    // those getters reflect the state as of the last reload.
    private CentralExportProgressState progressState;
    private boolean showExportNotPossibleDialog;
    private boolean showExportDialog;

    // The Lock flag makes the user refresh and jump to the migrate step happen once per view when
    // a transfer starts, and the Unlock flag does the same once the export finishes, although
    // initProgressState runs on every poll.
    private boolean userBeanRefreshedLock;
    private boolean userBeanRefreshedUnlock;

    private boolean showFailedTokenMigrationDialog;
    // Code typed by the user; it is copied into the session only after the rollout service reports
    // it valid.
    private String migrationVerificationCode;
    private CentralMigrationRolloutCodeStatus codeStatus;
    private boolean migrationEnabled;
    // Set by refreshMigrationRolloutState; while true, the wizard opens on the migration preview
    // and its Next button stays disabled.
    private boolean migrationCodeVerificationRequired;
    // Minimum version reported by the rollout service; drives the version hint and the update
    // recommendation.
    String minVersion;

    // Locale-aware formatter with exactly two decimals, used for megabyte figures in the error
    // details.
    NumberFormat numberFormat;

    // Stops before any set-up when the security context refuses the tab, leaving the wizard,
    // number format and state uninitialised. Otherwise the order matters: the progress state and
    // the rollout state must be loaded before initFirstStep reads them.
    @Override
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        if (!securityContext.checkShowCentralExportTab(true)) {
            return;
        }

        super.init();

        customerProvider.init();
        initNumberFormat();

        initProgressState();
        refreshMigrationRolloutState();
        initFirstStep();
    }

    // Example: with an English locale 1234.5 becomes 1,234.50 and 3 becomes 3.00; other locales
    // change only the separators.
    void initNumberFormat() {
        numberFormat = NumberFormat.getNumberInstance(localeChanger.getCurrentLocale());
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setGroupingUsed(true);
    }

    // Picks the opening step by priority: an unconfirmed welcome comes first, then a pending code
    // verification, then an unauthorized failure, which opens target selection. A general failure
    // reloads and opens the import preview, any existing export opens the migrate step, and
    // anything else opens the migration preview. Example: with the welcome confirmed, no code
    // needed and a stored export in FAILED, the import preview opens.
    void initFirstStep() {
        if (!welcomeBean.isUserConfirmedWelcome()) {
            setShowWizardNext(true);
            setDisabledWizardNext(true);
            setCurrentStep(STEP_WELCOME);
        }
        else if (migrationCodeVerificationRequired) {
            setCurrentStep(STEP_PREVIEW_MIGRATION);
        }
        else if (CentralExportProgressState.FAILED_UNAUTHORIZED.equals(progressState)) {
            setShowWizardNext(true);
            setShowWizardBack(true);
            setCurrentStep(STEP_SELECT_TARGET);
        }
        else if (CentralExportProgressState.FAILED.equals(progressState)) {
            previewImportBean.loadImportPreview();
            setCurrentStep(STEP_PREVIEW_IMPORT);
        }
        else if (centralExportProvider.isPresent()) {
            setCurrentStep(STEP_MIGRATE);
        }
        else {
            setShowWizardNext(true);
            setShowWizardBack(true);
            if (previewMigrationBean.hasErrors()) {
                setDisabledWizardNext(true);
            }
            setCurrentStep(STEP_PREVIEW_MIGRATION);
        }
    }

    // Called on a step change; it refreshes the rollout state first so that a new code requirement
    // or a disabled rollout is known before the move. Each blocking branch returns oldStep, after
    // raising a dialog flag or finding a connection error; otherwise the progress state is
    // reloaded and null is returned.
    @Override
    protected String handleCustomFlow(String oldStep, String newStep, boolean moveForward) {
        LOGGER.debug("handleCustomFlow()");

        refreshMigrationRolloutState();

        // check if we got export issues
        if (STEP_PREVIEW_MIGRATION.equals(oldStep) && moveForward && previewMigrationBean.hasConflicts()) {
            previewMigrationBean.setShowCopyObjectDialog(true);
            return oldStep;
        }

        // check if we got connection/authentication issues
        if (STEP_SELECT_TARGET.equals(oldStep) && moveForward) {
            // Moving forward from target selection always rebuilds the import preview, so a
            // connection or authentication failure is detected here rather than on the next step.
            previewImportBean.init(); // reload the preview data
            previewImportBean.loadImportPreview();
            if (previewImportBean.isCentralConnectionError()) {
                return oldStep;
            }
        }

        // check if we got import issues
        if (STEP_PREVIEW_IMPORT.equals(oldStep) && moveForward && previewImportBean.hasErrors()) {
            // Errors are tested before conflicts, so a preview with both shows the
            // import-not-possible dialog and never the conflict warning.
            previewImportBean.setShowImportNotPossibleDialog(true);
            return oldStep;
        }

        // check if we got conflicts
        if (STEP_PREVIEW_IMPORT.equals(oldStep) && moveForward && previewImportBean.hasConflicts() && !previewImportBean.isContinueWithConflicts()) {
            // Once the user has chosen to continue with conflicts this check no longer blocks, and
            // the next branch applies instead.
            previewImportBean.setShowWarnConflictDialog(true);
            return oldStep;
        }

        // migrate step reached
        if (STEP_PREVIEW_IMPORT.equals(oldStep) && moveForward && (!previewImportBean.hasConflicts() || previewImportBean.isContinueWithConflicts())) {
            // Entering the migrate step hides Next; isShowWizardNext also returns false on that
            // step regardless of this field.
            showWizardNext = false;
        }

        initProgressState();
        return null;
    }

    // Re-checks the rollout status and re-verifies the code held in the session before exporting.
    // Any status other than INVALID, UNKNOWN_CODE, UNKNOWN or null lets the export run, after
    // which the migrate bean is told to start polling. Rollout and persistence failures are
    // reported on the code input field, and any other exception as a global message.
    public void startMigration() {
        try {
            CentralMigrationRolloutStatusResponse rolloutStatus = rolloutService.getMigrationRolloutStatus();
            if (!rolloutStatus.isMigrationEnabled()) {
                LOGGER.error("Migration is disabled");
                return;
            }

            CentralMigrationRolloutCodeVerificationResponse response = rolloutService.verifyMigrationCode(sessionInformation.getMigrationCode());
            codeStatus = response.getCodeStatus();
            if (CentralMigrationRolloutCodeStatus.INVALID.equals(codeStatus)) {
                LOGGER.error("Migration code is invalid");
                return;
            }

            // A null status is rejected here as well; the equals calls on the constants accept a
            // null argument, so the null test can come last.
            if ((CentralMigrationRolloutCodeStatus.UNKNOWN_CODE.equals(codeStatus) || CentralMigrationRolloutCodeStatus.UNKNOWN.equals(codeStatus))
                    || codeStatus == null) {
                LOGGER.error("Migration rollout code is unknown.");
                return;
            }

            centralExportService.doExport();
            migrateBean.setStartPolling(true);
        } catch (CentralMigrationRolloutException | PersistenceOperationException e) {
            LOGGER.error("Could not verify migration code: " + e.getMessage());
            Utilities.addErrorToComponent("dalvavioSettingsForm:dalvavioSetupTabView:migrationVerificationCode", CentralMigrationRolloutCodeStatus.UNKNOWN.getMessageKey(), FacesMessage.SEVERITY_ERROR);
        } catch (Exception e) {
            LOGGER.error("Could not export data");
            LOGGER.debug(e);

            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }
    }


    // The start button appears only on the migrate step before polling has begun, and only once a
    // target file is uploaded or after a failed run; in the failed case getStartMigrationMsgKey
    // switches the label to retry.
    public boolean isShowStartMigration() {
        if (STEP_MIGRATE.equals(currentStep)
                && !migrateBean.isStartPolling()
                && (CentralExportProgressState.TARGET_FILE_UPLOADED.equals(progressState) ||
                    CentralExportProgressState.FAILED.equals(progressState))) {
            return true;
        }

        return false;
    }

    public String getStartMigrationMsgKey() {
        if (CentralExportProgressState.FAILED.equals(progressState)) {
            return "central_export_retry_migration";
        } else {
            return "central_export_startMigration";
        }
    }

    // On the migration preview, Next depends only on preview errors and ignores the stored flag. A
    // failed run reopens Next on the import preview, the migrate step never shows it, and other
    // steps fall back to the base class flag.
    @Override
    public boolean isShowWizardNext() {
        if (STEP_PREVIEW_MIGRATION.equals(currentStep)) {
            return !previewMigrationBean.hasErrors();
        }
        else if (STEP_PREVIEW_IMPORT.equals(currentStep) && CentralExportProgressState.FAILED.equals(progressState)) {
            return true;
        }
        else if (STEP_MIGRATE.equals(currentStep)) {
            return false;
        }

        return super.isShowWizardNext();
    }

    // On the migrate step Back is offered only while nothing is running: the state is FAILED or
    // TARGET_FILE_UPLOADED and polling has not started.
    @Override
    public boolean isShowWizardBack() {
        if (STEP_WELCOME.contentEquals(currentStep)) {
            return false;
        }
        else if (STEP_PREVIEW_MIGRATION.equals(currentStep)) {
            return true;
        }
        else if (STEP_MIGRATE.equals(currentStep)) {
            return (CentralExportProgressState.FAILED.equals(progressState) ||
                    CentralExportProgressState.TARGET_FILE_UPLOADED.equals(progressState)) && !migrateBean.isStartPolling();
        }
        else if (STEP_PREVIEW_IMPORT.equals(currentStep) && CentralExportProgressState.FAILED.equals(progressState)) {
            return true;
        }

        return super.isShowWizardBack();
    }

    // Finish appears only while devices are being migrated and at least one remains; a remaining
    // count of 0 hides it even in MIGRATE_DEVICES.
    @Override
    public boolean isShowWizardFinish() {
        if (CentralExportProgressState.MIGRATE_DEVICES.equals(progressState)) {
            return migrateBean.getRemainingDeviceCount() > 0;
        }

        return false;
    }

    // On target selection, Next stays disabled until a valid file is uploaded and no connection or
    // unauthorized error is known.
    @Override
    public boolean isDisabledWizardNext() {
        if (STEP_WELCOME.equals(currentStep)) {
            return !welcomeBean.isUserConfirmedWelcome();
        }
        else if (STEP_SELECT_TARGET.equals(currentStep)) {
            return selectTargetBean.isTargetFileInvalid() || previewImportBean.isCentralConnectionError() || CentralExportProgressState.FAILED_UNAUTHORIZED.equals(progressState) || !selectTargetBean.isTargetFileUploaded();
        }
        else if (STEP_PREVIEW_MIGRATION.equals(currentStep)) {
            // Any one of the blocking conditions disables Next. The customer property that marks a
            // failed copy from the super admin overrides them all and enables it.
            return (previewImportBean.isCentralConnectionError() || migrationCodeVerificationRequired || CentralExportProgressState.FAILED_UNAUTHORIZED.equals(progressState)
                            || previewMigrationBean.hasErrors() || previewMigrationBean.hasAppsCurrentlyMigratingFromSuperAdmin() || previewMigrationBean.isCopyObjectsInProgress())
                    && !customerProvider.getPropertyValueAsBoolean("centralexport.copyfromsuperadmin.failed");
        }
        else if (STEP_MIGRATE.equals(currentStep)) {
            return false;
        }

        return super.isDisabledWizardNext();
    }

    // Lists every step as a static tab, in wizard order.
    @Override
    protected List<AbstractTab> getSkipableSteps() {
        return Arrays.asList(new StaticTab(STEP_WELCOME),
                             new StaticTab(STEP_PREVIEW_MIGRATION),
                             new StaticTab(STEP_SELECT_TARGET),
                             new StaticTab(STEP_PREVIEW_IMPORT),
                             new StaticTab(STEP_MIGRATE));
    }

    // Labels are resolved on each call in the current locale, in the same order as the step
    // constants.
    public List<String> getStepsTranslated() {
        return Arrays.asList(Utilities.getLocalizedMessage("central_export_wizard_step_welcome"), Utilities.getLocalizedMessage("central_export_wizard_step_preview_export"),
                Utilities.getLocalizedMessage("central_export_wizard_step_select_target"), Utilities.getLocalizedMessage("central_export_wizard_step_preview_import"),
                Utilities.getLocalizedMessage("central_export_wizard_step_migrate"));
    }

    // Reloads the customer and the export record, then derives progressState. With an export
    // record the stored state is taken over, and transfer or finish states trigger a one-time user
    // refresh and a jump to the migrate step. Without one, the state is inferred from the step
    // beans, and every combination of their flags assigns some state. Ends by pushing ajax updates
    // for the status parts of the page.
    public void initProgressState() {
        customerProvider.reloadCustomer();
        centralExportProvider.init();

        if (centralExportProvider.isPresent()) {
            progressState = centralExportProvider.get().getProgressState();
            if (CentralExportProgressState.TRANSFERING_DATA.equals(progressState) ||
                    CentralExportProgressState.TRANSFERING_TOKEN.equals(progressState) ||
                    CentralExportProgressState.TRANSFERING_BINARIES.equals(progressState) ||
                    CentralExportProgressState.MIGRATE_DEVICES.equals(progressState)) {
                // userBean.refresh and loadStep run at most once per view for the transfer phase;
                // later polls only keep Next hidden.
                if (!userBeanRefreshedLock) {
                    userBean.refresh();
                    userBeanRefreshedLock = true;

                    loadStep(WIZARD_VAR, STEP_MIGRATE);
                }
                showWizardNext = false;
            }

            if (CentralExportProgressState.FINISHED.equals(progressState)) {
                if (!userBeanRefreshedUnlock) {
                    userBean.refresh();
                    userBeanRefreshedUnlock = true;

                    loadStep(WIZARD_VAR, STEP_MIGRATE);
                }
                showWizardNext = false;
            } else if (CentralExportProgressState.FAILED_UNAUTHORIZED.equals(progressState) &&
                    STEP_PREVIEW_IMPORT.equals(currentStep)) {
                // An unauthorized failure seen while the import preview is shown sends the wizard
                // back to target selection.
                loadStep(WIZARD_VAR, STEP_SELECT_TARGET);
            } else if (CentralExportProgressState.FAILED.equals(progressState)) {
                // A failed run stops the migrate bean's polling, which lets isShowStartMigration
                // offer a retry.
                migrateBean.setStartPolling(false);
            }

        } else {
            // The checks below run in priority order. Example: conflicts with a copy already in
            // progress yield COPY_FROM_SUPERADMIN_IN_PROGRESS and start the preview poller, while
            // conflicts alone yield NEEDS_COPY_FROM_SUPERADMIN.
            if (!welcomeBean.isUserConfirmedWelcome()) {
                progressState = CentralExportProgressState.WELCOME_NOT_CONFIRMED;

            } else if (previewMigrationBean.hasErrors()) {
                progressState = CentralExportProgressState.PRECONDITION_CHECK_FAILED;

            } else if (customerProvider.getPropertyValueAsBoolean("centralexport.copyfromsuperadmin.failed")) {
                // The failed-copy property wins over conflicts and stops the preview poller.
                primeFaces.executeScript("PF('previewMigrationPollerVar').stop();");
                progressState = CentralExportProgressState.COPY_FROM_SUPERADMIN_FAILED;

            } else if (previewMigrationBean.hasConflicts() && previewMigrationBean.isCopyObjectsInProgress()) {
                primeFaces.executeScript("PF('previewMigrationPollerVar').start();");
                progressState = CentralExportProgressState.COPY_FROM_SUPERADMIN_IN_PROGRESS;

            } else if (previewMigrationBean.hasConflicts()) {
                progressState = CentralExportProgressState.NEEDS_COPY_FROM_SUPERADMIN;

            } else if (previewMigrationBean.hasAppsCurrentlyMigratingFromSuperAdmin()) {
                primeFaces.executeScript("PF('previewMigrationPollerVar').start();");
                progressState = CentralExportProgressState.NEEDS_COPY_OF_APP_BINARIES_FROM_SUPERADMIN;

            } else if (!selectTargetBean.isTargetFileUploaded() &&
                    selectTargetBean.isTargetFileInvalid()) {
                // Reached only when no file is uploaded but the target file is marked invalid.
                // This reuses the connection-error state, whose message then reports an invalid
                // token unless a connection-down error is also set.
                progressState = CentralExportProgressState.TARGET_FILE_UPLOADED_CONNECTION_ERROR;

            } else if (!previewMigrationBean.hasErrors() &&
                    !previewMigrationBean.hasConflicts() &&
                    !previewMigrationBean.hasAppsCurrentlyMigratingFromSuperAdmin() &&
                    !selectTargetBean.isTargetFileUploaded()) {

                // By this point errors, conflicts and migrating apps are already excluded, so only
                // a missing upload leads here; the copy flag is cleared and the poller is stopped.
                previewMigrationBean.setCopyObjectsInProgress(false);
                primeFaces.executeScript("PF('previewMigrationPollerVar').stop();");
                progressState = CentralExportProgressState.SOURCE_SYSTEM_CLEAN;

            } else if (selectTargetBean.isTargetFileUploaded() && previewImportBean.isCentralConnectionError()) {
                progressState = CentralExportProgressState.TARGET_FILE_UPLOADED_CONNECTION_ERROR;

            } else if (selectTargetBean.isTargetFileUploaded()) {
                progressState = CentralExportProgressState.TARGET_FILE_UPLOADED;
            }
        }

        updateUiComponents();
    }

    // Queues an ajax update only for component ids found in the current view root, so the method
    // can run from views where parts of the wizard are not rendered.
    protected void updateUiComponents() {
        if (FacesContext.getCurrentInstance().getViewRoot().findComponent("dalvavioSettingsForm:dalvavioSetupTabView:steps") != null) {
            primeFaces.ajax().update("dalvavioSettingsForm:dalvavioSetupTabView:steps");
        }
        if (FacesContext.getCurrentInstance().getViewRoot().findComponent("dalvavioSettingsForm:dalvavioSetupTabView:progressState") != null) {
            primeFaces.ajax().update("dalvavioSettingsForm:dalvavioSetupTabView:progressState");
        }
        if (FacesContext.getCurrentInstance().getViewRoot().findComponent("dalvavioSettingsForm:dalvavioSetupTabView:transferProgressPanel") != null) {
            primeFaces.ajax().update("dalvavioSettingsForm:dalvavioSetupTabView:transferProgressPanel");
        }
        if (FacesContext.getCurrentInstance().getViewRoot().findComponent("dalvavioSettingsForm:dalvavioSetupTabView:wizardNavigation") != null) {
            primeFaces.ajax().update("dalvavioSettingsForm:dalvavioSetupTabView:wizardNavigation");
        }
    }

    public void onCloseExportNotPossibleDialog() {
        LOGGER.debug("onCloseExportNotPossibleDialog()");

        showExportNotPossibleDialog = false;
    }

    public void onCancelExport() {
        showExportDialog = false;
    }

    // Abort is forwarded only during device migration; in any other state the call does nothing.
    public void onAbortMigration() {
        if (CentralExportProgressState.MIGRATE_DEVICES.equals(progressState)) {
            migrateBean.onAbortMigration();
        }
    }

    // Reloads the progress state on each call, then picks the text; a null state yields an empty
    // string. For the connection-error state the first matching cause wins, in this order:
    // connection down, invalid token, token in use, unauthorized, internal error. If none matches,
    // the state's own message key is used.
    public String getProgressStateMessage() {
        initProgressState();

        if (progressState == null) {
            return "";
        }

        if (CentralExportProgressState.TARGET_FILE_UPLOADED_CONNECTION_ERROR.equals(progressState)) {
            if (previewImportBean.isCentralConnectionDownError()) {
                return Utilities.getLocalizedMessage("central_export_target_file_uploaded_connection_down_error");
            }

            if (selectTargetBean.isTargetFileInvalid()) {
                return Utilities.getLocalizedMessage("central_export_target_file_uploaded_connection_error_token_invalid");
            }

            if (previewImportBean.isCentralConnectionErrorTokenInUse()) {
                return Utilities.getLocalizedMessage("central_export_target_file_uploaded_connection_error_token_in_use");
            }

            if (previewImportBean.isCentralConnectionErrorUnauthorized()) {
                return Utilities.getLocalizedMessage("central_export_target_file_uploaded_connection_error_unauthorized");
            }

            if (previewImportBean.isCentralConnectionInternalError()) {
                return Utilities.getLocalizedMessage("central_export_target_file_uploaded_central_internal_error");
            }
        }

        // the finished message takes the finish time, as on the MTA's export overview (CentralExportModelManager)
        if (CentralExportProgressState.FINISHED.equals(progressState) && centralExportProvider.isPresent()) {
            return ImportExportHelper.getFinishedMessage(centralExportProvider.get(), progressState.getMessage(), localeChanger);
        }
        return Utilities.getLocalizedMessage(progressState.getMessage());
    }

    // Poll entry point. The preview is read before initProgressState because the state is inferred
    // from the preview's flags when no export exists.
    public void refreshProgressAndMigrationState() {
        LOGGER.debug("refreshProgressAndMigrationState()");

        // the preview's poll while objects are copied from the super admin: the preview is read again to see the copies
        previewMigrationBean.init();
        initProgressState();
        migrateBean.refreshMigrationState();
    }

    // Uses the cached state through getProgressState without reloading it; five states show the
    // spinner.
    public boolean isShowSpinnerForProgressState() {
        return CentralExportProgressState.COPY_FROM_SUPERADMIN_IN_PROGRESS.equals(getProgressState())
                || CentralExportProgressState.MIGRATE_DEVICES.equals(getProgressState())
                || CentralExportProgressState.TRANSFERING_DATA.equals(getProgressState())
                || CentralExportProgressState.NEEDS_COPY_OF_APP_BINARIES_FROM_SUPERADMIN.equals(getProgressState())
                || CentralExportProgressState.WAIT_FOR_DEP_SYNC.equals(getProgressState());
    }

    public boolean isMigrationFailed() {
        return CentralExportProgressState.FAILED.equals(progressState);
    }

    public boolean isShowExportDialog() {
        return showExportDialog;
    }

    public void setProgressState(CentralExportProgressState progressState) {
        this.progressState = progressState;
    }

    public CentralExportProgressState getProgressState() {
        return progressState;
    }

    public boolean isShowExportNotPossibleDialog() {
        return showExportNotPossibleDialog;
    }

    // Reads the stored export record directly instead of the cached progressState, so it reflects
    // the last provider init.
    public boolean isShowContinueFailedTokenMigration() {
        if (centralExportProvider.isPresent()) {
            return CentralExportProgressState.TRANSFERING_TOKEN_FAILED.equals(centralExportProvider.get().getProgressState());
        }

        return false;
    }

    public void onShowContinueFailedTokenMigration() {
        LOGGER.debug("onShowContinueFailedTokenMigration()");

        showFailedTokenMigrationDialog = true;
    }

    public void onCancelContinueFailedTokenMigration() {
        LOGGER.debug("onShowContinueFailedTokenMigration()");

        showFailedTokenMigrationDialog = false;
    }

    // Continuing after a failed token transfer moves the stored export straight to
    // TRANSFERING_BINARIES and saves it. The provider and migrate bean are then re-initialised so
    // they read the new state. The dialog closes even when no export exists.
    public void onConfirmContinueFailedTokenMigration() {
        LOGGER.debug("onContinueFailedTokenMigration()");
        if (centralExportProvider.isPresent()) {
            CentralExport exportEntity = centralExportProvider.get();
            exportEntity.setProgressState(CentralExportProgressState.TRANSFERING_BINARIES);
            centralExportService.saveExport(exportEntity);

            centralExportProvider.init();
            migrateBean.init();
        }

        showFailedTokenMigrationDialog = false;
    }

    public boolean isShowFailedTokenMigrationDialog() {
        return showFailedTokenMigrationDialog;
    }

    public void setShowFailedTokenMigrationDialog(boolean showFailedTokenMigrationDialog) {
        this.showFailedTokenMigrationDialog = showFailedTokenMigrationDialog;
    }

    // Verifies the typed code. Only VALID stores the code in the session, marks it verified, lifts
    // the verification requirement and enables migration. INVALID and UNKNOWN_CODE show their own
    // messages on the input field, while any other status or a service failure shows the generic
    // unknown message there.
    public void onConfirmMigrationCodeVerification() {
        try {
            CentralMigrationRolloutCodeVerificationResponse response = rolloutService.verifyMigrationCode(migrationVerificationCode);
            codeStatus = response.getCodeStatus();
            if (CentralMigrationRolloutCodeStatus.VALID.equals(codeStatus)) {
                LOGGER.debug("Migration rollout code is valid.");
                sessionInformation.setMigrationCodeVerified(true);
                sessionInformation.setMigrationCode(migrationVerificationCode);
                setMigrationCodeVerificationRequired(false);
                setMigrationEnabled(true);
            }
            else if (CentralMigrationRolloutCodeStatus.INVALID.equals(codeStatus)) {
                LOGGER.info("Migration rollout code is invalid.");
                Utilities.addErrorToComponent("dalvavioSettingsForm:dalvavioSetupTabView:migrationVerificationCode", codeStatus.getMessageKey(), FacesMessage.SEVERITY_ERROR);
            }
            else if (CentralMigrationRolloutCodeStatus.UNKNOWN_CODE.equals(codeStatus)) {
                LOGGER.info("Migration rollout code is unknown.");
                Utilities.addErrorToComponent("dalvavioSettingsForm:dalvavioSetupTabView:migrationVerificationCode", codeStatus.getMessageKey(), FacesMessage.SEVERITY_ERROR);
            }
            else {
                LOGGER.error("Migration rollout code status could not be mapped correctly.");
                Utilities.addErrorToComponent("dalvavioSettingsForm:dalvavioSetupTabView:migrationVerificationCode", CentralMigrationRolloutCodeStatus.UNKNOWN.getMessageKey(), FacesMessage.SEVERITY_ERROR);
            }
        } catch (CentralMigrationRolloutException e) {
            LOGGER.error("Could not verify migration code: " + e.getMessage());
            Utilities.addErrorToComponent("dalvavioSettingsForm:dalvavioSetupTabView:migrationVerificationCode", CentralMigrationRolloutCodeStatus.UNKNOWN.getMessageKey(), FacesMessage.SEVERITY_ERROR);
        }
    }

    public String getMigrationVerificationCode() {
        return this.migrationVerificationCode;
    }

    public void setMigrationVerificationCode(String migrationVerificationCode) {
        this.migrationVerificationCode = migrationVerificationCode;
    }

    public CentralMigrationRolloutCodeStatus getCodeStatus() {
        return codeStatus;
    }

    // A code is demanded only when migration is enabled, no export exists or the existing one
    // failed, and the session holds no verified code; the service's isCodeRequired then decides.
    // Example: an export in TRANSFERING_DATA never requires a code. If the call fails, migration
    // counts as disabled and no code is required, while minVersion keeps its earlier value.
    public void refreshMigrationRolloutState() {
        try {
            CentralMigrationRolloutStatusResponse rolloutStatus = rolloutService.getMigrationRolloutStatus();

            boolean exportInProgess = centralExportProvider.isPresent();
            migrationEnabled = rolloutStatus.isMigrationEnabled();
            minVersion = rolloutStatus.getMinVersion();
            boolean migrationFailed = centralExportProvider.isPresent()
                    && (CentralExportProgressState.FAILED.equals(centralExportProvider.get().getProgressState())
                    || CentralExportProgressState.FAILED_UNAUTHORIZED.equals(centralExportProvider.get().getProgressState()));

            if (migrationEnabled
                    && (!exportInProgess || migrationFailed)
                    && !sessionInformation.isMigrationCodeVerified()) {
                migrationCodeVerificationRequired = rolloutStatus.isCodeRequired();
            } else {
                migrationCodeVerificationRequired = false;
            }
        } catch (CentralMigrationRolloutException e) {
            LOGGER.error("Could not get migration rollout status: " + e.getMessage());
            LOGGER.debug(e);
            migrationEnabled = false;
            migrationCodeVerificationRequired = false;
        }
    }

    // Builds the detail text from the JSON held in a customer property, and blank or unparsable
    // input yields an empty string. The actual value and the limit are passed as message
    // arguments, converted to megabytes for byte limits. The object name is appended when present.
    public String getMigrationErrorDetailMessage() {
        String errorDetails = customerProvider.getPropertyValue("centralexport.error.details");

        if (StringUtils.isNotBlank(errorDetails)) {
            CentralExportValidationErrorResponseJSON errorJson = CentralExportValidationErrorResponseJSON.fromString(errorDetails);

            if (errorJson == null) {
                return "";
            }

            String objectName = errorJson.getObjectName();
            String actualSize = String.valueOf(errorJson.getActual());
            String limit = String.valueOf(errorJson.getLimit());

            if (CentralExportValidationErrorResponseJSON.ValidationType.BYTES == errorJson.getValidationType()) {
                actualSize = bytesToMb(errorJson.getActual());
                limit = bytesToMb(errorJson.getLimit());
            }

            String msg = Utilities.getLocalizedMessage(errorJson.getErrorType().getMsg(), new String[]{actualSize, limit});
            if (StringUtils.isNotBlank(objectName)) {
                return msg + " " + Utilities.getLocalizedMessage("central_export_failed_detail_objectname", new String[]{objectName});
            } else {
                return msg;
            }
        }

        return "";
    }

    // Divides by 1024 in long arithmetic first, so any remainder below one kilobyte is dropped
    // before the fractional division. Example: 1,572,864 bytes gives 1536, then 1.5, formatted as
    // 1.50 in an English locale. The argument must be non-null, since unboxing a null throws.
    private String bytesToMb(Long bytes) {
        double mb = (bytes / 1024) / 1024.0;
        return numberFormat.format(mb);
    }

    public boolean isMigrationEnabled() {
        return migrationEnabled;
    }

    public void setMigrationEnabled(boolean migrationEnabled) {
        this.migrationEnabled = migrationEnabled;
    }

    public void setMigrationCodeVerificationRequired(boolean migrationCodeVerificationRequired) {
        this.migrationCodeVerificationRequired = migrationCodeVerificationRequired;
    }

    public boolean isMigrationCodeVerificationRequired() {
        return migrationCodeVerificationRequired;
    }

    public CentralMigrationRolloutService getRolloutService() {
        return rolloutService;
    }

    // The minimum version is shown only while migration is disabled and the service has reported
    // one.
    public boolean isShowMinVersion() {
        return !migrationEnabled && StringUtils.isNotBlank(minVersion);
    }

    public String getMinVersion() {
        return minVersion;
    }

    // Reports migration as impossible only when it is disabled and no export record exists.
    public boolean isShowMigrationNotPossible() {
        return !migrationEnabled && !centralExportProvider.isPresent();
    }

    // Recommends an update when migration is disabled, this server's version without revision
    // differs from the required minimum, and the cached state is one of the active-migration
    // states. StringUtils.equals handles nulls, so a null minVersion differs from any non-null
    // version.
    public boolean isShowUpdateRecommended() {
        String versionFromRes = MdmSystemConfiguration.getSmcVersionWithoutRevision();
        List<CentralExportProgressState> activeStates = CentralExportProgressState.getStatesForActiveMigration();

        return !migrationEnabled && !StringUtils.equals(versionFromRes, minVersion) && activeStates.contains(progressState);
    }
}
