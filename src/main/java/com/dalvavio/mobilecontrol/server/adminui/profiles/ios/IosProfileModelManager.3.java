package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AirPrint;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AirPrintEntry;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Apn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AppLock;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CalDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CardDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Cellular;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.ExtendedConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.GoogleAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IMAP;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IosProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.ManagedDomains;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.NetworkUsageRules;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Pkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.ProfileGlobalProxy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Scep;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.SingleSignOn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Vpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wallpaper;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.WebContentFilter;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Webclip;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wifi;
import java.io.Serializable;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("iosProfileModelManager")
@ViewScoped
public class IosProfileModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle
{

    private static final Logger LOGGER = Logger.getLogger(IosProfileModelManager.class);

    protected MobileConfig mobileConfig;

    private Restrictions tmpRestrictions;

    private Wifi tmpWifi;

    private EasAccount tmpEasAccount;

    protected PerAppVpn tmpPerAppVpn;

    private Vpn tmpVpn;

    private SingleSignOn tmpSingleSignOn;

    private String appLockType;

    private Webclip tmpWebclip;

    private String tmpWebclipIcon;

    private Apn apn;

    private Cellular cellular;

    private WebContentFilter tmpWebcontentFilter;

    private String webcontentFilterType;

    private String globalProxy;

    private RootCertificate tmpRootCertificate;

    private Pkcs12Certificate tmpPkcs12Certificate;

    private CalDAV tmpCalDAV;

    private CardDAV tmpCardDAV;

    protected IMAP tmpIMAP;

    private Wallpaper tmpWallpaper;

    private GoogleAccount tmpGoogleAccount;

    private AirPrint tmpAirPrint;

    private AirPrintEntry tmpAirPrintEntry;

    private String userDefinedName;

