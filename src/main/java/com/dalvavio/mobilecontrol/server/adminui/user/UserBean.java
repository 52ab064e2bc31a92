/*
 * Session-scoped JSF bean that caches, for the logged-in admin, data about the current customer
 * and user, loaded through the customer, user and role services from the ids held in
 * SessionInformation. refresh() runs at construction and after every customer switch: it loads the
 * customer and user, derives license, platform and feature flags, and pushes locale, time zone and
 * units to the locale bean. Views read the cached values through getters, several of which
 * substitute defaults or build help URLs from configuration. Multi-tenant admins get a sorted
 * customer dropdown, and switching customers updates SessionInformation first and then calls
 * refresh(), because refresh reads the current customer id from it. The license check methods add
 * an error message and navigate away when a required license flag is false.
 */
package com.dalvavio.mobilecontrol.server.adminui.user;

import com.dalvavio.mobilecontrol.server.adminui.appledep.AppleDepSessionBean;
import com.dalvavio.mobilecontrol.server.adminui.azure.MicrosoftAzureSessionBean;
import com.dalvavio.mobilecontrol.server.adminui.comparators.CustomerComparator;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.settings.FilterSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.locale.SupportedLocale;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.filter.DeviceFilterSettings;
import com.dalvavio.mobilecontrol.server.commons.tools.filter.GlobalFilterSettings;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.role.MdmRoleService;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This class keeps all data relevant to the current logged in user and
 * provides methods for accessing those data. The information is taken from
 * SessionInformation.
 *
 * This bean depends on the object SessionInformation.
 */
@Named( "userBean" )
@SessionScoped
public class UserBean implements Serializable {

    private static final long serialVersionUID = -6402214809875036562L;

    private static final Logger LOGGER = Logger.getLogger( UserBean.class );

    /**
     * Placeholder that each help URL getter replaces, at every occurrence, in the configured link
     * with the value SupportedLocale.mapHelpLocale gives for the current locale.
     */
    private static final String LOCALE_PLACECOLDER = "XX";

    /**
     * Returned by getTableItemsPerPage and getRefreshIntervall when the user's stored value is
     * null, empty or "0"; both are kept as strings because the raw user properties are strings
     * too.
     */
    private static final String TABLES_ITEMS_PER_PAGE_DEFAULT = "20";
    private static final String REFRESH_IN_TASK_VIEW_DEFAULT = "15";

    /**
     * Message keys for Utilities.addGlobalMessageToContext: the first is used on database errors,
     * the second by the fixed-target license rejection.
     */
    private static final String ERROR_OCCURRED = "error_occurred";
    private static final String ERROR_MISSING_LICENSE = "errordescr_server_missing_license";

    /**
     * Both links are copied from MdmSystemConfiguration on every refresh, so the setters only
     * change them until the next refresh.
     */
    private volatile String linkKnowledgeBase;

    private volatile String linkUserVoice;

    /**
     * Source of the current customer id, logged-in user id and role id that refresh reads;
     * customer switches must update it before calling refresh.
     */
    @Inject
    private SessionInformation sessionInformation;

    /**
     * Its global and device filters are replaced in onCustomerChangeListener so the old customer's
     * filters do not carry over.
     */
    @Inject
    private FilterSettingsBean filterSettingsBean;

    @Inject
    private CustomerService customerService;

    @Inject
    private MdmRoleService roleService;

    @Inject
    private MdmUserService mdmUserService;

    /**
     * Supplies the session timeout, the help and about links, the node name and the transition
     * legacy flag.
     */
    @Inject
    private MdmSystemConfiguration mdmConfig;

    /**
     * Receives the locale, display time zone and imperial flag in refresh and setTimeZone; the
     * help URL getters read its current locale.
     */
    @Inject
    private LocaleChanger localeChangerBean;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private MicrosoftAzureSessionBean azureSession;

    @Inject
    private AppleDepSessionBean depSession;

    /**
     * Asked at the end of each refresh whether an export has been started for the current customer
     * id.
     */
    @Inject
    private CentralExportDAO centralExortDAO;

    // dropdown list with customers for multi tenant admins
    private volatile String selectedCustomerForMTA;
    /**
     * Null for non-MTA accounts; rebuilt by refreshCustomerListForMTA, and both it and its getter
     * are synchronized on this bean.
     */
    private List<SelectItem> selectableCustomersForMTA;

    private volatile String roleName;

    /**
     * Raw user property values; the getters apply defaults, so these may be null, empty or "0".
     */
    private volatile String tableItemsPerPage;

    private volatile String refreshIntervall;

    private volatile String locale;

    /**
     * Set only when the user has a gui_timezone property; while non-null it overrides any value
     * passed to setTimeZone.
     */
    private volatile String timezoneFromUserProperty = null;

    private volatile String timeZone;

    private volatile boolean imperialUnits;

    /**
     * Each platform flag is recomputed by refresh and is true only when the customer enables the
     * platform, the user enables it and, for all but Android and iOS, a license flag is also true.
     */
    private volatile boolean platformAndroidActive;

    private volatile boolean platformIosActive;

    private volatile boolean platformMacOsActive;

    private volatile boolean platformWindowsPhoneActive;

    private volatile boolean platformWindowsDesktopActive;

    private volatile boolean platformChromeActive;

    private volatile boolean platformAndroidIotActive;

    private volatile boolean platformWindowsIotActive;

    private volatile boolean extendedDeviceDetailsActive;

    /**
     * flag indicating if vpp user could be created
     */
    private volatile boolean isVPPUserAvailable;

    /**
     * flag indicating if ldap email address field is configured
     */
    private volatile boolean ldapEmailFieldAvailable;

