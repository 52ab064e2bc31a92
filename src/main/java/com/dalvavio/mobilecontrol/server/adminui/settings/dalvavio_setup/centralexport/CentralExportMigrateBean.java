/*
 * Backs the migrate step of the central export page in the admin UI, for one customer.
 * refreshMigrationState loads snapshots into fields: app and document binary counts, binaries
 * flagged as failed, and per-platform device counts. The page reads those fields through getters
 * and isShow… predicates, which mix the snapshots with the export record that
 * CentralExportProvider returns at call time. init must run first: it calls refreshMigrationState,
 * and the abort and repair handlers call it again after changing server state. Dialog visibility
 * lives in boolean fields that the on… handlers switch on and off.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport;

import com.dalvavio.mobilecontrol.server.adminui.customer.CustomerProvider;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.settings.FilterSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.apple_setup.AppleSetupTabsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportHttpClient;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportProgressState;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMappingDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceState;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.filter.DeviceFilterSettings;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.CentralExportManagerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.manageddocument.ManagedDocumentService;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.event.ValueChangeEvent;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * The bean lives for one JSF view, so the cached counts and dialog flags survive postbacks on the
 * same page. The view scope is passivating, which is why the class implements Serializable.
 */
@ViewScoped
@Named("centralExportMigrateBean")
public class CentralExportMigrateBean implements Serializable {

    private static final long serialVersionUID = 5183477107353599444L;

    private static final Logger LOGGER = Logger.getLogger(CentralExportMigrateBean.class);

    /**
     * Computed once when the class loads; isPollingActive checks the export's current progress
     * state against this list on every call.
     */
    private static final List<CentralExportProgressState> POLLING_STATES = CentralExportProgressState.getPollingStatesForMigrateStep();

    @Inject
    private LocaleChanger localeChanger;

    @Inject
    private FilterSettingsBean filterSettingsBean;
    @Inject
    private CustomerProvider customerProvider;
    @Inject
    private DeviceService deviceService;
    @Inject
    private DeviceDAO deviceDAO;
    @Inject
    private CentralExportManagerService centralExportService;
    @Inject
    private AppService appService;
    @Inject
    private ManagedDocumentService managedDocumentService;
    @Inject
    private CentralExportDeviceMappingDAO centralExportDeviceMappingDAO;
    @Inject
    private CentralExportProvider centralExportProvider;
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    /**
     * The app and document counters hold values from the last refreshMigrationState call and do
     * not follow the export between refreshes. The transfer counts, by contrast, are read from the
     * export record on each getter call.
     */
    private long appTotalCount;
    private long appsWaitingForMigration;
    /**
     * Apps carrying the failed-binary marker property. The field is null until
     * refreshMigrationState runs; isShowFailedApps and getAppBinaryFailedCount dereference it
     * without a null check.
     */
    private List<App> failedApps;
    /**
     * Each entry is the localized short platform label, a space, then the app name. A setter
     * exists so the page can bind to it.
     */
    private List<String> failedAppNames;
    private boolean showRepairFailedAppsDialog;

    /**
     * Filled the same way as the app fields, from ManagedDocumentService instead of AppService.
     */
    private long documentTotalCount;
    private long documentsWaitingForMigration;
    private List<ManagedDocument> failedDocuments;
    private List<String> failedDocumentNames;
    private boolean showRepairFailedDocumentsDialog;

    /**
     * TransferCount fields count device mappings in the MIGRATED state, WaitForCentralSync fields
     * count mappings in WAITING_FOR_CENTRAL_SYNC, and NotStarted fields come from the device DAO.
     * They are updated only while the export is in MIGRATE_DEVICES or FINISHED; otherwise they
     * keep their earlier values, which are zero on first load.
     */
    private long androidTransferCount;
    private long androidNotStartedCount;
    private long androidWaitForCentralSyncCount;
    private long iosTransferCount;
    private long iosNotStartedCount;
    private long iosWaitForCentralSyncCount;
    /**
     * macOS and Windows have no wait-for-central-sync counters; initTransferCount queries that
     * state only for Android, iOS and Chrome.
     */
    private long macOsTransferCount;
    private long macOsNotStartedCount;
    private long windowsTransferCount;
    private long windowsNotStartedCount;
    private long chromeTransferCount;
    private long chromeNotStartedCount;
    private long chromeWaitForCentralSyncCount;
    /**
     * Sum of the five NotStarted counters, exposed by getRemainingDeviceCount.
     */
    private long totalNotStartedCount;

