/*
 * Backs a JSF view-scoped settings page that ties a Windows desktop task bundle, a device group
 * and an owner choice to the customer's Windows UEM third-party enrollment configuration. When the
 * bean is created, init checks the UEM endpoint protection feature for the customer. If the
 * feature is available, it reloads the configuration, rebuilds the drop-down lists and preselects
 * the stored device group and Windows desktop task bundle. Saving copies the form selections into
 * the configuration, validates required fields and the user's right, persists the configuration
 * and reloads the view. Reset deletes the configuration and reloads. The configuration, DAOs and
 * context services used here come from AbstractThirdPartySettingsBean.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.microsoft_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractThirdPartySettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.security.BasicFeatureAvailabilityService;
import com.dalvavio.mobilecontrol.server.commons.security.FeatureAvailabilityService;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentPackage;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.taskbundle.TaskBundleService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ViewScoped
@Named("windowsEnrollmentSettingsBean")
public class WindowsEnrollmentSettingsBean extends AbstractThirdPartySettingsBean implements Serializable
{

    private static final long serialVersionUID = -1411290047973051434L;
    private static final Logger LOGGER = Logger.getLogger(WindowsEnrollmentSettingsBean.class);

    /**
     * Enrollment kind this bean edits, handed to inherited code through getThirdPartyType.
     */
    private static final ThirdPartyType THIRD_PARTY_TYPE = ThirdPartyType.UEM_INTEGRATION_WINDOWS;

    @Inject
    private TaskBundleService taskBundleService;
    @Inject
    @BasicFeatureAvailabilityService
    private FeatureAvailabilityService featureService;

    /**
     * Task bundle drop-down options; the first entry has a null value meaning no task bundle.
     * Stays null until refreshSelectables runs.
     */
    private List<SelectItem> selectableWinDesktopTaskBundles;
    /**
     * Bound to the drop-down; null selects the no-task-bundle entry and makes
     * transferSelectedValues remove the Windows desktop package.
     */
    private Long selectedWinDesktopTaskBundleId;

    @PostConstruct
    @Override
    public void init()
    {
        LOGGER.trace("init()");
        // Without the feature for this customer nothing is loaded, so the lists and selection stay
        // null.
        if (! checkShowThirdPartySettings())
        {
            return;
        }
        refreshWinDesktopEnrollmentSettingsView();
    }

    @Override
    public boolean transferSelectedValues()
    {
        // Any exception in the steps below becomes a false result instead of propagating, so
        // callers must check the return value.
        boolean status = true;
        try
        {
            // always use the UEM token.
            getThirdPartyEnrollmentConfiguration().setToken(UEM_TOKEN);
            // Resolves the inherited device group id chosen in the form into the entity the
            // configuration stores.
            getThirdPartyEnrollmentConfiguration().setDeviceGroup(deviceGroupDAO.getById(deviceGroup));

            // A chosen bundle is loaded and attached as the Windows desktop package; with none
            // chosen, the package currently found for windowsdesktop is removed instead.
            if (selectedWinDesktopTaskBundleId != null)
            {
                final TaskBundle tmpTaskBundle = taskBundleService.get(selectedWinDesktopTaskBundleId, false, false);
                getThirdPartyEnrollmentConfiguration().addThirdPartyEnrollmentPackage(tmpTaskBundle);
            }
            else
            {
                getThirdPartyEnrollmentConfiguration().removeThirdPartyEnrollmentPackage(getThirdPartyEnrollmentConfiguration().findThirdPartyEnrollmentPackage(OsPlatform.windowsdesktop));
            }
        }
        catch (Exception e)
        {
            // Only the message reaches the error log; the full exception is logged at debug level.
            LOGGER.error("could not transfer selected values: " + e.getMessage());
            LOGGER.debug(e);
            status = false;
        }
        return status;
    }

    @Override
    public void refreshSelectables()
    {
        final Long currentCustomerId = sessionInformation.getCurrentCustomerId();

        // Fixed owner choices, corporate and employee, with localized labels.
        selectableDeviceOwnerItems = new ArrayList<>(2);
        selectableDeviceOwnerItems.add(new SelectItem(DeviceOwner.corporate, facesContextService.getLocalizedMessage("inv_devices_deviceOwner_corporate")));
        selectableDeviceOwnerItems.add(new SelectItem(DeviceOwner.employee, facesContextService.getLocalizedMessage("inv_devices_deviceOwner_employee")));

        final List<DeviceGroup> deviceGroups = deviceGroupDAO.list(currentCustomerId);
        // Double quotes in group names become two single quotes, e.g. Site "B" becomes Site ''B'';
        // each item is enabled, has no description and has its label escaped.
        selectableDeviceGroups = deviceGroups.stream().map(dg -> new SelectItem(dg.getDeviceGroupId(), StringUtils.replace(dg.getName(), "\"", "''"), null, false, true)).collect(Collectors.toList());

        // The service is asked for this customer's Windows desktop task bundles with the enroll,
        // decommission and wipe transition types passed as excluded.
        final List<TransitionType> excludedTransitionTypes = Arrays.asList(TransitionType.enroll, TransitionType.decommission, TransitionType.wipe);
        final List<TaskBundle> filteredWinDesktopTaskBundles = taskBundleService.listTaskBundlesWithFilteringOnExcludedTransitionTypes(currentCustomerId, OsPlatform.windowsdesktop, excludedTransitionTypes);
        final List<SelectItem> selectableWinDesktopTaskBundleItems = filteredWinDesktopTaskBundles.stream().map(tb -> new SelectItem(tb.getId(), tb.getName())).collect(Collectors.toList());
        // Sized for the bundles plus one leading null-valued entry for choosing no task bundle;
        // e.g. 5 bundles give 6 items.
        selectableWinDesktopTaskBundles = new ArrayList<>(filteredWinDesktopTaskBundles.size() + 1);
        selectableWinDesktopTaskBundles.add(new SelectItem(null, facesContextService.getLocalizedMessage("user_settings_microsoft_windows_enrollment_settings_no_taskBundle")));
        selectableWinDesktopTaskBundles.addAll(selectableWinDesktopTaskBundleItems);

        // Selections are set only after the lists exist, from the configuration loaded before this
        // call.
        initSelectedDeviceGroup();
        initSelectedWinDesktopTaskBundle();
    }

    @Override
    public boolean checkShowThirdPartySettings()
    {
        return checkShowWinDesktopEnrollmentSettingsTab();
    }

    /**
     * Only the save button is offered; generate, regenerate, copy and revoke are all off for this
     * type.
     */
    @Override
    public boolean checkSaveButton()
    {
        return true;
    }

    @Override
    public boolean checkGenerateButton()
    {
        return false;
    }

    @Override
    public boolean checkReGenerateButton()
    {
        return false;
    }

    @Override
    public boolean checkCopyButton()
    {
        return false;
    }

    @Override
    public boolean checkRevokeButton()
    {
        return false;
    }

    @Override
    protected ThirdPartyType getThirdPartyType()
    {
        return THIRD_PARTY_TYPE;
    }

    @Override
    protected Logger getLogger()
    {
        return LOGGER;
    }

    public boolean checkShowWinDesktopEnrollmentSettingsTab()
    {
        // Uses the customer id from customerProvider, while refreshSelectables lists data for the
        // session's current customer id.
        return featureService.isUemEndpointProtectionIntegrationAvailable(customerProvider.getCustomerId());
    }

    protected void initSelectedWinDesktopTaskBundle()
    {
        final ThirdPartyEnrollmentPackage currentWinDesktopTaskBundle = getThirdPartyEnrollmentConfiguration().findThirdPartyEnrollmentPackage(OsPlatform.windowsdesktop);
        if (currentWinDesktopTaskBundle != null)
        {
            // The stored package is cast to TaskBundle, and its managed object id becomes the
            // drop-down value.
            selectedWinDesktopTaskBundleId = ((TaskBundle) currentWinDesktopTaskBundle.getEnrollmentPackage()).getManagedObjectId();
        }
        else
        {
            selectedWinDesktopTaskBundleId = null;
        }
    }

    public void onSaveWinDesktopEnrollmentSettings()
    {
        LOGGER.debug("Windows desktop enrollment settings will be saved.");
        // Values go into the configuration before validation, because validation reads the
        // configuration, not the form fields.
        if (!transferSelectedValues())
        {
            facesContextService.displayErrorOccuredMessage();
            return;
        }

        // These early returns skip the refresh, so the form keeps what the user entered while the
        // message shows.
        if (!validateWinDesktopEnrollmentConfiguration())
        {
            facesContextService.addGlobalMessageToContext("user_settings_systemSetup_tab_thirdPartyEmm_requiredFieldsMissing", FacesMessage.SEVERITY_ERROR);
            return;
        }

        try
        {
            thirdPartyEnrollmentConfigurationDAO.persistOrMerge(getThirdPartyEnrollmentConfiguration(), sessionInformation.getLoggedInUserName());
            facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        }
        catch (Exception e)
        {
            getLogger().error("Failed to save third party EMM settings", e);
            facesContextService.displayErrorOccuredMessage();
        }
        // Runs whether or not persisting failed, rebuilding the form from what is now stored.
        refreshWinDesktopEnrollmentSettingsView();
    }

    protected void refreshWinDesktopEnrollmentSettingsView()
    {
        // The configuration is reloaded first because refreshSelectables reads it to preselect
        // values.
        refreshConfiguration();
        refreshSelectables();
    }

    public boolean validateWinDesktopEnrollmentConfiguration()
    {
        // Ownership is not written by transferSelectedValues, so it has to be on the configuration
        // already; the user also needs the UPDATE_UEM_ENROLLMENT_SETTINGS right.
        return getThirdPartyEnrollmentConfiguration() != null &&
                getThirdPartyEnrollmentConfiguration().getDeviceGroup() != null &&
                getThirdPartyEnrollmentConfiguration().getOwnership() != null &&
                hasUserUpdateUemEnrollmentSettingsRight();
    }

    public void onResetWinDesktopEnrollmentSettings()
    {
        LOGGER.debug("Windows desktop enrollment settings will be reset.");
        // The refresh afterwards rebuilds the form from whatever configuration is found after the
        // delete.
        thirdPartyEnrollmentConfigurationDAO.deleteThirdPartyEnrollmentConfiguration(getThirdPartyEnrollmentConfiguration(), sessionInformation.getLoggedInUserName());
        refreshWinDesktopEnrollmentSettingsView();
    }

    public boolean hasUserUpdateUemEnrollmentSettingsRight()
    {
        return SecurityUtilities.hasUserSufficientRights("UPDATE_UEM_ENROLLMENT_SETTINGS");
    }

    /**
     * Read by the page for the drop-down; null before init has loaded data.
     */
    public List<SelectItem> getSelectableWinDesktopTaskBundles()
    {
        return selectableWinDesktopTaskBundles;
    }

    public void setSelectableWinDesktopTaskBundles(List<SelectItem> selectableWinDesktopTaskBundles)
    {
        this.selectableWinDesktopTaskBundles = selectableWinDesktopTaskBundles;
    }

    public Long getSelectedWinDesktopTaskBundleId()
    {
        return selectedWinDesktopTaskBundleId;
    }

    public void setSelectedWinDesktopTaskBundleId(Long selectedWinDesktopTaskBundleId)
    {
        this.selectedWinDesktopTaskBundleId = selectedWinDesktopTaskBundleId;
    }
}
