/*
 * Shared base for the Android profile admin pages: it holds the profile being shown, the edit mode
 * flag, the current page and the customer and app reputation choice lists. Every checkX method
 * computes a permission status, returns it for UI rendering, and rejects the request only when the
 * call did not come from the UI. Each onX action runs its check first and returns an empty
 * navigation outcome when the check fails. For an MTA working in its own account, the customer
 * lists are built from all non-MTA customers. Customers reached through the profile's task bundles
 * are shown disabled and are added back whenever the selection is set.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android;

import com.dalvavio.mobilecontrol.server.adminui.profiles.ScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.CustomerAssignmentInterface;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.appreputation.AppReputationService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.installprofile.InstallProfileWizardService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidprofile.AndroidProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Implements the customer assignment contract through selectedCustomerIds and selectableCustomers,
 * which are only filled for MTA sessions.
 */
public class AndroidProfileBaseBean implements CustomerAssignmentInterface
{

    private Logger LOGGER = Logger.getLogger(AndroidProfileBaseBean.class);

    public static final String AFW_PLAYSTORE_VALUE_PRODUCT_AVAILABILITY_POLICY_ALL_APPROVED = "allApproved";
    public static final String AFW_PLAYSTORE_VALUE_PRODUCT_AVAILABILITY_POLICY_ALL_APPS = "all";
    public static final String AFW_PLAYSTORE_VALUE_AUTO_UPDATE_POLICY_ALWAYS = "always";
    public static final String AFW_PLAYSTORE_VALUE_AUTO_UPDATE_POLICY_CHOICE_TO_THE_USER = "choiceToTheUser";
    public static final String AFW_PLAYSTORE_VALUE_AUTO_UPDATE_POLICY_NEVER = "never";
    public static final String AFW_PLAYSTORE_VALUE_AUTO_UPDATE_POLICY_WIFI_ONLY = "wifiOnly";

    public static final String SCEP_KEY_SIZE_1024 = "1024";
    public static final String SCEP_KEY_SIZE_2048 = "2048";

    /* Beans */

    @Inject
    protected Event<ErrorEvent> errorEvents;

    @Inject
    protected SessionParams params;

    @Inject
    protected SessionInformation sessionInformation;

    @Inject
    protected AndroidProfileService androidProfileService;

    @Inject
    protected MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    protected InstallProfileWizardService installProfileWizard;

    @Inject
    protected DeviceService deviceService;

    @Inject
    protected AppService applicationService;

    @Inject
    protected AppReputationService appReputationService;

    @Inject
    protected UserBean userBean;

    @Inject
    protected ScepRenewalBean scepRenewal;

    @Inject
    protected CustomerService customerService;

    /* UI View Parameters */

    // customer selection page only relevant for MTA
    protected List<Customer> customers;
    /**
     * After setSelectedCustomerIds it holds the UI selection followed by the automatically
     * assigned ids.
     */
    protected List<Long> selectedCustomerIds;
    /**
     * One item per non-MTA customer, with task bundle customers disabled.
     */
    protected List<SelectItem> selectableCustomers;

    /**
     * The checks allow this to be null; with a null profile, only an MTA working in its own
     * account passes the ownership test.
     */
    protected AndroidProfile profile;
    protected boolean editMode;
    protected String currentPage;

    protected String configOption;

    protected boolean modifyPayload;
    protected AndroidProfileType androidProfileType;
    protected AndroidProfileConfigType configType;

    // customers that are assigned automatically via the profile's task bundles
    // -> make them "disabled" in customer assignment page
    protected List<Long> automaticallyAssignedCustomerIds;
    protected List<SelectItem> appReputationsAndroid;

    protected String tmpProfileName;