    private boolean showAbortMigrationDialog;

    /**
     * Set only in init, so refreshMigrationState does not update it.
     */
    private boolean appleDepActive;
    /**
     * Raw customer property value, or null when the property is unset; interpreted by the
     * isDepSync… predicates.
     */
    String appleDepSynchronizationState;

    /**
     * Read and written only through its accessors.
     */
    protected boolean startPolling;
    /**
     * Reset to false each time the abort dialog opens, and set from the confirmation control
     * through confirmAbort.
     */
    protected boolean userConfirmedAbortMigration;

    /**
     * Both APNS flags are computed once in init, and only when an APNS certificate is installed;
     * otherwise they stay false.
     */
    private boolean apnsCertExpired;
    private boolean apnsCertRevoked;


    /**
     * Runs once after injection. It initializes the customer provider before anything reads the
     * customer id or properties from it.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        customerProvider.init();

        // Fills all snapshot fields so the first render has counts and non-null failed lists.
        refreshMigrationState();

        // DEP counts as active when the customer still holds a DEP server token or the flag shows
        // that token was already migrated to central.
        appleDepActive = customerProvider.containsKey("apple.dep.serverToken") ||
                customerProvider.getPropertyValueAsBoolean("centralexport.migrated.apple.dep.serverToken");

        if (CustomerUtils.isApnsCertificateInstalled(customerProvider.get())) {
            apnsCertExpired = APNSKeystoreTools.isCertExpiredCalculated(customerProvider.get(), this.mdmSystemConfiguration);
            apnsCertRevoked = APNSKeystoreTools.isCertRevoked(customerProvider.get());
        }
    }

    /**
     * Reloads every snapshot the page shows. It is public so the view can trigger it, and the
     * abort and repair handlers call it after changing server state.
     */
    public void refreshMigrationState() {
        // Reloads the customer first so that the id and property values read below are current.
        customerProvider.reloadCustomer();
        // Per-customer property key marking managed objects whose binary still needs migration;
        // counting objects that carry it gives the "waiting" numbers.
        String binaryNeedsMigrationFlag = ManagedObjectUtils.buildExportMigrationFlagPropertyKey(customerProvider.getCustomerId());

        // Only apps of the types in APP_FILE_TYPES count toward the app binary total.
        appTotalCount = this.appService.countByAppTypes(AppType.APP_FILE_TYPES);
        failedApps = this.appService.listByPropertyKeyExists("CentralExportMigrateBinaryFailedMarker");
        // Builds display names using the localized short key of each app's platform.
        failedAppNames = failedApps.stream().map(a -> Utilities.getLocalizedMessage(a.getOsPlatform().getMessageKeyShort()) + " " + a.getName()).collect(Collectors.toList());
        appsWaitingForMigration = this.appService.countByAssignedCustomersAndPropertyExists(binaryNeedsMigrationFlag);

        // The document total is the plain service count, while the waiting count below is
        // restricted to assigned customers that carry the flag.
        documentTotalCount = managedDocumentService.count();
        failedDocuments = managedDocumentService.listByPropertyKeyExists("CentralExportMigrateBinaryFailedMarker");
        failedDocumentNames = failedDocuments.stream().map(ManagedObject::getName).collect(Collectors.toList());
        documentsWaitingForMigration = managedDocumentService.countByAssignedCustomersAndPropertyExists(binaryNeedsMigrationFlag);

        // Read on every refresh, unlike appleDepActive.
        appleDepSynchronizationState = customerProvider.getPropertyValue("centralexport.dep.snyc.state");

        // Device counts are queried only once device migration has started or the export has
        // finished.
        if (centralExportProvider.isPresent() && (
                CentralExportProgressState.MIGRATE_DEVICES.equals(centralExportProvider.get().getProgressState()) ||
                        CentralExportProgressState.FINISHED.equals(centralExportProvider.get().getProgressState()))) {
            // Mapping-based counts come first, then the device DAO's NotStarted counts per
            // platform.
            initTransferCount();
            androidNotStartedCount = deviceDAO.countDevicesByPlatformAndManagedState(customerProvider.getCustomerId(), OsPlatform.android, true).longValue();
            iosNotStartedCount = deviceDAO.countDevicesByPlatformAndManagedState(customerProvider.getCustomerId(), OsPlatform.ios, true).longValue();
            macOsNotStartedCount = deviceDAO.countDevicesByPlatformAndManagedState(customerProvider.getCustomerId(), OsPlatform.macos, true).longValue();
            windowsNotStartedCount = deviceDAO.countDevicesByPlatformAndManagedState(customerProvider.getCustomerId(), OsPlatform.windowsdesktop, true).longValue();
            chromeNotStartedCount = deviceDAO.countDevicesByPlatformAndManagedState(customerProvider.getCustomerId(), OsPlatform.chrome, true).longValue();
            // For example, 3 Android, 2 iOS, 0 macOS, 1 Windows and 0 Chrome give 6 remaining
            // devices.
            totalNotStartedCount = androidNotStartedCount + iosNotStartedCount + macOsNotStartedCount + windowsNotStartedCount + chromeNotStartedCount;
        }
    }

