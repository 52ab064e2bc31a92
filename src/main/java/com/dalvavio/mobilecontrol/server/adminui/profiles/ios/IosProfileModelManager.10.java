package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.ApplicationRules;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CalDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CardDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IMAP;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.SingleSignOn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wifi;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.jboss.logging.Logger;

/**
 * View-scoped bean managing the model of an iOS profile, including the
 * initialisation of VPN, EAS, CalDAV, CardDAV, IMAP, Wi-Fi, restrictions,
 * network usage rules, managed domains, single sign-on and app lock settings.
 */
@Named(value = "iosProfileModelManager")
@ViewScoped
public class IosProfileModelManager  extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle
{

    private static final Logger LOGGER = Logger.getLogger( IosProfileModelManager.class );

    protected MobileConfig mobileConfig;

    private List<SelectItem> selectablePolicyMaxGracePeriod;



    private Restrictions tmpRestrictions;

    private Wifi tmpWifi;
    private List<SelectItem> selectableWifiInnerAuthenticationTypes;
    private List<SelectItem> selectableWifiTlsVersions;
    private String trustedCertificateNames;
    private boolean showWifiCompanySettings;
    private EasAccount tmpEasAccount;
    private String easDomain;
    private String easUser;
    private boolean easDisableMailRecentsSyncing;
    private boolean easPreventMove;
    private List<SelectItem> selectableEasPeriodSyncEmails;
    private List<SelectItem> selectableSafariCookies;
    private boolean showProxyManually;
    private boolean showProxyAutomatic;

    private List<SelectItem> selectableVPNCiscoAnyConnectUserAuth;
    private List<SelectItem> selectableVPNDeviceAuth;
    private String vpnProxy;

    private List<SelectItem> selectableProviderType;

    private SingleSignOn tmpSingleSignOn;
    private List<String> singleSignOnAppIdentifiers;
    private List<String> singleSignOnUrlPrefixMatches;
    private String singleSignOnUrlPrefix;
    private String singleSignOnType;
    private String singleSignOnAppIdentifier;
    private List<SelectItem> selectableSingleSignOnTypes;

    private List<SelectItem> selectableAppLockTypes;
    private String appLockType;
    private String appLockIdentifier;

    private String managedDomainsEmailList;
    private String managedDomainsWebList;

    private String selectedTypeForBlackOrWhiteList;
    private List<SelectItem> selectableTypeForBlackOrWhiteList;
    private Long restrictionsWhiteOrBlackListAppReputationSelected;
    private AppReputation restrictionsWhiteOrBlackListAppReputation;

    private CalDAV tmpCalDAV;
    private String calDAVProxyPort;

    private CardDAV tmpCardDAV;
    private String cardDAVProxyPort;

    private List<SelectItem> selectableIMAPAccountTypes;
    private List<SelectItem> selectableIMAPAuthenticationTypes;
    protected IMAP tmpIMAP;
    private String imapIncomingProxyPort;
    private String imapOutgoingProxyPort;
    private List<ApplicationRulesContainer> applicationRulesContainer;

    private boolean networkUsageRulesForAllAppsAllowCellular;
    private boolean networkUsageRulesForAllAppsAllowRoamingCellularData;

    private void initSelectItemsForVpns()
    {
        selectableVPNDeviceAuth = IosProfileUtils.getSelectableVPNDeviceAuth();
        selectableVPNCiscoAnyConnectUserAuth = IosProfileUtils.getSelectableVPNCiscoAnyConnectUserAuth();
        selectableProviderType = IosProfileUtils.getSelectableProviderTypes();
    }

    private void initCode()
    {
        selectablePolicyMaxGracePeriod = IosProfileUtils.getSelectablePolicyMaxGracePeriod();
    }

    private void initEasSelectables()
    {
        selectableEasPeriodSyncEmails = IosProfileUtils.getSelectableEasPeriodSyncEmails();
    }

    /**
     * Fills in defaults for a new Exchange account, which must already be set in tmpEasAccount.
     * The user field holds the "%_USERNAME_%" placeholder as a literal, and every data class
     * starts enabled and user-overridable.
     */
    private void initEasDefault()
    {
        initEasSelectables();
        easDomain = null;
        easUser = "%_USERNAME_%";
        easDisableMailRecentsSyncing = true;
        easPreventMove = true;
        tmpEasAccount.setEnableCalendars( true );
        tmpEasAccount.setEnableCalendarsUserOverridable( true );
        tmpEasAccount.setEnableContacts( true );
        tmpEasAccount.setEnableContactsUserOverridable( true );
        tmpEasAccount.setEnableMail( true );
        tmpEasAccount.setEnableMailUserOverridable( true );
        tmpEasAccount.setEnableCalendarsUserOverridable( true );
        tmpEasAccount.setEnableNotes( true );
        tmpEasAccount.setEnableNotesUserOverridable( true );
        tmpEasAccount.setEnableReminders( true );
        tmpEasAccount.setEnableRemindersUserOverridable( true );
    }