    /**
     * Flag indicating if authentication for internal user could be configured
     */
    private volatile boolean isInternalUserAvailable;

    /**
     * Flag indicating if authentication for external user could be configured
     */
    private volatile boolean isExternalUserAvailable;

    /**
     * Flag indicating if authentication for cloud user could be configured
     */
    private volatile boolean isCloudUserAvailable;

    /**
     * Flag indicating if authentication for azure user could be configured
     */
    private volatile boolean isAzureUserAvailable;

    /**
     * flag to control if dalvavio container features are available, set via
     * licensing
     */
    private volatile boolean isDalvavioContainerAvailable;

    /**
     * flag to control if smsec features are available, set via licensing
     */
    private volatile boolean isSmSecAvailable;

    /**
     * flag to control if smc features are available, set via licensing
     */
    private volatile boolean isSmcAvailable;

    /**
     * Chooses the SmSec variants of the help links in getBaseHelpUrl.
     */
    private volatile boolean smSecOnly;

    /**
     * Customer FQDN
     */
    private volatile String customerFqdn;

    /**
     * is smc installation a cloud solution?
     */
    private volatile boolean isSmcInCloud;

    /**
     * Logged in user
     */
    private volatile MdmUser user;

    /**
     * Flag indicating if customer has EAS functionality (EAS proxy).
     */
    private volatile boolean isEasAvailable;

    /**
     * Flag indicating if customer could use azure functionality
     */
    private volatile boolean isAzureAvailable;

    /**
     * Maximum session interval in milliseconds.
     */
    private volatile long sessionInterval;

    /**
     * Flag indicating if AfW is enabled for customer
     */
    private volatile boolean isAfwAvailable;

    /**
     * Flag indicating if customer configured Google accounts for AfW.
     */
    private volatile boolean isAfwManagedGoogleAccount;

    /**
     * These customer-derived flags are filled from CustomerUtils in refresh and have getters but
     * no setters.
     */
    private volatile boolean hasAdminInstalledAppsVisibilityRight;

    private volatile boolean isAppVisibilityGranted;

    private volatile boolean isAdminAllowedToLocate;

    private volatile boolean isCentralExportStarted;

    private volatile boolean customerLockedForMigration;

