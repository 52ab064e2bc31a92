/*
 * Backs the admin page that lists Windows Phone profiles. It loads the list when the view is
 * created and checks permissions before the show, edit, create, delete, duplicate and transfer
 * actions. Deletion takes two requests. onDeleteProfile loads the profile into tmpProfile and
 * opens one PrimeFaces dialog: either a blocker explaining why the profile cannot be deleted, or
 * the confirmation. onConfirmDeleteProfile later deletes whatever tmpProfile holds. The page reads
 * the show* flags and referenceCustomers to render those dialogs, and the confirm and cancel
 * handlers reset the flags.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.winphone;

import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile_;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.winphoneprofile.WinPhoneProfileService;

import java.io.Serializable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * View scope keeps this bean, including tmpProfile and the dialog flags, alive across ajax
 * postbacks on the same page, so the two delete steps share state; JSF requires such beans to be
 * Serializable.
 */
@Named("winPhoneProfileListManager")
@ViewScoped
public class WinPhoneProfileListManager implements Serializable {
   private static final long serialVersionUID = 882818533354304017L;
   private static final Logger LOGGER = Logger.getLogger(WinPhoneProfileListManager.class);

   @Inject
   private SessionParams params;

   @Inject
   private SessionInformation sessionInfo;

   @Inject
   private WinPhoneProfileService winPhoneProfileService;

   @Inject
   private UserBean userBean;

   @Inject
   private PrimeFaces primeFaces;

   /**
    * Stays null if the load in init fails, because that failure is only logged and reported.
    */
   private List<WindowsPhoneProfile> profiles;
   /**
    * Written only through its setter by the page; no method here reads it.
    */
   private List<WindowsPhoneProfile> filteredprofiles;
   /**
    * Profile picked by onDeleteProfile or onDuplicateProfile; it carries the delete target from
    * the dialog request to the confirm request.
    */
   private WindowsPhoneProfile tmpProfile;
   /**
    * At most one of these four flags is set by a single onDeleteProfile call;
    * onConfirmNotDeletableDialog clears all of them.
    */
   private boolean showDeleteDialog = false;
   private boolean showNotDeletableAssignedObjectsDialog = false;
   private boolean showNotDeletablePartOfTaskBundleDialog = false;
   private boolean showNotDeletablePartOfSspGroupSettingDialog = false;
   /**
    * Customers whose SSP group settings reference tmpProfile; any entry blocks deletion.
    */
   private List<Customer> referenceCustomers;

   @PostConstruct
   public void init() {
      LOGGER.debug("init()");
      // The license check runs before any data is loaded.
      userBean.checkSmcLicense(LOGGER);

      try {
         // On failure a global error message is queued and profiles keeps its earlier value.
         this.profiles = this.winPhoneProfileService.list();
      } catch (PersistenceOperationException e) {
         LOGGER.error("could not load winphone profile list for " + this.sessionInfo.obfuscateLoggedInUserName() + " - database error", e);
         Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
      }
   }

   public List<WindowsPhoneProfile> getProfiles() {
      return this.profiles;
   }

   public void setProfiles(List<WindowsPhoneProfile> profiles) {
      this.profiles = profiles;
   }

   public boolean checkShowProfile(boolean methodCallByUi) {
      return SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_SHOW", methodCallByUi);
   }

   /**
    * Passes only with the UPDATE right and a non-null profile owned by the session's current
    * customer; a profile of another customer fails even when the right is held. From the page
    * (methodCallByUi true) a failure just returns false, so the control can be hidden; from an
    * action handler it also calls rejectRequest.
    */
   public boolean checkEditProfile(boolean methodCallByUi, WindowsPhoneProfile profile) {
      boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_UPDATE") && profile != null && profile.getCustomer().getCustomerId().equals(this.sessionInfo.getCurrentCustomerId());
      if(!status && !methodCallByUi) {
         SecurityUtilities.rejectRequest();
      }

      return status;
   }

   public boolean checkCreateProfile(boolean methodCallByUi) {
      return SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_CREATE", methodCallByUi);
   }

   /**
    * The mode flags are read from the request, so they are copied into params before they are
    * tested. createNew takes precedence over editMode: with both set, only the create right is
    * checked. An empty outcome leaves the user on the current view, while a successful check
    * redirects to the profile container page.
    */
   public String onShowProfile(WindowsPhoneProfile winPhoneProfile) {
      LOGGER.debug("onShowProfile()");
      this.params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
      if(this.params.getParamAsBoolean("smc_param_createNew")) {
         if(!this.checkCreateProfile(false)) {
            return "";
         }
      } else if(this.params.getParamAsBoolean("smc_param_editMode")) {
         if(!this.checkEditProfile(false, winPhoneProfile)) {
            return "";
         }
      } else if(!this.params.getParamAsBoolean("smc_param_createNew") && !this.params.getParamAsBoolean("smc_param_editMode") && !this.checkShowProfile(false)) {
         return "";
      }

      return "/content/profiles/winphone/showProfileContainer.xhtml?faces-redirect=true";
   }

