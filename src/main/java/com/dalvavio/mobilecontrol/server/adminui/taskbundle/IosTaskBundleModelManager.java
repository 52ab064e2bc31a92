/*
 * Backs the iOS task-bundle editor: a view-scoped JSF bean that opens a dialog per task type,
 * lists the profiles or apps to choose from, and writes the choice into the task being edited.
 * onShowTaskBundleTask turns the request's type string into a TransitionType, decides from request
 * parameters whether a provisioning profile is involved, loads the candidate list and preselects
 * the entry of an edited task. onConfirmDialog validates that selection, copies it into tmpTask as
 * a managed object or as string properties, appends new tasks to tmpTaskBundle, resets the dialog
 * fields and only then lets the base class finish. The dialog fields selectionType ("0" pick from
 * list, "1" typed identifier), tmpCustomIdentifier and the selected-object fields carry state
 * between the show call and the confirm call. On save, the bundle-wide continue-on-failure flag is
 * copied into every install_app task, and init reads it back from them.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskbundle;

import com.dalvavio.mobilecontrol.server.adminui.util.ProfileContainer;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppContainer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.session.service.appledep.AppleDepProfileService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.component.datatable.DataTable;

/**
 * Exposed to EL under this name and kept for the life of the view, so the dialog state set by one
 * request is still there when the confirm request arrives.
 */
@Named("iosTaskBundleModelManager")
@ViewScoped
public class IosTaskBundleModelManager extends AbstractTaskBundleModelManager
{
    @Inject
    protected AppleDepProfileService appleDepProfileService;

    private static final long serialVersionUID = 1194473525647773165L;

    /**
     * Logs under this subclass's name, for debug traces when the dialog opens and for errors when
     * an edited removal task has no identifier.
     */
    private static final org.jboss.logging.Logger LOGGER_SUB =
            org.jboss.logging.Logger.getLogger(IosTaskBundleModelManager.class);

    /**
     * Profiles offered in the install table, reloaded on every install-profile dialog with a type
     * filter; an edited task's profile is looked up here by managed-object id.
     */
    protected List<IosProfile> iosProfilesToInstall;
    /**
     * Removal candidates: init loads the regular (non-provisioning) profiles, and each
     * uninstall-profile dialog reloads them with the current provisioning flag.
     * getProfileNameByIdentifier searches whichever list was loaded last.
     */
    protected List<ProfileContainer> iosProfilesToRemove;
    protected IosProfile selectedIosProfileToInstall;
    /**
     * Table selection for uninstall_profile; null means nothing was picked, which validation
     * rejects only in list mode (selectionType "0").
     */
    protected ProfileContainer selectedIosProfileToRemove;
    protected App selectedIOSAppToInstall;
    /**
     * Table selection for uninstall_app; like the profile case, null is rejected only when
     * selectionType is "0".
     */
    protected AppContainer selectedIOSAppToRemove;
    /**
     * True when at least one DEP profile references the bundle being edited; computed once in
     * init.
     */
    protected boolean usedAsDEPTaskBundle;
    /**
     * Recomputed each time a dialog opens; it chooses the install table, the description key, the
     * removal list and the uninstallProvisioningProfile value written on confirm.
     */
    protected boolean isIOSProvisioningProfile = false;


    /**
     * initializeExistingTaskBundles must run first, because the loop and the DEP count below both
     * read tmpTaskBundle.
     */
    @PostConstruct
    public void init()
    {
        LOGGER_SUB.debug("init()");

        initializeExistingTaskBundles();

        // The flag is bundle-wide: a single iOS install_app task whose continueTaskbundleOnFailure
        // property parses as true sets it. Nothing here sets it back to false.
        for(TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList())
        {
            if(OsPlatform.ios.equals(platform) && TransitionType.install_app.equals(task.getTransitionType()) )
            {
                if (BooleanParser.isValueTrue(task.getPropertyValue("continueTaskbundleOnFailure")) )
                {
                    continueOnAppFailure = true;
                }
            }
        }

        usedAsDEPTaskBundle = false;

        // The final false loads regular profiles only, so names for stored removal tasks resolve
        // before any dialog opens.
        iosProfilesToRemove = Utilities.getListOfAllUniqueProfiles(deviceService, androidProfileService,
                iosProfileService,  platform, false);

        long appleDepProfiles = taskBundleService.countAppleDepProfilesWithReferencedTaskBundle(tmpTaskBundle);

        // For example, a count of 2 referencing DEP profiles gives true, and 0 gives false.
        usedAsDEPTaskBundle = appleDepProfiles > 0;
    }