    /**
     * Starts creating a new payload of the chosen type. Single-instance payloads are written
     * straight onto mobileConfig, replacing any existing one, while repeatable payloads are built
     * in a tmp field and only reach mobileConfig when that page saves them.
     */
    public void onSelectConfig(String configOption)
    {
        LOGGER.debug("onSelectConfig()");
        if (StringUtils.isNotEmpty(configOption))
        {
            // valueOf throws IllegalArgumentException for any text that is not an exact
            // IosProfileConfigType constant name, so the option values in the page must match the
            // enum names.
            configType = IosProfileConfigType.valueOf(configOption);
            // Marks this as a new payload rather than an edit; onShowConfig sets it to true for
            // the edit path.
            modifyPayload = false;
            switch (configType)
            {
                case wallpaper:
                    tmpWallpaper = new Wallpaper();
                    changeCurrentPage("/content/profiles/ios/configs/wallpaper.xhtml");
                    break;
                case wifi:
                    tmpWifi = new Wifi();
                    initWifiDefault();
                    changeCurrentPage("/content/profiles/ios/configs/wifi.xhtml");
                    break;
                case globalProxy:
                    initGlobalProxy();
                    // The init call runs before the new ProfileGlobalProxy is set, so any value it
                    // reads from mobileConfig still comes from the previous payload state.
                    mobileConfig.setProfileGlobalProxy(new ProfileGlobalProxy());
                    changeCurrentPage("/content/profiles/ios/configs/globalproxy.xhtml");
                    break;
                case vpn:
                    tmpVpn = new Vpn();
                    initVpn();
                    changeCurrentPage("/content/profiles/ios/configs/vpn.xhtml");
                    break;
                case perAppVpn:
                    tmpPerAppVpn = new PerAppVpn();
                    initPerAppVpn();
                    changeCurrentPage("/content/profiles/ios/configs/perappvpn.xhtml");
                    break;
                case networkUsageRules:
                    initNetworkUsageRules();
                    mobileConfig.setNetworkUsageRules(new NetworkUsageRules());
                    changeCurrentPage("/content/profiles/ios/configs/networkUsageRules.xhtml");
                    break;
                case passwordPolicy:
                    initCode();
                    mobileConfig.setPasswordPolicy(new PasswordPolicy());
                    ManagedObjectUtils.initDefaultValuesForPasscode(mobileConfig.getPasswordPolicy());
                    changeCurrentPage("/content/profiles/ios/configs/code.xhtml");
                    break;
                case restrictions:
                    initRestrictions();
                    tmpRestrictions = new Restrictions();
                    // true selects the defaults for a new Restrictions payload; onShowConfig
                    // passes false when editing an existing one.
                    IosProfileUtils.setRestrictionsDefaultValues(tmpRestrictions, true);
                    changeCurrentPage("/content/profiles/ios/configs/restrictions.xhtml");
                    break;
                case webClip:
                    tmpWebclip = new Webclip();
                    initWebclip();
                    changeCurrentPage("/content/profiles/ios/configs/webclip.xhtml");
                    break;
                case cardDAV:
                    tmpCardDAV = new CardDAV();
                    initCardDAVDefault();
                    changeCurrentPage("/content/profiles/ios/configs/cardDav.xhtml");
                    break;
                case calDAV:
                    tmpCalDAV = new CalDAV();
                    initCalDAVDefault();
                    changeCurrentPage("/content/profiles/ios/configs/calDav.xhtml");
                    break;
                case appLock:
                    initAppLock();
                    mobileConfig.setAppLock(new AppLock());
                    // App lock type starts as "0" for a new payload.
                    appLockType = "0";
                    IosProfileUtils.setAppLockDefaultValues(mobileConfig.getAppLock());
                    changeCurrentPage("/content/profiles/ios/configs/applock.xhtml");
                    break;
                case easAccount:
                    tmpEasAccount = new EasAccount();
                    initEasDefault();
                    IosProfileUtils.initDefaultValuesForEasAccount(tmpEasAccount);
                    changeCurrentPage("/content/profiles/ios/configs/eas.xhtml");
                    break;
                case managedDomains:
                    mobileConfig.setManagedDomains(new ManagedDomains());
                    initManagedDomains();
                    changeCurrentPage("/content/profiles/ios/configs/manageddomains.xhtml");
                    break;
                case rootCertificate:
                    tmpRootCertificate = new RootCertificate();
                    initCertificateDefault();
                    changeCurrentPage("/content/profiles/ios/configs/rootcert.xhtml");
                    break;
                case pkcs12Certificate:
                    tmpPkcs12Certificate = new Pkcs12Certificate();
                    initCertificateDefault();
                    changeCurrentPage("/content/profiles/ios/configs/clientcert.xhtml");
                    break;
                case singleSignOn:
                    tmpSingleSignOn = new SingleSignOn();
                    initSingleSignOn();
                    changeCurrentPage("/content/profiles/ios/configs/singlesignon.xhtml");
                    break;
                // No payload is created here; this page only chooses the filter type, and the
                // payload is prepared after that choice.
                case webContentFilter:
                    changeCurrentPage("/content/profiles/ios/configs/webcontentfiltertype.xhtml");
                    break;
                case imap:
                    tmpIMAP = new IMAP();
                    initIMAPDefault();
                    changeCurrentPage("/content/profiles/ios/configs/imap.xhtml");
                    break;
                case scep:
                    initScep();
                    mobileConfig.setScep(new Scep());
                    // These %_..._% placeholders are kept as literal text and are not resolved
                    // here; they must stay in this exact form.
                    mobileConfig.getScep().setUrl("%_SCEPPROXYURL_%");
                    mobileConfig.getScep().setChallenge("%_CACHALLENGE_%");
                    mobileConfig.getScep().setSubject("CN=%_DEVPROP(UDID)_%");
                    changeCurrentPage("/content/profiles/ios/configs/scep.xhtml");
                    break;
                case apn:
                    initApn();
                    mobileConfig.setApn(new Apn());
                    changeCurrentPage("/content/profiles/ios/configs/apn.xhtml");
                    break;
                case cellular:
                    initCellular();
                    mobileConfig.setCellular(new Cellular());
                    changeCurrentPage("/content/profiles/ios/configs/cellular.xhtml");
                    break;
                case extendedConfiguration:
                    mobileConfig.setExtendedConfiguration(new ExtendedConfiguration());
                    IosProfileUtils.setExtendedConfigDefaultValues(mobileConfig.getExtendedConfiguration());
                    changeCurrentPage("/content/profiles/ios/configs/extendedconfig.xhtml");
                    break;
                case duoScep:
                    // The true argument gives the separate Duo SCEP instance, which is kept apart
                    // from the regular Scep; onShowConfig tells the two apart by payload UUID.
                    mobileConfig.setDuoScep(new Scep(true));
                    mobileConfig.getDuoScep().setSubject("CN=%_DEVPROP(UDID)_%,OU=%_EMAILADDRESS_%");
                    changeCurrentPage("/content/profiles/ios/configs/duoScep.xhtml");
                    break;
                case googleAccount:
                    tmpGoogleAccount = new GoogleAccount();
                    changeCurrentPage("/content/profiles/ios/configs/googleaccount.xhtml");
                    break;
                case airPrint:
                    tmpAirPrint = new AirPrint();
                    tmpAirPrintEntry = new AirPrintEntry();
                    changeCurrentPage("/content/profiles/ios/configs/airprint.xhtml");
                    break;
                // Any unlisted type keeps configType but leaves the current page unchanged.
                default:
                    break;
            }
        }
        else
        {
            // An empty or null option only shows a warning, and configType stays as it was.
            Utilities.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
        }

    }