    /**
     * Initializes the bean.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug( "init()" );
        // Runs after injection, so all injected services are available when refresh reads them.
        refresh();
    }

    /**
     * Can be called by other beans, i.e. after changing the user.
     */
    public synchronized void refresh() {
        // Synchronized so a refresh and refreshCustomerListForMTA on this bean cannot interleave;
        // the getters other than getSelectableCustomersForMTA rely on the volatile fields for
        // visibility instead.
        LOGGER.debug( "refresh()" );

        linkKnowledgeBase = mdmConfig.getGuiAboutKnowledgeBase();
        linkUserVoice = mdmConfig.getGuiAboutUserVoice();

        // configured timeout in seconds plus 10 seconds, stored in milliseconds
        sessionInterval = ( 10L + mdmConfig.getGuiSessionTimeout() ) * 1000L;

        // The customer stays null only when a catch block below runs, and both return, so the
        // property reads further down always see a loaded customer.
        Customer customer = null;
        try {
            // Passes the customerProperties attribute with the id; every later customer property
            // lookup in this method reads from this one loaded customer.
            customer = customerService.get( sessionInformation.getCurrentCustomerId(), Customer_.customerProperties );
            customerFqdn = customer.getPropertyValue( "core.ServerFqdn" );
        } catch ( ObjectNotFoundException onf ) {
            LOGGER.error( String.format( "%s: %s", "could not find customer with id " + sessionInformation.getCurrentCustomerId(), onf.getMessage() ) ); // NOSONAR
                                                                                                                                                           // no
                                                                                                                                                           // log
                                                                                                                                                           // injection,
                                                                                                                                                           // string
                                                                                                                                                           // format
            LOGGER.debug( "Stacktrace of caught error", onf );
            // On a missing customer the user sees an error, is sent to the index page and loses
            // the session; the early return leaves all later fields at their previous values, or
            // at their defaults on the first call.
            Utilities.addGlobalMessageToContext( "could_not_find", FacesMessage.SEVERITY_ERROR );
            Utilities.navigateToPage( "/content/index.xhtml" );
            FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
            return;
        } catch ( PersistenceOperationException e ) {
            // A database failure takes the same exit but with the generic error key and the
            // exception logged in full.
            LOGGER.error( "could not find customer with id " + sessionInformation.getCurrentCustomerId() + " - database errors", e );
            Utilities.addGlobalMessageToContext( ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR );
            Utilities.navigateToPage( "/content/index.xhtml" );
            FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
            return;
        }

        // get current User
        try {
            // Loads the user with its properties; only ObjectNotFoundException is caught here,
            // which takes the same message, navigate and invalidate exit as the customer lookup.
            user = mdmUserService.get( sessionInformation.getLoggedInUserId(), MdmUser_.mdmUserProperties );
        } catch ( ObjectNotFoundException onf ) {
            LOGGER.error( String.format( "%s: %s", "could not find user with id " + sessionInformation.getLoggedInUserId(), onf.getMessage() ) ); // NOSONAR
                                                                                                                                                    // no
                                                                                                                                                    // log
                                                                                                                                                    // injection,
                                                                                                                                                    // string
                                                                                                                                                    // format
            LOGGER.debug( "Stacktrace of caught error", onf );
            Utilities.addGlobalMessageToContext( "could_not_find", FacesMessage.SEVERITY_ERROR );
            Utilities.navigateToPage( "/content/index.xhtml" );
            FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
            return;
        }

        // Cloud mode decides where the EAS certificate is read from, what getUserName returns,
        // which help links are used and how isTransitionLegacyLevelNormal answers.
        isSmcInCloud = systemProperties.isCentralUI();

        // These license flags must be set before the platform checks below, because those call
        // isSmcAvailable() and isSmSecAvailable(), which return these fields.
        isDalvavioContainerAvailable = CustomerUtils.isDalvavioContainerAvailable( customer );
        isSmSecAvailable = CustomerUtils.isSmSecAvailable( customer );
        isSmcAvailable = CustomerUtils.isSmcAvailable( customer );
        smSecOnly = CustomerUtils.isSmSecOnly( customer );
        hasAdminInstalledAppsVisibilityRight = CustomerUtils.hasAdminInstalledAppsVisibilityRight( customer );
        isAppVisibilityGranted = CustomerUtils.isAppVisibilityGranted( customer );

        if ( isSmcInCloud ) {
            // In cloud mode the certificate property is read from the current customer; otherwise
            // it is read from the MTA customer through customerService.
            isEasAvailable = CustomerUtils.isEasProxy( customer, customer.getPropertyValue( "reap.cert.b64data.0" ), mdmConfig );
        } else {
            isEasAvailable = CustomerUtils.isEasProxy( customer, customerService.getCustomerPropertyValue( Customer.MTA_CUSTOMER_ID, "reap.cert.b64data.0" ),
                    mdmConfig );
        }

        // check if platform is activated for customer
        platformAndroidActive = false;
        // Each flag is reset to false before its check, so a refresh after a customer switch never
        // keeps the previous customer's value; Android needs only the customer and user
        // properties.
        if ( BooleanParser.isValueTrue( customer.getPropertyValue( "PLATFORM_ANDROID_ENABLED" ) ) ) {
            // check if platform is activated for user
            if ( BooleanParser.isValueTrue( user.getPropertyValue( "gui_platform_enabled_android" ) ) ) {
                platformAndroidActive = true;
            }
        }

        platformIosActive = false;
        if ( BooleanParser.isValueTrue( customer.getPropertyValue( "PLATFORM_IOS_ENABLED" ) ) ) {
            if ( BooleanParser.isValueTrue( user.getPropertyValue( "gui_platform_enabled_ios" ) ) ) {
                platformIosActive = true;
            }
        }

        platformWindowsPhoneActive = false;
        if ( BooleanParser.isValueTrue( customer.getPropertyValue( "PLATFORM_WINDOWSPHONE_ENABLED" ) ) ) {
            // Windows Phone, Windows Desktop, macOS, Android IoT and Windows IoT also require the
            // SMC license flag computed above.
            if ( BooleanParser.isValueTrue( user.getPropertyValue( "gui_platform_enabled_winphone" ) ) && isSmcAvailable() ) {
                platformWindowsPhoneActive = true;
            }
        }

        platformWindowsDesktopActive = false;
        if ( BooleanParser.isValueTrue( customer.getPropertyValue( "PLATFORM_WINDOWSDESKTOP_ENABLED" ) ) ) {
            if ( BooleanParser.isValueTrue( user.getPropertyValue( "gui_platform_enabled_windesktop" ) ) && isSmcAvailable() ) {
                platformWindowsDesktopActive = true;
            }
        }

        platformMacOsActive = false;
        if ( BooleanParser.isValueTrue( customer.getPropertyValue( "PLATFORM_MACOS_ENABLED" ) ) ) {
            if ( BooleanParser.isValueTrue( user.getPropertyValue( "gui_platform_enabled_macos" ) ) && isSmcAvailable() ) {
                platformMacOsActive = true;
            }
        }

        platformChromeActive = false;
        if ( BooleanParser.isValueTrue( customer.getPropertyValue( "PLATFORM_CHROME_ENABLED" ) ) ) {
            // Chrome is gated by the SmSec license instead of SMC.
            if ( BooleanParser.isValueTrue( user.getPropertyValue( "gui_platform_enabled_chrome" ) ) && isSmSecAvailable() ) {
                platformChromeActive = true;
            }
        }

        platformAndroidIotActive = false;
        if ( BooleanParser.isValueTrue( customer.getPropertyValue( "PLATFORM_ANDROIDIOT_ENABLED" ) ) ) {
            if ( BooleanParser.isValueTrue( user.getPropertyValue( "gui_platform_enabled_androidiot" ) ) && isSmcAvailable() ) {
                platformAndroidIotActive = true;
            }
        }

        platformWindowsIotActive = false;
        if ( BooleanParser.isValueTrue( customer.getPropertyValue( "PLATFORM_WINDOWSIOT_ENABLED" ) ) ) {
            if ( BooleanParser.isValueTrue( user.getPropertyValue( "gui_platform_enabled_windowsiot" ) ) && isSmcAvailable() ) {
                platformWindowsIotActive = true;
            }
        }

        // Depends on the user property alone, with no customer or license gate.
        extendedDeviceDetailsActive = BooleanParser.isValueTrue( user.getPropertyValue( "gui_enabled_extended_device_details" ) );

        // Only MTA accounts get the customer dropdown; for others it is null so a view can tell
        // the two apart.
        if ( sessionInformation.isMtaAccount() ) {
            refreshCustomerListForMTA();
        } else {
            selectableCustomersForMTA = null;
        }

        // Role name comes from the role id in the session, which a customer switch may change.
        roleName = roleService.get( sessionInformation.getLoggedInRoleId() ).getName();

        // Stored raw; getRefreshIntervall and getTableItemsPerPage apply the defaults at read
        // time.
        refreshIntervall = user.getPropertyValue( "gui_refresh_in_task_view" );
        tableItemsPerPage = user.getPropertyValue( "gui_table_items_per_page" );

        String tmpSToken = customer.getPropertyValue( "apple.vpp.stoken" );
        // VPP users can be created only when the customer holds a non-empty token, and the LDAP
        // email field counts as available only when it is configured with a non-empty value.
        isVPPUserAvailable = StringUtils.isNotEmpty( tmpSToken );

        String tmpLdapEmailField = customer.getPropertyValue( "ldap.Field.EmailAddress" );
        ldapEmailFieldAvailable = StringUtils.isNotEmpty( tmpLdapEmailField );

        // The management mode is compared against four literals with the literal first, so a null
        // mode yields false; at most one flag is true, and an unknown or missing mode leaves all
        // four false.
        isInternalUserAvailable = "internal".equals( CustomerUtils.getUserManagementMode( customer ) );
        isExternalUserAvailable = "external".equals( CustomerUtils.getUserManagementMode( customer ) );
        isCloudUserAvailable = "cloud".equals( CustomerUtils.getUserManagementMode( customer ) );
        isAzureUserAvailable = "azure".equals( CustomerUtils.getUserManagementMode( customer ) );

        // only changes if user setting exist
        String userLocale = user.getPropertyValue( "gui_locale" );
        // A stored user locale is both remembered and applied to the locale bean; without one, the
        // language of the locale already in use is recorded and nothing is changed.
        if ( userLocale != null ) {
            locale = userLocale;
            localeChangerBean.changeLocale( userLocale );
        } else {
            // for safety reasons fetch the locale actually in use (e.g. from
            // browser settings) when no userlocale exists
            locale = localeChangerBean.getCurrentLocale().getLanguage();
        }

        // only changes if user setting exist
        String userTimezone = user.getPropertyValue( "gui_timezone" );
        // A stored time zone becomes the override that setTimeZone keeps; otherwise setTimeZone is
        // fed the locale bean's current display zone, which still goes through the override check.
        if ( userTimezone != null ) {
            timezoneFromUserProperty = userTimezone;
            timeZone = timezoneFromUserProperty;
            localeChangerBean.setTimeZoneForDisplay( userTimezone );
        } else {
            setTimeZone( localeChangerBean.getTimezoneForDisplay() );
        }

        // The imperial flag is pushed to the locale bean so unit formatting follows the user's
        // setting.
        final boolean userImperialUnits = BooleanParser.isValueTrue( user.getPropertyValue( "gui_imperial" ) );
        imperialUnits = userImperialUnits;
        localeChangerBean.setImperialUnits( imperialUnits );

        // Requires both a non-blank tenant id and the SMC license.
        isAzureAvailable = StringUtils.isNotBlank( customer.getPropertyValue( "microsoft.azure.tenantid" ) ) && CustomerUtils.isSmcAvailable( customer );

        isAfwAvailable = CustomerUtils.isAfwConfigured( customer );

        isAfwManagedGoogleAccount = CustomerUtils.isAfwManagedGoogleAccountsConfigured( customer );

        isAdminAllowedToLocate = CustomerUtils.isLocateForAdminAllowed( customer );
        
        // Asked per customer id on each refresh, so the flag follows customer switches.
        isCentralExportStarted = centralExortDAO.isExportStarted(customer.getCustomerId());
        
        customerLockedForMigration = CustomerUtils.isLockedForMigration( customer );
    }