    /**
     * Finds the dialog's DataTable by its client id in the current view, so the caller must
     * already have set selectedTransitionType and, for profile installs, isIOSProvisioningProfile.
     * Types without a table leave dialogTable as it was.
     */
    @Override
    void initializeTaskTableVariable()
    {
        switch (selectedTransitionType)
        {
            case install_profile:
                if(isIOSProvisioningProfile)
                {
                    dialogTable =
                            (DataTable)FacesContext.getCurrentInstance().getViewRoot().findComponent(
                            "showTaskBundleDialogForm:installIOSProvisioningProfilesTable" );
                }
                else
                {
                    dialogTable =
                        (DataTable)FacesContext.getCurrentInstance().getViewRoot().findComponent(
                        "showTaskBundleDialogForm:installIOSProfilesTable" );
                }
                break;
            case uninstall_profile:
                dialogTable =
                        (DataTable)FacesContext.getCurrentInstance().getViewRoot().findComponent(
                        "showTaskBundleDialogForm:removeIOSProfileTable" );
                break;
            case install_app:
                dialogTable =
                        (DataTable)FacesContext.getCurrentInstance().getViewRoot().findComponent(
                        "showTaskBundleDialogForm:installListIOSAppsTable" );
                break;
            case uninstall_app:
                dialogTable =
                        (DataTable)FacesContext.getCurrentInstance().getViewRoot().findComponent(
                        "showTaskBundleDialogForm:removeIOSAppTable" );
                break;
            default:
                break;
        }
    }