    /**
     * tmpCalDAV must already be set. The username is the "%_EMAILADDRESS_%" placeholder kept as a
     * literal, and the proxy port is cleared so no value carries over from an earlier edit.
     */
    private void initCalDAVDefault()
    {
        tmpCalDAV.setUsername( "%_EMAILADDRESS_%" );
        tmpCalDAV.setUseSSL( true );
        this.calDAVProxyPort = null;

    }

    /**
     * Same defaults as CalDAV: the email-address placeholder, SSL on, and a cleared proxy port.
     * tmpCardDAV must already be set.
     */
    private void initCardDAVDefault()
    {
        tmpCardDAV.setUsername( "%_EMAILADDRESS_%" );
        tmpCardDAV.setUseSSL( true );
        this.cardDAVProxyPort = null;

    }

    private void initIMAPSelectables()
    {
        selectableIMAPAccountTypes = IosProfileUtils.getSelectableIMAPAccountTypes();
        selectableIMAPAuthenticationTypes = IosProfileUtils.getSelectableIMAPAuthenticationTypes();
    }

    /**
     * tmpIMAP must already be set. Both directions default to SSL, and the incoming and outgoing
     * proxy port fields are cleared together.
     */
    private void initIMAPDefault()
    {
        initIMAPSelectables();
        tmpIMAP.setAddress( "%_EMAILADDRESS_%" );
        tmpIMAP.setIncomingMailServerUseSSL( true );
        tmpIMAP.setOutgoingMailServerUseSSL( true );
        this.imapIncomingProxyPort = null;
        this.imapOutgoingProxyPort = null;
    }

    private void initWifiSelectables()
    {
        selectableWifiInnerAuthenticationTypes = IosProfileUtils.getSelectableWifiInnerAuthenticationTypes();
        selectableWifiTlsVersions = IosProfileUtils.getSelectableWifiTlsVersions();
    }

    private void initWifiDefault()
    {
        initWifiSelectables();
        // The UI state is reset only when a Wi-Fi payload is being edited. The selectables above
        // are always loaded so the dropdowns are filled either way.
        if ( tmpWifi != null )
        {
            showProxyAutomatic = false;
            showProxyManually = false;
            vpnProxy = "None";
            showWifiCompanySettings = false;
            trustedCertificateNames = "";
        }
    }

    private void initRestrictions()
    {
        selectableSafariCookies = IosProfileUtils.getSelectableSafariCookies();


        selectableTypeForBlackOrWhiteList = IosProfileUtils.getSelectableTypeForBlackOrWhiteList();
        selectedTypeForBlackOrWhiteList = "restrictionsWhiteList";

        restrictionsWhiteOrBlackListAppReputation = null;
        restrictionsWhiteOrBlackListAppReputationSelected = null;

        // Both reputation fields are cleared first, so a profile with no stored id, or an id that
        // loads nothing, leaves no selection from an earlier profile.
        if (profile.getPropertyValue("AppReputationIdIosRestrictionsBlackWhiteList") != null )
        {
            restrictionsWhiteOrBlackListAppReputation = loadAppReputation("AppReputationIdIosRestrictionsBlackWhiteList");
        }
        if (restrictionsWhiteOrBlackListAppReputation != null)
        {
            restrictionsWhiteOrBlackListAppReputationSelected = restrictionsWhiteOrBlackListAppReputation.getAppReputationId();
        }

        // The blacklist check runs after the whitelist check, so when both lists are present the
        // blacklist wins. When neither is present the "restrictionsWhiteList" default set above
        // stays.
        if(tmpRestrictions!=null && tmpRestrictions.getWhitelistedAppBundleIDs()!=null)
        {
            selectedTypeForBlackOrWhiteList = "restrictionsWhiteList";
        }
        if(tmpRestrictions!=null && tmpRestrictions.getBlacklistedAppBundleIDs()!=null)
        {
            selectedTypeForBlackOrWhiteList = "restrictionsBlackList";
        }
    }