    /**
     * Package-private helper that issues one mapping-count query per platform and state for the
     * current customer id.
     */
    void initTransferCount() {
        androidTransferCount = centralExportDeviceMappingDAO.countByPlatformAndDeviceStateByCustomer(customerProvider.getCustomerId(), OsPlatform.android, CentralExportDeviceState.MIGRATED);
        androidWaitForCentralSyncCount = centralExportDeviceMappingDAO.countByPlatformAndDeviceStateByCustomer(customerProvider.getCustomerId(), OsPlatform.android, CentralExportDeviceState.WAITING_FOR_CENTRAL_SYNC);
        iosTransferCount = centralExportDeviceMappingDAO.countByPlatformAndDeviceStateByCustomer(customerProvider.getCustomerId(), OsPlatform.ios, CentralExportDeviceState.MIGRATED);
        iosWaitForCentralSyncCount = centralExportDeviceMappingDAO.countByPlatformAndDeviceStateByCustomer(customerProvider.getCustomerId(), OsPlatform.ios, CentralExportDeviceState.WAITING_FOR_CENTRAL_SYNC);
        macOsTransferCount = centralExportDeviceMappingDAO.countByPlatformAndDeviceStateByCustomer(customerProvider.getCustomerId(), OsPlatform.macos, CentralExportDeviceState.MIGRATED);
        windowsTransferCount = centralExportDeviceMappingDAO.countByPlatformAndDeviceStateByCustomer(customerProvider.getCustomerId(), OsPlatform.windowsdesktop, CentralExportDeviceState.MIGRATED);
        chromeTransferCount = centralExportDeviceMappingDAO.countByPlatformAndDeviceStateByCustomer(customerProvider.getCustomerId(), OsPlatform.chrome, CentralExportDeviceState.MIGRATED);
        chromeWaitForCentralSyncCount = centralExportDeviceMappingDAO.countByPlatformAndDeviceStateByCustomer(customerProvider.getCustomerId(), OsPlatform.chrome, CentralExportDeviceState.WAITING_FOR_CENTRAL_SYNC);
    }

    /**
     * Returns an empty string when no export exists; otherwise formats the start time with the
     * locale's combined date and time pattern.
     */
    public String getMigrationStartDate() {
        if (centralExportProvider.isPresent()) {
            Date startDate = centralExportProvider.get().getStartedAt();
            return MessageUtils.getLocalizedDate(startDate, this.localeChanger.getPatternBoth(), this.localeChanger.getCurrentLocale());
        }
        return "";
    }

