package com.dalvavio.mobilecontrol.server.adminui.devices.appledep;

import com.dalvavio.mobilecontrol.server.adminui.appledep.AppleDepSessionBean;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDevice;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepWebserviceInterface;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepInvalidServerTokenException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepSessionExpiredException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepWebserviceException;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.response.DefineAndAssignProfileResponse;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.response.ProfileResponse;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.appledep.AppleDepDeviceService;
import com.dalvavio.mobilecontrol.server.session.service.appledep.AppleDepProfileService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.event.FlowEvent;

/**
 * Backing bean for apple dep devices list.
 */
@Named("appleDepDeviceListManager")
@ViewScoped
@SuppressWarnings("squid:S1192") // many String literals for the same value
public class AppleDepDeviceListManager implements Serializable {

    private static final long serialVersionUID = 2958972580902013131L;
    private static final Logger LOGGER = Logger.getLogger(AppleDepDeviceListManager.class);


    // flags to set the focus via PrimeFaces
    public static final String SET_FOCUS_PLATFORMSELECT = "setNextFocusElement('listAppleDepDevicesForm:platformsprofiles:0')";
    public static final String SET_FOCUS_PACKAGE_CHOOSER = "setNextFocusElement('listAppleDepDevicesForm:packageChooserProfiles')";
    public static final String SET_FOCUS_FINISHBTN = "setNextFocusElement('listAppleDepDevicesForm:wizardInstallProfileFinishBtn')";

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private AppleDepDeviceService appleDepDeviceService;

    @Inject
    private AppleDepProfileService appleDepProfileService;

    @Inject
    private AppleDepWebserviceInterface appleDepWebservice;

    @Inject
    private AppleDepSessionBean depSession;

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    private CustomerService customerService;

    @Inject
    private UserBean userBean;

    @Inject
    protected PrimeFaces primeFaces;


    static final String MULTI_WIZARD_SUFFIX_PROFILE = "Profile";
    static final String MULTI_WIZARD_PLATFORM = "multipleWizardPlatform";
    static final String MULTI_WIZARD_PACKAGE = "multipleWizardPackage";
    static final String MULTI_WIZARD_FINISH = "multipleWizardFinish";

    private List<AppleDepDevice> depDevices;
    protected List<AppleDepDevice> selectedDepDevices;
    protected List<AppleDepDevice> selectedIosDepDevices;
    protected List<AppleDepDevice> selectedMacOsDepDevices;
    private List<AppleDepDevice> multipleAssignDevices;
    private List<AppleDepDevice> filteredDepDevices;
    private List<SelectItem> selectableProfilesToAssign;
    protected List<SelectItem> multipleAssignAvailablePlatforms;
    protected boolean allDeviceHaveSamePlatform;
    protected List<SelectItem> multipleAssignAvailableProfiles;
    private boolean currentlyFiltering;
    private boolean showAssignProfileDialog;
    protected boolean showMultipleAssignProfileDialog;
    private boolean showRemoveProfileAssignmentDialog;
    protected String selectedProfileToAssign;
    Date lastSynchronization;
    protected String multipleAssignSelectedPlatform;
    protected long multipleAssignFeasibleDeviceCount;
    protected long selectedMacosDepDeviceCount;
    protected AppleDepProfile multipleAssignSelectedProfile;
    protected long selectedDepDeviceCount;

    boolean syncInProgress;

    protected boolean showMultipleAssignWizardNextButton;

    protected boolean showMultipleAssignWizardBackButton;

    protected boolean showMultipleAssignWizardFinishButton;

    protected int stepsMultipleAssignProfileActiveIndex;