    private void initNetworkUsageRules()
    {
        // The container is rebuilt on every call, so rules from an earlier profile never leak in,
        // and it stays empty when there are no rules or no stored app group ids.
        applicationRulesContainer = new ArrayList<ApplicationRulesContainer>();
        if (mobileConfig.getNetworkUsageRules()!= null)
        {
            // the first rule applies to all apps, the following ones to app groups
            networkUsageRulesForAllAppsAllowCellular = ((ApplicationRules) mobileConfig.getNetworkUsageRules().getApplicationRules().get(0)).getAllowCellularData();
            networkUsageRulesForAllAppsAllowRoamingCellularData = ((ApplicationRules) mobileConfig.getNetworkUsageRules().getApplicationRules().get(0)).getAllowRoamingCellularData();

            if (profile.getPropertyValue("AppReputationIdIosNetworkUsageRules") != null )
            {
                String indexToAppGroupIds = profile.getPropertyValue("AppReputationIdIosNetworkUsageRules");
                StringTokenizer appGroupIds = new StringTokenizer(indexToAppGroupIds, ";");

                // Rule i maps to the (i-1)th token of the semicolon-separated id list, so the list
                // must hold at least size()-1 ids in rule order. With fewer tokens nextToken
                // throws NoSuchElementException, and a non-numeric token makes Long.valueOf throw
                // NumberFormatException.
                for(int i = 1; i < mobileConfig.getNetworkUsageRules().getApplicationRules().size(); ++i)
                {
                    // loadAppReputation may return nothing for an id, and then the getName call in
                    // the next statement fails, so each stored id is expected to resolve.
                    AppReputation tmpAppRep = loadAppReputation(Long.valueOf(appGroupIds.nextToken()));
                    ApplicationRulesContainer tmpAppRulesContainer = new ApplicationRulesContainer(
                            ((ApplicationRules) mobileConfig.getNetworkUsageRules().getApplicationRules().get(i)).getAllowCellularData(),
                            ((ApplicationRules) mobileConfig.getNetworkUsageRules().getApplicationRules().get(i)).getAllowRoamingCellularData(),
                            tmpAppRep.getName(), tmpAppRep.getAppReputationId());
                    applicationRulesContainer.add(tmpAppRulesContainer);
                }
                // Tokens left over after every group rule has been paired mean the stored id list
                // is longer than the rules it describes; this is only logged, and the extra ids
                // are ignored.
                if(appGroupIds.hasMoreTokens())
                {
                    LOGGER.info("multiple identical appgroups found in the network usage payload for the ios profile with the id: " + profile.getId());
                }
            }
        }
    }

    private void initManagedDomains()
    {
        // Null here means the payload has no such domain list, which the view can tell apart from
        // an empty list ("").
        managedDomainsEmailList = null;
        managedDomainsWebList = null;
        if ( mobileConfig.getManagedDomains() != null )
        {
            if ( mobileConfig.getManagedDomains().getEmailDomains() != null )
            {
                // Each domain is followed by a newline, so the text keeps one domain per line with
                // a trailing newline. For example ["a.com","b.com"] becomes "a.com\nb.com\n", and
                // an empty list gives "" rather than null.
                StringBuilder builder = new StringBuilder();
                for ( String emailDomain: mobileConfig.getManagedDomains().getEmailDomains() ) {
                    builder.append(emailDomain + "\n");
                }
                managedDomainsEmailList = builder.toString();
            }

            if ( mobileConfig.getManagedDomains().getWebDomains() != null )
            {
                StringBuilder builder = new StringBuilder();
                for ( String webDomain: mobileConfig.getManagedDomains().getWebDomains() ) {
                    builder.append(webDomain + "\n");
                }
                managedDomainsWebList = builder.toString();
            }
        }
    }

    private void initSingleSignOn()
    {
        selectableSingleSignOnTypes = IosProfileUtils.getSelectableSingleSignOnTypes();

        // The SSO editing state is reset only while a payload is being edited. The lists are new,
        // empty instances so additions do not reach lists from an earlier edit.
        if (tmpSingleSignOn != null)
        {
            singleSignOnType = "0";
            singleSignOnAppIdentifier = null;
            singleSignOnAppIdentifiers = new ArrayList<String>();
            singleSignOnUrlPrefix = null;
            singleSignOnUrlPrefixMatches = new ArrayList<String>();
        }
    }

    /**
     * The identifier is cleared first so that without an AppLock payload it stays null.
     * appLockType is set only when a payload exists and otherwise keeps its previous value.
     */
    private void initAppLock()
    {
        selectableAppLockTypes = IosProfileUtils.getSelectableAppLockTypes();
        appLockIdentifier = null;

        if (mobileConfig.getAppLock() != null)
        {
            appLockIdentifier = mobileConfig.getAppLock().getIdentifier();
            appLockType = "0";
        }
    }
}