    /**
     * Same formatting as the start date, applied to the export's finish time.
     */
    public String getMigrationEndDate() {
        if (centralExportProvider.isPresent()) {
            Date startDate = centralExportProvider.get().getFinishedAt();
            return MessageUtils.getLocalizedDate(startDate, this.localeChanger.getPatternBoth(), this.localeChanger.getCurrentLocale());
        }
        return "";
    }

    /**
     * Returns the snapshot from the last refresh where device counts were queried, not a live
     * count.
     */
    public long getRemainingDeviceCount() {
        return totalNotStartedCount;
    }

    /**
     * Puts a device filter limited to managed devices into the shared filter bean, then forwards
     * to the device list, which reads that filter.
     */
    public void onShowDeviceList() {
        //Set Device Filter
        final DeviceFilterSettings dfs = new DeviceFilterSettings(true, true, true,
                false, true, true);
        filterSettingsBean.setDeviceFilterActive(true);
        dfs.setManagedState(ManagedState.managed);
        filterSettingsBean.setDeviceFilterSettings(dfs);

        // Navigates without a redirect, so the page is rendered within the current request.
        Utilities.navigateToPageNoRedirect("/content/devices/listDevices.xhtml");
    }

    /**
     * Opens the abort dialog only while managed devices remain; with none, the handler changes
     * nothing.
     */
    public void onAbortMigration() {
        LOGGER.debug("onAbortMigration");
        if (this.deviceService.countManagedDevices() > 0) {
            showAbortMigrationDialog = true;
            // Clears any earlier confirmation so each opening of the dialog starts unconfirmed.
            userConfirmedAbortMigration = false;
        }
    }

    public void onCancelAbortMigration() {
        LOGGER.debug("onCancelAbortMigration");
        showAbortMigrationDialog = false;
    }

