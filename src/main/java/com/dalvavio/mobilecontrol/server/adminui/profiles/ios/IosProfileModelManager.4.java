package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CalDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CardDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.GoogleAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IMAP;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Pkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.SingleSignOn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Vpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wallpaper;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.WebContentFilter;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Webclip;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wifi;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.PListUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureTools;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * Manages the profile and its model.
 */
@Named("iosProfileModelManager")
@ViewScoped
public class IosProfileModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    /**
     * the logger instance.
     */
    private static final Logger LOGGER =
            Logger.getLogger(IosProfileModelManager.class);

    /**
     * system properties
     */
    @Inject
    private SystemProperties systemProperties;

    /**
     * Holds current file for dalvavio config file upload.
     */
    private UploadedFile uploadedFile;

    /**
     * the model.
     */
    protected MobileConfig mobileConfig;

    // ############# Client/Root certificate selection list ####################

    /**
     * certificates for PayloadCertificateUUID selection
     */
    List<SelectItem> profileClientCertificates;

    /**
     * certificates for PayloadRoot selection
     */
    List<SelectItem> profileRootCertificates;

    // ############# Appreputation for blacklist/whitelist list ####################

    /**
     * selected list.
     */
    private Long restrictionsWhiteOrBlackListAppReputationSelected;

    /**
     * reputation list reference.
     */
    private AppReputation restrictionsWhiteOrBlackListAppReputation;

    /**
     * temporary wallpaper object that receives the uploaded picture
     */
    private Wallpaper tmpWallpaper;

    // ---------------------------------------------------------------------------

    /**
     * Removes the configuration given by the request parameters for config type
     * and object uuid.
     */
    public void onDeleteConfig() {

        LOGGER.debug("onDeleteConfig()");

        // The request parameters are copied first, because the object id and the config type both
        // come from this request.
        params.copyRequestParameters(
                FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        String uuid = params.getAsStringParam(
                "smc_param_objectId");
        String tmpConfigType = params.getAsStringParam(
                "smc_param_profileConfigType");

        // The config type is the payload type string. Single-instance payloads are cleared by
        // setting them to null, and multi-instance payloads are removed by finding the position of
        // the entry whose PayloadUUID matches the request id. Unknown types do nothing.
        switch (tmpConfigType) {

            case "com.apple.apn.managed":

                mobileConfig.setApn(null);

                break;

            case "com.apple.app.lock":

                mobileConfig.setAppLock(null);

                break;

            case "com.apple.caldav.account":
                // The loop stops at the first entry whose PayloadUUID equals the id, so the
                // counter is that entry's position in the list.
                int calDAVToRemove = 0;

                for (CalDAV calDav : mobileConfig.getCalDAVs()) {
                    if (calDav.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    calDAVToRemove++;
                }

                mobileConfig.removeCalDAV(mobileConfig.getCalDAVs()
                        .get(calDAVToRemove));

                break;
            case "com.apple.carddav.account":

                int cardDAVToRemove = 0;

                for (CardDAV cardDav : mobileConfig.getCardDAVs()) {
                    if (cardDav.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    cardDAVToRemove++;
                }

                mobileConfig.removeCardDAV(mobileConfig.getCardDAVs()
                        .get(cardDAVToRemove));

                break;

            case "com.apple.cellular":

                mobileConfig.setCellular(null);

                break;

            case "com.apple.eas.account":

                int easToRemove = 0;

                for (EasAccount eas : mobileConfig.getEasAccounts()) {
                    if (eas.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    easToRemove++;
                }

                mobileConfig.removeEasAccount(mobileConfig.getEasAccounts()
                        .get(easToRemove));

                break;

            case "com.dalvavio.extendedconfig":

                mobileConfig.setExtendedConfiguration(null);

                break;

            case "com.apple.mail.managed":

                int imapToRemove = 0;

                for (IMAP imap : mobileConfig.getIMAPs()) {
                    if (imap.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    imapToRemove++;
                }

                mobileConfig.removeIMAP(mobileConfig.getIMAPs()
                        .get(imapToRemove));

                break;

            case "com.apple.proxy.http.global":

                mobileConfig.setProfileGlobalProxy(null);

                break;

            case "com.apple.domains":

                mobileConfig.setManagedDomains(null);

                break;

            case "com.apple.networkusagerules":

                // The app reputation reference stored on the profile is dropped together with the
                // network usage rules, so the profile keeps no reference to a removed payload.
                profile.removeProperty("AppReputationIdIosNetworkUsageRules");
                mobileConfig.setNetworkUsageRules(null);
                break;

            case "com.apple.mobiledevice.passwordpolicy":

                mobileConfig.setPasswordPolicy(null);

                break;

            case "com.apple.vpn.managed.applayer":

                int perAppVpnToRemove = 0;

                for (PerAppVpn perAppVpn : mobileConfig.getPerAppVpns()) {
                    if (perAppVpn.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    perAppVpnToRemove++;
                }

                mobileConfig.removePerAppVpn(mobileConfig.getPerAppVpns()
                        .get(perAppVpnToRemove));

                break;

            case "com.apple.security.pkcs12":

                int clientCertificateToRemove = 0;

                for (Pkcs12Certificate pkcs12Certificate : mobileConfig.getPkcs12Certificates()) {

                    // The counter only advances past non-matching certificates, so when the loop
                    // breaks it holds the index of the match.
                    if (!pkcs12Certificate.getPayloadUUID()
                            .equals(uuid)) {
                        clientCertificateToRemove++;
                        continue;
                    }

                    // configuration is removed so remove from selection lists as well...
                    SelectItem removeItem = null;

                    for (SelectItem item : profileClientCertificates) {
                        if (item.getValue()
                                .equals(pkcs12Certificate.getPayloadUUID())) {
                            removeItem = item;
                        }
                    }

                    // abort if the certificate is still referenced by another payload
                    if (IosProfileUtils.isPayloadCertificateUUIDReferenced(mobileConfig,
                            pkcs12Certificate.getPayloadUUID())) {
                        
                        // A certificate that another payload still references is not removed. The
                        // method returns before the model or the selection lists change.
                        Utilities.addGlobalMessageToContext(
                                "config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload",
                                FacesMessage.SEVERITY_ERROR);

                        return;
                    }

                    if (removeItem != null) {
                        profileClientCertificates.remove(removeItem);
                    }

                    break;
                }

                // The certificate is removed by the index found in the loop above.
                mobileConfig.removePkcs12Certificate(mobileConfig.getPkcs12Certificates()
                        .get(clientCertificateToRemove));

                // rebuild lists
                profileClientCertificates = new ArrayList<>();
                profileRootCertificates = new ArrayList<>();
                // Both selection lists are rebuilt from the model after removal, so they reflect
                // the remaining certificates even if the single-item removal above found nothing.
                IosProfileUtils.setUpCertificateLists(mobileConfig, profileClientCertificates,
                        profileRootCertificates);

                break;

            case "com.apple.applicationaccess":
                // Restrictions own the black or white list selection. The profile property and
                // both cached selection fields are cleared together with the payload.
                profile.removeProperty("AppReputationIdIosRestrictionsBlackWhiteList");
                restrictionsWhiteOrBlackListAppReputation = null;
                restrictionsWhiteOrBlackListAppReputationSelected = null;
                mobileConfig.setRestrictions(null);

                break;

            case "com.apple.security.root":

                int rootCertificateToRemove = 0;

                for (RootCertificate rootCertificate : mobileConfig.getRootCertificates()) {

                    // The counter only advances past non-matching root certificates, so when the
                    // loop breaks it holds the index of the match.
                    if (!rootCertificate.getPayloadUUID()
                            .equals(uuid)) {
                        rootCertificateToRemove++;
                        continue;
                    }

                    // configuration is removed so remove from selection lists as well...
                    SelectItem removeItem = null;

                    for (SelectItem item : profileRootCertificates) {
                        if (item.getValue()
                                .equals(rootCertificate.getPayloadUUID())) {
                            removeItem = item;
                        }
                    }

                    // abort if the certificate is still referenced by another payload
                    if (IosProfileUtils.isPayloadCertificateUUIDReferenced(mobileConfig,
                            rootCertificate.getPayloadUUID())) {
                        
                        // A root certificate still referenced by another payload is kept, and no
                        // lists are changed.
                        Utilities.addGlobalMessageToContext(
                                "config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload",
                                FacesMessage.SEVERITY_ERROR);

                        return;
                    }

                    if (removeItem != null) {
                        profileRootCertificates.remove(removeItem);
                    }

                    break;
                }

                mobileConfig.removeRootCertificate(mobileConfig.getRootCertificates()
                        .get(rootCertificateToRemove));

                // rebuild lists
                profileClientCertificates = new ArrayList<>();
                profileRootCertificates = new ArrayList<>();
                // Both selection lists are rebuilt from the updated model after a root certificate
                // is removed.
                IosProfileUtils.setUpCertificateLists(mobileConfig, profileClientCertificates,
                        profileRootCertificates);

                break;

            case "com.apple.security.scep":
                // The SCEP type covers two payloads. If the id matches the Duo SCEP payload, only
                // that payload is cleared. Otherwise the regular SCEP payload is removed, whatever
                // the id is.
                if (mobileConfig.getDuoScep() != null && uuid.equals(mobileConfig.getDuoScep()
                        .getPayloadUUID())) {
                    mobileConfig.setDuoScep(null);
                    break;
                }
                // configuration is removed so remove from selection lists as well...
                SelectItem removeItemScep = null;

                // The client certificate list is searched by the regular SCEP payload's own UUID,
                // not by the request id.
                for (SelectItem item : profileClientCertificates) {
                    if (item.getValue()
                            .equals(mobileConfig.getScep()
                                    .getPayloadUUID())) {
                        removeItemScep = item;
                    }
                }

                if (removeItemScep != null) {
                    profileClientCertificates.remove(removeItemScep);
                }

                // reference check; its result is not used here
                IosProfileUtils.isPayloadCertificateUUIDReferenced(mobileConfig,
                        mobileConfig.getScep()
                                .getPayloadUUID());

                // The regular SCEP payload is cleared regardless of the reference check above,
                // unlike certificate removal, which aborts when the certificate is still
                // referenced.
                mobileConfig.setScep(null);

                break;

            case "com.apple.sso":

                int singleSignOnToRemove = 0;

                for (SingleSignOn singleSignOn : mobileConfig.getSingleSignOns()) {
                    if (singleSignOn.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    singleSignOnToRemove++;
                }

                mobileConfig.removeSingleSignOn(mobileConfig.getSingleSignOns()
                        .get(singleSignOnToRemove));

                break;

            case "com.apple.vpn.managed":

                int vpnToRemove = 0;

                for (Vpn vpn : mobileConfig.getVpns()) {
                    if (vpn.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    vpnToRemove++;
                }

                mobileConfig.removeVpn(mobileConfig.getVpns()
                        .get(vpnToRemove));

                break;

            case "com.apple.webClip.managed":

                int webclipToRemove = 0;

                for (Webclip webclip : mobileConfig.getWebclips()) {
                    if (webclip.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    webclipToRemove++;
                }

                mobileConfig.removeWebclip(mobileConfig.getWebclips()
                        .get(webclipToRemove));

                break;

            case "com.apple.webcontent-filter":

                int webcontentFilterToRemove = 0;

                for (WebContentFilter webContentFilter : mobileConfig.getWebContentFilters()) {
                    if (webContentFilter.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    webcontentFilterToRemove++;
                }

                mobileConfig.removeWebContentFilter(mobileConfig.getWebContentFilters()
                        .get(webcontentFilterToRemove));

                break;

            case "com.apple.wifi.managed":

                int wifiToRemove = 0;

                for (Wifi wifi : mobileConfig.getWifis()) {
                    if (wifi.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    wifiToRemove++;
                }

                mobileConfig.removeWifi(mobileConfig.getWifis()
                        .get(wifiToRemove));

                break;

            case "com.apple.wallpaper.managed":

                mobileConfig.setWallpaper(null);

                break;
            case "com.apple.google-oauth":

                int googleAccountToRemove = 0;
                for (GoogleAccount googleAccount : mobileConfig.getGoogleAccounts()) {
                    if (googleAccount.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    googleAccountToRemove++;
                }

                mobileConfig.removeGoogleAccount(mobileConfig.getGoogleAccounts()
                        .get(googleAccountToRemove));

                break;
            case "com.apple.airprint":

                mobileConfig.setAirPrint(null);

                break;
            default:
                break;
        }
    }

    /**
     * Uploads a file for the wallpaper
     *
     * @param event
     *            upload event
     */
    public void onUploadWallpaper(FileUploadEvent event) {

        // Uploads that are missing or empty are rejected with a message on the wallpaper upload
        // component, and the current image is left unchanged.
        if (event.getFile() == null || event.getFile()
                .getSize() == 0) {
            Utilities.addErrorToComponent("iosProfileForm:iosWallpaperUpload", "file_size_0",
                    "file_size_0", FacesMessage.SEVERITY_ERROR);

            return;
        }

        try {
            // The image is kept as a Base64 string on the temporary wallpaper, not on the model,
            // so it is only applied when that object is applied to the model.
            tmpWallpaper.setImage(Base64.encodeBase64String(event.getFile()
                    .getContent()));
        } catch (IOException e) {
            // When reading fails, the error is only logged and the previous image stays in place.
            LOGGER.error("Error while encoding image to Base64");
            LOGGER.debug(e);
        }
    }

    /**
     * called to handle a file upload.
     *
     * @param event
     *            file upload event
     */
    public void onUploadFile(FileUploadEvent event) {
        LOGGER.debug("onUploadFile()");
        uploadedFile = event.getFile();

        if (uploadedFile != null && uploadedFile.getSize() > 0) {
            InputStream in = null;
            // The key is generated before the try block so the finally block can always clear it.
            byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(
                    sessionInformation.getCurrentCustomerId());

            try {
                in = uploadedFile.getInputStream();

                // The bytes are read from a fresh stream of the upload, not from the stream held
                // in "in". That stream is only closed in the finally block.
                byte[] originalProfileData = IOUtils.toByteArray(uploadedFile.getInputStream());

                // The plist format is checked before the signature is stripped and the data
                // parsed. Any ParseException thrown here or below ends in the catch block, where
                // it is only logged; the user sees the message added just before the throw.
                if (!PListUtils.isValidPlist(originalProfileData)) {
                    Utilities.addGlobalMessageToContext("invalid_ios_profile_invalid",
                            FacesMessage.SEVERITY_ERROR);
                    throw new ParseException("uploaded ios profile has invalid plist format");
                }
                // The dictionary is parsed from the unsigned bytes, so a signed profile is read
                // through its inner plist.
                byte[] stripedProfileData = SignatureTools.stripSignature(originalProfileData);
                NSDictionary profileDict = (NSDictionary) PropertyListParser.parse(stripedProfileData);
                String profileIdentifier = null;
                String payloadType = String.valueOf(profileDict.get("PayloadType"));

                boolean isEncrypted = false;
                Object isEncryptedValue = profileDict.get("IsEncrypted");

                // IsEncrypted is read only when it is a plist number. A value of any other type
                // leaves the flag false.
                if (isEncryptedValue != null && isEncryptedValue instanceof NSNumber) {
                    isEncrypted = ((NSNumber) profileDict.get("IsEncrypted")).boolValue();
                }

                // A top-level EncryptedPayloadContent data entry counts as encrypted even when
                // IsEncrypted is absent or false. This check runs second, so it can only turn the
                // flag on, never off.
                isEncryptedValue = profileDict.get("EncryptedPayloadContent");

                if (isEncryptedValue != null && isEncryptedValue instanceof NSData) {
                    isEncrypted = true;
                }

                if (isEncrypted) {
                    Utilities.addGlobalMessageToContext("invalid_ios_profile_encrypted",
                            FacesMessage.SEVERITY_ERROR);
                    throw new ParseException("uploaded profile is encrypted and therefore unsupported");
                }

                // Only a top-level PayloadType of "Configuration" is treated as an imported
                // configuration identified by PayloadIdentifier. Every other type, including a
                // missing one, is treated as a provisioning profile identified by its UUID key.
                if (payloadType != null && "Configuration".equals(payloadType)) {
                    profileIdentifier = String.valueOf(profileDict.get("PayloadIdentifier"));
                    // Each character outside letters, digits, underscore, dot and hyphen is
                    // replaced, so the result differs from the input exactly when the identifier
                    // holds such a character. For example "com.x/y" becomes "com.x##y" and is
                    // rejected, while "com.x_y-1" passes unchanged.
                    String tmp = profileIdentifier.replaceAll("[^a-zA-Z0-9_.-]", "##");
                    if (!tmp.equals(profileIdentifier)) {
                        Utilities.addGlobalMessageToContext("invalid_ios_profile_identifier",
                                FacesMessage.SEVERITY_ERROR);
                        throw new ParseException("uploaded profile has identifier with invalid characters. "
                                + "allowed characters: [^a-zA-Z0-9_.-]");
                    }
                    // The profile type is set here, and later it decides whether the signed or the
                    // stripped bytes are stored.
                    profile.setIosProfileType(IosProfileType.importedConfiguration);

                } else {
                    profileIdentifier = String.valueOf(profileDict.get("UUID"));
                    profile.setIosProfileType(IosProfileType.provisioning);
                }

                // String.valueOf turns a missing key into the text "null", so that text, not a
                // null reference, is what marks an absent identifier here.
                if ("null".equals(profileIdentifier)) { // 'String.valueOf'
                    Utilities.addGlobalMessageToContext("invalid_ios_profile_identifier",
                            FacesMessage.SEVERITY_ERROR);
                    throw new ParseException("uploaded profile has no identifier set");
                }

                profile.setIosProfileIdentifier(profileIdentifier);

                LOGGER.debug("upload file " + uploadedFile.getFileName());

                byte[] profileData = null;

                // Provisioning profiles keep their original bytes, signature included. Imported
                // configurations are stored without the signature, using the same stripped bytes
                // that were parsed above.
                if (IosProfileType.provisioning.equals(profile.getIosProfileType())) {
                    profileData = originalProfileData;
                } else {
                    profileData = stripedProfileData;
                }

                // Upload ends by storing the chosen bytes as an MdmFile encrypted with the
                // customer key. The profile type and identifier are set before this, so they stay
                // set even if this step throws.
                MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(
                        new ByteArrayInputStream(profileData),
                        uploadedFile.getFileName(), uploadedFile.getContentType(), encryptionKey, systemProperties
                                .isCentralBackend());
                profile.setMdmFile(mdmFile);

            } catch (Exception e) {

                // Every failure is logged and swallowed. Callers get no exception, and profile
                // fields set before the failure remain.
                LOGGER.error("could not read uploaded file",e);

            } finally {
                // The customer-specific key is cleared on every path, including when parsing or
                // storing fails, so it does not stay in memory after this method.
                CommonUtilities.clearByteArrays(encryptionKey);
                if (in != null) {
                    IOUtils.closeQuietly(in);
                }

            }
        }
    }

    // ############ Action methods #########################

    /**
     * Called when 'add new config' button is clicked.
     */
    public void onAddNewConfig() {
        LOGGER.debug("onAddNewConfig()");

        // This only switches the page. No payload is created in the model here.
        changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
    }

    /**
     * Called when returning to the overview ui.
     */
    public void onCancelSelectConfig() {
        LOGGER.debug("onCancelSelectConfig()");

        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }
    // ############ End action methods #########################

}
