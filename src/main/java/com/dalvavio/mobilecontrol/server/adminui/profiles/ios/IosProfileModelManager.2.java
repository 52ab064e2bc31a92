package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

@Named("iosProfileModelManager")
@ViewScoped
public class IosProfileModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    private static final Logger LOGGER = Logger.getLogger(IosProfileModelManager.class);

    /**
     * Parsed content of the stored mobileconfig file; it is only filled for configuration-type
     * profiles and stays null if loading fails.
     */
    protected MobileConfig mobileConfig;

    /*
     * lists for selectOneMenus
     */
    private List<SelectItem> selectableWifiSecurityTypes;
    private List<SelectItem> selectableProxyType;
    /**
     * Package-private rather than private so that other beans in this package can fill or read the
     * certificate choices.
     */
    List<SelectItem> profileClientCertificates;
    List<SelectItem> profileRootCertificates;
    private List<SelectItem> selectableVPNConnectionTypes;
    private List<SelectItem> selectablePerAppVPNConnectionTypes;
    private List<SelectItem> selectableCellularAuthTypes;
    private List<SelectItem> selectableGlobalProxyType;
    private List<SelectItem> selectableWallpaperWhereTypes;

    /*
     * injections
     */
    @Inject
    protected FacesContextService facesContextService;

    /**
     * Cached so the page template does not rebuild the title on every render; it is refreshed only
     * through changeCurrentPage.
     */
    private String pageTitle;

    /**
     * Maps the current view path to a localized caption. Paths are compared exactly, so a renamed
     * xhtml file or an extra query string falls through to the empty title. Several sub-pages (VPN
     * custom SSL data, the single sign-on pages, all web content filter pages) deliberately share
     * the caption of their parent configuration.
     */
    String calculatePageTitle() {
        // Only the profile overview page distinguishes edit from view mode; every configuration
        // sub-page uses the same caption in both modes.
        if (currentPage.contentEquals("/content/profiles/ios/showProfile.xhtml")) {
            // This branch and the next read messages through Utilities rather than
            // facesContextService, unlike all the other pages.
            if (editMode) {
                return Utilities.getLocalizedMessage("config_appleiphone_editProfile_caption");
            } else {
                return Utilities.getLocalizedMessage("config_appleiphone_showProfile_caption");
            }
        } else if (currentPage.contentEquals("/content/profiles/ios/showProfileContainer.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_availableConfigs");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/code.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_code");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/eas.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_eas");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/extendedconfig.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_extendedConfiguration");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/wifi.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_wifi");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/vpn.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_vpn");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/vpncustomssldata.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_vpn");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/perappvpn.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_perAppVpn");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/singlesignon.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_singleSignOn");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/singlesignonurlprefix.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_singleSignOn");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/singlesignonidentifier.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_singleSignOn");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/applock.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_appLock");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webclip.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_webclip");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/apn.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_apn");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/cellular.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_cellular");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webcontentfiltertype.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_editConfiguration_webcontentFilter_selectWebcontenFilterType");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webcontentfilterblacklist.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_webContentFilter");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webcontentfilterblacklistimport.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_webContentFilter");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webcontentfilterwhitelistedbookmarks.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_webContentFilter");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webcontentfilterblacklisturl.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_webContentFilter");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webcontentfilterwhitelistedbookmarksurl.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_webContentFilter");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webcontentfilterplugin.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_webContentFilter");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/globalproxy.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_globalProxy");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/clientcert.xhtml")) {
            return facesContextService.getLocalizedMessage("general_clientCertificate");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/rootcert.xhtml")) {
            return facesContextService.getLocalizedMessage("general_rootCertificate");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/scep.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_scep");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/manageddomains.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_managedDomains");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/calDav.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_calDAV");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/cardDav.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_cardDAV");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/imap.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_imap");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/networkUsageRules.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_networkUsageRules");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/wallpaper.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_wallpaper");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/duoScep.xhtml")) {
            return facesContextService.getLocalizedMessage("config_general_duo_caption");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/googleaccount.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_google_account");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/airprint.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_airPrint");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/restrictions.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_restrictions");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/generalConfig.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_availableConfigs");
        }
        // Unknown pages get an empty title rather than null, so the page template can render it
        // without a null check.
        return "";
    }

    /**
     * Switching pages always recomputes the cached title; currentPage must be set first because
     * calculatePageTitle reads it.
     */
    @Override
    public void changeCurrentPage(String page) {
        currentPage = page;
        pageTitle = calculatePageTitle();
    }

    /**
     * Loads the customer of the current session together with its customerProperties. On a
     * database error or a missing customer the error is logged, a message is shown to the user,
     * and null is returned, so callers must handle a null customer.
     */
    protected Customer loadCustomer() {
        Customer customer = null;
        try {
            customer = customerService.get(sessionInformation.getCurrentCustomerId(),
                    Customer_.customerProperties);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load customer with id " + sessionInformation.getCurrentCustomerId() + " - database error", e);
            facesContextService.displayErrorOccuredMessage();
        } catch (ObjectNotFoundException e) {
            // A missing customer is logged at error level without the stack trace; the trace is
            // only written at debug level below.
            LOGGER.error(String.format("%s: %s", "could not find customer with id " + sessionInformation.getCurrentCustomerId(), e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayCouldNotFindMessage();
        }
        return customer;
    }

    /**
     * Only configuration-type profiles are backed by a stored mobileconfig file; for any other
     * type this returns at once and leaves mobileConfig untouched, so callers must not assume it
     * was set.
     */
    void loadMobileConfig() {
        if (!iosProfileType.equals(IosProfileType.configuration)) {
            return;
        }
        MdmFileInputStream in = null;
        // Starts as an empty array rather than null so the finally block can always clear it, even
        // when key generation itself throws before assignment.
        byte[] decryptionKey = new byte[0];

        try {
            // get the customer-specific key for decrypting the profile file
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());

            // read the bytes from MobileConfigFile
            in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);
            // Reads the whole decrypted file into memory at once; the plist parser needs the
            // complete byte content, not a stream.
            byte[] data = IOUtils.toByteArray(in);

            // parse the bytes into a mobileConfig object
            mobileConfig = MobileConfig.fromPlist(data);
            // The stored file's own description is replaced by the profile's description, so the
            // value kept on the profile entity wins over whatever the file contains.
            mobileConfig.setDescription(profile.getDescription());

        } catch (Exception e) {
            // Any failure (key generation, decryption, I/O or plist parsing) lands here;
            // mobileConfig then keeps its earlier value, which may be null, and the user is sent
            // back to the profile list with a generic error.
            LOGGER.error("could not load profile from file \"" + profile.getMdmFile().getFileName() + "\"", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
        } finally {
            // remove key from memory
            CommonUtilities.clearByteArrays(decryptionKey);
            // The stream is null when the failure happened before it was opened, so closing is
            // guarded; closeQuietly keeps a close error from masking the original exception.
            if (in != null) {
                IOUtils.closeQuietly(in);
            }
        }
    }

    /**
     * Fills the option lists for the drop-down menus from IosProfileUtils; it is private, so it
     * runs only when called from within this class.
     */
    private void initSelectItems() {
        selectableWifiSecurityTypes = IosProfileUtils.getSelectableWifiSecurityTypes();
        selectableProxyType = IosProfileUtils.getSelectableProxyType();
        selectableGlobalProxyType = IosProfileUtils.getSelectableGlobalProxyType();
        selectableVPNConnectionTypes = IosProfileUtils.getSelectableVPNConnectionTypes();
        selectablePerAppVPNConnectionTypes = IosProfileUtils.getSelectablePerAppVPNConnectionTypes();
        selectableCellularAuthTypes = IosProfileUtils.getSelectableCellularAuthTypes();
        selectableWallpaperWhereTypes = IosProfileUtils.getSelectableWallpaperWhereTypes();

        // Each certificate list starts with one empty entry so a menu can show "no certificate
        // selected"; the actual certificates are expected to be appended after this entry, which
        // keeps the empty choice first.
        profileClientCertificates = new ArrayList<>();
        profileClientCertificates.add(new SelectItem("", ""));

        profileRootCertificates = new ArrayList<>();
        profileRootCertificates.add(new SelectItem("", ""));
    }
}