    /**
     * Finishes the migration on the service and then refreshes. On any exception it logs the
     * error, adds a global error message and skips the refresh. The dialog is closed in both
     * cases.
     */
    public void onConfirmAbortMigration() {
        LOGGER.debug("onConfirmAbortMigration");
        try {
            this.centralExportService.finishMigration();
            refreshMigrationState();
        } catch (Exception e) {
            LOGGER.debug("Error occured while finish migration");
            LOGGER.error(e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        showAbortMigrationDialog = false;
    }

    /**
     * Value-change listener for the abort confirmation control. The new value is cast to Boolean
     * and unboxed, so a null value throws a NullPointerException.
     */
    public void confirmAbort(ValueChangeEvent event) {
        userConfirmedAbortMigration = (Boolean) event.getNewValue();
    }

    public void onShowRepairFailedAppsDialog() {
        LOGGER.debug("onShowRepairFailedAppsDialog()");
        this.showRepairFailedAppsDialog = true;
    }

    /**
     * Closes the dialog, then passes the failedApps list from the last refresh to the service,
     * which confirms those apps as uploaded in central.
     */
    public void onConfirmRepairFailedAppsDialog() {
        LOGGER.debug("onConfirmRepairFailedAppsDialog()");
        this.showRepairFailedAppsDialog = false;
        try {
            this.centralExportService.confirmAppsUploadedInCentral(failedApps);
        } catch (CentralExportHttpClient.CentralConnectionException e) {
            LOGGER.debug("An error occurred while connecting to central");
            LOGGER.error(e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        // Refreshes so the failed and waiting counts reflect whatever the service changed.
        refreshMigrationState();
    }

    public void onCancelRepairFailedAppsDialog() {
        LOGGER.debug("onCancelRepairFailedAppsDialog()");
        this.showRepairFailedAppsDialog = false;
    }

    public void onShowRepairFailedDocumentsDialog() {
        LOGGER.debug("onShowRepairFailedDocumentsDialog()");
        this.showRepairFailedDocumentsDialog = true;
    }

    /**
     * Same flow as the app repair, using the failedDocuments list from the last refresh.
     */
    public void onConfirmRepairFailedDocumentsDialog() {
        LOGGER.debug("onConfirmRepairFailedDocumentsDialog()");
        this.showRepairFailedDocumentsDialog = false;
        try {
            this.centralExportService.confirmManagedDocumentsUploadedInCentral(failedDocuments);
        } catch (CentralExportHttpClient.CentralConnectionException e) {
            LOGGER.debug("An error occurred while connecting to central");
            LOGGER.error(e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        refreshMigrationState();
    }

    public void onCancelRepairFailedDocumentsDialog() {
        LOGGER.debug("onCancelRepairFailedDocumentsDialog()");
        this.showRepairFailedDocumentsDialog = false;
    }

    /**
     * Returns null when no export exists, so callers comparing states must handle null.
     */
    public CentralExportProgressState getProgressState() {
        if (!centralExportProvider.isPresent()) {
            return null;
        }
        return centralExportProvider.get().getProgressState();
    }

    /**
     * Read from the customer properties on each call rather than from a snapshot.
     */
    public boolean isDataLocked() {
        return customerProvider.getPropertyValueAsBoolean("centralexport.migrationlock");
    }

    public boolean isDataMigrated() {
        return centralExportProvider.isPresent() && centralExportProvider.get().getDataMigrated();
    }

    /**
     * True when DEP is active as of init, AFW is configured, or AFW was already migrated.
     */
    public boolean isCustomerHasToken() {
        return appleDepActive ||
                CustomerUtils.isAfwConfigured(customerProvider.get()) ||
                customerProvider.getPropertyValueAsBoolean("centralexport.migrated.afw");
    }

    /**
     * Returns false while the export is in TRANSFERING_TOKEN_FAILED, even if a migrated flag is
     * already set.
     */
    public boolean isTokenMigrated() {
        return !isTokenMigrationFailed() && (
                customerProvider.getPropertyValueAsBoolean("centralexport.migrated.apple.dep.serverToken") ||
                        customerProvider.getPropertyValueAsBoolean("centralexport.migrated.afw"));
    }

    public boolean isTokenMigrationFailed() {
        return centralExportProvider.isPresent() && CentralExportProgressState.TRANSFERING_TOKEN_FAILED.equals(centralExportProvider.get().getProgressState());
    }

    public long getAppBinaryTotalCount() {
        return appTotalCount;
    }

    public boolean isShowFailedApps() {
        return !failedApps.isEmpty();
    }

    public long getAppBinaryFailedCount() {
        return failedApps.size();
    }

    /**
     * Each failed app name is run through the strict sanitizing policy, prefixed with "- " and
     * joined with "<br>"; for apps A and B this gives "- A<br>- B". Returns an empty string before
     * any refresh.
     */
    public String getAppBinaryFailedNamesForTooltip() {
        if (failedApps == null) {
            return "";
        }
        return failedApps.stream()
                .map(ManagedObject::getName)
                .map(AdditionalStringUtils.STRICT_POLICY::sanitize)
                .map(e -> "- " + e)
                .collect(Collectors.joining("<br>"));
    }

    public void setFailedAppNames(List<String> failedAppNames) {
        this.failedAppNames = failedAppNames;
    }

    public List<String> getFailedAppNames() {
        return failedAppNames;
    }

    /**
     * Read from the export record on each call, and 0 when no export exists, so it can be newer
     * than appTotalCount.
     */
    public long getAppBinaryTransferCount() {
        return centralExportProvider.isPresent() ? centralExportProvider.get().getAppBinaryTransferCount().longValue() : 0;
    }

    public long getDocumentBinaryTotalCount() {
        return documentTotalCount;
    }

    public boolean isShowFailedDocuments() {
        return !failedDocuments.isEmpty();
    }

    public long getDocumentBinaryTransferCount() {
        return centralExportProvider.isPresent() ? centralExportProvider.get().getDocumentBinaryTransferCount().longValue() : 0;
    }

    public long getDocumentBinaryFailedCount() {
        return failedDocuments.size();
    }

    public String getDocumentBinaryFailedNamesForTooltip() {
        if (failedDocuments == null) {
            return "";
        }
        return failedDocuments.stream()
                .map(ManagedObject::getName)
                .map(AdditionalStringUtils.STRICT_POLICY::sanitize)
                .map(e -> "- " + e)
                .collect(Collectors.joining("<br>"));
    }

    public void setFailedDocumentNames(List<String> failedDocumentNames) {
        this.failedDocumentNames = failedDocumentNames;
    }

    public List<String> getFailedDocumentNames() {
        return failedDocumentNames;
    }

    /**
     * Inactive means the data is not migrated yet, the customer has app binaries and none has been
     * transferred.
     */
    public boolean isShowAppBinariesInactive() {
        return !isDataMigrated() && isShowAppBinaries() && getAppBinaryTransferCount() == 0;
    }

    /**
     * Active means at least one binary is still flagged as waiting and the counts differ. Example:
     * total 10, transferred 4 and 6 waiting gives active.
     */
    public boolean isShowAppBinariesActive() {
        return isDataMigrated() && isShowAppBinaries() && (
                getAppBinaryTotalCount() != getAppBinaryTransferCount() && appsWaitingForMigration > 0);
    }

    /**
     * Done needs the transferred count to equal the total and no failures. With total 10,
     * transferred 8, 0 waiting and 2 failed, the row is neither active nor done, and the repair
     * button appears instead.
     */
    public boolean isShowAppBinariesDone() {
        return isDataMigrated() && isShowAppBinaries() && (
                getAppBinaryTotalCount() == getAppBinaryTransferCount() && getAppBinaryFailedCount() == 0);
    }

    /**
     * The app rows appear only when at least one app of a file type exists.
     */
    boolean isShowAppBinaries() {
        return getAppBinaryTotalCount() > 0;
    }

    public boolean isShowDocumentBinariesInactive() {
        return !isDataMigrated() && isShowDocumentBinaries() && getDocumentBinaryTransferCount() == 0;
    }

    public boolean isShowDocumentBinariesActive() {
        return isDataMigrated() && isShowDocumentBinaries() && (
                getDocumentBinaryTotalCount() != getDocumentBinaryTransferCount() && documentsWaitingForMigration > 0);
    }

    public boolean isShowDocumentBinariesDone() {
        return isDataMigrated() && isShowDocumentBinaries() && (
                getDocumentBinaryTotalCount() == getDocumentBinaryTransferCount() && getDocumentBinaryFailedCount() == 0);
    }

    /**
     * Document rows additionally require the customer to have advanced features.
     */
    boolean isShowDocumentBinaries() {
        return CustomerUtils.hasAdvancedFeatures(customerProvider.get()) &&
                getDocumentBinaryTotalCount() > 0;
    }

    /**
     * Total devices = transferred + not started; mappings waiting for central sync are not
     * included.
     */
    public long getAndroidDevicesTotalCount() {
        return androidTransferCount + androidNotStartedCount;
    }

    boolean isShowAndroidDevices() {
        return getAndroidDevicesTotalCount() > 0;
    }

    public long getAndroidDevicesTransferCount() {
        return androidTransferCount;
    }

    /**
     * True only when an export exists and its state is FINISHED.
     */
    boolean isExportFinished() {
        return centralExportProvider.isPresent() && CentralExportProgressState.FINISHED.equals(centralExportProvider.get().getProgressState());
    }

    /**
     * The spinner appears only while the row is in progress and the export has not finished; after
     * FINISHED, an incomplete row shows no spinner.
     */
    public boolean isShowAndroidDevicesSpinnerInProgess() {
        return isShowAndroidDevicesInProgess() && !isExportFinished();
    }

    /**
     * In progress while transferred < total, e.g. 3 transferred of 5 (2 not started).
     */
    public boolean isShowAndroidDevicesInProgess() {
        return isShowAndroidDevices() && getAndroidDevicesTransferCount() < getAndroidDevicesTotalCount();
    }

    /**
     * Done when nothing is left unstarted, which makes transferred equal total; a platform with
     * zero total is neither in progress nor done.
     */
    public boolean isShowAndroidDevicesDone() {
        return isShowAndroidDevices() && getAndroidDevicesTransferCount() == getAndroidDevicesTotalCount();
    }

    /**
     * The iOS rows follow the Android rules, using the iOS counters.
     */
    public long getIosDevicesTotalCount() {
        return iosTransferCount + iosNotStartedCount;
    }

    boolean isShowIosDevices() {
        return getIosDevicesTotalCount() > 0;
    }

    public long getIosDevicesTransferCount() {
        return iosTransferCount;
    }

    public boolean isShowIosDevicesSpinnerInProgess() {
        return isShowIosDevicesInProgess() && !isExportFinished();
    }

    public boolean isShowIosDevicesInProgess() {
        return isShowIosDevices() && getIosDevicesTransferCount() < getIosDevicesTotalCount();
    }

    public boolean isShowIosDevicesDone() {
        return isShowIosDevices() && getIosDevicesTransferCount() == getIosDevicesTotalCount();
    }

    /**
     * The macOS rows follow the same rules, with no wait-for-sync counter.
     */
    public long getMacOsDevicesTotalCount() {
        return macOsTransferCount + macOsNotStartedCount;
    }

    boolean isShowMacOsDevices() {
        return getMacOsDevicesTotalCount() > 0;
    }

    public long getMacOsDevicesTransferCount() {
        return macOsTransferCount;
    }

    public boolean isShowMacOsDevicesSpinnerInProgess() {
        return isShowMacOsDevicesInProgess() && !isExportFinished();
    }

    public boolean isShowMacOsDevicesInProgess() {
        return isShowMacOsDevices() && getMacOsDevicesTransferCount() < getMacOsDevicesTotalCount();
    }

    public boolean isShowMacOsDevicesDone() {
        return isShowMacOsDevices() && getMacOsDevicesTransferCount() == getMacOsDevicesTotalCount();
    }

    /**
     * The Windows rows follow the same rules, with no wait-for-sync counter.
     */
    public long getWindowsDevicesTotalCount() {
        return windowsTransferCount + windowsNotStartedCount;
    }

    boolean isShowWindowsDevices() {
        return getWindowsDevicesTotalCount() > 0;
    }

    public long getWindowsDevicesTransferCount() {
        return windowsTransferCount;
    }

    public boolean isShowWindowsDevicesSpinnerInProgess() {
        return isShowWindowsDevicesInProgess() && !isExportFinished();
    }

    public boolean isShowWindowsDevicesInProgess() {
        return isShowWindowsDevices() && getWindowsDevicesTransferCount() < getWindowsDevicesTotalCount();
    }

    public boolean isShowWindowsDevicesDone() {
        return isShowWindowsDevices() && getWindowsDevicesTransferCount() == getWindowsDevicesTotalCount();
    }

    /**
     * The Chrome rows follow the same rules, using the Chrome counters.
     */
    public long getChromeDevicesTotalCount() {
        return chromeTransferCount + chromeNotStartedCount;
    }

    boolean isShowChromeDevices() {
        return getChromeDevicesTotalCount() > 0;
    }

    public long getChromeDevicesTransferCount() {
        return chromeTransferCount;
    }

    public boolean isShowChromeDevicesSpinnerInProgess() {
        return isShowChromeDevicesInProgess() && !isExportFinished();
    }

    public boolean isShowChromeDevicesInProgess() {
        return isShowChromeDevices() && getChromeDevicesTransferCount() < getChromeDevicesTotalCount();
    }

    public boolean isShowChromeDevicesDone() {
        return isShowChromeDevices() && getChromeDevicesTransferCount() == getChromeDevicesTotalCount();
    }

    public boolean isExportExist() {
        return centralExportProvider.isPresent();
    }

    /**
     * True while an export exists and its state is one of POLLING_STATES.
     */
    public boolean isPollingActive() {
        return centralExportProvider.isPresent() && POLLING_STATES.contains(centralExportProvider.get().getProgressState());
    }

    public boolean isShowAbortMigrationDialog() {
        return showAbortMigrationDialog;
    }

    /**
     * The wait-for-sync counters appear only when positive and exist for Android, Chrome and iOS
     * only.
     */
    public boolean isShowAndroidWaitForCentralSyncCount() {
        return getAndroidWaitForCentralSyncCount() > 0;
    }

    public long getAndroidWaitForCentralSyncCount() {
        return androidWaitForCentralSyncCount;
    }

    public boolean isShowChromeWaitForCentralSyncCount() {
        return getChromeWaitForCentralSyncCount() > 0;
    }

    public long getChromeWaitForCentralSyncCount() {
        return chromeWaitForCentralSyncCount;
    }

    public boolean isShowIosWaitForCentralSyncCount() {
        return getIosWaitForCentralSyncCount() > 0;
    }

    public long getIosWaitForCentralSyncCount() {
        return iosWaitForCentralSyncCount;
    }

    public boolean isAppleDepActive() {
        return appleDepActive;
    }

    /**
     * A null or "not.started" state counts as not finished; any other value counts as finished.
     */
    public boolean isDepSyncFinished() {
        return appleDepSynchronizationState != null && !"not.started".equals(appleDepSynchronizationState);
    }

    /**
     * Success only for the exact value "success".
     */
    public boolean isDepSyncSuccess() {
        return isDepSyncFinished() && "success".equals(appleDepSynchronizationState);
    }

    /**
     * Any finished state other than "success" counts as failed.
     */
    public boolean isDepSyncFailed() {
        return isDepSyncFinished() && !"success".equals(appleDepSynchronizationState);
    }

    /**
     * The repair button appears once no app binary is waiting and at least one app carries the
     * failed marker.
     */
    public boolean isShowFailedAppMigrationRepairButton() {
        return this.appsWaitingForMigration == 0 && isShowFailedApps();
    }

    /**
     * Same condition for documents, using the document waiting count and failed list.
     */
    public boolean isShowFailedDocumentMigrationRepairButton() {
        return this.documentsWaitingForMigration == 0 && isShowFailedDocuments();
    }

    public boolean isShowRepairFailedAppsDialog() {
        return showRepairFailedAppsDialog;
    }

    public boolean isShowRepairFailedDocumentsDialog() {
        return showRepairFailedDocumentsDialog;
    }

    /**
     * Returns the same list that onConfirmRepairFailedAppsDialog passes to the service.
     */
    public List<App> getFailedApps() {
        return failedApps;
    }

    public List<ManagedDocument> getFailedDocuments() {
        return failedDocuments;
    }

    public boolean isStartPolling() {
        return startPolling;
    }

    public void setStartPolling(boolean startPolling) {
        this.startPolling = startPolling;
    }

    public void setShowAbortMigrationDialog(boolean showAbortMigrationDialog) {
        this.showAbortMigrationDialog = showAbortMigrationDialog;
    }

    public boolean isUserConfirmedAbortMigration() {
        return userConfirmedAbortMigration;
    }

    public void setUserConfirmedAbortMigration(boolean userConfirmedAbortMigration) {
        this.userConfirmedAbortMigration = userConfirmedAbortMigration;
    }

    public boolean isApnsCertExpired() {
        return apnsCertExpired;
    }

    public boolean isApnsCertRevoked() {
        return apnsCertRevoked;
    }

    /**
     * Builds the localized expired-certificate message, inserting the URL of the APNS tab in the
     * Apple setup page as its parameter.
     */
    public String getApnsExpiredMessage() {
        return Utilities.getLocalizedMessage("header_apnsCertExpired_central_migration_wizard",
                new String[]{AppleSetupTabsBean.AppleSetupTabs.APNS.buildUrlToTab()});
    }

    /**
     * Same as the expired message, using the revoked-certificate message key.
     */
    public String getApnsRevokedMessage() {
        return Utilities.getLocalizedMessage("errordescr_server_iosmdm_apns_cert_revoked_wizard",
                new String[]{AppleSetupTabsBean.AppleSetupTabs.APNS.buildUrlToTab()});
    }
}