    /**
     * Invalidates the current HTTP session.
     *
     * @return Empty string in central mode (after redirecting to the referer),
     *         otherwise the login page.
     * @throws IOException
     */
    public String backToCentralDashboard() throws IOException {
        LOGGER.debug( "backToCentralDashboard " + AdditionalStringUtils.obfuscate( getUserName() ) );
        // In central mode the browser is sent to the stored referer, or to central.logout.uri when
        // there is none or it is blank, and the method returns "" because the response is already
        // redirected; otherwise the session is invalidated and the login outcome with
        // faces-redirect is returned.
        if ( systemProperties.isCentralUI() ) {
            // get the referer page from session and redirect back to it
            String redirectTarget = "";
            // getSession(false) returns the existing session without creating a new one.
            HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession( false );
            Object referer = session.getAttribute( "referer" );
            if ( referer != null ) {
                redirectTarget = referer.toString();
            }

            // without a referer redirect to the configured central logout uri
            if ( StringUtils.isBlank( redirectTarget ) ) {
                redirectTarget = systemProperties.getProperty( "central.logout.uri" );
            }

            // The redirect is issued before the session is invalidated, so the referer is read
            // while the session still exists.
            FacesContext.getCurrentInstance().getExternalContext().redirect( redirectTarget );

            FacesContext.getCurrentInstance().getExternalContext().invalidateSession();

            return "";
        }
        // Not in central mode, just invalidate session --> will be
        // redirected to login page
        FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
        return "/login.xhtml?faces-redirect=true";
    }

    /**
     * Logs out the user.
     *
     * @return Redirect to `login.xhtml` in non-central mode, otherwiese empty.
     * @throws IOException
     */
    public String logout() throws IOException {
        LOGGER.debug( "logout " + AdditionalStringUtils.obfuscate( getUserName() ) );

        // In central mode the browser is first sent to the central session invalidation URI; the
        // local session is invalidated in both modes.
        if ( systemProperties.isCentralUI() ) {
            // first invalidate the session in central itself, then the
            // local session
            String redirectTarget = systemProperties.getProperty( "central.session.invalidation.uri" );
            FacesContext.getCurrentInstance().getExternalContext().redirect( redirectTarget );

        }

        FacesContext.getCurrentInstance().getExternalContext().invalidateSession();

        // in central mode the response has already been redirected
        if ( systemProperties.isCentralUI() ) {
            return "";
        } else {
            return "/login.xhtml?faces-redirect=true";
        }

    }

