/*
 * View-scoped JSF bean behind the Apple VPP settings tab. It loads the customer's stored
 * "apple.vpp" properties into form fields, including the sToken, which it decrypts with a
 * customer-specific AES key to show organization and expiry date. An uploaded token file is parsed
 * into the same fields but kept only in memory until onSaveVPPSettings validates, encrypts and
 * stores it, then reloads the form through refreshVPP. The boolean dialog flags are read by the
 * view: clearing the cache and removing the token each go through a request call, then a confirm
 * or cancel call. Every changing action first passes checkUpdateVppTab, which combines the
 * UPDATE_VPP_SETTINGS right with platform and account conditions.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.apple_setup;

import static javax.faces.application.FacesMessage.SEVERITY_ERROR;
import static javax.faces.application.FacesMessage.SEVERITY_INFO;
import static javax.faces.application.FacesMessage.SEVERITY_WARN;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.VppSToken;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.event.FileUploadEvent;

@Named("appleVppSettingsBean")
@ViewScoped
public class AppleVppSettingsBean extends AbstractSettingsBean implements Serializable {

    private static final long serialVersionUID = 3274260949904712283L;

    private static final Logger LOGGER = Logger.getLogger(AppleVppSettingsBean.class);

    /**
     * Prefix of every VPP customer property key; onConfirmRemoveSToken deletes by the pattern
     * prefix + "%", which matches any key starting with "apple.vpp", not only those followed by a
     * dot.
     */
    static final String APPLE_VPP_PREFIX = "apple.vpp";

    @Inject
    private SessionInformation
            sessionInformation;

    @Inject
    private MdmSystemConfiguration
        mdmSystemConfiguration;

    @Inject
    private AppleVppService
        appleVppService;

    @Inject
    private CustomerService
            customerService;

    @Inject
    protected FacesContextService
            facesContextService;

    @Inject
    protected PrimeFaces
            primefaces;

    // Apple VPP
    private String
            vppsToken;

    /**
     * Filled by refreshVPP from the stored Apple ID and written back on save only when non-empty.
     */
    private String
            vppsTokenAppleId;

    private String
            vppsTokenCountry;

    private String
            vppsTokenOrganization;

    private Date
            vppsTokenUploadDate;

    private Date
            vppsTokenExpiryDate;

    /**
     * Set when an uploaded token's Apple IDs do not match existing users, which also opens
     * vppConfirmDialog from the server; each save call and onCloseVppSettingsConfirmDialog clear
     * it.
     */
    private boolean
            showVPPConfirmationDialog;

    private boolean
            showClearVppCacheDialog;

    /**
     * Stays false in an MTA account because refreshVPP only runs the expiry check outside one; an
     * upload sets it from the new token's expiry date.
     */
    private boolean
            vppStokenExpired;

    private boolean
            showRemoveSTokenDialog;

    /**
     * Read with a default of false and saved through BooleanParser.parseStringNumber, so the
     * property holds a numeric string rather than "true"/"false".
     */
    private boolean
            vppAutoUpdateDeviceAssignedApps;

    private List<SelectItem>
            selectableVppLicenseAssigments;

    private String
            selectedVppLicenseAssigment;

    /**
     * Left false when no token is stored, since refreshVPP only asks the service about an existing
     * token.
     */
    protected boolean appleVppStokenInvalid = false;

    @Override
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        super.init();
        refreshVPP();

    }

    /**
     * Rebuilds every displayed field from stored customer properties, discarding unsaved edits and
     * any uploaded token; init, a successful save and a failed validity check in onSaveVPPSettings
     * all call it.
     */
    public void refreshVPP() {
        LOGGER.debug("refreshVPP()");
        this.selectableVppLicenseAssigments = Utilities.generateVppLicenseAssigmentSelectItems();
        this.vppsTokenCountry = customerProvider.getPropertyValue(APPLE_VPP_PREFIX
                + ".stoken.country");
        this.vppAutoUpdateDeviceAssignedApps = customerProvider.isValueTrueOrDefault(
                APPLE_VPP_PREFIX + ".appautoupdate", false);
        this.vppsTokenUploadDate = CustomerUtils.getAppleVppSTokenUploadDate(customerProvider.get());
        this.selectedVppLicenseAssigment =
                customerProvider.getPropertyValue(APPLE_VPP_PREFIX + ".autoassign");

        // A missing or empty autoassign property shows as "device" in the form; nothing is saved
        // until onSaveVPPSettings runs.
        if (StringUtils.isEmpty(this.selectedVppLicenseAssigment)){
            this.selectedVppLicenseAssigment = "device";
        }

        // Reset first, so in an MTA account, where the check below is skipped, the flag reads
        // false instead of keeping an earlier value.
        this.vppStokenExpired = false;

        // check for sToken expiration - True, if token is expired
        // not working in MTA!
        if (!sessionInformation.isMtaWorkingInMtaAccount()) {
            this.vppStokenExpired =
                    CustomerUtils.isVppTokenExpired(customerProvider.get(), mdmSystemConfiguration);
        }
        // Cleared so the field stays null when no token is stored; it becomes the mask only if the
        // stored value decrypts.
        this.vppsToken = null;

        // decrypt the sToken saved in VPP tab
        byte[] aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerProvider.getCustomerId());
        try {
            String tmpVPPSToken = customerProvider.getPropertyValue(APPLE_VPP_PREFIX + ".stoken");
            if (StringUtils.isNotBlank(tmpVPPSToken)) {
                // The stored property is AES-encrypted and encoded; decrypting gives UTF-8 text
                // that is itself the base64 JSON read by VppSToken.fromJsonStringB64.
                tmpVPPSToken = new String(AES.decodeAndDecrypt(tmpVPPSToken, aesKey), StandardCharsets.UTF_8);
                // The decrypted token never reaches the form field: the view sees only this mask,
                // and onSaveVPPSettings treats any value containing "***" as "no new token".
                vppsToken = "********************";
                VppSToken tmp = VppSToken.fromJsonStringB64(tmpVPPSToken);
                vppsTokenExpiryDate = tmp.getExpiryDate();
                vppsTokenOrganization = tmp.getOrganizationName();
            }
        } catch (DecryptionException e) {
            LOGGER.error("could not decrypt stoken", e);
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
        }
        catch(Exception e) {
            LOGGER.error("could not read stoken", e);
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
        }
        finally {
            // Wipes the key bytes after both a successful and a failed decryption.
            CommonUtilities.clearByteArrays(aesKey);
        }

        String tmpVPPTokenAppleId =
                customerProvider.getPropertyValue(APPLE_VPP_PREFIX + ".stoken.appleid");
        // At this point vppsToken is only ever null or the mask, so the second clause always holds
        // and the Apple ID shows whenever a non-empty one is stored.
        if (StringUtils.isNotEmpty(tmpVPPTokenAppleId)
                && (StringUtils.isEmpty(vppsToken) || vppsToken.contains("***"))) {
            vppsTokenAppleId = tmpVPPTokenAppleId;
        } else {
            vppsTokenAppleId = null;
        }
        appleVppStokenInvalid = false;
        if (appleVppService.hasStoken()){
            appleVppStokenInvalid = appleVppService.isStokenInvalidOnAppleSide();
        }
    }

    /**
     * Receives an uploaded token file and only fills in-memory fields; saving is a separate step.
     */
    public void onUploadVppSToken(FileUploadEvent event) {
        LOGGER.debug("onUploadVppSToken()");
        if (!checkUpdateVppTab(false)) {
            return;
        }
        // Cleared before the file checks, so a rejected upload leaves no raw token for a later
        // save.
        vppsToken = null;
        if (event.getFile() == null) {
            LOGGER.error("onUploadVppSToken() - uploadedFile is null");
            return;
        }

        if (event.getFile().getSize() == 0) {
            Utilities.addGlobalMessageToContext("file_size_0", SEVERITY_ERROR);
            return;
        }

        try (InputStream in = event.getFile().getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in,
                        StandardCharsets.UTF_8))) {
            String line = null;
            // Each line overwrites the token and is parsed at once, so with several lines the last
            // one wins; a line that fails to parse ends in the generic error message.
            while ((line = reader.readLine()) != null) {
                vppsToken = line;
                VppSToken tmp = VppSToken.fromJsonStringB64(vppsToken);
                vppsTokenOrganization = tmp.getOrganizationName();
                vppsTokenExpiryDate = tmp.getExpiryDate();
            }

            // sToken is already expired when it is uploaded
            if (Utilities.isDateExpired(vppsTokenExpiryDate.getTime())) {
                vppStokenExpired = true;
                Utilities.addGlobalMessageToContext("header_vppStokenExpired", SEVERITY_WARN);
            } else {
                vppStokenExpired = false;
                // The token is only held in this bean; the message tells the user a save is still
                // needed.
                Utilities.addGlobalMessageToContext("new_value_set_please_save", SEVERITY_INFO);
            }
        } catch (Exception e) {
            LOGGER.error("onUploadVppSToken() - Exception occurred: ", e);
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
        }
    }

    /**
     * Passing forceSave as true skips the validity and Apple ID ownership checks and goes straight
     * to encrypting and storing the uploaded token.
     */
    public void onSaveVPPSettings(Boolean forceSave) {
        LOGGER.debug("onSaveVPPSettings()");
        if (!checkUpdateVppTab(false)) {
            return;
        }
        boolean saveSToken = true;
        showVPPConfirmationDialog = false;

        byte[] aesKey = null;
        try {
            // Set on the loaded customer before any check, so it is applied even when a later
            // check returns early.
            customerProvider.get().setProperty(APPLE_VPP_PREFIX + ".appautoupdate",
                    BooleanParser.parseStringNumber(Boolean.valueOf(vppAutoUpdateDeviceAssignedApps)));
            // check the sToken
            if ((!sessionInformation.isMtaWorkingInMtaAccount() &&
                    (vppsToken != null // A new token was provided
                    && !vppsToken.contains("***")
                    && !vppsToken.isEmpty())) && !forceSave) {
                // An invalid token is dropped: refreshVPP replaces the raw upload with the stored
                // values.
                if (!appleVppService.checkStokenValid(this.vppsToken)) {
                    Utilities.addGlobalMessageToContext("user_settings_vpp_sTokenInvalid",
                            SEVERITY_ERROR);
                    refreshVPP();
                    return;
                }
                try {
                    // A token whose Apple IDs differ stops the save and opens the confirmation
                    // dialog; the return also skips the tab update at the end of the method.
                    if (!appleVppService.checkTokenBelongsToExistingUsers(vppsToken)) {
                        LOGGER.warn("sToken AppleIDs are different");
                        saveSToken = false;
                        showVPPConfirmationDialog = true;
                        primefaces.executeScript("PF('vppConfirmDialog').show();");
                        return;
                    }
                } catch (Exception e) {
                    // A connection failure blocks storing the token and the final save, but the
                    // Apple ID and country steps below still run on the loaded customer.
                    LOGGER.info("onSaveVPPSettings() - could not get VPPUsers. sToken invalid/expired for customerId: "
                            + customerProvider.get(), e);
                    Utilities.addGlobalMessageToContext("apple_vpp_error_connection_error",
                            SEVERITY_ERROR);
                    saveSToken = false;
                }
            }

            // Encrypts only a raw uploaded token: null, empty and masked values all mean the
            // stored token stays unchanged.
            if (saveSToken && !sessionInformation.isMtaWorkingInMtaAccount() &&
                    vppsToken != null // A new token was provided
                    && !vppsToken.isEmpty() && !vppsToken.contains("***")
                    && !vppsToken.equals(customerProvider.getPropertyValue(APPLE_VPP_PREFIX
                            + ".stoken"))) {
                aesKey =
                        mdmSystemConfiguration.generateCustomerSpecificKey(customerProvider.getCustomerId());

                // The field briefly holds the ciphertext before it is stored; it is nulled after
                // the save and refreshVPP then shows the mask.
                vppsToken = AES.encryptAndEncode(vppsToken.getBytes(StandardCharsets.UTF_8), aesKey);

                customerProvider.get().setProperty(APPLE_VPP_PREFIX + ".stoken", vppsToken);
                // Upload time is stored as epoch milliseconds, the value read by
                // CustomerUtils.getAppleVppSTokenUploadDate in refreshVPP.
                customerProvider.get().setProperty(APPLE_VPP_PREFIX + ".stoken.uploaddate",
                        Long.toString(System.currentTimeMillis()));
            }

            if (!sessionInformation.isMtaWorkingInMtaAccount() &&
                    (vppsTokenAppleId != null // A new AppleId was provided
                    && !vppsTokenAppleId.isEmpty())) {
                customerProvider.get().setProperty(APPLE_VPP_PREFIX + ".stoken.appleid",
                        vppsTokenAppleId);
            }

            if (!sessionInformation.isMtaWorkingInMtaAccount() &&
                    (vppsTokenCountry != null // A new Country code was provided
                    && !vppsTokenCountry.isEmpty())) {
                customerProvider.get().setProperty(APPLE_VPP_PREFIX + ".stoken.country",
                        vppsTokenCountry);
            }

            if (saveSToken) {
                // Only this block calls customerProvider.save, and autoassign is set inside its
                // callback; any path that cleared saveSToken ends without it.
                customerProvider.save(customerArg -> customerArg.setProperty(
                        APPLE_VPP_PREFIX + ".autoassign", selectedVppLicenseAssigment));

                vppsToken = null;

                // The user bean is refreshed before refreshVPP reloads the form from the stored
                // values.
                userBean.refresh();
                refreshVPP();
                Utilities.addGlobalMessageToContext("general_modifications_saved", SEVERITY_INFO);
            }
        }
        catch (EncryptionException e) {
            LOGGER.error(String.format("could not encrypt scepChallengePwd: %s", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
            // Returning here skips the tab update, but the finally block still wipes the key.
            return;
        }
        catch (Exception e) {
            LOGGER.error("onSaveVPPSettings() - Exception occurred: ", e);
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
        }
        finally {
            // Runs on every exit; aesKey is still null when no new token was encrypted.
            CommonUtilities.clearByteArrays(aesKey);
        }
        // Reached after a save, after a blocked save, or after the generic error path, but not
        // after the early returns above.
        primefaces.ajax().update("appleSettingsForm:appleSetupTabView:vppTab");
    }

    public void onClearVppCache() {
        LOGGER.debug("onClearVppCache()");
        if (!checkUpdateVppTab(false)) {
            return;
        }
        // Only opens the dialog; the cache is cleared in onConfirmClearVppCache.
        showClearVppCacheDialog = true;
    }

    public void onConfirmClearVppCache() {
        LOGGER.debug("onConfirmClearVppCache()");
        try {
            // Rights and token presence are checked again at confirm time, because opening the
            // dialog did not check for a token.
            if (isClearVppCacheVisible(false)) {
                appleVppService.clearCache();
                Utilities.addGlobalMessageToContext("general_modifications_saved", SEVERITY_INFO);
            }
        } catch (Exception e) {
            LOGGER.error("onConfirmClearVppCache() - Exception occurred: ", e);
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
        } finally {
            // The dialog closes whether clearing worked, failed or was not allowed.
            showClearVppCacheDialog = false;
        }
    }

    public void onCancelClearVppCache() {
        LOGGER.debug("onCancelClearVppCache()");
        showClearVppCacheDialog = false;
    }

    public void onRemoveSToken() {
        LOGGER.debug("onRemoveSToken()");
        showRemoveSTokenDialog = true;
    }

    public void onConfirmRemoveSToken() {
        LOGGER.debug("onConfirmRemoveSToken()");
        // Closed before the rights check, so the dialog also closes when the user is not allowed
        // to remove the token.
        showRemoveSTokenDialog = false;
        if (!checkUpdateVppTab(false)) {
            return;
        }

        // Removes every property under the prefix, including autoassign, appautoupdate, country
        // and Apple ID, not only the token.
        customerService.deleteAllPropertiesLike(customerProvider.getCustomerId(), APPLE_VPP_PREFIX
                + "%");

        resetVppSTokenData();

        // Reloads the customer after the delete so later reads no longer see the removed
        // properties.
        customerProvider.reloadCustomer();

        facesContextService.addGlobalMessageToContext("general_modifications_saved", SEVERITY_INFO);
    }

    /**
     * reset sToken relevant data e.g. on the ui form (values being shown in the ui)
     */
    protected void resetVppSTokenData() {
        vppsToken = null;
        vppsTokenAppleId = null;
        vppsTokenCountry = null;

        // Dialog flags, license assignment, auto-update and appleVppStokenInvalid are left as they
        // are.
        vppStokenExpired = false;

        vppsTokenExpiryDate = null;
        vppsTokenOrganization = null;
        vppsTokenUploadDate = null;
    }

    public void onCancelRemoveSToken() {
        LOGGER.debug("onCancelRemoveSToken()");
        showRemoveSTokenDialog = false;
    }

    public List<String> getCountryCodes() {
        LOGGER.debug("getCountryCodes()");
        List<String> countryCodes = new ArrayList<>();
        // Builds a fresh list of ISO two-letter country codes from the JDK on every call; the
        // empty ArrayList above is replaced straight away.
        countryCodes = Arrays.stream(Locale.getISOCountries()).collect(Collectors.toList());
        return countryCodes;
    }

    /**
     * methodCallByUi is passed on to the rights check; the action handlers in this bean pass
     * false.
     */
    public boolean checkUpdateVppTab(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("UPDATE_VPP_SETTINGS",
                methodCallByUi)
                && checkShowVppTab();
    }

    public boolean checkShowVppTab() {
        // The tab needs iOS or macOS, a session outside an MTA account, and
        // userBean.isSmcAvailable.
        return ((isPlatformIosAvailable() || isPlatformMacOsAvailable())
                && !sessionInformation.isMtaWorkingInMtaAccount() && userBean.isSmcAvailable());
    }

    public boolean isClearVppCacheVisible(boolean fromUi) {
        // Shown only to users who may update VPP settings and only while a token is stored.
        return checkUpdateVppTab(fromUi) && appleVppService.hasStoken();
    }

    public void onCloseVppSettingsConfirmDialog() {
        LOGGER.debug("onCloseVppSettingsConfirmDialog()");
        // Only hides the dialog; it does not save or drop the uploaded token.
        showVPPConfirmationDialog = false;
    }

    public boolean isShowClearVppCacheDialog() {
        return showClearVppCacheDialog;
    }

    public void setShowClearVppCacheDialog(boolean showClearVppCacheDialog) {
        this.showClearVppCacheDialog = showClearVppCacheDialog;
    }

    public boolean isVppSTokenAvailable() {
        // Asks the service each time instead of using the form state, so an unsaved upload does
        // not count.
        return appleVppService.hasStoken();
    }

    // getter and setter methods

    public String getVppsToken() {
        // Returns null, the mask for a stored token, or the raw text of an unsaved upload.
        return vppsToken;
    }

    public void setVppsToken(String vppsToken) {
        this.vppsToken = vppsToken;
    }

    public String getVppsTokenAppleId() {
        return vppsTokenAppleId;
    }

    public void setVppsTokenAppleId(String vppsTokenAppleId) {
        this.vppsTokenAppleId = vppsTokenAppleId;
    }

    public Date getVppsTokenUploadDate() {
        return vppsTokenUploadDate;
    }

    public void setVppsTokenUploadDate(Date vppsTokenUploadDate) {
        this.vppsTokenUploadDate = vppsTokenUploadDate;
    }

    public Date getVppsTokenExpiryDate() {
        return vppsTokenExpiryDate;
    }

    public void setVppsTokenExpiryDate(Date vppsTokenExpiryDate) {
        this.vppsTokenExpiryDate = vppsTokenExpiryDate;
    }

    public String getVppsTokenOrganization() {
        return vppsTokenOrganization;
    }

    public void setVppsTokenOrganization(String vppsTokenOrganization) {
        this.vppsTokenOrganization = vppsTokenOrganization;
    }

    public boolean isShowVPPConfirmationDialog() {
        return showVPPConfirmationDialog;
    }

    public void setShowVPPConfirmationDialog(boolean showVPPConfirmationDialog) {
        this.showVPPConfirmationDialog = showVPPConfirmationDialog;
    }

    public String getVppsTokenCountry() {
        return vppsTokenCountry;
    }

    public void setVppsTokenCountry(String vppsTokenCountry) {
        this.vppsTokenCountry = vppsTokenCountry;
    }

    public boolean isVppStokenExpired() {
        return vppStokenExpired;
    }

    public void setVppStokenExpired(boolean vppStokenExpired) {
        this.vppStokenExpired = vppStokenExpired;
    }

    public boolean isShowRemoveSTokenDialog() {
        return showRemoveSTokenDialog;
    }

    public void setShowRemoveSTokenDialog(boolean showRemoveSTokenDialog) {
        this.showRemoveSTokenDialog = showRemoveSTokenDialog;
    }

    public boolean isVppAutoUpdateDeviceAssignedApps() {
        return vppAutoUpdateDeviceAssignedApps;
    }

    public void setVppAutoUpdateDeviceAssignedApps(boolean vppAutoUpdateDeviceAssignedApps) {
        this.vppAutoUpdateDeviceAssignedApps = vppAutoUpdateDeviceAssignedApps;
    }

    public String getSelectedVppLicenseAssigment() {
        return selectedVppLicenseAssigment;
    }

    public void setSelectedVppLicenseAssigment(String selectedVppLicenseAssigment) {
        this.selectedVppLicenseAssigment = selectedVppLicenseAssigment;
    }

    public List<SelectItem> getSelectableVppLicenseAssigments() {
        return selectableVppLicenseAssigments;
    }
    
    /**
     * Uses a get prefix instead of is, so the view reads it as appleVppStokenInvalid through this
     * getter.
     */
    public boolean getAppleVppStokenInvalid() {
        return appleVppStokenInvalid;
    }

}