   public boolean checkDeleteProfile(boolean methodCallByUi, WindowsPhoneProfile profile) {
      boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_DELETE") && profile != null && profile.getCustomer().getCustomerId().equals(this.sessionInfo.getCurrentCustomerId());
      if(!status && !methodCallByUi) {
         SecurityUtilities.rejectRequest();
      }

      return status;
   }

   /**
    * Never deletes anything. It validates, picks exactly one dialog and always returns an empty
    * outcome; the actual delete happens in onConfirmDeleteProfile.
    */
   public String onDeleteProfile(Long id) {
      LOGGER.debug("onDeleteProfile");
      if(id == null) {
         return "";
      } else {
         Long numberOfAssignedObjects = 0L;

         try {
            // The task bundle attribute is passed to the lookup because
            // tmpProfile.getTaskBundles() is consulted below.
            this.tmpProfile = this.winPhoneProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, false, false, new Object[]{WindowsPhoneProfile_.taskBundles});
            numberOfAssignedObjects = this.winPhoneProfileService.countAssignedObjectsByManagedObjectIdAndCustomerId(id);
            // The permission check runs after loading because customer ownership is read from the
            // loaded profile.
            if(!this.checkDeleteProfile(false, this.tmpProfile)) {
               return "";
            }
         } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", new Object[]{"could not load winphone profile with id " + id, e.getMessage()}));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            return "";
         } catch (PersistenceOperationException | NonUniqueException e) {
            LOGGER.error("could not load winphone profile with id " + id + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
         }

         // This runs only when loading succeeded, since the catch blocks return.
         this.referenceCustomers = this.winPhoneProfileService.getListOfSSPCustomerReferences(this.tmpProfile);
         // Blockers are checked in a fixed order: assigned objects, then task bundles, then SSP
         // group references. For example, a profile with 2 assigned objects that also belongs to a
         // task bundle shows only the assigned-objects dialog.
         if(numberOfAssignedObjects > 0L) {
            this.showNotDeletableAssignedObjectsDialog = true;
            this.primeFaces.executeScript("PF(\'notDeletableAssignedObjectsDialogWidgetVar\').show();");
         } else if(CollectionUtils.isNotEmpty(this.tmpProfile.getTaskBundles())) {
            this.showNotDeletablePartOfTaskBundleDialog = true;
            this.primeFaces.executeScript("PF(\'notDeletableTaskBundleDialogWidgetVar\').show();");
         } else if(!this.referenceCustomers.isEmpty()) {
            this.showNotDeletablePartOfSspGroupSettingDialog = true;
            this.primeFaces.executeScript("PF(\'sspGroupSettingDialogWidgetVar\').show();");
         } else {
            this.showDeleteDialog = true;
            // The dialog is re-rendered first so it reflects the new flag before the script shows
            // it, and focus then goes to its confirm button.
            this.primeFaces.ajax().update(new String[]{"listWinPhoneProfilesForm:winphoneProfileDeleteDialog"});
            this.primeFaces.executeScript("PF(\'deleteDialog\').show();");
            this.primeFaces.focus("listWinPhoneProfilesForm:dialogConfirmBtn");
         }

         return "";
      }
   }

   /**
    * Only hides dialogs; tmpProfile is left as it is.
    */
   public String onConfirmNotDeletableDialog() {
      LOGGER.debug("onConfirmNotDeletableDialog()");
      this.showDeleteDialog = false;
      this.showNotDeletableAssignedObjectsDialog = false;
      this.showNotDeletablePartOfTaskBundleDialog = false;
      this.showNotDeletablePartOfSspGroupSettingDialog = false;
      return "";
   }

   /**
    * Rights are checked again because this is a separate request and tmpProfile may have been set
    * through its setter.
    */
   public String onConfirmDeleteProfile() {
      LOGGER.debug("onConfirmDeleteProfile()");
      this.showDeleteDialog = false;
      if(!this.checkDeleteProfile(false, this.tmpProfile)) {
         return "";
      } else {
         if(this.tmpProfile != null) {
            try {
               this.winPhoneProfileService.delete(this.tmpProfile);
            } catch (ConcurrentModificationException e) {
               LOGGER.error(String.format("%s: %s", new Object[]{"could not delete winphone profile with name " + this.tmpProfile.getName() + " - concurrency issue", e.getMessage()}));
               LOGGER.debug("Stacktrace of caught error", e);
               Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            } catch (PersistenceOperationException e) {
               LOGGER.error("could not delete winphone profile with name " + this.tmpProfile.getName() + " - database error", e);
               Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            } catch (ManagedObjectHasAssignedObjectsException e) {
               LOGGER.error(String.format("%s: %s", new Object[]{"could not delete app with id " + this.tmpProfile.getName() + " - it has assigned objects", e.getMessage()}));
               Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
               // These two cases return at once, without reloading the list or clearing
               // tmpProfile.
               return "";
            } catch (ManagedObjectPartOfTaskBundleException e) {
               LOGGER.error(String.format("%s: %s", new Object[]{"could not delete profile with id " + this.tmpProfile.getName() + " - it is part of taskbundle", e.getMessage()}));
               Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
               return "";
            }
         }

         // Clearing tmpProfile makes a repeated confirm fail the permission check instead of
         // deleting again.
         this.tmpProfile = null;

         try {
            this.profiles = this.winPhoneProfileService.list();
         } catch (PersistenceOperationException e) {
            LOGGER.error("could not load winphone profile list for " + this.sessionInfo.obfuscateLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
         }

         Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
         // Redirects to the list page so it is rendered afresh.
         return "/content/profiles/winphone/listProfiles.xhtml?faces-redirect=true";
      }
   }

   /**
    * Needs only the CREATE right; unlike edit and delete, it does not check which customer owns
    * the source profile.
    */
   public boolean checkDuplicateProfile(boolean methodCallByUi) {
      boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_CREATE");
      if(!status && !methodCallByUi) {
         SecurityUtilities.rejectRequest();
      }

      return status;
   }

   public String onDuplicateProfile(Long id) {
      LOGGER.debug("onDuplicateProfile()");
      if(!this.checkDuplicateProfile(false)) {
         return "";
      } else {
         try {
            // An empty attribute array passes no extra attributes to the lookup.
            this.tmpProfile = this.winPhoneProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, false, false, new Object[0]);
            WindowsPhoneProfile copied = this.winPhoneProfileService.duplicate(this.tmpProfile);
            Utilities.addGlobalMessageToContext("profile_duplicated", new String[]{copied.getName()}, FacesMessage.SEVERITY_INFO);
         } catch (NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", new Object[]{"could not duplicate " + this.tmpProfile, e.getMessage()}));
            Utilities.addGlobalMessageToContext("config_windowsphone_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
            return "";
         } catch (Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + this.tmpProfile, e);
            return "";
         }

         // The list is reloaded only after a successful duplicate, since both catch blocks return.
         try {
            this.profiles = this.winPhoneProfileService.list();
         } catch (PersistenceOperationException e) {
            LOGGER.error("could not load winphone profile list for " + this.sessionInfo.obfuscateLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
         }

         return "";
      }
   }

   public boolean checkAssignProfile(boolean methodCallByUi) {
      // Needs the TRANSFER right and also fails while isMtaWorkingInMtaAccount is true in the
      // session.
      boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_TRANSFER") && !this.sessionInfo.isMtaWorkingInMtaAccount();
      if(!status && !methodCallByUi) {
         SecurityUtilities.rejectRequest();
      }

      return status;
   }

   public String onAssignProfile() {
      LOGGER.debug("onAssignProfile()");
      if(!this.checkAssignProfile(false)) {
         return "";
      }

      // Stores the platform in the session before redirecting to the transfer page.
      this.sessionInfo.setProfileType(OsPlatform.windowsphone);
      return "/content/profiles/winphone/transferProfile.xhtml?faces-redirect=true";
   }

   /**
    * Hides only the confirmation dialog; tmpProfile keeps the picked profile.
    */
   public void onCancelDialogAction() {
      this.showDeleteDialog = false;
   }

   public List<WindowsPhoneProfile> getFilteredprofiles() {
      return this.filteredprofiles;
   }

   public void setFilteredprofiles(List<WindowsPhoneProfile> filteredprofiles) {
      this.filteredprofiles = filteredprofiles;
   }

   public WindowsPhoneProfile getTmpProfile() {
      return this.tmpProfile;
   }

   public void setTmpProfile(WindowsPhoneProfile tmpProfile) {
      this.tmpProfile = tmpProfile;
   }

   public boolean isShowDeleteDialog() {
      return this.showDeleteDialog;
   }

   public boolean isShowNotDeletableAssignedObjectsDialog() {
      return this.showNotDeletableAssignedObjectsDialog;
   }

   public boolean isShowNotDeletablePartOfTaskBundleDialog() {
      return this.showNotDeletablePartOfTaskBundleDialog;
   }

   public boolean isShowNotDeletablePartOfSspGroupSettingDialog() {
      return this.showNotDeletablePartOfSspGroupSettingDialog;
   }

   public void setShowNotDeletablePartOfSspGroupSettingDialog(boolean showNotDeletablePartOfSsp) {
      this.showNotDeletablePartOfSspGroupSettingDialog = showNotDeletablePartOfSsp;
   }

   public List<Customer> getReferenceCustomers() {
      return referenceCustomers;
   }

   public void setReferenceCustomers(List<Customer> referenceCustomers) {
      this.referenceCustomers = referenceCustomers;
   }
}