    /**
     * Refreshes the cached list of customers for MTAs.
     */
    public synchronized void refreshCustomerListForMTA() {
        // On a database error the method returns before the list is rebuilt, so the previous
        // dropdown content stays in place.
        LOGGER.debug( "refreshCustomerListForMTA()" );

        List<Customer> customers;
        try {
            customers = customerService.list();
        } catch ( PersistenceOperationException e ) {
            LOGGER.error( "could not load customerList - database errors", e );
            Utilities.addGlobalMessageToContext( ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR );
            return;
        }

        // Sorts the returned list in place, so dropdown order is whatever CustomerComparator
        // defines.
        Collections.sort( customers, new CustomerComparator() );

        selectableCustomersForMTA = new ArrayList<SelectItem>();

        for ( Customer customer : customers ) {
            // Labels replace each double quote with two single quotes, and MTA customers are
            // wrapped in brackets; for example a customer named Sales "North" shows as Sales
            // ''North'', and an MTA customer named Admin shows as [Admin]. Every item is enabled
            // and escaped.
            if ( customer.isMtaCustomer() ) {
                // mark MTA tenants with square brackets
                selectableCustomersForMTA.add( new SelectItem( customer.getCustomerId(), "[" + StringUtils.replace( customer.getName(), "\"", "''" ) + "]", // NOSONAR
                        null, false, true ) );
            } else {
                selectableCustomersForMTA
                        .add( new SelectItem( customer.getCustomerId(), StringUtils.replace( customer.getName(), "\"", "''" ), null, false, true ) );
            }
        }

        // With no customers the selection is forced to the MTA customer id so the next page has a
        // value to show.
        if ( selectableCustomersForMTA.isEmpty() ) {
            // set a value, so that the message is shown at next site
            selectedCustomerForMTA = Customer.MTA_CUSTOMER_ID.toString();
        }
    }

    /**
     * Called when the user switches the customer under which he works.
     */
    public void onCustomerChangeListener() {
        // Compares the selected id string with the current customer id as a string and does
        // nothing when they match; a non-numeric selection makes Long.parseLong below throw
        // NumberFormatException.
        if ( !selectedCustomerForMTA.equals( String.valueOf( sessionInformation.getCurrentCustomerId() ) ) ) {

            LOGGER.debug( "customer for multi tenant admin set to id=" + selectedCustomerForMTA );

            // refresh the current customer and user (depending on the
            // customerId and name
            // to be put into the sessionInformation)
            sessionInformation.refreshCurrentCustomer( Long.parseLong( selectedCustomerForMTA ) );
            // refresh must run after SessionInformation is updated, because it loads the customer,
            // user and role from the ids held there.
            this.refresh();
            // reset all filter/search settings for the new customer, with its platforms
            filterSettingsBean.setGlobalFilterSettings( new GlobalFilterSettings() );
            // The device filter is rebuilt from the platform flags that the refresh just
            // recomputed for the new customer, so this must follow refresh.
            filterSettingsBean.setDeviceFilterActive( false );
            filterSettingsBean.setDeviceFilterSettings(
                    new DeviceFilterSettings( isPlatformAndroidActive(), isPlatformIosActive(), isPlatformMacOsActive(), isPlatformWindowsPhoneActive(),
                            isPlatformWindowsDesktopActive(), isPlatformChromeActive() ) );
            // update selected customer (may have changed, e.g. if admin's role
            // does not exist under target customer)
            selectedCustomerForMTA = String.valueOf( sessionInformation.getCurrentCustomerId() );
            // The Azure session is invalidated and checked again and the DEP session is cleared,
            // so state from the previous customer is not reused.
            azureSession.invalidateSession();
            azureSession.checkSession();
            depSession.clearSession();
            Utilities.navigateToPage( "/content/index.xhtml" );
        }
    }

    /**
     * Called if selected customer changes. MTA only
     *
     * @param customerId
     */
    public void onSwitchToCustomer( Long customerId ) {
        // customerId must not be null; unlike onCustomerChangeListener this path leaves filter
        // settings and the Azure and DEP sessions untouched.
        if ( !customerId.equals( sessionInformation.getCurrentCustomerId() ) ) {

            LOGGER.debug( "customer for multi tenant admin set to id=" + customerId );

            // refresh the current customer and user (depending on the
            // customerId and name)
            sessionInformation.refreshCurrentCustomer( customerId );
            this.refresh();
            // update selected customer (may have changed, e.g. if admin's role
            // does not exist under target customer)
            selectedCustomerForMTA = String.valueOf( sessionInformation.getCurrentCustomerId() );
            Utilities.navigateToPage( "/content/index.xhtml" );
        }
    }

    /**
     * @return Session timeout value in milliseconds.
     *
     *         The value is 120 seconds lower to prevent unreachable HTTP
     *         session timeout.
     */
    public long getSessionMaxInactiveInterval() {
        // Subtracts two minutes from the stored interval; with a configured timeout of 1800
        // seconds, sessionInterval is (10 + 1800) * 1000 = 1,810,000 ms and this returns 1,690,000
        // ms.
        return sessionInterval - ( 120 * 1000 );
    }