    /**
     * taskType must be the exact name of a TransitionType constant, otherwise valueOf throws
     * IllegalArgumentException. The provisioning flag is computed before the dispatch because the
     * profile handlers read it. Types with nothing to choose only create or load the task under
     * their description key.
     */
    public String onShowTaskBundleTask(String taskType)
    {
        LOGGER_SUB.debug("onShowTaskBundleTask(" + taskType + ")");
        
        selectedTransitionType = TransitionType.valueOf(taskType);
        isIOSProvisioningProfile = hasTaskProvisioningProfile(selectedTransitionType);
        
        switch (selectedTransitionType)
        {
            case install_profile:
                onShowTaskBundleTaskInstallProfile();
                break;
            case uninstall_profile:
                onShowTaskBundleTaskUninstallProfile();
                break;
            case install_app:
                onShowTaskBundleTaskInstallApp();
                break;
            case uninstall_app:
                onShowTaskBundleTaskUninstallApp();
                break;
            case enroll:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_enroll",
                        selectedTransitionType);
                break;
            case reconfigure_smc_app:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_smcAppReconfigure",
                        selectedTransitionType );
                break;
            case send_msg:
                onShowTaskBundleTaskSendMessage();
                break;
            case decommission:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_decommission", 
                        selectedTransitionType);
                break;
            case wipe:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_wipe",
                        selectedTransitionType );
                break;
            case schedule_os_update:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_ios_os_update",
                        selectedTransitionType );
                break;
            default:
                break;
        }

        return "";
    }

    /**
     * Validation runs before any task is touched, so a missing selection returns with an error
     * message and never reaches super.onConfirmDialog.
     */
    @Override
    public void onConfirmDialog()
    {
        // Only install_profile can clear this. A false value skips the base confirmation when the
        // container-policy uniqueness check fails.
        boolean checkVal = true;

        if(!validateSelection())
       {
           return;
       }

        switch (selectedTransitionType)
        {
            case install_profile:
                checkVal =  onConfirmDialogInstallProfile();
                break;
            case uninstall_profile:
                onConfirmDialogUninstallProfile();
                break;
            case install_app:
                onConfirmDialogInstallApp();
                break;
            case uninstall_app:
                onConfirmDialogUninstallApp();
                break;
            case enroll:
                onConfirmDialogEnroll();
                break;
            case reconfigure_smc_app:
                onConfirmDialogReconfigureSmcApp();
                break;
            case send_msg:
                // A blank message is rejected here rather than in validateSelection, and the early
                // return also skips the base confirmation.
                if(StringUtils.isBlank(tmpSendMessage))
                {
                    Utilities.addGlobalMessageToContext("message_empty", FacesMessage.SEVERITY_ERROR);
                    return;
                }
                onConfirmDialogSendMessage();
                break;
            case decommission:
                onConfirmDialogDecommission();
                break;
            case wipe:
                onConfirmDialogWipe();
                break;
            case schedule_os_update:
                onConfirmDialogOsUpdate();
                break;
            default:
                break;
        }

        if(checkVal)
        {
            super.onConfirmDialog();
        }
    }

    /**
     * Only row 0 is locked, and only while usedAsSspEnrollmentPackage is set. For example, index 0
     * gives true and index 1 gives false. A null index fails on unboxing.
     */
    public boolean isTaskDeleteDisabled(Integer index)
    {
        if((index.intValue() == 0) && usedAsSspEnrollmentPackage)
        {
            return true;
        }
        return false;
    }

    /**
     * A wipe task carries no settings, so an edited one needs nothing written. A new one is
     * appended and marks wipe as present; onDeleteTask clears that mark.
     */
    protected void onConfirmDialogWipe()
    {
        if(isNewTask)
        {
            setPositionForNewTask();
            tmpTaskBundle.addTaskBundleTask(tmpTask);
            isWipeSet = true;
        }        
    }
    
    /**
     * Same pattern as wipe. isOsUpdateSet records that the bundle now holds an OS-update task, and
     * deleting the task resets it.
     */
    protected void onConfirmDialogOsUpdate()
    {
        if(isNewTask)
        {
            setPositionForNewTask();
            tmpTaskBundle.addTaskBundleTask(tmpTask);
            isOsUpdateSet = true;
        }        
    }

    /**
     * Appends a new decommission task and records its presence in isDecommissionSet. An edited
     * task is already in the list and stays unchanged.
     */
    protected void onConfirmDialogDecommission()
    {
        if(isNewTask)
        {
            setPositionForNewTask();
            tmpTaskBundle.addTaskBundleTask(tmpTask);
            isDecommissionSet = true;
        }        
    }

    /**
     * The message is written into tmpTask for new and edited tasks alike. Only new tasks are
     * positioned and appended, because an edited task is already in the list and was changed in
     * place.
     */
    protected void onConfirmDialogSendMessage()
    {
        setSendMsgContent();
        if(isNewTask)
        {
            setPositionForNewTask();
            tmpTaskBundle.addTaskBundleTask(tmpTask);
        }
        tmpSendMessage = null;
    }

    /**
     * Mode "0" stores the identifier of the app picked from the table, and mode "1" stores the
     * typed text. Any other mode writes no identifier. The fields are reset afterwards so the next
     * dialog opens in list mode with nothing selected.
     */
    protected void onConfirmDialogUninstallApp()
    {
        if("0".equals(selectionType))
        {
            tmpTask.setProperty("appIdentifier", selectedIOSAppToRemove.getIdentifier(),
                    sessionInformation.getLoggedInUserName());
        }
        else if("1".equals(selectionType))
        {
            tmpTask.setProperty("appIdentifier", tmpCustomIdentifier,
                    sessionInformation.getLoggedInUserName());
        }
        if(isNewTask)
        {
            setPositionForNewTask();
            tmpTaskBundle.addTaskBundleTask(tmpTask);
        }

        selectionType = "0";
        selectedIOSAppToRemove = null;
        tmpCustomIdentifier = null;
    }

    /**
     * The app object itself is linked, and setSelectedIosAppFromTask later matches on its
     * managed-object id when the task is edited.
     */
    protected void onConfirmDialogInstallApp()
    {
        tmpTask.setManagedObject(selectedIOSAppToInstall);

        if(isNewTask)
        {
            setPositionForNewTask();
            tmpTaskBundle.addTaskBundleTask(tmpTask);
        }

        selectedIOSAppToInstall = null;
    }

    /**
     * Nothing to configure: only a new task is positioned and appended.
     */
    protected void onConfirmDialogReconfigureSmcApp()
    {
        if(isNewTask)
        {
            setPositionForNewTask();
            tmpTaskBundle.addTaskBundleTask(tmpTask);
        }
    }

    /**
     * The "1"/"0" flag is stored on the task so that hasTaskProvisioningProfile can tell, when the
     * task is reopened, which kind of profile list to show.
     */
    protected void onConfirmDialogUninstallProfile()
    {
        if(isIOSProvisioningProfile){
            tmpTask.setProperty("uninstallProvisioningProfile", "1",
                    sessionInformation.getLoggedInUserName());
            if(selectedIosProfileToRemove != null){
                tmpTask.setProperty("provisioningProfileName", selectedIosProfileToRemove.getName(),
                        sessionInformation.getLoggedInUserName());
            }
        }else{
            tmpTask.setProperty("uninstallProvisioningProfile", "0",
                    sessionInformation.getLoggedInUserName());
        }
        // In list mode, validateSelection has already made sure selectedIosProfileToRemove is
        // non-null. Typed mode stores only the identifier.
        if("0".equals(selectionType))
        {
            tmpTask.setProperty("profileIdentifier", selectedIosProfileToRemove.getIdentifier(),
                    sessionInformation.getLoggedInUserName());
            tmpTask.setProperty("profileName", selectedIosProfileToRemove.getName(),
                    sessionInformation.getLoggedInUserName());
        }
        else if("1".equals(selectionType))
        {
            tmpTask.setProperty("profileIdentifier", tmpCustomIdentifier, 
                    sessionInformation.getLoggedInUserName());
        }
        if(isNewTask)
        {
            setPositionForNewTask();
            tmpTaskBundle.addTaskBundleTask(tmpTask);
        }

        // Reset to list mode with an empty selection, so stale values don't carry into the next
        // dialog.
        selectionType = "0";
        selectedIosProfileToRemove = null;
        tmpCustomIdentifier = null;
    }

    /**
     * Confirms the dialog for the profile installation. Return true for the successful confirmation of the dialog.
     * Return false when something went wrong and close the dialogue is prevented.
     *
     * @return true if the dialog was confirmed, false if it couldn't be closed
     */
    protected boolean onConfirmDialogInstallProfile()
    {
        // The profile is linked before the uniqueness check so the check sees the candidate
        // object.
        tmpTask.setManagedObject(selectedIosProfileToInstall);

        // On failure the selection is kept and false is returned, so onConfirmDialog skips the
        // base confirmation and the user can choose again.
        if( checkAssignmentUniquenessOfContainerPolicies(tmpTask)) {
            if (isNewTask) {
                setPositionForNewTask();
                tmpTaskBundle.addTaskBundleTask(tmpTask);
            }

            selectedIosProfileToInstall = null;
            return true;
        }
        Utilities.addGlobalMessageToContext(
                "taskbundles_bundles_error_multiple_policies_of_same_kind",
                FacesMessage.SEVERITY_ERROR);
        return false;

    }

    /**
     * New enroll tasks are appended, and isEnrollSet records that the bundle now has one.
     * onDeleteTask clears it.
     */
    protected void onConfirmDialogEnroll()
    {
        if(isNewTask)
        {
            setPositionForNewTask();
            tmpTaskBundle.addTaskBundleTask(tmpTask);
            isEnrollSet = true;
        }        
    }

    /**
     * An edited task's stored text is loaded into the input field. A new task starts with an empty
     * string, which onConfirmDialog rejects as blank.
     */
    protected void onShowTaskBundleTaskSendMessage()
    {
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_message",
                selectedTransitionType );

        if(!isNewTask)
        {
            //Edited task
            tmpSendMessage = getSendMsgContent(tmpTask);
        }
        else
        {
            //New task
            tmpSendMessage = "";
        }
    }

    /**
     * Offers two modes, "0" for picking from known apps and "1" for typing an identifier, and
     * always opens in mode "0". The candidate list is built from the platform's installed apps
     * before the preselection, because setSelectedIosAppFromTask searches appsToRemove.
     */
    protected void onShowTaskBundleTaskUninstallApp()
    {
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_appRemove",
                selectedTransitionType );

        selectableAppIdentifierTypes = new ArrayList<>();
        selectableAppIdentifierTypes.add(new SelectItem("0",
                Utilities.getLocalizedMessage("general_apps")));
        selectableAppIdentifierTypes.add(new SelectItem("1",
                Utilities.getLocalizedMessage("general_tblhdr_identifier")));

        selectionType = "0";
        tmpCustomIdentifier = "";

        List<InstalledApp> installedAps = deviceService.listInstalledAppsByPlatform(platform);
        appsToRemove = appService.getListOfAllUniqueApps(platform, installedAps);

        if(!isNewTask)
        {
            setSelectedIosAppFromTask();
        }
        else
        {
            //New Task
            selectedIOSAppToRemove = null;
        }
    }

    /**
     * The list must be loaded before setSelectedIosAppFromTask, because the preselection searches
     * appsToInstall by managed-object id.
     */
    protected void onShowTaskBundleTaskInstallApp()
    {
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_appInstall",
                selectedTransitionType );

        appsToInstall = appService.listByPlatform(platform);

        if(!isNewTask)
        {
            //Edited task
            setSelectedIosAppFromTask();
        }
        else
        {
            //New Task
            selectedIOSAppToInstall = null;
        }
    }

    /**
     * The removal list is reloaded with the current provisioning flag, so both the choices and the
     * later identifier lookup use the matching kind of profile. Mode "1" is labelled UUID for
     * provisioning profiles and identifier otherwise.
     */
    protected void onShowTaskBundleTaskUninstallProfile()
    {
        selectableAppIdentifierTypes = new ArrayList<>();
        selectableAppIdentifierTypes.add(new SelectItem("0",
                Utilities.getLocalizedMessage("taskbundles_task_profiles")));

        selectionType = "0";
        tmpCustomIdentifier = "";

        iosProfilesToRemove = Utilities.getListOfAllUniqueProfiles(deviceService,
                androidProfileService,
                iosProfileService,
                platform,
                isIOSProvisioningProfile);
        
        if(isIOSProvisioningProfile){
            selectableAppIdentifierTypes.add(new SelectItem("1",
                    Utilities.getLocalizedMessage("general_tblhdr_uuid")));
            
            createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_provisioningProfileRemove",
                    selectedTransitionType );
        }else{
            selectableAppIdentifierTypes.add(new SelectItem("1",
                    Utilities.getLocalizedMessage("general_tblhdr_identifier")));
            
            createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_profileRemove", 
                    selectedTransitionType );
        }

        // Runs after the list reload, because the preselection searches iosProfilesToRemove.
        if(!isNewTask)
        {
            //Edited task
            setSelectedIosProfileFromTask();
        }
        else
        {
            //New Task
            selectedIosProfileToRemove = null;
        }
    }

    /**
     * A provisioning dialog lists only provisioning profiles. Otherwise the allowed types come
     * from the available features, narrowed to the container-configuration type when a container
     * enrollment exists. For example, with smc and SmSec available and no container enrollment,
     * the list holds configuration, importedConfiguration and smsec profiles.
     */
    protected void onShowTaskBundleTaskInstallProfile()
    {
        List<IosProfileType> types = new ArrayList<>();

        if(isIOSProvisioningProfile)
        {
            createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_provisioningProfileInstall",
                    selectedTransitionType);
            types.add(IosProfileType.provisioning);
            iosProfilesToInstall = iosProfileService.listByType(types);
        }
        else
        {
            createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_profileInstallAssign",
                    selectedTransitionType );

            types = getAppropriateProfileTypes();

            // if a Dalvavio Container enrollment exists, only the DalvavioContainerConfiguration policies are shown
            if( isDalvavioContainerEnrollmentExisting() == false )
            {
                iosProfilesToInstall = iosProfileService.listByType(types);
            }
            else
            {
                iosProfilesToInstall = iosProfileService.listByType(Arrays.asList(IosProfileType.dalvavioContainerConfiguration));
            }
        }

        if(!isNewTask)
        {
            //Edited task
            setSelectedIosProfileFromTask();
        }
        else
        {
            //New Task
            selectedIosProfileToInstall = null;
        }
    }

    /**
     * Determines the IosProfileTypes of the visible policies in the policy selection table. The policy type depends
     * of the available features.
     *
     * @return the allowed policy types
     */
    protected List<IosProfileType> getAppropriateProfileTypes()
    {
        // Types are added in a fixed order. If no feature is available, the list comes back empty.
        List<IosProfileType> types = new ArrayList<>();
        if( userBean.isSmcAvailable() )
        {
            types.add(IosProfileType.configuration);
            types.add(IosProfileType.importedConfiguration);
        }
        if( userBean.isDalvavioContainerAvailable() )
        {
            types.add(IosProfileType.dalvavioContainerConfiguration);
        }
        if( userBean.isSmSecAvailable() )
        {
            types.add(IosProfileType.smsec);
        }
        return types;
    }

    /**
     * Get the name of the policy or app with the specified identifier.
     *
     * @param type the type of the task
     * @param identifier the identifier of the object which name is searched
     * @return the name of the policy or app with the specified identifier, otherwise the identifier itself
     */
    @Override
    public String getNameByIdentifier(String type, String identifier)
    {
        // The type arrives as the enum constant's name string. Install types and unknown types
        // fall through and return the identifier unchanged.
        if( TransitionType.uninstall_profile.toString().equals(type) )
        {
            return getProfileNameByIdentifier(identifier);
        }

        if( TransitionType.uninstall_app.toString().equals(type) )
        {
            return getAppNameByIdentifier(identifier);
        }

        return identifier;
    }

    protected String getProfileNameByIdentifier(String key)
    {
        // Returns the name of the first matching entry, else the key itself. For example, key
        // "a.b" with no match in the list is shown as "a.b".
        final Optional<ProfileContainer> result = iosProfilesToRemove.stream()
                .filter(prof -> key.equals(prof.getIdentifier()))
                .findFirst();

        if( result.isPresent() )
        {
            return result.get().getName();
        }

        return key;
    }

    /**
     * Checks if a policy or app is selected, if not an error message will displayed.
     *
     * @return false if nothing is selected, otherwise true
     */
    protected boolean validateSelection()
    {
        // Only the four install/uninstall types need a selection; every other type passes.
        switch (selectedTransitionType)
        {
            case install_profile:
                return validateSelectionInstallProfile();
            case uninstall_profile:
                return validateSelectionUninstallProfile();
            case install_app:
                return validateSelectionInstallApp();
            case uninstall_app:
                return validateSelectionUninstallApp();
            default:
                return true;
        }
    }

    protected boolean validateSelectionUninstallApp()
    {
        // In typed-identifier mode this passes whatever text was entered.
        if("0".equals(selectionType) && selectedIOSAppToRemove == null)
        {
            Utilities.addGlobalMessageToContext("app_not_given", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    protected boolean validateSelectionInstallApp()
    {
        if(selectedIOSAppToInstall == null)
        {
            Utilities.addGlobalMessageToContext("app_not_given", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    protected boolean validateSelectionUninstallProfile()
    {
        if("0".equals(selectionType) && selectedIosProfileToRemove == null)
        {
            Utilities.addGlobalMessageToContext("profile_not_given", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    protected boolean validateSelectionInstallProfile()
    {
        if(selectedIosProfileToInstall == null)
        {
            Utilities.addGlobalMessageToContext("profile_not_given", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    /**
     * Install tasks are matched by the linked object's id, and removal tasks by their stored
     * profileIdentifier property. managedObjectId stays null when no object is linked.
     */
    protected void setSelectedIosProfileFromTask()
    {
        LOGGER_SUB.info("setSelectedIosProfileFromTask()");
        Long managedObjectId = null;

        if(tmpTask.getManagedObject() != null)
        {
            managedObjectId = tmpTask.getManagedObject().getManagedObjectId();
        }

        final String identifier = tmpTask.getPropertyValue("profileIdentifier");

        switch (selectedTransitionType)
        {
            case install_profile:
                selectedIosProfileFromTaskInstallProfile(managedObjectId);
                break;
            case uninstall_profile:
                selectedIosProfileFromTaskUninstallProfile(identifier);
                break;
            default:
                break;
        }
    }

    /**
     * A match switches to list mode. No match switches to typed mode with the identifier filled
     * in, so a task whose profile no longer appears in the list still reopens with its value.
     */
    protected void selectedIosProfileFromTaskUninstallProfile(String identifier)
    {
        if( identifier != null )
        {
            final Optional<ProfileContainer> result = iosProfilesToRemove.stream()
                    .filter(prof -> prof.getIdentifier().equals(identifier))
                    .findFirst();

            if( result.isPresent() )
            {
                selectedIosProfileToRemove = result.get();
                selectionType = "0";
            }
            else
            {
                selectedIosProfileToRemove = null;
                selectionType = "1";
                tmpCustomIdentifier = identifier;
            }
        }
        else
        {
            // A null identifier leaves the selection and mode as set by the caller; only the task
            // id is logged.
            LOGGER_SUB.error("identifier for ios remove profile task is null, task bundle task id: "
                    + tmpTask.getTaskBundleTaskId());
        }
    }

    protected void selectedIosProfileFromTaskInstallProfile(Long managedObjectId)
    {
        // If nothing matches, selectedIosProfileToInstall keeps its previous value.
        final Optional<IosProfile> result = iosProfilesToInstall.stream()
                .filter(prof -> prof.getManagedObjectId().equals(managedObjectId))
                .findFirst();

        if( result.isPresent() )
        {
            selectedIosProfileToInstall = result.get();
        }
    }

    /**
     * Same split as for profiles: install_app matches on managed-object id, and uninstall_app
     * matches on the appIdentifier property.
     */
    protected void setSelectedIosAppFromTask()
    {
        LOGGER_SUB.info("setSelectedIosAppFromTask()");
        Long managedObjectId = null;

        if(tmpTask.getManagedObject() != null)
        {
            managedObjectId = tmpTask.getManagedObject().getManagedObjectId();
        }

        final String identifier = tmpTask.getPropertyValue("appIdentifier");

        switch (selectedTransitionType)
        {
            case install_app:
                selectedIosAppFromTaskInstallApp(managedObjectId);
                break;
            case uninstall_app:
                selectedIosAppFromTaskUninstallApp(identifier);
                break;
            default:
                break;
        }
    }

    /**
     * A found app switches to list mode; otherwise the stored identifier is put in the typed field
     * with mode "1".
     */
    protected void selectedIosAppFromTaskUninstallApp(String identifier)
    {
        if( identifier != null )
        {
            final Optional<AppContainer> result = appsToRemove.stream()
                    .filter(app -> app.getIdentifier().equals(identifier))
                    .findFirst();

            if( result.isPresent() )
            {
                selectedIOSAppToRemove = result.get();
                selectionType = "0";
            }
            else
            {
                selectedIOSAppToRemove = null;
                selectionType = "1";
                tmpCustomIdentifier = identifier;
            }
        }
        else
        {
            LOGGER_SUB.error("identifier for ios remove app task is null, task bundle task id: "
                    + tmpTask.getTaskBundleTaskId());
        }
    }

    protected void selectedIosAppFromTaskInstallApp(Long managedObjectId)
    {
        // If no app matches, selectedIOSAppToInstall is left unchanged.
        final Optional<App> result = appsToInstall.stream()
                .filter(app -> app.getManagedObjectId().equals(managedObjectId))
                .findFirst();

        if( result.isPresent() )
        {
            selectedIOSAppToInstall = result.get();
        }
    }

    /**
     * Checks if the actual TaskBundleTask contains a provisioning profile or an regular ios profile and
     * return true if it contains an provisioning profile
     * @param transitionType the transition type of the task
     * @return True if a provisioning profile are used otherwise false
     */
    protected boolean hasTaskProvisioningProfile(TransitionType transitionType)
    {
        // An explicit smc_param_iosProfileType parameter that parses as true wins. Otherwise, for
        // an existing task, the task at index smc_param_objectId is inspected: install tasks by
        // the linked profile's type, uninstall tasks by their stored uninstallProvisioningProfile
        // flag. A new task without the parameter, or a task of another type, gives false.
        boolean taskHasProvisioningProfile = false;
        Map<String, String> paramMap = FacesContext.getCurrentInstance().getExternalContext()
                .getRequestParameterMap();
        boolean newTask = BooleanParser.isValueTrue(paramMap.get("createNew"));

        boolean isProvisioningProfile = BooleanParser.isValueTrue(paramMap.get("smc_param_iosProfileType"));

        if(isProvisioningProfile)
        {
            taskHasProvisioningProfile = isProvisioningProfile;
        }
        else if(!newTask)
        {
            // NumberUtils.toInt yields 0 for a missing or non-numeric parameter, so the first task
            // is used then. For example, "3" selects the fourth task in the list.
            final int index = NumberUtils.toInt(paramMap.get("smc_param_objectId"));
            TaskBundleTask task = tmpTaskBundle
                    .takeTaskBundleTasksList().get(index);
            if(TransitionType.install_profile.equals(transitionType)){
                IosProfile iosProfile = (IosProfile)task.getManagedObject();

                if(IosProfileType.provisioning.equals(iosProfile.getIosProfileType()))
                {
                    taskHasProvisioningProfile = true;
                }
            }
            else if(TransitionType.uninstall_profile.equals(transitionType) &&
                    task.getPropertyValue("uninstallProvisioningProfile") != null)
            {
                taskHasProvisioningProfile =
                            BooleanParser.isValueTrue(task.getPropertyValue("uninstallProvisioningProfile"));
            }
        }
        return taskHasProvisioningProfile;
    }

    protected void addReferencedAppleDepProfilesToAutomaticallyAssignedCustomerIdsList()
    {
        // Each DEP profile that references the bundle contributes its customer's id to
        // automaticallyAssignedCustomerIds, which the base class then uses.
        List<AppleDepProfile> depProfiles = taskBundleService.getListOfAppleDepProfileReferences(tmpTaskBundle);
        depProfiles.forEach(
                depProfile -> automaticallyAssignedCustomerIds.add(depProfile.getCustomer().getCustomerId())
        );
    }

    @Override
    protected void loadAvailableCustomersForAssignment()
    {
        // Outside an MTA account this returns without calling super, so no customers are loaded
        // for assignment.
        if( !sessionInformation.isMtaWorkingInMtaAccount() )
        {
            return;
        }

        // Added before super runs, so the base loading already sees these automatic assignments.
        addReferencedAppleDepProfilesToAutomaticallyAssignedCustomerIdsList();

        super.loadAvailableCustomersForAssignment();
    }


    @Override
    public String onSaveTaskbundle()
    {
        // Copies the bundle-wide flag into each install_app task as "true" or "false", the value
        // init reads back when the bundle is opened again.
        if(tmpTaskBundle.takeTaskBundleTasksList() != null)
        {
            for(TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList())
            {
                if(TransitionType.install_app.equals(task.getTransitionType()))
                {
                    task.setProperty("continueTaskbundleOnFailure", String.valueOf(continueOnAppFailure),
                            sessionInformation.getLoggedInUserName());
                }
            }
        }

        // The DEP-derived customer ids are added before super saves the bundle.
        if( sessionInformation.isMtaWorkingInMtaAccount() )
        {
            addReferencedAppleDepProfilesToAutomaticallyAssignedCustomerIdsList();
        }

        return super.onSaveTaskbundle();
    }

    @Override
    protected boolean checkTaskbundleConsistency() {
        // Without a container enrollment there is nothing to check and the bundle counts as
        // consistent.
        boolean status = true;
        // checks only if container enrollment exists
        if( isDalvavioContainerEnrollmentExisting() ) {
            status =  checkTaskbundleConsistencyForDalvavioContainerEnrollment();
        }
        return status;
    }

    @Override
    public boolean isDalvavioContainerPolicyAssignmentExisting() {
        // True as soon as any task in the bundle matches the iOS container-policy predicate.
        return tmpTaskBundle.takeTaskBundleTasksList().stream().anyMatch(
                TransitionUtils.IS_DALVAVIO_CONTAINER_POLICY_ASSIGNMENT_IOS );
    }

    @Override
    protected boolean isTaskInvalidForDalvavioContainerEnrollment(TaskBundleTask task) {
        // A task is invalid if either the task type itself or its linked iOS object is
        // incompatible with container enrollment.
        return TransitionUtils.IS_DALVAVIO_CONTAINER_INCOMPATIBLE_TASK.test(task)
                || TransitionUtils.IS_DALVAVIO_CONTAINER_INCOMPATIBLE_OBJECT_IOS.test(task);
    }

    /**
     * For iOS only one policy of type container is allowed. Other profile types are not restricted.
     *
     * @param task the task to check
     * @return true if the assignment is unique, false otherwise
     */
    @Override
    boolean checkAssignmentUniquenessOfContainerPolicies(TaskBundleTask task) {

        ManagedObject taskObj = task.getManagedObject();
        // A task without a linked object, or of a type other than install_profile, is always
        // accepted.
        if (taskObj != null) {
            if( !TransitionType.install_profile.equals(task.getTransitionType()) )
            {
                return true;
            }
            // Only iOS profiles of a type other than dalvavioContainerConfiguration bypass the
            // check. A managed object of another type falls through to the scan below.
            if( ManagedObjectType.iosProfile.equals(taskObj.getManagedObjectType()) &&
                    !IosProfileType.dalvavioContainerConfiguration.equals(((IosProfile)taskObj).getIosProfileType()) )
            {
                return true;
            }
            // Scans every task for another container-configuration profile, skipping the task
            // itself by equals, so re-confirming an edited container task doesn't conflict with
            // itself. For example, if a container policy already sits at position 1, a new one is
            // rejected, while re-confirming the edit of position 1 is accepted.
            for( TaskBundleTask t : tmpTaskBundle.takeTaskBundleTasksList())
            {
                ManagedObject oldObj = t.getManagedObject();
                if(  oldObj != null
                        && ManagedObjectType.iosProfile.equals(oldObj.getManagedObjectType())
                        && IosProfileType.dalvavioContainerConfiguration.equals(((IosProfile)oldObj).getIosProfileType())
                        && !task.equals(t)
                )
                {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public String onDeleteTask(Integer index)
    {
        // A null index is ignored.
        if(index == null)
        {
            return "";
        }
        tmpTask = tmpTaskBundle.takeTaskBundleTasksList().get(index);

        // Clearing the matching flag lets that kind of single-instance task be added again.
        if(TransitionType.enroll.equals(tmpTask.getTransitionType()))
        {
            isEnrollSet = false;
        }
        else if(TransitionType.decommission.equals(tmpTask.getTransitionType()))
        {
            isDecommissionSet = false;
        }
        else if(TransitionType.wipe.equals(tmpTask.getTransitionType()))
        {
            isWipeSet = false;
        }
        else if(TransitionType.container_remove_all_settings.equals(tmpTask.getTransitionType()))
        {
            containerRemoveAllSettingsSet = false;
        }
        else if(TransitionType.schedule_os_update.equals(tmpTask.getTransitionType()))
        {
            isOsUpdateSet = false;
        }
        else if(TransitionType.install_app.equals(tmpTask.getTransitionType()))
        {
            if(!isContainsInstallAppTask())
            {
                continueOnAppFailure = false;
            }
        }
        // Removal is by object equality on the task taken from the list.
        tmpTaskBundle.takeTaskBundleTasksList().remove(tmpTask);

        // Renumbers the remaining tasks as 0..n-1 so positions stay contiguous. For example,
        // deleting the task at 1 from 0,1,2 leaves two tasks at 0 and 1.
        int pos = 0;
        for(TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList())
        {
            task.setPosition(pos);
            pos++;
        }

        return "";
    }

    public List<IosProfile> getIosProfilesToInstall()
    {
        return iosProfilesToInstall;
    }

    public void setIosProfilesToInstall(final List<IosProfile> iosProfilesToInstall)
    {
        this.iosProfilesToInstall = iosProfilesToInstall;
    }

    public List<ProfileContainer> getIosProfilesToRemove()
    {
        return iosProfilesToRemove;
    }

    public void setIosProfilesToRemove(final List<ProfileContainer> iosProfilesToRemove)
    {
        this.iosProfilesToRemove = iosProfilesToRemove;
    }

    public IosProfile getSelectedIosProfileToInstall()
    {
        return selectedIosProfileToInstall;
    }

    public void setSelectedIosProfileToInstall(final IosProfile selectedIosProfileToInstall)
    {
        this.selectedIosProfileToInstall = selectedIosProfileToInstall;
    }

    public ProfileContainer getSelectedIosProfileToRemove()
    {
        return selectedIosProfileToRemove;
    }

    public void setSelectedIosProfileToRemove(final ProfileContainer selectedIosProfileToRemove)
    {
        this.selectedIosProfileToRemove = selectedIosProfileToRemove;
    }

    public App getSelectedIOSAppToInstall()
    {
        return selectedIOSAppToInstall;
    }

    public void setSelectedIOSAppToInstall(App selectedIOSAppToInstall)
    {
        this.selectedIOSAppToInstall = selectedIOSAppToInstall;
    }

    public AppContainer getSelectedIOSAppToRemove()
    {
        return selectedIOSAppToRemove;
    }

    public void setSelectedIOSAppToRemove(AppContainer selectedIOSAppToRemove)
    {
        this.selectedIOSAppToRemove = selectedIOSAppToRemove;
    }

    public boolean isUsedAsDEPTaskBundle()
    {
        return usedAsDEPTaskBundle;
    }

    public void setUsedAsDEPTaskBundle(boolean usedAsDEPTaskBundle)
    {
        this.usedAsDEPTaskBundle = usedAsDEPTaskBundle;
    }

    /**
     * Read by the view to pick the provisioning or regular table and labels; every dialog opening
     * overwrites it.
     */
    public boolean isIOSProvisioningProfile()
    {
        return isIOSProvisioningProfile;
    }

    public void setIOSProvisioningProfile(boolean isIOSProvisioningProfile)
    {
        this.isIOSProvisioningProfile = isIOSProvisioningProfile;
    }

}