    /**
     * Opens an existing payload for viewing or editing, picking the payload by its PayloadType
     * from request parameters and by smc_param_objectId for repeatable payloads.
     */
    public void onShowConfig()
    {
        LOGGER.debug("onShowConfig()");

        // smc_param_createNew is read before copyRequestParameters replaces the stored parameters,
        // and is then added back, so a create-new flag from the earlier request survives this
        // request.
        boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        if (tmpCreateNew)
        {
            params.addRequestParameter("smc_param_createNew", "1");
        }

        modifyPayload = true;

        // uuid may be null; the list loops call equals on the stored UUID, so a missing id just
        // finds nothing, but the scep branch calls uuid.equals and would throw if a Duo SCEP
        // exists.
        String uuid = params.getAsStringParam("smc_param_objectId");

        editMode = params.getParamAsBoolean("smc_param_editMode");

        String tmpConfigType = params.getAsStringParam("smc_param_profileConfigType");
        // Switching on a null String throws NullPointerException, so smc_param_profileConfigType
        // must be present.
        switch (tmpConfigType)
        {
            case "com.apple.proxy.http.global":
                initGlobalProxy();
                changeCurrentPage("/content/profiles/ios/configs/globalproxy.xhtml");
                break;
            case "com.apple.wifi.managed":
                // If no entry matches the UUID, no tmp field is set and the page does not change.
                for (Wifi wifi : mobileConfig.getWifis())
                {
                    if (wifi.getPayloadUUID().equals(uuid))
                    {
                        // Wifi, Vpn, PerAppVpn, EasAccount and GoogleAccount are edited on a
                        // clone, so cancelling leaves the stored payload as it was; Webclip,
                        // CardDAV, CalDAV, certificates, SSO, web content filter, IMAP, Wallpaper
                        // and AirPrint below are edited on the stored object itself.
                        tmpWifi = wifi.getClone();
                        initWifiSelectables();
                        prepareWifiForEdit();
                        changeCurrentPage("/content/profiles/ios/configs/wifi.xhtml");
                        // This break only leaves the for loop; the switch break follows it.
                        break;
                    }
                }
                break;
            case "com.apple.vpn.managed":
                for (Vpn vpn : mobileConfig.getVpns())
                {
                    if (vpn.getPayloadUUID().equals(uuid))
                    {
                        // Here init runs before the tmp assignment, unlike the Wifi branch, so any
                        // selectables it builds exist before prepareVpnForEdit reads tmpVpn.
                        initVpn();
                        tmpVpn = vpn.getClone();
                        prepareVpnForEdit();
                        changeCurrentPage("/content/profiles/ios/configs/vpn.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.vpn.managed.applayer":
                for (PerAppVpn perAppVpn : mobileConfig.getPerAppVpns())
                {
                    if (perAppVpn.getPayloadUUID().equals(uuid))
                    {
                        initPerAppVpn();
                        tmpPerAppVpn = perAppVpn.getClone();
                        preparePerAppVpnForEdit();
                        // The user-defined name is copied out separately so the page can edit it
                        // apart from the clone.
                        userDefinedName = tmpPerAppVpn.getUserDefinedName();
                        changeCurrentPage("/content/profiles/ios/configs/perappvpn.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.networkusagerules":
                initNetworkUsageRules();
                changeCurrentPage("/content/profiles/ios/configs/networkUsageRules.xhtml");
                break;
            case "com.apple.applicationaccess":
                // Assumes a Restrictions payload already exists; getRestrictions() returning null
                // would throw here.
                tmpRestrictions = mobileConfig.getRestrictions().getClone();
                // false selects the defaults for an existing payload, so stored values are kept
                // where the helper allows.
                IosProfileUtils.setRestrictionsDefaultValues(tmpRestrictions, false);
                initRestrictions();
                changeCurrentPage("/content/profiles/ios/configs/restrictions.xhtml");
                break;
            case "com.apple.mobiledevice.passwordpolicy":
                initCode();
                changeCurrentPage("/content/profiles/ios/configs/code.xhtml");
                break;
            case "com.apple.webClip.managed":
                for (Webclip webclip : mobileConfig.getWebclips())
                {
                    if (webclip.getPayloadUUID().equals(uuid))
                    {
                        // Icon is copied out so the page can replace it while the original value
                        // stays available.
                        tmpWebclip = webclip;
                        tmpWebclipIcon = tmpWebclip.getIcon();
                        changeCurrentPage("/content/profiles/ios/configs/webclip.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.carddav.account":
                for (CardDAV cardDAV : mobileConfig.getCardDAVs())
                {
                    if (cardDAV.getPayloadUUID().equals(uuid))
                    {
                        tmpCardDAV = cardDAV;
                        prepareCardDAVForEdit();
                        changeCurrentPage("/content/profiles/ios/configs/cardDav.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.caldav.account":
                for (CalDAV calDAV : mobileConfig.getCalDAVs())
                {
                    if (calDAV.getPayloadUUID().equals(uuid))
                    {
                        tmpCalDAV = calDAV;
                        prepareCalDAVForEdit();
                        changeCurrentPage("/content/profiles/ios/configs/calDav.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.app.lock":
                initAppLock();
                changeCurrentPage("/content/profiles/ios/configs/applock.xhtml");
                break;
            case "com.apple.eas.account":
                for (EasAccount eas : mobileConfig.getEasAccounts())
                {
                    if (eas.getPayloadUUID().equals(uuid))
                    {
                        tmpEasAccount = eas.getClone();
                        initEasSelectables();
                        prepareEasAccountForEdit();
                        changeCurrentPage("/content/profiles/ios/configs/eas.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.domains":
                initManagedDomains();
                changeCurrentPage("/content/profiles/ios/configs/manageddomains.xhtml");
                break;
            case "com.apple.security.root":
                for (RootCertificate rootCertificate : mobileConfig.getRootCertificates())
                {
                    if (rootCertificate.getPayloadUUID().equals(uuid))
                    {
                        tmpRootCertificate = rootCertificate;
                        prepareRootCertificateEdit();
                        changeCurrentPage("/content/profiles/ios/configs/rootcert.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.security.pkcs12":
                for (Pkcs12Certificate clientCertificate : mobileConfig.getPkcs12Certificates())
                {
                    if (clientCertificate.getPayloadUUID().equals(uuid))
                    {
                        tmpPkcs12Certificate = clientCertificate;
                        prepareClientCertificateEdit();
                        changeCurrentPage("/content/profiles/ios/configs/clientcert.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.sso":
                for (SingleSignOn singleSignOn : mobileConfig.getSingleSignOns())
                {
                    if (singleSignOn.getPayloadUUID().equals(uuid))
                    {
                        initSingleSignOn();
                        tmpSingleSignOn = singleSignOn;
                        prepareSingleSignOnForEdit();
                        changeCurrentPage("/content/profiles/ios/configs/singlesignon.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.webcontent-filter":
                for (WebContentFilter webcontentFilter : mobileConfig.getWebContentFilters())
                {
                    if (webcontentFilter.getPayloadUUID().equals(uuid))
                    {
                        // prepareWebcontentFilterEdit must set webcontentFilterType before the
                        // checks below; if it stays null, equals throws NullPointerException.
                        initWebcontentFilter();
                        tmpWebcontentFilter = webcontentFilter;
                        prepareWebcontentFilterEdit();
                        if (webcontentFilterType.equals("blacklist"))
                        {
                            changeCurrentPage("/content/profiles/ios/configs/webcontentfilterblacklist.xhtml");
                        }
                        else if (webcontentFilterType.equals("whitelistedbookmarks"))
                        {
                            changeCurrentPage("/content/profiles/ios/configs/webcontentfilterwhitelistedbookmarks.xhtml");
                        }
                        else
                        {
                            changeCurrentPage("/content/profiles/ios/configs/webcontentfilterplugin.xhtml");
                        }
                        break;
                    }
                }
                break;
            case "com.apple.mail.managed":
                for (IMAP imap : mobileConfig.getIMAPs())
                {
                    if (imap.getPayloadUUID().equals(uuid))
                    {
                        tmpIMAP = imap;
                        initIMAPSelectables();
                        prepareIMAPForEdit();
                        changeCurrentPage("/content/profiles/ios/configs/imap.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.security.scep":
                // Duo SCEP and regular SCEP share one PayloadType, so only a UUID match with the
                // Duo instance opens the Duo page; anything else is treated as the regular SCEP.
                if (mobileConfig.getDuoScep() != null && uuid.equals(mobileConfig.getDuoScep().getPayloadUUID()))
                {
                    changeCurrentPage("/content/profiles/ios/configs/duoScep.xhtml");
                }
                else
                {
                    initScep();
                    changeCurrentPage("/content/profiles/ios/configs/scep.xhtml");
                }
                break;
            case "com.apple.apn.managed":
                initApn();
                changeCurrentPage("/content/profiles/ios/configs/apn.xhtml");
                break;
            case "com.apple.cellular":
                initCellular();
                changeCurrentPage("/content/profiles/ios/configs/cellular.xhtml");
                break;
            case "com.dalvavio.extendedconfig":
                changeCurrentPage("/content/profiles/ios/configs/extendedconfig.xhtml");
                break;
            case "com.apple.wallpaper.managed":
                // Wallpaper and AirPrint are single payloads on mobileConfig, so they are taken
                // directly without a UUID check.
                tmpWallpaper = mobileConfig.getWallpaper();
                changeCurrentPage("/content/profiles/ios/configs/wallpaper.xhtml");
                break;
            case "com.apple.google-oauth":
                for (GoogleAccount ga : mobileConfig.getGoogleAccounts())
                {
                    if (ga.getPayloadUUID().equals(uuid))
                    {
                        tmpGoogleAccount = ga.getClone();
                        changeCurrentPage("/content/profiles/ios/configs/googleaccount.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.airprint":
                tmpAirPrint = mobileConfig.getAirPrint();
                changeCurrentPage("/content/profiles/ios/configs/airprint.xhtml");
                break;
            // An unknown PayloadType leaves the page unchanged, although modifyPayload and
            // editMode have already been set above.
            default:
                break;
        }
    }
}