    /**
     * Initializes the backing bean.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // The license check runs before any other setup of this bean.
        userBean.checkSmcLicense(LOGGER);

        selectedDepDevices = new ArrayList<>();
        currentlyFiltering = false;

        // authentication against apple dep server
        depSession.authenticate();

        // An error message is shown if terms must be accepted, but loading still continues.
        if (depSession.isAcceptTermsRequired()) {
            Utilities.addGlobalMessageToContext("apple_dep_accept_terms_and_conditions", FacesMessage.SEVERITY_ERROR);
        }

        // Users in an MTA account or without browse rights are redirected. Setup stops here, so
        // the device list and sync state are not loaded.
        if (sessionInformation.isMtaWorkingInMtaAccount() ||
                !SecurityUtilities.hasUserSufficientRights("APPLE_DEP_DEVICE_BROWSE", false)) {

            LOGGER.error("user has insufficient rights. rejecting access.");
            facesContextService.displayErrorOccuredMessage();
            facesContextService.navigateToPage("/content/index.xhtml");
            return;
        }

        try {
            depDevices = appleDepDeviceService.list();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load apple dep device list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e);
            facesContextService.displayErrorOccuredMessage();
            // After a database error, an empty list keeps the table renderable.
            depDevices = new ArrayList<>();
        }

        String lastSyncTimestampStr = customerService.getCustomerPropertyValue(sessionInformation.getCurrentCustomerId(), "apple.dep.deviceSyncLastTimestamp");
        try {
            // A missing or non-numeric property value (Long.parseLong rejects null too) means no
            // sync has happened yet, so the getter returns null.
            lastSynchronization = new Date(Long.parseLong(lastSyncTimestampStr));
        } catch (Exception ignored) {
            // ok, not given
            lastSynchronization = null;
        }

        // The sync flag is read from the customer property, so a sync started in another view also
        // blocks a new one.
        syncInProgress = BooleanParser.isValueTrue(
                customerService.getCustomerPropertyValue(
                        sessionInformation.getCurrentCustomerId(),
                        "apple.dep.deviceSyncInProgress"));

    }

    /**
     * On navigate back to devices list view.
     *
     * @return the devices list view url
     */
    public String onBackToDevices() {
        LOGGER.debug("onBackToDevices()");

        RequestUrlBuilder rub = new RequestUrlBuilder("/content/devices/listDevices.xhtml");
        // faces-redirect makes this a redirect, so the target page is requested anew.
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /**
     * Enable filter flag before the table is filtered.
     */
    public void onHandleDataTableFilter() {
        // Filtering clears the selection, so rows that are hidden by the filter cannot stay
        // selected.
        selectedDepDevices = new ArrayList<>();
        currentlyFiltering = true;
    }

    /**
     * Disable filter flag after the table was filtered.
     */
    public void onDataTableFilter(AjaxBehaviorEvent event) {
        // The selection is cleared again once filtering is done.
        selectedDepDevices = new ArrayList<>();
        currentlyFiltering = false;
    }

    /**
     * Checks whether a dep device profile may be assigned to selected devices.
     *
     * @param methodCallByUi whether called by UI, implications: if rights insufficient, no error messages will
     *                       be shown
     *
     * @return true, if it is allowed to assign a dep device profile to devices
     */
    public boolean checkAssignProfile(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("APPLE_DEP_DEVICE_DEP_PROFILE_ASSIGNMENT", methodCallByUi);
    }

    /**
     * When clicking the assign profile button, the dialog open flag is set to true, that the modal dialog will show up.
     *
     * @return the empty string to stay on the page
     */
    public String onAssignProfile() {
        LOGGER.debug("onAssignProfile()");
        if (!checkAssignProfile(false)) {
            return "";
        }

        try {
            List<AppleDepProfile> depProfiles = appleDepProfileService.list();
            // Double quotes in profile names are replaced by two single quotes, for example ab"c
            // becomes ab''c. The item is enabled and its label escaped (arguments: description
            // null, disabled false, escape true).
            selectableProfilesToAssign = depProfiles.stream()
                    .map(depProfile -> new SelectItem(depProfile.getProfileUUID(), StringUtils.replace(depProfile.getProfileName(), "\"", "''"), null, false, true))
                    .collect(Collectors.toCollection(ArrayList::new));

            if (!selectableProfilesToAssign.isEmpty()) {
                // The first profile is preselected, so confirming without a choice still has a
                // value.
                this.selectedProfileToAssign = (String) selectableProfilesToAssign.get(0).getValue();
                showAssignProfileDialog = true;
            } else {
                // The dialog stays closed when there is no profile to assign.
                facesContextService.addGlobalMessageToContext("inv_devices_appleDepDevices_assignProfile_noProfileToAssignAvailable", FacesMessage.SEVERITY_ERROR);
            }

        } catch (PersistenceOperationException e) {
            facesContextService.addGlobalMessageToContext("inv_devices_appleDepDevices_assignProfile_couldNotLoadProfileList", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not assign profile - database error", e);
        }
        return "";
    }

    public String onConfirmAssignProfile() {
        LOGGER.debug("onConfirmAssignProfile()");

        if (!checkAssignProfile(false)) {
            return "";
        }

        List<String> serialNumbers;
        // The serial numbers come from the platform subset built in the wizard's package-to-finish
        // transition, not from selectedDepDevices. The wizard must pass that step before this
        // runs.
        if (OsPlatform.ios.toString().equals(multipleAssignSelectedPlatform)) {
            serialNumbers = selectedIosDepDevices.stream().map(AppleDepDevice::getSerialNumber).collect(Collectors.toList());
        } else {
            serialNumbers = selectedMacOsDepDevices.stream().map(AppleDepDevice::getSerialNumber).collect(Collectors.toList());
        }

        try {
            DefineAndAssignProfileResponse response;
            // Retries once after an expired session: invalidate the token, authenticate again,
            // then repeat the same call. A second failure is not retried and is handled by the
            // outer catches.
            try {
                response = appleDepWebservice.assignProfile(depSession.getAccessToken(), selectedProfileToAssign, serialNumbers);
            } catch (AppleDepSessionExpiredException e) {
                ExceptionConstants.handleKnownException(LOGGER, e, "session expired - will retry again");
                depSession.invalidateAccessToken();
                depSession.authenticate();
                response = appleDepWebservice.assignProfile(depSession.getAccessToken(), selectedProfileToAssign, serialNumbers);
            }

            // Any status other than the exact string "SUCCESS" counts as failed. Only the serial
            // numbers that came back in the response are checked, so a device absent from the
            // response is neither reported nor persisted.
            List<String> serialNumbersOfFailedDevices = response.getStatusBySerialNumber().entrySet().stream()
                    .filter(status -> !"SUCCESS".equals(status.getValue()))
                    .map(status -> status.getKey())
                    .collect(Collectors.toList());
            if (!serialNumbersOfFailedDevices.isEmpty()) {
                String serialNumbersFailed = serialNumbersOfFailedDevices.stream().collect(Collectors.joining(", "));
                facesContextService.addGlobalMessageToContext("inv_devices_appleDepDevices_assignProfile_someDevicesFailed",
                        new String[]{serialNumbersFailed}, FacesMessage.SEVERITY_ERROR);
                LOGGER.error("Could not assign profile to all selected devices. Serial numbers of failed devices: " + serialNumbersFailed);
            }
            // The success message is added even when some devices failed, so both messages can
            // show at once.
            facesContextService.addGlobalMessageToContext("inv_devices_appleDepDevices_assignProfile_success", FacesMessage.SEVERITY_INFO);

            // Only serial numbers the webservice confirmed are written to the database. The local
            // profile assignment therefore matches the remote state, even after a partial failure.
            List<String> serialNumbersOfSucceededDevices = response.getStatusBySerialNumber().entrySet().stream()
                    .filter(status -> "SUCCESS".equals(status.getValue()))
                    .map(status -> status.getKey())
                    .collect(Collectors.toList());
            // This runs after the remote call, so a database failure here falls into the generic
            // catch below. The remote assignment stays in place.
            appleDepDeviceService.assignProfileToDevices(selectedProfileToAssign, serialNumbersOfSucceededDevices);

            resetAssignProfileMembers();

        } catch (AppleDepInvalidServerTokenException | AppleDepWebserviceException e) {
            LOGGER.error(String.format("%s: %s",
                    "could not assign DEP profile to selected devices for " + sessionInformation.obfuscateLoggedInUserName() + " - webservice exception",
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayErrorOccuredMessage();
        } catch (Exception e) {
            LOGGER.error("could not update database status for selected devices for " + sessionInformation.obfuscateLoggedInUserName(), e);
            facesContextService.displayErrorOccuredMessage();
        }

        return navigateToDepDeviceList();
    }

    public String onCancelAssignProfile() {
        LOGGER.debug("onCancelAssignProfile()");
        resetAssignProfileMembers();

        return "";
    }

    /**
     * Checks whether a dep device profile may be unassigned from selected devices.
     *
     * @param methodCallByUi whether called by UI, implications: if rights insufficient, no error messages will
     *                       be shown
     *
     * @return true, if it is allowed to unassign a dep device profile from devices
     */
    public boolean checkRemoveProfileAssignment(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("APPLE_DEP_DEVICE_DEP_PROFILE_REMOVE_ASSIGNMENT", methodCallByUi);
    }

    /**
     * Sets the remove profile assignment dialog visible.
     *
     * @return the empty string to do nothing
     */
    public String onRemoveProfileAssignment() {
        LOGGER.debug("onRemoveProfileAssignment()");

        if (!checkRemoveProfileAssignment(false)) {
            return "";
        }

        showRemoveProfileAssignmentDialog = true;

        return "";
    }

    /**
     * Removes the dep profile from selected devices remotely.
     *
     * @return the dep device list view url
     */
    public String onConfirmRemoveProfileAssignment() {
        LOGGER.debug("onRemoveProfileAssignment()");

        if (!checkRemoveProfileAssignment(false)) {
            return "";
        }


        // Unlike assign, removal works on every selected device, with no split by platform.
        List<String> serialNumbers = getSerialNumbersOfSelectedDevices();

        try {
            ProfileResponse response;
            // Retries once after an expired session, as in assign. A second failure goes to the
            // outer catches.
            try {
                response = appleDepWebservice.removeProfile(depSession.getAccessToken(), serialNumbers);
            } catch (AppleDepSessionExpiredException e) {
                ExceptionConstants.handleKnownException(LOGGER, e, "session expired - will retry again");
                depSession.invalidateAccessToken();
                depSession.authenticate();
                response = appleDepWebservice.removeProfile(depSession.getAccessToken(), serialNumbers);
            }

            // Any status other than "SUCCESS" counts as failed. The success message below is still
            // added.
            List<String> serialNumbersOfFailedDevices = response.getStatusBySerialNumber().entrySet().stream()
                    .filter(status -> !"SUCCESS".equals(status.getValue()))
                    .map(status -> status.getKey())
                    .collect(Collectors.toList());
            if (!serialNumbersOfFailedDevices.isEmpty()) {
                String serialNumbersFailed = serialNumbersOfFailedDevices.stream().collect(Collectors.joining(", "));
                facesContextService.addGlobalMessageToContext("inv_devices_appleDepDevices_removeProfileAssigment_someDevicesFailed",
                        new String[]{serialNumbersFailed}, FacesMessage.SEVERITY_ERROR);
                LOGGER.error("Could not remove profile from all selected devices. Serial numbers of failed devices: " + serialNumbersFailed);
            }
            facesContextService.addGlobalMessageToContext("inv_devices_appleDepDevices_removeProfileAssigment_success", FacesMessage.SEVERITY_INFO);

            // Only devices the webservice confirmed lose their profile in the database.
            List<String> serialNumbersOfSucceededDevices = response.getStatusBySerialNumber().entrySet().stream()
                    .filter(status -> "SUCCESS".equals(status.getValue()))
                    .map(status -> status.getKey())
                    .collect(Collectors.toList());
            appleDepDeviceService.removeProfileFromDevices(serialNumbersOfSucceededDevices);

            resetRemoveProfileAssignmentMembers();

        } catch (AppleDepInvalidServerTokenException | AppleDepWebserviceException e) {
            LOGGER.error(String.format("%s: %s",
                    "could not remove DEP profile from selected devices for " + sessionInformation.obfuscateLoggedInUserName() + " - webservice exception",
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayErrorOccuredMessage();
        } catch (Exception e) {
            LOGGER.error("could not update database status for selected devices for " + sessionInformation.obfuscateLoggedInUserName(), e);
            facesContextService.displayErrorOccuredMessage();
        }

        return navigateToDepDeviceList();
    }

    public String onCancelRemoveProfileAssignment() {
        LOGGER.debug("onCancelRemoveProfileAssignment()");
        resetRemoveProfileAssignmentMembers();
        return "";
    }

    /**
     * Check whether the gui should display the link to navigate to the device show page.
     *
     * @param methodCallByUi the method call by ui
     *
     * @return true if the user has sufficient rights to show a dep device
     */
    public boolean checkShowDepDevice(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("APPLE_DEP_DEVICE_SHOW", methodCallByUi);
    }

    /**
     * Callback to navigate to the device details page.
     *
     * @param serialNumber serial number of the dep device
     *
     * @return the device view page
     *
     * @throws IOException declared for navigation errors
     */
    public String onShowDepDevice(String serialNumber) throws IOException {
        LOGGER.debug("onShowDevice()");

        if (!checkShowDepDevice(false)) {
            return "";
        }

        RequestUrlBuilder rub = new RequestUrlBuilder("/content/devices/showAppleDepDevice.xhtml");
        // The serial number is passed as a request parameter to the details page.
        rub.addParameter("serialNumber", serialNumber);
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /**
     * Check if it is allowed to perform a synchronization.
     *
     * @param methodCallByUi unused
     *
     * @return true, if no synchronization is currently running
     */
    public boolean checkSync(boolean methodCallByUi) {
        // Only the running sync state matters. methodCallByUi is ignored and no rights are checked
        // here.
        return !syncInProgress;
    }

    /**
     * Callback to synchronize devices with apple dep server.
     *
     * @return the empty string to stay on the page
     */
    public String onSync() {

        if (!checkSync(false)) {
            return "";
        }

        // persist sync start
        appleDepDeviceService.setLastSyncTimestamp();
        syncInProgress = true;
        lastSynchronization = new Date();
        // start the asynchronous synchronization
        appleDepDeviceService.synchronizeAppleDepDevicesForCustomerAsync();
        facesContextService.addGlobalMessageToContext("inv_devices_appleDepDevices_synchronizationStarted", FacesMessage.SEVERITY_INFO);

        return "";
    }

    /**
     * When clicking the assign profile button, the dialog open flag is set to true, that the modal dialog will show up.
     *
     * @return the empty string to stay on the page
     */
    public String onMultipleAssignProfile() {
        LOGGER.debug("onMultipleAssignProfile()");

        if (!checkAssignProfile(false)) {
            return "";
        }

        // This must run first, because the branching below depends on the list it builds and on
        // the default platform it sets.
        initializeMultipleAssignAvailablePlatforms(); // init available platforms

        // assign profiles is allowed -> show dialog
        showMultipleAssignProfileDialog = true;

        // reset wizard buttons
        showMultipleAssignWizardBackButton = false;
        showMultipleAssignWizardFinishButton = false;

        // if no platforms are available -> the other wizard elements will not be shown
        if (CollectionUtils.isEmpty(multipleAssignAvailablePlatforms)) {
            showMultipleAssignWizardNextButton = false;

        } else if (multipleAssignAvailablePlatforms.size() == 1) {
            // we only have one platform for selected devices -> immediately skip to next step (profile selection)
            multipleAssignSelectedPlatform = (String) multipleAssignAvailablePlatforms.get(0).getValue();

            // set marker that the platforms can be skipped in wizard
            allDeviceHaveSamePlatform = true;

            // init profile select items for selected platform
            initMultiAssignProfileSelectItems();

            // These repeat the resets above, because initMultiAssignProfileSelectItems sets the
            // back button to true.
            showMultipleAssignWizardBackButton = false;
            showMultipleAssignWizardFinishButton = false;

            primeFaces.executeScript(SET_FOCUS_PACKAGE_CHOOSER);

            // With only one platform, the wizard opens directly on the profile step (index 1) and
            // the platform step is skipped.
            stepsMultipleAssignProfileActiveIndex = 1;
        } else {
            // devices of both platforms selected -> the platform has to be chosen first
            allDeviceHaveSamePlatform = false;
            showMultipleAssignWizardNextButton = true;


            primeFaces.executeScript(SET_FOCUS_PLATFORMSELECT);

            stepsMultipleAssignProfileActiveIndex = 0;
        }
        return "";
    }

    /**
     * Close dialogs and reset data regarding selected devices and selected profile.
     */
    public void onCloseMultipleAssignProfileDialog() {
        // This resets the wizard to its initial state. The next button is set to true, ready for
        // the platform step.
        multipleAssignFeasibleDeviceCount = 0;
        selectedProfileToAssign = null;
        multipleAssignSelectedPlatform = "";
        showMultipleAssignWizardBackButton = false;
        showMultipleAssignWizardNextButton = true;
        showMultipleAssignWizardFinishButton = false;
        showMultipleAssignProfileDialog = false;
    }

    /**
     * Advance wizard flow forwards or backwards (on back-button clicks) through the dialog.
     *
     * @param event the event which gives the info of the current step
     *
     * @return the next step
     */
    @SuppressWarnings("squid:S1192") // many used constants ...
    public String handleMultipleAssignProfileWizardFlow(FlowEvent event) {
        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        // Wizard step ids are the base name plus the suffix, for example
        // "multipleWizardPlatformProfile". They must match the tab ids of the wizard in the view.
        String platformStep = MULTI_WIZARD_PLATFORM + MULTI_WIZARD_SUFFIX_PROFILE;
        String packageStep = MULTI_WIZARD_PACKAGE + MULTI_WIZARD_SUFFIX_PROFILE;
        String finalStep = MULTI_WIZARD_FINISH + MULTI_WIZARD_SUFFIX_PROFILE;

        if (platformStep.equals(oldStep) && packageStep.equals(newStep)) {
            // -> 1st step -> 2nd step (advance from platform to profile chooser)
            initMultiAssignProfileSelectItems();
            stepsMultipleAssignProfileActiveIndex = 1;
            primeFaces.executeScript(SET_FOCUS_PACKAGE_CHOOSER);
            return packageStep;

        } else if (packageStep.equals(oldStep) && finalStep.equals(newStep)) {
            // This is the total selection, while multipleAssignFeasibleDeviceCount counts only
            // devices of the chosen platform. For example, 5 selected with 2 Macs and iOS chosen
            // gives a total of 5 and a feasible count of 3.
            selectedDepDeviceCount = selectedDepDevices.size();
            // collect the selected devices matching the selected platform
            if (String.valueOf(OsPlatform.ios).equals(multipleAssignSelectedPlatform)) {
                // pre-calculate for ios devices
                Predicate<AppleDepDevice> predPlatformIos = dev -> !"Mac".equalsIgnoreCase(dev.getDeviceFamily());
                selectedIosDepDevices = selectedDepDevices.stream()
                        .filter(predPlatformIos)
                        .collect(Collectors.toList());
                multipleAssignFeasibleDeviceCount = selectedIosDepDevices.size();
            } else {
                // pre-calculate for macos devices
                Predicate<AppleDepDevice> predPlatformMacos = dev -> "Mac".equalsIgnoreCase(dev.getDeviceFamily());
                selectedMacOsDepDevices = selectedDepDevices.stream()
                        .filter(predPlatformMacos)
                        .collect(Collectors.toList());
                multipleAssignFeasibleDeviceCount = selectedMacOsDepDevices.size();
            }

            // -> 2nd step -> last step
            showMultipleAssignWizardBackButton = true;
            showMultipleAssignWizardNextButton = false;
            showMultipleAssignWizardFinishButton = true;
            stepsMultipleAssignProfileActiveIndex = 2;

            primeFaces.executeScript(SET_FOCUS_FINISHBTN);

            return finalStep;

        } else if (finalStep.equals(oldStep) && packageStep.equals(newStep)) {
            // last step -> before last step

            if (!allDeviceHaveSamePlatform) {
                // devices of two platforms selected -> user can go back to the platform step
                showMultipleAssignWizardBackButton = true;

            } else {
                // not necessary to go back to platform selection, since only one type of platform is available
                //  -> and user is already at second step
                showMultipleAssignWizardBackButton = false;
            }
            showMultipleAssignWizardNextButton = true;
            showMultipleAssignWizardFinishButton = false;

            stepsMultipleAssignProfileActiveIndex = 1;

            primeFaces.executeScript(SET_FOCUS_PACKAGE_CHOOSER);

            return packageStep;

        } else if (packageStep.equals(oldStep) && platformStep.equals(newStep)) {
            // second step -> first step
            showMultipleAssignWizardBackButton = false;
            showMultipleAssignWizardNextButton = true;
            showMultipleAssignWizardFinishButton = false;

            stepsMultipleAssignProfileActiveIndex = 0;

            primeFaces.executeScript(SET_FOCUS_PLATFORMSELECT);
            return platformStep;
        }

        // Transitions not listed above pass through unchanged, and the button flags and step index
        // are left as they are.
        return newStep;
    }

    /**
     * Initialize the profile select items according to the selected platform.
     */
    private void initMultiAssignProfileSelectItems() {
        // the second dialog element (first step is told to be 0) -> select the profile from available profile list
        if (String.valueOf(OsPlatform.ios).equals(multipleAssignSelectedPlatform)) {
            // Any value other than the iOS string, including "" after the dialog is closed,
            // selects macOS profiles.
            multipleAssignAvailableProfiles = createAppleDepProfiles(OsPlatform.ios);
        } else {
            multipleAssignAvailableProfiles = createAppleDepProfiles(OsPlatform.macos);
        }
        showMultipleAssignWizardBackButton = true;

        // With no profile for the platform, the user cannot advance past this step.
        if (CollectionUtils.isEmpty(multipleAssignAvailableProfiles)) {
            // if no profile is available -> the other wizard elements will not be shown
            showMultipleAssignWizardNextButton = false;
        } else {
            showMultipleAssignWizardNextButton = true;
        }

        showMultipleAssignWizardFinishButton = false;
    }

    /**
     * Assigns the selected profile and closes the wizard dialog.
     *
     * @return the dep device list page
     */
    public String onFinishMultiAssignProfile() {
        // The returned navigation outcome is ignored. The dialog is always closed and the list
        // reloaded, even when the assignment failed.
        onConfirmAssignProfile();
        onCloseMultipleAssignProfileDialog();

        return navigateToDepDeviceList();
    }

    /**
     * Check whether the multiple device actions toolbar should be displayed.
     * <p>
     * Note, that displaying the tool bar means, that some action (single or multiple) is allowed for the current
     * user.
     *
     * @param methodCallByUi the method call by ui
     *
     * @return true if a single or multiple action toolbar should be displayed
     */
    public boolean checkShowMultipleDeviceActions(boolean methodCallByUi) {
        // The toolbar is shown if at least one of the assign or remove rights is present.
        return checkAssignProfile(methodCallByUi) ||
                checkRemoveProfileAssignment(methodCallByUi);
    }

    /**
     * Determine all available platforms for all selected devices. Possible values are ios and macos.
     */
    protected void initializeMultipleAssignAvailablePlatforms() {
        multipleAssignAvailablePlatforms = new ArrayList<>();

        // iOS is added first, so when both platforms are present it becomes the default selection
        // below.
        if (selectedDepDevices.stream().anyMatch(dev -> !"Mac".equalsIgnoreCase(dev.getDeviceFamily())))
            multipleAssignAvailablePlatforms.add(new SelectItem(String.valueOf(OsPlatform.ios), Utilities.getLocalizedMessage("platform_ios")));
        if (selectedDepDevices.stream().anyMatch(dev -> "Mac".equalsIgnoreCase(dev.getDeviceFamily())))
            multipleAssignAvailablePlatforms.add(new SelectItem(String.valueOf(OsPlatform.macos), Utilities.getLocalizedMessage("platform_macos")));

        // With no selection the list stays empty, and the previous selected platform is kept.
        if (CollectionUtils.isNotEmpty(multipleAssignAvailablePlatforms))
            multipleAssignSelectedPlatform = String.valueOf(multipleAssignAvailablePlatforms.get(0).getValue());
    }

    /**
     * Return the name of the dep profile which is related to the given dep device, if it exists and is related
     * somehow.
     *
     * @param depDevice the dep device
     *
     * @return the name of the related dep profile, otherwise the empty string
     */
    public String getRelatedProfileName(AppleDepDevice depDevice) {
        AppleDepProfile depProfile = depDevice.getDepProfile();
        // Devices without a profile show an empty string instead of null.
        return depProfile != null ? depProfile.getProfileName() : "";
    }

    /**
     * Return the name of the device which is related to the given dep device, if it exists and is related
     * somehow.
     *
     * @param depDevice the dep device
     *
     * @return the name of the related device, otherwise the empty string
     */
    public String getRelatedDeviceName(AppleDepDevice depDevice) {
        Device device = depDevice.getDevice();
        // Devices without a linked device show an empty string.
        return device != null ? device.getName() : "";
    }

    /**
     * Collect serial numbers of all selected devices.
     *
     * @return the serial numbers of the selected devices
     */
    protected List<String> getSerialNumbersOfSelectedDevices() {
        return selectedDepDevices.stream()
                .map(device -> device.getSerialNumber())
                .collect(Collectors.toList());
    }

    /**
     * This clears the single-assign dialog state after a confirm or cancel. The wizard state is
     * reset separately in onCloseMultipleAssignProfileDialog.
     */
    protected void resetAssignProfileMembers() {
        selectedProfileToAssign = null;
        selectableProfilesToAssign = null;
        showAssignProfileDialog = false;
    }

    protected void resetRemoveProfileAssignmentMembers() {
        showRemoveProfileAssignmentDialog = false;
    }

    /**
     * Navigates to the dep device list page and triggers a data refresh.
     *
     * @return the next page to navigate to
     */
    protected String navigateToDepDeviceList() {
        // The redirect recreates this view-scoped bean, so init reloads the device list.
        RequestUrlBuilder rub = new RequestUrlBuilder("/content/devices/listAppleDepDevices.xhtml");
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    protected List<SelectItem> createAppleDepProfiles(OsPlatform platform) {
        List<SelectItem> selectItems = appleDepProfileService.list().stream()
                .filter(profile -> platform.equals(profile.getPlatform()))
                .map(profile -> new SelectItem(profile.getProfileUUID(), StringUtils.replace(profile.getProfileName(), "\"", "''"), null, false, true))
                .collect(Collectors.toList());

        return selectItems;
    }

    public List<AppleDepDevice> getDepDevices() {
        return depDevices;
    }

    public List<AppleDepDevice> getSelectedDepDevices() {
        return selectedDepDevices;
    }

    public void setSelectedDepDevices(List<AppleDepDevice> selectedDepDevices) {
        this.selectedDepDevices = selectedDepDevices;
    }

    public List<AppleDepDevice> getFilteredDepDevices() {
        return filteredDepDevices;
    }

    public void setFilteredDepDevices(List<AppleDepDevice> filteredDepDevices) {
        this.filteredDepDevices = filteredDepDevices;
    }

    public boolean isCurrentlyFiltering() {
        return currentlyFiltering;
    }

    public String getSelectedProfileToAssign() {
        return selectedProfileToAssign;
    }

    public void setSelectedProfileToAssign(String selectedProfileToAssign) {
        this.selectedProfileToAssign = selectedProfileToAssign;
    }

    public List<SelectItem> getSelectableProfilesToAssign() {
        return selectableProfilesToAssign;
    }

    public boolean isShowAssignProfileDialog() {
        return showAssignProfileDialog;
    }

    public boolean isShowRemoveProfileAssignmentDialog() {
        return showRemoveProfileAssignmentDialog;
    }

    public Date getLastSynchronization() {
        if (lastSynchronization == null) {
            return null;
        }
        // This returns a copy, so callers cannot change the stored date.
        return new Date(lastSynchronization.getTime());
    }

    public List<SelectItem> getMultipleAssignAvailablePlatforms() {
        return multipleAssignAvailablePlatforms;
    }

    public void setMultipleAssignAvailablePlatforms(List<SelectItem> multipleAssignAvailablePlatforms) {
        this.multipleAssignAvailablePlatforms = multipleAssignAvailablePlatforms;
    }

    public String getMultipleAssignSelectedPlatform() {
        return multipleAssignSelectedPlatform;
    }

    public void setMultipleAssignSelectedPlatform(String multipleAssignSelectedPlatform) {
        this.multipleAssignSelectedPlatform = multipleAssignSelectedPlatform;
    }

    public boolean isShowMultipleAssignProfileDialog() {
        return showMultipleAssignProfileDialog;
    }

    public void setShowMultipleAssignProfileDialog(boolean showMultipleAssignProfileDialog) {
        this.showMultipleAssignProfileDialog = showMultipleAssignProfileDialog;
    }

    public boolean isShowMultipleAssignWizardNextButton() {
        return showMultipleAssignWizardNextButton;
    }

    public void setShowMultipleAssignWizardNextButton(boolean showMultipleAssignWizardNextButton) {
        this.showMultipleAssignWizardNextButton = showMultipleAssignWizardNextButton;
    }

    public boolean isShowMultipleAssignWizardBackButton() {
        return showMultipleAssignWizardBackButton;
    }

    public void setShowMultipleAssignWizardBackButton(boolean showMultipleAssignWizardBackButton) {
        this.showMultipleAssignWizardBackButton = showMultipleAssignWizardBackButton;
    }

    public boolean isShowMultipleAssignWizardFinishButton() {
        return showMultipleAssignWizardFinishButton;
    }

    public void setShowMultipleAssignWizardFinishButton(boolean showMultipleAssignWizardFinishButton) {
        this.showMultipleAssignWizardFinishButton = showMultipleAssignWizardFinishButton;
    }

    public List<SelectItem> getMultipleAssignAvailableProfiles() {
        return multipleAssignAvailableProfiles;
    }

    public void setMultipleAssignAvailableProfiles(List<SelectItem> multipleAssignAvailableProfiles) {
        this.multipleAssignAvailableProfiles = multipleAssignAvailableProfiles;
    }

    public long getMultipleAssignFeasibleDeviceCount() {
        return multipleAssignFeasibleDeviceCount;
    }

    public void setMultipleAssignFeasibleDeviceCount(long multipleAssignFeasibleDeviceCount) {
        this.multipleAssignFeasibleDeviceCount = multipleAssignFeasibleDeviceCount;
    }

    public List<AppleDepDevice> getMultipleAssignDevices() {
        return multipleAssignDevices;
    }

    public void setMultipleAssignDevices(List<AppleDepDevice> multipleAssignDevices) {
        this.multipleAssignDevices = multipleAssignDevices;
    }

    public long getSelectedDepDeviceCount() {
        return selectedDepDeviceCount;
    }

    public void setSelectedDepDeviceCount(long selectedDepDeviceCount) {
        this.selectedDepDeviceCount = selectedDepDeviceCount;
    }

    public AppleDepProfile getMultipleAssignSelectedProfile() {
        return multipleAssignSelectedProfile;
    }

    public void setMultipleAssignSelectedProfile(AppleDepProfile multipleAssignSelectedProfile) {
        this.multipleAssignSelectedProfile = multipleAssignSelectedProfile;
    }

    public List<AppleDepDevice> getSelectedIosDepDevices() {
        return selectedIosDepDevices;
    }

    public void setSelectedIosDepDevices(List<AppleDepDevice> selectedIosDepDevices) {
        this.selectedIosDepDevices = selectedIosDepDevices;
    }

    public List<AppleDepDevice> getSelectedMacOsDepDevices() {
        return selectedMacOsDepDevices;
    }

    public void setSelectedMacOsDepDevices(List<AppleDepDevice> selectedMacOsDepDevices) {
        this.selectedMacOsDepDevices = selectedMacOsDepDevices;
    }

    public boolean isAllDeviceHaveSamePlatform() {
        return allDeviceHaveSamePlatform;
    }

    /**
     * Get the steps for the multiple assign profile wizard.
     *
     * @return the steps for the wizard
     */
    public List<String> getWizardMultipleAssignProfileSteps() {
        // The label order must match stepsMultipleAssignProfileActiveIndex: 0 is platform, 1 is
        // profile, 2 is confirm.
        return Arrays.asList(new String[]{
                Utilities.getLocalizedMessage("inv_devices_multiInstall_step_platformSelect"),
                Utilities.getLocalizedMessage("inv_devices_appleDepDevices_step_profileSelect"),
                Utilities.getLocalizedMessage("inv_devices_multiInstall_step_confirmSelect")
        });
    }

    public int getStepsMultipleAssignProfileActiveIndex() {
        return stepsMultipleAssignProfileActiveIndex;
    }
}
