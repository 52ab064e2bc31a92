package com.dalvavio.mobilecontrol.server.adminui.profiles.android;

import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissions;
import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissionsList;
import com.dalvavio.mobilecontrol.android.profile.Parameter;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;

/**
 * A view-scoped bean for the Android profile editor. It holds the section being edited and hands
 * restrictions, EAS and password policy work to injected beans. Being Serializable, its state
 * survives between requests of one view.
 */
@Named(value = "androidProfileModelManager")
@ViewScoped
public class AndroidProfileModelManager extends AndroidProfileBaseBean
        implements Serializable, HasScepRenewalBean, PageTitle
{
    private static final Logger LOGGER = Logger.getLogger(AndroidProfileModelManager.class);

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    @Inject
    private AndroidProfileRestrictionsBean restrictionsBean;

    @Inject
    private AndroidProfilePasswordPolicyBean passwordBean;

    @Inject
    private AndroidProfileEasBean easBean;
    
    protected SmcProfileContainer smcProfileContainer;
    /**
     * The section currently open in an editor, or null. Each save callback adds it to
     * smcProfileContainer and then resets it to null.
     */
    protected ProfileSectionExtended tmpProfileSectionExtended;

    protected List<SelectItem> profileClientCertificates;
    protected List<SelectItem> profileRootCertificates;
    
    protected String certificateName;
    /**
     * A certificate's previous name, used to find SCEP sections that still refer to it after a
     * rename.
     */
    protected String oldCertName;
    protected String certificatePassword;
    /**
     * Holds the keystore password after the dialog closes, because certificatePassword is cleared
     * right after loading.
     */
    protected String tmpCertificatePassword;
    protected String certificateContent;
    protected boolean showClientCertPasswordDialog;
    /**
     * The raw uploaded PKCS12 bytes. They are parsed only when the password dialog is confirmed.
     */
    protected byte[] uploadedKeyStoreBytes;
    
    protected boolean appRuntimePermissionsConfigured;
    private boolean showPermissionDialog;
    private boolean addNewAppRuntimePermission;
    private String permissionsDefaultPermissionPolicy;
    private ArrayList<AppRuntimePermissions> appRuntimePermissions;
    protected AppRuntimePermissions tmpAppRuntimePermissions;

    private List<SelectItem> selectableDefaultAppPermissionState;

    private Customer currentCustomer;

    private String pageTitle;
    
    /** called, when user confirms the password dialog for client certificate */
    public void onConfirmClientCertPassword()
    {
        LOGGER.debug("onConfirmClientCertPassword()");

        boolean passwordGiven = true;
        if (StringUtils.isEmpty(certificatePassword))
        {
            passwordGiven = false;
        }

        InputStream in = null;
        try
        {
            // convert uploaded bytes to cert object
            in = new ByteArrayInputStream(uploadedKeyStoreBytes);
            KeyStore ks = KeyStore.getInstance("PKCS12");

            if (passwordGiven)
            {
                ks.load(in, certificatePassword.toCharArray());
                // certificatePassword is cleared in the finally block, so this copy is what
                // onSaveCertificate later stores as the pkcs12 "password" parameter.
                tmpCertificatePassword = certificatePassword;
            }
            else
            {
                // An empty password field still goes through load with an empty char array. The
                // remembered password is then "" rather than null.
                ks.load(in, "".toCharArray());
                tmpCertificatePassword = "";
            }

            // read/create cert data
            Enumeration<String> aliases = ks.aliases();
            // Only the first alias is read. An empty keystore makes nextElement throw, and a
            // non-X.509 entry fails the cast below. Both land in the catch block and clear the
            // certificate data.
            Certificate cert = ks.getCertificate(aliases.nextElement());
            X509Certificate x509cert = (X509Certificate) cert;

            String subjectDn = x509cert.getSubjectX500Principal().toString();
            // Control characters are stripped before the length check so they cannot end up in the
            // displayed name or be counted toward the 60-character limit.
            subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");
            // A DN of 60 or more characters becomes its first 60 characters plus "...". A
            // 75-character DN gives a 63-character name. A DN of exactly 60 also gets the suffix.
            if (subjectDn.length() >= 60)
            {
                certificateName = subjectDn.substring(0, 60) + "...";
            }
            else
            {
                certificateName = subjectDn;
            }

            // This stores the whole uploaded PKCS12 file in Base64, not just the certificate read
            // above, so the saved section still holds the private key material.
            certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);

        }
        catch (Exception e)
        {
            LOGGER.warn("could not read pkcs12 certificate", e);
            Utilities.addGlobalMessageToContext("pkcs12_keystore_not_readable", FacesMessage.SEVERITY_ERROR);

            // ensure that no broken cert data will be saved
            certificateName = null;
            certificateContent = null;
            certificatePassword = null;

            if (in != null)
                IOUtils.closeQuietly(in);
            showClientCertPasswordDialog = false;
            return;
        }
        finally
        {
            // The finally block also runs after the catch block's return, so the entered password
            // is never kept past this call, whether loading worked or not.
            certificatePassword = null;
            if (in != null)
                IOUtils.closeQuietly(in);
            showClientCertPasswordDialog = false;
        }


    }

    /** called, when user cancels the password dialog for client certificate */
    public void onCancelClientCertPassword()
    {
        LOGGER.debug("onCancelClientCertPassword()");

        // Clearing the name makes a later onSaveCertificate report an upload error instead of
        // saving stale data.
        certificateName = null;
        certificateContent = null;
        certificatePassword = null;
        showClientCertPasswordDialog = false;
    }

    public boolean isProfileClientCertificatesEmpty(){
        // A list whose only entry is the " - - - " placeholder counts as empty. && binds tighter
        // than ||, so the size check applies only to the placeholder case.
        return this.profileClientCertificates.isEmpty() || this.profileClientCertificates.size() == 1
                && this.profileClientCertificates.get(0).getValue().toString().equals(" - - - ");
    }

    public boolean isProfileRootCertificatesEmpty(){
        return this.profileRootCertificates.isEmpty() || this.profileRootCertificates.size() == 1
                && this.profileRootCertificates.get(0).getValue().toString().equals(" - - - ");
    }

    /** called, when user saves uploaded cert */
    public void onSaveCertificate(boolean isRootCert)
    {
        LOGGER.debug("onSaveCertificate()");

        if (tmpProfileSectionExtended != null)
        {
            // The section is rebuilt from scratch each time, but it keeps the UUID of the section
            // being edited. The duplicate check below and the later addOrReplace then treat it as
            // the same section.
            tmpProfileSectionExtended =
                    new ProfileSectionExtended(
                            new ProfileSection(
                                    "certificate",
                                    "1",
                                    tmpProfileSectionExtended.getUuid(),
                                    certificateName));
        }
        else
        {
            tmpProfileSectionExtended =
                    new ProfileSectionExtended(
                            new ProfileSection(
                                    "certificate",
                                    "1",
                                    UUID.randomUUID().toString(),
                                    certificateName));
        }

        // This check comes after the section was built. A cancelled or failed password dialog
        // leaves certificateName null, so nothing is stored and the form goes back to its
        // defaults.
        if (certificateName == null)
        {
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error", FacesMessage.SEVERITY_ERROR);

            tmpProfileSectionExtended = null;
            initCertificateDefault();
            return;
        }

        // check if certificate with same name already exists
        for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections())
        {
            // Root and client certificates share one name space. A name is a duplicate only when a
            // different section (another UUID) already uses it, so re-saving an edited certificate
            // under its own name is allowed.
            if ((section.getType().equals("certificate") || section.getType().equals("pkcs12")) &&
                section.getParameterValue("name").equals(certificateName) &&
                    !section.getUuid().equals(tmpProfileSectionExtended.getUuid()))
            {
                LOGGER.info("certificate already exists in profile");
                Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile", FacesMessage.SEVERITY_ERROR);

                tmpProfileSectionExtended = null;
                initCertificateDefault();
                return;
            }
        }

        if (isRootCert)
        {
            tmpProfileSectionExtended.addParameter("type", "certificate");
            tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_rootCertificate"));

            try
            {
                // if the certificate was renamed, update it in the corresponding SCEP section
                for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
                    String scepCertCaAlias = section.getParameterValue("caAlias");
                    if (section.getType().equals("scep") && scepCertCaAlias != null &&
                            (scepCertCaAlias.equals(certificateName) || scepCertCaAlias.equals(oldCertName))) {
                        section.addParameter("name", certificateName);
                        section.addParameter("caAlias", certificateName);
                        section.addParameter("caFingerprint", calculateHash(certificateContent));
                    }
                }
            }
            catch (Exception e)
            {
                LOGGER.warn("could not read x.509 certificate", e);
                Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);

                // On this path the certificate is not stored, the page does not change, and
                // tmpProfileSectionExtended stays set. SCEP sections updated before the failure
                // keep their changes.
                return;
            }
        }
        else
        {
            tmpProfileSectionExtended.addParameter("type", "pkcs12");
            // Only client certificates carry a password. It is the value remembered from the
            // password dialog, and it may be "".
            tmpProfileSectionExtended.addParameter("password", tmpCertificatePassword);
            tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_clientCertificate"));
        }

        tmpProfileSectionExtended.addParameter("name", certificateName);
        tmpProfileSectionExtended.addParameter(new Parameter("value", certificateContent, false, "b64"));
        tmpProfileSectionExtended.setDetails(certificateName);

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /** EAS Callbacks */
    public void onSaveEas()
    {
        easBean.onSaveEas(tmpProfileSectionExtended, smcProfileContainer);
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
        // Unlike the other save callbacks, the title is computed before the temporary section is
        // cleared. calculatePageTitle does not read it, so the order has no effect.
        tmpProfileSectionExtended = null;
    }

    public int getS3UploadProgress() throws ExecutionException
    {
        return uploadProgessEventListener.getCurrentUploadProgessInPercent(this.profile);
    }

    public void onUploadRootCertificate(FileUploadEvent event)
    {
        LOGGER.debug("onUploadRootCertificate()");
        uploadCertificate(true, event);
    }

    /** called, when file upload of a pkcs12 certificate is successful */
    public void onUploadClientCertificate(FileUploadEvent event)
    {
        LOGGER.debug("onUploadClientCertificate()");
        uploadCertificate(false, event);
    }

    protected void initAppRuntimePermissionsFromProfile(ProfileSectionExtended pse){
        LOGGER.debug("initAppRuntimePermissionsFromProfile()");
        if(pse.getParameter("runtime_permissions_list") != null) {

            Parameter parameter = pse.getParameter("runtime_permissions_list");
            // Only a parameter of the list type is taken over. Any other parameter with this name
            // leaves appRuntimePermissions as it was. The default policy is not set here.
            if (AppRuntimePermissionsList.class.isInstance(parameter)) {
                appRuntimePermissions = ((AppRuntimePermissionsList) parameter).getAppRuntimePermissions();
            }
        }
    }

    protected void initAppRuntimePermissionsDefault(){
        LOGGER.debug("initAppRuntimePermissionsDefault()");
        appRuntimePermissions = new ArrayList<>();
        // "0" matches the first entry of selectableDefaultAppPermissionState.
        permissionsDefaultPermissionPolicy = "0";
    }

    protected void initAppRuntimePermissionsSelectables(){
        // The values "0", "1" and "2" are what permissionsDefaultPermissionPolicy holds. The
        // labels are localized once, when this method is called.
        selectableDefaultAppPermissionState = new ArrayList<>(3);
        selectableDefaultAppPermissionState.add(new SelectItem("0",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appPermissions_runtimePermissions_state_selectable")));
        selectableDefaultAppPermissionState.add(new SelectItem("1",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appPermissions_runtimePermissions_state_granted")));
        selectableDefaultAppPermissionState.add(new SelectItem("2",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appPermissions_runtimePermissions_state_denied")));
    }

    @Override
    public void changeCurrentPage(String page) {
        // Every navigation goes through here so the cached pageTitle always matches currentPage.
        // Setting currentPage directly would leave the old title.
        currentPage = page;
        pageTitle = calculatePageTitle();
    }

    private String calculatePageTitle() {
        if (this.currentPage == null) {
            return "";
        }

        if (this.currentPage.contentEquals("/content/profiles/android/configs/code.xhtml")) {
            return facesContextService.getLocalizedMessage("config_windowsphone_configurationGeneral_code");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/restrictions.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalRestrictions");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/premiumRestrictions.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalPremiumRestrictions");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/appProtection.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAppProtection");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/appControl.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAppControl");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/permissions.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAppPermissions");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/eas.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalEas");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/wifi.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalWifi");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/vpn.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalVpn");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/rootCert.xhtml")) {
            return facesContextService.getLocalizedMessage("general_rootCertificate");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/clientCert.xhtml")) {
            return facesContextService.getLocalizedMessage("general_clientCertificate");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/scep.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_scep");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/apn.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_apn");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/kioskMode.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalKioskMode");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/generalConfig.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAvailableConfigurations");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/showProfile.xhtml")) {
            // editMode is read when navigating, so changing it later does not update the title
            // until the next changeCurrentPage.
            if (editMode) {
                return facesContextService.getLocalizedMessage("config_android_editProfile_caption");
            } else {
                return facesContextService.getLocalizedMessage("config_android_showProfile_caption");
            }
        }
        else {
            // Pages not listed here get an empty title, the same as a null page.
            return "";
        }
    }


    public void onApplyAppPermission(){
        LOGGER.debug("onApplyAppPermission()");
        // Duplicates are checked only when adding, and they are compared by exact identifier. When
        // editing, the entry was picked by identifier, so no check is made.
        boolean duplicate = addNewAppRuntimePermission && appRuntimePermissionAlreadyInList();

        if (duplicate) {
            // show error if already exists
            facesContextService.addErrorToComponent("androidProfileForm:permissionsId", "app_identifier_already_exists");
        } else {
            if (addNewAppRuntimePermission) {
                // A fresh object is added with an empty name rather than the dialog object itself,
                // so the list entry does not share state with tmpAppRuntimePermissions.
                AppRuntimePermissions permissions = new AppRuntimePermissions("", tmpAppRuntimePermissions.getIdentifier());
                permissions.setPermissionCalendar(tmpAppRuntimePermissions.getPermissionCalendar());
                permissions.setPermissionCamera(tmpAppRuntimePermissions.getPermissionCamera());
                permissions.setPermissionContacts(tmpAppRuntimePermissions.getPermissionContacts());
                permissions.setPermissionLocation(tmpAppRuntimePermissions.getPermissionLocation());
                permissions.setPermissionMicrophone(tmpAppRuntimePermissions.getPermissionMicrophone());
                permissions.setPermissionPhone(tmpAppRuntimePermissions.getPermissionPhone());
                permissions.setPermissionSensor(tmpAppRuntimePermissions.getPermissionSensor());
                permissions.setPermissionSMS(tmpAppRuntimePermissions.getPermissionSMS());
                permissions.setPermissionStorage(tmpAppRuntimePermissions.getPermissionStorage());
                appRuntimePermissions.add(permissions);
            } else {
                // In edit mode tmpAppRuntimePermissions is the list element itself, set by
                // onEditAppPermission. The dialog's changes therefore already show in the list,
                // and this loop copies the values onto the matching entry.
                for (AppRuntimePermissions permissions : appRuntimePermissions) {
                    if (tmpAppRuntimePermissions.getIdentifier().equalsIgnoreCase(permissions.getIdentifier())) {
                        permissions.setName(tmpAppRuntimePermissions.getName());
                        permissions.setPermissionCalendar(tmpAppRuntimePermissions.getPermissionCalendar());
                        permissions.setPermissionCamera(tmpAppRuntimePermissions.getPermissionCamera());
                        permissions.setPermissionContacts(tmpAppRuntimePermissions.getPermissionContacts());
                        permissions.setPermissionLocation(tmpAppRuntimePermissions.getPermissionLocation());
                        permissions.setPermissionMicrophone(tmpAppRuntimePermissions.getPermissionMicrophone());
                        permissions.setPermissionPhone(tmpAppRuntimePermissions.getPermissionPhone());
                        permissions.setPermissionSensor(tmpAppRuntimePermissions.getPermissionSensor());
                        permissions.setPermissionSMS(tmpAppRuntimePermissions.getPermissionSMS());
                        permissions.setPermissionStorage(tmpAppRuntimePermissions.getPermissionStorage());
                        break;
                    }
                }
            }

            showPermissionDialog = false;
            tmpAppRuntimePermissions = null;
        }
    }

    protected boolean appRuntimePermissionAlreadyInList(){
        for (AppRuntimePermissions permissions : appRuntimePermissions) {
            if (tmpAppRuntimePermissions.getIdentifier().equals(permissions.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    public void onCancelAppPermission(){
        LOGGER.debug("onCancelAppPermission()");
        showPermissionDialog = false;
        tmpAppRuntimePermissions = null;
    }

    public void onEditAppPermission(String identifier){
        LOGGER.debug("onEditAppPermission()");
        showPermissionDialog = true;
        addNewAppRuntimePermission = false;

        for (AppRuntimePermissions permissions : appRuntimePermissions) {
            if (identifier.equals(permissions.getIdentifier())) {
                // The list entry is shared, not copied, so edits in the dialog change it directly
                // even before Apply. If no identifier matches, the previous
                // tmpAppRuntimePermissions stays.
                tmpAppRuntimePermissions = permissions;
                break;
            }
        }
    }

    public void onAddAppPermission()
    {
        LOGGER.debug("onAddAppPermission()");
        showPermissionDialog = true;
        addNewAppRuntimePermission = true;
        tmpAppRuntimePermissions = new AppRuntimePermissions();
    }

    public void onRemoveAppPermission(String identifier){
        LOGGER.debug("onRemoveAppPermission()");
        AppRuntimePermissions permissionToRemove = null;

        for (AppRuntimePermissions permissions : appRuntimePermissions) {
            if (identifier.equals(permissions.getIdentifier())) {
                permissionToRemove = permissions;
                break;
            }
        }

        // For an unknown identifier this is remove(null), which leaves a list without null entries
        // unchanged.
        appRuntimePermissions.remove(permissionToRemove);
    }

    /** called when user clicks the 'save' button in app permissions config */
    public void onSaveAppRuntimePermissions()
    {
        LOGGER.debug("onSaveAppRuntimePermissions()");
        final String sectionName = "runtime_permissions";
        final String name = "SMC Restriction";

        tmpProfileSectionExtended = AndroidProfileUtils.prepareTmpProfileSectionExtendedForPasscode(tmpProfileSectionExtended, sectionName, name);

        // An empty or null list adds no runtime_permissions_list parameter. The section is still
        // saved and permissions are marked as configured. The count is stored as a string, so
        // three entries give "3".
        if (CollectionUtils.isNotEmpty(appRuntimePermissions)) {
            AppRuntimePermissionsList appList = new AppRuntimePermissionsList("runtime_permissions_list", String.valueOf(appRuntimePermissions.size()));
            appList.setAppRuntimePermissions(appRuntimePermissions);
            tmpProfileSectionExtended.addParameter(appList);
        }
        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppPermissions"));
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        appRuntimePermissionsConfigured = true;
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /** called when user clicks the 'save' button in premium restrictions config */
    public void onSavePremiumRestrictions()
    {
        restrictionsBean.onSavePremiumRestrictions(tmpProfileSectionExtended, smcProfileContainer);
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /** called when user clicks the 'save' button in restrictions config */
    public void onSaveRestrictions()
    {
        restrictionsBean.onSaveRestrictions(tmpProfileSectionExtended, profile, smcProfileContainer);
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }


    /** checks if premium restrictions can be configured */
    public boolean knoxPremiumLicenseActivated()
    {
        boolean isActivated = CustomerUtils.isKnoxLicenseAvailable(currentCustomer);

        return isActivated;
    }

    /** returns the currently used customer with properties */
    public Customer getCurrentCustomerWithProperties()
    {
        // Loads the customer again on every call, with customerProperties fetched, instead of
        // using the session's customer object.
        return customerService.get(this.sessionInformation.getCurrentCustomer().getCustomerId(), Customer_.customerProperties);
    }

    @Override
    public boolean isScepRenewalDurationVisible() {
        return scepRenewal.hasScepPayload(smcProfileContainer);
    }

    // Standard Methods

    public SmcProfileContainer getSmcProfileContainer() {
        return smcProfileContainer;
    }

    public void setSmcProfileContainer(SmcProfileContainer smcProfileContainer) {
        this.smcProfileContainer = smcProfileContainer;
    }

    /**
     * The password policy accessors only forward to passwordBean, which keeps the values.
     */
    public String getPasswordPolicyMinLength() {
        return passwordBean.getPasswordPolicyMinLength();
    }

    public void setPasswordPolicyMinLength(String passwordPolicyMinLength) {
        passwordBean.setPasswordPolicyMinLength(passwordPolicyMinLength);
    }

    public String getPasswordPolicyMaxInactivity() {
        return passwordBean.getPasswordPolicyMaxInactivity();
    }

    public void setPasswordPolicyMaxInactivity(String passwordPolicyMaxInactivity) {
        passwordBean.setPasswordPolicyMaxInactivity(passwordPolicyMaxInactivity);
    }

    public String getPasswordPolicyExpirationTimeInDay() {
        return passwordBean.getPasswordPolicyExpirationTimeInDay();
    }

    public void setPasswordPolicyExpirationTimeInDay(String passwordPolicyExpirationTimeInDay) {
        passwordBean.setPasswordPolicyExpirationTimeInDay(passwordPolicyExpirationTimeInDay);
    }

    public String getPasswordPolicyMinLetters() {
        return passwordBean.getPasswordPolicyMinLetters();
    }

    public void setPasswordPolicyMinLetters(String passwordPolicyMinLetters) {
        passwordBean.setPasswordPolicyMinLetters(passwordPolicyMinLetters);
    }
}