    /**
     *
     * @return Session timeout value in minutes. It is NOT reduced in contrast
     *         to getSessionMaxInactiveInterval().
     */
    public long getSessionMaxInactiveIntervalInMinutes() {
        // Integer division truncates: 1,810,000 ms / 1000 / 60 gives 30 minutes, not 30.17.
        return ( sessionInterval / 1000 / 60 );
    }

    // ------------ getters and setters
    public String getUserName() {
        // In cloud mode the name shown is the email of the loaded user; otherwise it is the login
        // name kept in SessionInformation.
        if ( isSmcInCloud ) {
            return user.getEmail();
        }
        return sessionInformation.getLoggedInUserName();
    }

    public String getCurrentCustomerName() {
        return sessionInformation.getCurrentCustomerName();
    }

    public String getSelectedCustomerForMTA() {
        return selectedCustomerForMTA;
    }

    public void setSelectedCustomerForMTA( String selectedCustomerForMTA ) {
        this.selectedCustomerForMTA = selectedCustomerForMTA;
    }

    /**
     * Synchronized to pair with the synchronized rebuild in refreshCustomerListForMTA.
     */
    public synchronized List<SelectItem> getSelectableCustomersForMTA() {
        return selectableCustomersForMTA;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName( String roleName ) {
        this.roleName = roleName;
    }

    public String getTableItemsPerPage() {
        // A stored value of null, "" or "0" yields "20"; any other string, for example "50", is
        // returned unchanged and not checked to be numeric.
        if ( StringUtils.isEmpty( tableItemsPerPage ) || "0".equals( tableItemsPerPage ) ) {
            return TABLES_ITEMS_PER_PAGE_DEFAULT;
        }
        return tableItemsPerPage;
    }

    public void setTableItemsPerPage( String tableItemsPerPage ) {
        this.tableItemsPerPage = tableItemsPerPage;
    }

    public boolean isPlatformAndroidActive() {
        return platformAndroidActive;
    }

    public void setPlatformAndroidActive( boolean platformAndroidActive ) {
        this.platformAndroidActive = platformAndroidActive;
    }

    public boolean isPlatformIosActive() {
        return platformIosActive;
    }

    public boolean isPlatformMacOsActive() {
        return platformMacOsActive;
    }

    public void setPlatformIosActive( boolean platformIosActive ) {
        this.platformIosActive = platformIosActive;
    }

    public boolean isPlatformWindowsPhoneActive() {
        return platformWindowsPhoneActive;
    }

    public boolean isPlatformWindowsDesktopActive() {
        return platformWindowsDesktopActive;
    }

    public void setPlatformWindowsPhoneActive( boolean platformWindowsPhoneActive ) {
        this.platformWindowsPhoneActive = platformWindowsPhoneActive;
    }

    public boolean isPlatformChromeActive() {
        return platformChromeActive;
    }

    public boolean isPlatformAndroidIotActive() {
        return platformAndroidIotActive;
    }

    public boolean isPlatformWindowsIotActive() {
        return platformWindowsIotActive;
    }

    public String getRefreshIntervall() {
        // A stored value of null, "" or "0" yields "15"; other values pass through unchanged.
        if ( StringUtils.isEmpty( refreshIntervall ) || "0".equals( refreshIntervall ) ) {
            return REFRESH_IN_TASK_VIEW_DEFAULT;
        }
        return refreshIntervall;
    }

    public boolean isStopRefreshIntervall() {
        // Reads the raw field, not the defaulted value, so it is true only when the user stored
        // exactly "5"; the "15" default never stops refreshing.
        return "5".equals( refreshIntervall );
    }

    public void setRefreshIntervall( String refreshIntervall ) {
        this.refreshIntervall = refreshIntervall;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone( String timeZone ) {
        // When the user has a stored time zone, the argument is ignored; for example a
        // browser-supplied zone cannot replace a zone saved in the user's settings.
        if ( timezoneFromUserProperty != null ) {
            // a timezone from the user settings takes precedence
            this.timeZone = timezoneFromUserProperty;
        } else {
            this.timeZone = timeZone;
        }

        // Whichever zone wins is pushed to the locale bean so displayed times use it.
        localeChangerBean.setTimeZoneForDisplay( this.timeZone );
    }

    public boolean isVPPUserAvailable() {
        return isVPPUserAvailable;
    }

    public void setVPPUserAvailable( boolean isVPPUserAvailable ) {
        this.isVPPUserAvailable = isVPPUserAvailable;
    }

    public boolean isInternalUserAvailable() {
        return isInternalUserAvailable;
    }

    public void setInternalUserAvailable( boolean isInternalUserAvailable ) {
        this.isInternalUserAvailable = isInternalUserAvailable;
    }

    public boolean isSmcaaS() {
        return mdmConfig.getCoreSMCaaS();
    }

    public String getNodeName() {
        return mdmConfig.getJbossNodeName();
    }

    public boolean isExternalUserAvailable() {
        return isExternalUserAvailable;
    }

    public void setExternalUserAvailable( boolean isExternalUserAvailable ) {
        this.isExternalUserAvailable = isExternalUserAvailable;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale( String locale ) {
        this.locale = locale;
    }

    public boolean isLdapEmailFieldAvailable() {
        return ldapEmailFieldAvailable;
    }

    public void setLdapEmailFieldAvailable( boolean ldapEmailFieldAvailable ) {
        this.ldapEmailFieldAvailable = ldapEmailFieldAvailable;
    }

    /**
     * @return The absolut URL of the PDF help.
     */
    public String getHelpUrlPdf() {
        String helpUrl;
        // Picks the cloud or on-premises PDF link, then substitutes the help locale for the
        // placeholder.
        if ( isSmcInCloud() ) {
            helpUrl = mdmConfig.getGuiHelpLinkPdfCloud();
        } else {
            helpUrl = mdmConfig.getGuiHelpLinkPdfOnPrem();
        }
        final String helpLocale = SupportedLocale.mapHelpLocale( localeChangerBean.getCurrentLocale() );
        helpUrl = helpUrl.replace( LOCALE_PLACECOLDER, helpLocale );
        return helpUrl;
    }

    public String getBaseHelpUrl() {
        String baseHelpUrl;
        if ( isSmcInCloud() ) {
            // Chooses among four configured links by cloud mode and whether the customer has SmSec
            // only, then substitutes the help locale.
            if ( isSmSecOnly() ) {
                baseHelpUrl = mdmConfig.getGuiHelpLinkCloudSMSec();
            } else {
                baseHelpUrl = mdmConfig.getGuiHelpLinkCloud();
            }
        } else {
            if ( isSmSecOnly() ) {
                baseHelpUrl = mdmConfig.getGuiHelpLinkOnPremSMSec();
            } else {
                baseHelpUrl = mdmConfig.getGuiHelpLinkOnPrem();
            }
        }
        String helpLocale = SupportedLocale.mapHelpLocale( localeChangerBean.getCurrentLocale() );
        baseHelpUrl = baseHelpUrl.replace( LOCALE_PLACECOLDER, helpLocale );
        return baseHelpUrl;
    }

    /**
     * Returns the HTML help link to the given context id.
     *
     * @param viewId
     *            The context id.
     * @return The help URL.
     */
    public String getHelpUrl( String viewId ) {
        String helpUrl = getBaseHelpUrl();
        // The case-insensitive check means a base link ending in "pdf" or "PDF" is returned as is,
        // since a context id is only appended to HTML help; for viewId "devices" an HTML base
        // becomes base + "?contextId=devices".
        if ( helpUrl.toLowerCase().endsWith( "pdf" ) ) {
            return helpUrl;
        }
        return helpUrl + "?contextId=" + viewId;
    }

    /**
     * Returns the absolute URL to the online help.
     */
    public String getHelpUrlForSgnKeyring() {
        String helpUrl;
        // Cloud mode always appends the keyring context id without the PDF check that the
        // on-premises branch applies.
        if ( isSmcInCloud() ) {
            helpUrl = mdmConfig.getGuiHelpLinkCloud() + "?contextId=keyringsync";
        } else {
            if ( mdmConfig.getGuiHelpLinkOnPrem().toLowerCase().endsWith( "pdf" ) ) {
                helpUrl = mdmConfig.getGuiHelpLinkOnPrem();
            } else {
                helpUrl = mdmConfig.getGuiHelpLinkOnPrem() + "?contextId=keyringsync";
            }
        }
        final String helpLocale = SupportedLocale.mapHelpLocale( localeChangerBean.getCurrentLocale() );
        helpUrl = helpUrl.replace( LOCALE_PLACECOLDER, helpLocale );
        return helpUrl;
    }

    public String getCustomerFqdn() {
        return customerFqdn;
    }

    public boolean isExtendedDeviceDetailsActive() {
        return extendedDeviceDetailsActive;
    }

    public void setExtendedDeviceDetailsActive( boolean extendedDeviceDetailsActive ) {
        this.extendedDeviceDetailsActive = extendedDeviceDetailsActive;
    }

    /**
     *
     * @return true, if multi tenant admin is currently in multi tenant admin customer
     */
    public boolean isMtaInMtaCustomer() {
        return sessionInformation.isMtaWorkingInMtaAccount();
    }

    public boolean isTransitionLegacyLevelNormal() {
        // Returns true when the configuration flag is set; otherwise cloud mode logs a fatal entry
        // and still returns true, while on-premises returns false.
        if ( mdmConfig.getTransitionsLegacyLevel() ) {
            return true;
        }
        if ( isSmcInCloud ) {
            LOGGER.fatal( "Transition Legacy Level is missing: newDate=" + new Date() ); // NOSONAR
                                                                                                   // no
                                                                                                   // log
                                                                                                   // injection,
                                                                                                   // string
                                                                                                   // format
            return true;
        } else {
            return false;
        }
    }

    public boolean isImperialUnits() {
        return imperialUnits;
    }

    public void setImperialUnits( boolean imperialUnits ) {
        this.imperialUnits = imperialUnits;
    }

    public boolean isCloudUserAvailable() {
        return isCloudUserAvailable;
    }

    public void setCloudUserAvailable( boolean isCloudUserAvailable ) {
        this.isCloudUserAvailable = isCloudUserAvailable;
    }

    public boolean isDalvavioContainerAvailable() {
        return isDalvavioContainerAvailable;
    }

    public boolean isSmSecAvailable() {
        return isSmSecAvailable;
    }

    public boolean isSmcAvailable() {
        return isSmcAvailable;
    }

    /**
     * Redirects to the home page if the SMC license is missing.
     *
     * @param logger
     */
    public void checkSmcLicense( Logger logger ) {
        // Each check method only acts when its license flag from the last refresh is false; these
        // void variants return nothing, so callers cannot tell whether a redirect happened.
        if ( !isSmcAvailable() ) {
            rejectAccessDueToMissingLicense( logger, "SMC" );
        }
    }

    /**
     * Redirects to the home page if the SmSec license is missing.
     *
     * @param logger
     */
    public void checkSmSecLicense( Logger logger ) {
        if ( !isSmSecAvailable() ) {
            rejectAccessDueToMissingLicense( logger, "SmSec" );
        }
    }

    /**
     * checks if pre-conditions for SmSec are given. Redirect to an well defined
     * jsf page and sets a global message
     *
     * @param logger
     * @param redirect
     * @param growlMessage
     */
    public void checkSmSecLicense( Logger logger, String redirect, String growlMessage ) {
        if ( !isSmSecAvailable() ) {
            rejectAccessDueToMissingLicenseWithGlobalMessage( logger, "SmSec", redirect, growlMessage );
        }
    }

    /**
     * for methods that needs a boolean to not execute the businesslogic if
     * license is not there
     *
     * @param logger
     * @param redirect
     * @param growlMessage
     * @return True if SmSec lic present, false otherwise.
     */
    public boolean isSmSecLicenseAvailable( Logger logger, String redirect, String growlMessage ) {
        // The boolean result lets a caller skip its business logic after the message and
        // navigation have been set up.
        if ( !isSmSecAvailable() ) {
            rejectAccessDueToMissingLicenseWithGlobalMessage( logger, "SmSec", redirect, growlMessage );
            return false;
        } else {
            return true;
        }
    }

    /**
     * checks if pre-conditions for Dalvavio Container are given. Redirect to an
     * well defined jsf page and sets a global message
     *
     * @param logger
     * @param redirect
     * @param growlMessage
     */
    public void checkDalvavioContainerLicense( Logger logger, String redirect, String growlMessage ) {
        if ( !isDalvavioContainerAvailable() ) {
            rejectAccessDueToMissingLicenseWithGlobalMessage( logger, "DalvavioContainer", redirect, growlMessage );
        }
    }

    /**
     * Redirects to the home page if the Dalvavio Container license is missing.
     *
     * @param logger
     */
    public void checkDalvavioContainerLicense( Logger logger ) {
        if ( !isDalvavioContainerAvailable() ) {
            rejectAccessDueToMissingLicense( logger, "DalvavioContainer" );
        }
    }

    void rejectAccessDueToMissingLicense( Logger logger, String licenseNames ) {
        // Always uses the fixed missing-license message key and the index page as target.
        logger.error( "missing necessary license(s) (required: " + licenseNames + ") for requested page. rejecting the request and redirecting to HOME." );
        Utilities.addGlobalMessageToContext( ERROR_MISSING_LICENSE, FacesMessage.SEVERITY_ERROR );
        Utilities.navigateToPage( "/content/index.xhtml" );
    }

    /**
     * Redirects to an well defined jsf page and sets a global message.
     *
     * @param logger
     * @param licenseNames
     * @param redirect
     * @param growlMessage
     */
    void rejectAccessDueToMissingLicenseWithGlobalMessage( Logger logger, String licenseNames, String redirect, String growlMessage ) {
        // Uses the caller's message key and target page instead of the fixed ones.
        logger.error( "missing necessary license(s) (required: " + licenseNames + ") for requested page. rejecting the request and redirecting to" + redirect + "." );
        Utilities.addGlobalMessageToContext( growlMessage, FacesMessage.SEVERITY_ERROR );
        Utilities.navigateToPage( redirect );
    }

    public boolean isSmcInCloud() {
        return isSmcInCloud;
    }

    /**
     *
     * @return The value for the HTML `title` tag.
     */
    public String getLoggedInTitle() {
        // Joins user and customer name, for example "admin@Sales" for user admin in customer
        // Sales, using the cloud email as user name in cloud mode.
        return getUserName() + "@" + getCurrentCustomerName();
    }

    public boolean isEasAvailable() {
        return isEasAvailable;
    }

    public boolean isAzureAvailable() {
        return isAzureAvailable;
    }

    public String getUserFirstname() {
        // These user getters read the user cached by the last successful refresh.
        return user.getFirstName();
    }

    public String getUserLastname() {
        return user.getLastName();
    }

    public String getUserGuid() {
        return user.getGuid();
    }

    public String getLinkKnowledgeBase() {
        return linkKnowledgeBase;
    }

    public void setLinkKnowledgeBase( String linkKnowledgeBase ) {
        this.linkKnowledgeBase = linkKnowledgeBase;
    }

    public String getLinkUserVoice() {
        return linkUserVoice;
    }

    public void setLinkUserVoice( String linkUserVoice ) {
        this.linkUserVoice = linkUserVoice;
    }

    public boolean isAfwAvailable() {
        return isAfwAvailable;
    }

    public boolean isAfwManagedGoogleAccount() {
        return isAfwManagedGoogleAccount;
    }

    public String getCurrentCustomerDisplayname() {
        // With a non-blank display name the result is "display name - role name", for example
        // "Sales - Admin"; otherwise it is the role name alone.
        return StringUtils.isNotBlank( sessionInformation.getCurrentCustomer().getDisplayname() )
                ? sessionInformation.getCurrentCustomer().getDisplayname() + " - " + roleName : roleName;
    }

    public boolean hasAdminInstalledAppsVisibilityRight() {
        return hasAdminInstalledAppsVisibilityRight;
    }

    public boolean isAzureUserAvailable() {
        return isAzureUserAvailable;
    }

    public void setAzureUserAvailable( boolean isAzureUserAvailable ) {
        this.isAzureUserAvailable = isAzureUserAvailable;
    }

    public boolean isAppVisibilityGranted() {
        return isAppVisibilityGranted;
    }

    public boolean isSmSecOnly() {
        return smSecOnly;
    }

    public String getUserEmail() {
        return user.getEmail();
    }

    public boolean isAdminAllowedToLocate() {
        return isAdminAllowedToLocate;
    }

    public boolean isCentralExportStarted() {
        return isCentralExportStarted;
    }

    public boolean isCustomerLockedForMigration() {
        return customerLockedForMigration;
    }
}