    /**
     * Preconditions: profile must be set even for a new profile, because its assigned customers
     * are read at the end, and automaticallyAssignedCustomerIds must be a non-null list. Outside
     * the MTA account, nothing is changed.
     */
    public void initCustomersForMta (boolean isNewProfile)
    {
        // this is only relevant for mta accounts
        if (sessionInformation.isMtaWorkingInMtaAccount())
        {
            try
            {
                // A load failure is reported on the page, and the empty list that follows leaves
                // both item loops with nothing to do.
                customers = customerService.listAllNonMta();
            }
            catch (PersistenceOperationException e)
            {
                LOGGER.error("could not load customerList for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                customers = new ArrayList<>();
            }

            // Sized to the customer count, since one item is added per customer.
            selectableCustomers = new ArrayList<>(customers.size());

            // if it is an existing profile, collect the customers assigned via its task bundles
            // -> make them "disabled" in customer assignment page
            if (!isNewProfile)
            {
                // Only existing profiles have task bundles to read; a customer reached through
                // several bundles is added more than once, which does not affect the contains
                // check below.
                List<TaskBundle> taskBundles = profile.getTaskBundles();

                for (TaskBundle tb : taskBundles)
                {
                    for (Customer cus : tb.getAssignedCustomers())
                    {
                        automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                    }
                }
            }

            for (Customer cust : customers)
            {
                // Arguments are value, label, description, disabled and escape. Double quotes in
                // names become two single quotes, so a name with quoted text keeps quote marks
                // without a double quote in the label. The item is then disabled if its id was
                // collected from the task bundles.
                SelectItem selectItem = new SelectItem(cust.getCustomerId(),
                    StringUtils.replace(cust.getName(), "\"", "''"), null, false, true);

                // "disable" automatically assigned customers
                selectItem.setDisabled(automaticallyAssignedCustomerIds.contains(cust.getCustomerId()));

                selectableCustomers.add(selectItem);
            }

            // Rebuilt on every call from the profile's own assigned customers, so any earlier
            // selection is discarded.
            selectedCustomerIds = new ArrayList<>();

            for (Customer cust : profile.getAssignedCustomers())
            {
                selectedCustomerIds.add(cust.getCustomerId());
            }
        }
    }

    /**
     * Fills the Android app reputation choices; a database error yields an empty choice list plus
     * an error message, not an exception.
     */
    protected void initAppReputation ()
    {
        List<AppReputation> appReps = null;

        try
        {
            appReps = appReputationService.listByPlatform(OsPlatform.android);
        }
        catch (PersistenceOperationException e)
        {
            LOGGER.error("could not load android app reputation list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

            appReps = new ArrayList<>();
        }

        appReputationsAndroid = Utilities.generateAppReputationSelectItems(appReps);
    }

    /**
     * Transfer needs the transfer right and is refused while the MTA works in its own account.
     */
    public boolean checkTransferProfile (boolean methodCallByUi)
    {
        boolean status = SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_TRANSFER")
            && !sessionInformation.isMtaWorkingInMtaAccount();

        // UI calls only use the result to show or hide controls; any other call that fails the
        // check has its request rejected.
        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Assignment needs the right, Dalvavio Container or SMSec availability, and not working inside
     * the MTA account.
     */
    public boolean checkAssignProfile (boolean methodCallByUi)
    {
        boolean status = SecurityUtilities.hasUserSufficientRights("ANDROID_POLICY_ASSIGNMENT")
            && (userBean.isDalvavioContainerAvailable() || userBean.isSmSecAvailable())
            && !sessionInformation.isMtaWorkingInMtaAccount();

        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Stores android as the session's profile type before redirecting to the transfer page.
     */
    public String onTransferProfile ()
    {
        LOGGER.debug("onTransferProfile()");

        if (!checkTransferProfile(false))
        {
            return "";
        }

        sessionInformation.setProfileType(OsPlatform.android);

        return "/content/profiles/android/transferProfile.xhtml?faces-redirect=true";
    }

    /**
     * Duplicating only needs the create right; it has no ownership or edit mode condition.
     */
    public boolean checkDuplicateProfile (boolean methodCallByUi)
    {
        boolean status = SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_CREATE");

        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Passes only with the update right, while not already editing, and when the MTA works in its
     * own account or the profile belongs to the current customer.
     */
    public boolean checkSwitchToEditMode (boolean methodCallByUi)
    {
        boolean status = SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_UPDATE");

        status = status && !editMode;
        // && binds tighter than ||, so the null guard and the customer comparison form one branch.
        // Example: a profile owned by customer 7 while customer 8 is current fails unless the
        // session is in the MTA account.
        status = status && (sessionInformation.isMtaWorkingInMtaAccount()
            || profile != null && profile.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId()));

        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Always returns an empty outcome so the page stays in place. Calling changeCurrentPage with
     * the same page lets any override react to the switch into edit mode.
     */
    public String onSwitchToEditMode ()
    {
        LOGGER.debug("switchToEditMode()");

        if (!checkSwitchToEditMode(false))
        {
            return "";
        }

        editMode = true;
        changeCurrentPage(currentPage);

        return "";
    }

    public void changeCurrentPage (String page)
    {
        currentPage = page;
    }

    /**
     * The needed right depends on smc_param_createNew: true needs the create right, false needs
     * the update right, and both need edit mode. Example: a new profile being saved by a user who
     * has only the update right gives false.
     */
    public boolean checkSave (boolean methodCallByUi)
    {
        boolean status = false;

        if (editMode && !params.getParamAsBoolean("smc_param_createNew")
            && SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_UPDATE"))
        {
            status = true;
        }
        else if (editMode && params.getParamAsBoolean("smc_param_createNew")
            && SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_CREATE"))
        {
            status = true;
        }

        // check if the MTA is working on its own account or on account of a sub-customer
        if (status)
        {
            // Applies the same ownership rule as checkSwitchToEditMode, but only after a right has
            // matched.
            status = sessionInformation.isMtaWorkingInMtaAccount()
                || profile != null
                && profile.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId());
        }

        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * A null id returns null without calling the service; an unknown id is logged and also returns
     * null, with no message on the page.
     */
    public AppReputation loadAppReputation (Long appReputationId)
    {
        AppReputation appRep = null;

        if (appReputationId != null)
        {
            try
            {
                appRep = appReputationService.get(appReputationId);
            }
            catch (ObjectNotFoundException e)
            {
                LOGGER.error("could not load app reputation for id " + appReputationId, e);
            }
        }

        return appRep;
    }

    /**
     * Reads the id from a profile property. A missing or non-numeric value makes Long.parseLong
     * throw NumberFormatException, so that case and an unknown id both log, add an error message
     * to the page and return null.
     */
    public AppReputation loadAppReputation (String appReputationManagedObjectPropertyKey)
    {
        AppReputation returner = null;

        Long appReputationId = null;

        try
        {
            appReputationId = Long.parseLong(profile.getPropertyValue(appReputationManagedObjectPropertyKey));

            returner = appReputationService.get(appReputationId);
        }
        catch (NumberFormatException | ObjectNotFoundException e)
        {
            // Only the message is logged at error level; the stack trace goes to debug.
            LOGGER.error(String.format("%s: %s", "could not read app reputation for " + appReputationManagedObjectPropertyKey, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);

            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }

        return returner;
    }

    public AppReputationListJson loadAppReputationListJson (AppReputation appRep)
    {
        return AppReputationUtils.loadAppReputationListJson(appRep);
    }

    /**
     * The overview line of an app protection or app control section: the name of the app
     * reputation as description and its size with "protected apps" as details; without an app
     * reputation, an empty description and a size of 0.
     */
    protected static void setAppReputationSummary (ProfileSectionExtended pse, AppReputation appReputation)
    {
        pse.setDescription(appReputation != null ? appReputation.getName() : "");
        pse.setDetails((appReputation != null ? String.valueOf(appReputation.getSize()) : "0") + " "
                + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
    }

    /**
     * Only redirects to the profile list; no bean state is reset.
     */
    public String onCancel ()
    {
        LOGGER.debug("onCancel()");

        return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
    }


    @Override
    public List<Long> getSelectedCustomerIds ()
    {
        return selectedCustomerIds;
    }

    /**
     * Stores a new list that joins the submitted ids with the automatically assigned ones, so task
     * bundle customers stay selected whatever the UI sends. Duplicates are kept, and neither list
     * may be null.
     */
    @Override
    public void setSelectedCustomerIds (List<Long> selectedCustomerIds)
    {
        List<Long> allSelectedIds = new ArrayList<>();
        allSelectedIds.addAll(selectedCustomerIds);
        allSelectedIds.addAll(automaticallyAssignedCustomerIds);

        this.selectedCustomerIds = allSelectedIds;
    }

    @Override
    public List<SelectItem> getSelectableCustomers ()
    {
        return selectableCustomers;
    }

    @Override
    public void setSelectableCustomers (List<SelectItem> selectableCustomers)
    {
        this.selectableCustomers = selectableCustomers;
    }

    public boolean isEditMode ()
    {
        return editMode;
    }

    public void setEditMode (boolean editMode)
    {
        this.editMode = editMode;
    }

    public AndroidProfile getProfile ()
    {
        return profile;
    }

    public void setProfile (AndroidProfile profile)
    {
        this.profile = profile;
    }

    public String getCurrentPage ()
    {
        return currentPage;
    }

    public void setCurrentPage (String currentPage)
    {
        this.currentPage = currentPage;
    }

    public String getConfigOption ()
    {
        return configOption;
    }

    public void setConfigOption (String configOption)
    {
        this.configOption = configOption;
    }

    public List<SelectItem> getAppReputationsAndroid ()
    {
        return appReputationsAndroid;
    }

    public void setAppReputationsAndroid (List<SelectItem> appReputationsAndroid)
    {
        this.appReputationsAndroid = appReputationsAndroid;
    }

    /**
     * No setter exists here; only code with access to the protected field can change it.
     */
    public AndroidProfileConfigType getConfigType ()
    {
        return configType;
    }

    public void setModifyPayload (boolean modifyPayload)
    {
        this.modifyPayload = modifyPayload;
    }

    public void setCustomers (List<Customer> customers)
    {
        this.customers = customers;
    }

    /**
     * Must be set to a non-null list before initCustomersForMta or setSelectedCustomerIds runs,
     * because both read it.
     */
    public void setAutomaticallyAssignedCustomerIds (List<Long> automaticallyAssignedCustomerIds)
    {
        this.automaticallyAssignedCustomerIds = automaticallyAssignedCustomerIds;
    }

    public AndroidProfileType getAndroidProfileType ()
    {
        return androidProfileType;
    }

    public void setAndroidProfileType (AndroidProfileType androidProfileType)
    {
        this.androidProfileType = androidProfileType;
    }

    public Event<ErrorEvent> getErrorEvents ()
    {
        return errorEvents;
    }

    public void setErrorEvents (Event<ErrorEvent> errorEvents)
    {
        this.errorEvents = errorEvents;
    }

    public String getTmpProfileName ()
    {
        return tmpProfileName;
    }

    public void setTmpProfileName (String tmpProfileName)
    {
        this.tmpProfileName = tmpProfileName;
    }

    /**
     * The renewal helper injected for this page, exposed so the view can bind to the duration
     * choice.
     */
    public ScepRenewalBean getScepRenewal ()
    {
        return scepRenewal;
    }

    public void setScepRenewal (ScepRenewalBean scepRenewal)
    {
        this.scepRenewal = scepRenewal;
    }
}
