package com.dalvavio.mobilecontrol.server.adminui.settings;

import com.google.common.base.Splitter;
import com.dalvavio.mobilecontrol.server.adminui.comparators.CustomerPropertyComparator;
import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemValueComparator;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.user.ChangePassword;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.adminui.validators.EmailValidator;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyType;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.privacyevent.PrivacyEvent;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.LengthValidationConstants;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.KeystoreTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.validation.constraints.Size;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * View-scoped, so every field below keeps the user's unsaved edits across ajax requests on the
 * same view until a save handler writes them. Serializable is required because a view-scoped bean
 * is stored with the view state.
 */
@Named("userSettingsBean")
@ViewScoped
public class UserSettingsBean implements Serializable
{
    private static final long serialVersionUID = -2554666498924380219L;
    private static final Logger LOGGER = Logger.getLogger(UserSettingsBean.class);

    /**
     * Supplies the current customer id, the logged-in user id and name, and the MTA flags that
     * almost every check and save handler in this class consults.
     */
    @Inject
    private SessionInformation sessionInformation;
    /* backends */
    @Inject
    private MdmUserService mdmUserService;
    @Inject
    private CustomerService customerService;
    /* global */
    @Inject
    private MdmSystemConfiguration mdmSystemConfig;
    /* Beans */
    @Inject
    private DevicePropertyTemplateBean devicePropertyTemplateBean;
    @Inject
    private ChangePassword changePassword;
    @Inject
    private UserBean userBean;
    @Inject
    private LocaleChanger localeChangerBean;
    @Inject
    private SystemProperties systemProperties;
    /**
     * Used only by the privacy dialogs to post the saved and error messages; every other handler
     * posts messages through Utilities.
     */
    @Inject
    protected FacesContextService facesContextService;

    /**
     * Held only through its accessors; no logic in this class reads it.
     */
    private Integer activeTabIndex;

    /* personal settings for user */
    private List<SelectItem> personalSettingsLocales;
    /**
     * Language code taken from the gui_locale user property; refreshPersonalSettings falls back to
     * the current locale's language when the property is missing.
     */
    private String locale;
    private List<SelectItem> personalSettingsTimezones;
    /**
     * Zone id string matching a value in personalSettingsTimezones, for example Europe/Berlin; it
     * falls back to the LocaleChanger display timezone when unset.
     */
    private String timezone;
    private List<SelectItem> personalSettingsUnitsOfLength;
    /**
     * Stored under gui_imperial as text, and bound to the Boolean values of
     * personalSettingsUnitsOfLength (false is metric, true is imperial).
     */
    private boolean imperialUnits;
    /**
     * One of the strings "20" to "100" offered by personalSettingsTableItemsPerPage, stored
     * unchanged under gui_table_items_per_page.
     */
    private String tableItemsPerPage;

    /**
     * The user's own platform choices, read from the gui_platform_enabled_* user properties; they
     * only count on save when the matching Available flag below is also true.
     */
    private boolean platformAndroid;
    private boolean platformIos;
    private boolean platformWinPhone;
    private boolean platformWinDesktop;
	private boolean platformAndroidIot;
    private boolean platformWindowsIot;
    private boolean platformMacOs;

    /**
     * Computed once in init from customer properties and userBean; they are not reloaded when the
     * customer is refreshed, so they stay fixed for the life of the view.
     */
    private boolean platformAndroidAvailable;
    private boolean platformIosAvailable;
    private boolean platformWinPhoneAvailable;
    private boolean platformWinDesktopAvailable;
    private boolean platformAndroidIotAvailable;
    private boolean platformWindowsIotAvailable;
    private boolean platformMacOsAvailable;
    
    private List<SelectItem> personalSettingsTableItemsPerPage;
    private boolean extendedDeviceDetails;
    /* password policies */
    private String pwdMinLength;
    private String pwdMinLowerCase;
    private String pwdMinUpperCase;
    private String pwdMinDigits;
    private String pwdMinSymbols;
    private String pwdChangeIntervalDays;
    private String pwdHistoryLength;
    private String pwdMaxFailedLogins;

    private List<SelectItem> pwdMinLengthItems;
    private List<SelectItem> pwdMinLowerCaseItems;
    private List<SelectItem> pwdMinUpperCaseItems;
    private List<SelectItem> pwdMinDigitItems;
    private List<SelectItem> pwdMinSymbolItems;
    private List<SelectItem> pwdHistoryLengthItems;
    private List<SelectItem> pwdMaxFailedLoginItems;

    /* SmSec settings */
    private boolean smsecManaged;
    private boolean smsecScanSystemApplications;
    private boolean smsecScanSDCard;
    private boolean smsecDetectPUAs;
    private boolean smsecScanOnInstall;
    private boolean smsecAllowUserToIgnoreApps;
    private boolean smsecScanNotifications;
    private boolean smsecStorageObserver;
    /**
     * One of "0", "1" or "2", the values built by initSmSecItems for the always, not-roaming and
     * wifi-only modes.
     */
    private String smsecOnlineScanMode;
    private List<SelectItem> smsecOnlineScanModeItems;
    /**
     * Scan interval in milliseconds as a string; "0" is the never entry and "86400000" (24 * 60 *
     * 60 * 1000) is the 24-hour default.
     */
    private String smsecScanInterval;
    private List<SelectItem> smsecScanIntervalItems;
    private String smsecWebFilterMode;
    private List<SelectItem> smsecWebFilterModeItems;
    private String smsecAppReputationMode;
    private List<SelectItem> smsecSelectableAppReputationModes;
    private List<SelectItem> smsecAppReputationAdminWhitelistItems;

    /* Android settings */
    private final static String PLAYSTORE_SOURCE = "playstore";
    private final static String HOSTED_APK_SOURCE = "hosted";
    /**
     * Either PLAYSTORE_SOURCE or HOSTED_APK_SOURCE; onSaveAndroidClientSettings branches on it to
     * decide which URLs to write.
     */
    private String clientAndroidInstallationSource;
    private String clientAndroidInstallationSourceHostedApkUrl;
    private List<SelectItem> clientAndroidInstallationSources;
    private boolean androidBaiduPushEnabled;
    /**
     * Sync interval in minutes as a string, for example "1440" for 24 hours; it is loaded and
     * saved only for an MTA customer or when SMC runs in the cloud.
     */
    private String clientAndroidSyncInterval;
    private List<SelectItem> clientAndroidSyncIntervalItems;
    /**
     * Hosted SmSec APK URL, validated with java.net.URL and written on save only when SmSec is
     * available and isMtaOrCentralBackend holds.
     */
    private String clientAndroidSmSecInstallationSourceHostedApkUrl;

    /* iOS platform settings */
    private boolean nativeIosActivationLockBypassEnabled;
    private boolean nativeIosSyncDeviceNameEnabled;
    
    /* trustful signing keystore */
    byte[] trustfulSigningKeystoreBytes;
    /**
     * Password text typed in the keystore dialog; onConfirmTrustfulSigningKeystorePasswordDialog
     * copies it into the char array below before use.
     */
    private String trustfulSigningKeystorePassword;
    /**
     * Char copy of the upload password; it is cleared with CommonUtilities.clearCharArrays after a
     * save, after a rejected save, and when validation fails.
     */
    char[] trustfulSigningKeystorePasswordUpload;
    private boolean showTrustfulSigningKeystorePasswordDialog;
    private boolean showCertificateDetails;
    /**
     * Set to true by refreshTrustfulSigningKeystore when the stored certificate's end date has
     * passed, and set back to false only after an uploaded keystore passes
     * isTrustfulSigningKeystoreValid.
     */
    private boolean trustfulSigningKeystoreValidToExpired;
    private Date trustfulSigningKeystoreValidTo;
    private String trustfulSigningKeystoreSubject;
    private String trustfulSigningKeystoreFingerprint;
    /**
     * Set once an uploaded keystore has passed validation; onSaveIosSettings consumes it and
     * resets it after writing or refusing the upload.
     */
    boolean saveTrustfulSigningKeystore;
    /**
     * Set by onRemoveTrustfulSigningKeystore and cleared whenever the upload password dialog is
     * confirmed; onSaveIosSettings checks it only when no upload is waiting.
     */
    boolean removeKeystoreOnSave;

    /*-- Windows Phone Client settings --*/
    private String dmclientWinMobileOmadmSyncInterval;
    private String dmclientWinDesktopOmadmSyncInterval;
    private List<SelectItem> dmclientWinMobileOmadmSyncIntervalItems;
    private List<SelectItem> dmclientWinDesktopOmadmSyncIntervalItems;

    /* email */
    private String emailSettingsPersonalName;
    private List<SelectItem> emailSettingsDefaultLanguagesItems;
    private String emailSettingsDefaultLanguage;

    private List<SelectItem> emailSettingsEventSeverityItems;
    /**
     * One of HIGH, HIGH_MEDIUM or HIGH_MEDIUM_LOW, each level including the ones before it; it
     * defaults to HIGH_MEDIUM when the property is empty.
     */
    private String emailSettingsEventSeverity;

    /**
     * Event mail recipients parsed from the semicolon-separated recipients property; complete()
     * excludes these addresses from its suggestions.
     */
    protected List<String> emailEventMailRecipients;
    /**
     * The single time the user has picked; onAddEventMailTime appends it to emailEventMailTimes
     * unless the same hour and minute are already listed.
     */
    private Date emailEventMailTime;
    /**
     * Scheduled send times; only their hour and minute matter, both when duplicates are checked
     * and when they are saved as HH:mm.
     */
    protected List<Date> emailEventMailTimes;
    /**
     * Autocomplete candidates: distinct addresses from mdmUserService plus the technical contact
     * email, sorted; it becomes an empty list after a database error.
     */
    protected List<String> emailEventMailAddressSuggestions;
    public static final Splitter EMAIL_EVENT_SETTING_SPLITTER = Splitter.on(";").trimResults().omitEmptyStrings();
    
    /* privacy */
    protected boolean showPrivacyTab;
    protected boolean showLocateDialog;
    protected boolean showAppsVisibilityDialog;
    /**
     * Justification text required, as a non-blank value, before location capability is enabled; it
     * is cleared after a successful change.
     */
    protected String reason;
    protected String reasonShowInstalledApps;
    /**
     * Privacy events of the current customer, loaded by initPrivacyEvents and loaded again after
     * every capability change.
     */
    protected List<PrivacyEvent> privacyEvents;
    protected Date currentDate;
    
    protected List<SelectItem> privacyEventTypes;
    protected List<SelectItem> privacyEventSources;
    protected List<PrivacyEvent> filteredEvents;
    protected boolean currentlyFiltering;
    
    /*-----------------------------------------------------------------------*/
    /* ------------------------ technical contact ---------------------------*/
    /*-----------------------------------------------------------------------*/
    private String tcFirstName;
    private String tcLastName;
    private String tcEmail;
    private String tcPhone;
    private String tcMobile;
    private String tcInfo;

    /* general client settings */
    private boolean generalClientCustomAppTitleActivated;
    /**
     * Bean validation rejects titles longer than MAX_CUSTOM_APP_TITLE; getMaxCustomAppTitleLength
     * exposes the same limit as a string.
     */
    @Size(max=LengthValidationConstants.MAX_CUSTOM_APP_TITLE)
    private String generalClientCustomAppTitle;    
    /**
     * Mirrors the customer property client.features.userInitiatedUnenrollmentDenial, stored as
     * text by onSaveGeneralClientConfig.
     */
    private boolean denyUserInitiatedUnenrollment;
    
    /* Custom Customer Properties */
    private boolean showCustomerPropertyDialog = false;
    private boolean showCustomerPropertyDeleteDialog = false;
    /**
     * True while the dialog adds a property and false while it edits one; onApplyCustomerProperty
     * checks for duplicates and appends to the list only in the true case.
     */
    private boolean newCustomerProperty;
    /**
     * The property in the dialog; on edit or delete it is the same object as the list entry, so
     * dialog edits change that entry directly.
     */
    private CustomerProperty tmpCustomerProp = new CustomerProperty();
    /**
     * Custom properties shown in the table; it is kept in step with customCustomerPropertyCache
     * but is not what gets saved.
     */
    private List<CustomerProperty> customerProperties;
    /**
     * Key-to-value map that onSaveCustomerProperties writes as the full set of custom properties:
     * keys missing here are removed from the customer and keys present are written.
     */
    Map<String, String> customCustomerPropertyCache;

    /**
     * Logged-in user with its properties, replaced by loadUser and by the value returned from
     * mdmUserService.save.
     */
    private MdmUser user;
    /**
     * Current customer with its properties; every save handler replaces it through reloadCustomer
     * before copying fields in, so stale copies are never saved.
     */
    private Customer customer;

    /**
     * Taken from systemProperties.isCentralUI; when true the password policy tab is hidden and
     * onSaveEmailSettings skips the event mail fields.
     */
    protected boolean runningInCloudMode;

    // ------------------------------------------------------------------------

    @PostConstruct
    public void init()
    {
        // Order matters here: the customer must be loaded before the availability flags and the
        // refresh methods, because each of them reads this.customer, and initSelectItems runs
        // before the refreshes fill the values those lists offer.
        LOGGER.debug("init()");
        
        //load customer
        try
        {
            // Naming Customer_.customerProperties asks the service to return the customer together
            // with its properties, which every getPropertyValue call below reads.
            customer = customerService.get(sessionInformation.getCurrentCustomerId(),new Object[] { Customer_.customerProperties });
        }
        catch (ObjectNotFoundException ex)
        {
            LOGGER.error(String.format("%s: %s","could not find customer with id " + sessionInformation.getCurrentCustomerId(), ex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ex);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);

            // An MTA account is switched back to the MTA customer and sent to the index page; any
            // other account is sent to the index page and its session is invalidated.
            if(sessionInformation.isMtaAccount())
            {
                // reload MtaSession
                sessionInformation.refreshCurrentCustomer(Customer.MTA_CUSTOMER_ID);
                Utilities.navigateToPage("/content/index.xhtml");
            }
            else
            {
                Utilities.navigateToPage("/content/index.xhtml");
                FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
            }
        }
        catch (PersistenceOperationException e)
        {
            LOGGER.error("could not find customer with id " + sessionInformation.getCurrentCustomerId() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        // Android needs only its customer flag; iOS also needs SMC or SmSec, and each remaining
        // platform needs SMC. For example, PLATFORM_IOS_ENABLED true with only SmSec available
        // gives true for iOS, while Windows Phone is false in that case.
        platformAndroidAvailable = BooleanParser.isValueTrue(customer.getPropertyValue("PLATFORM_ANDROID_ENABLED"));
        platformIosAvailable = BooleanParser.isValueTrue(customer.getPropertyValue("PLATFORM_IOS_ENABLED")) && (userBean.isSmcAvailable() || userBean.isSmSecAvailable());
        platformWinPhoneAvailable = BooleanParser.isValueTrue(customer.getPropertyValue("PLATFORM_WINDOWSPHONE_ENABLED")) && userBean.isSmcAvailable();
        platformWinDesktopAvailable = BooleanParser.isValueTrue(customer.getPropertyValue("PLATFORM_WINDOWSDESKTOP_ENABLED")) && userBean.isSmcAvailable();
        platformAndroidIotAvailable = BooleanParser.isValueTrue(customer.getPropertyValue("PLATFORM_ANDROIDIOT_ENABLED")) && userBean.isSmcAvailable();
        platformWindowsIotAvailable = BooleanParser.isValueTrue(customer.getPropertyValue("PLATFORM_WINDOWSIOT_ENABLED")) && userBean.isSmcAvailable();
        platformMacOsAvailable = BooleanParser.isValueTrue(customer.getPropertyValue("PLATFORM_MACOS_ENABLED")) && userBean.isSmcAvailable();

        // Read from the system-wide configuration rather than from the customer, which is why
        // onSaveGeneralClientConfig writes them back through mdmSystemConfig.
        generalClientCustomAppTitleActivated = mdmSystemConfig.isCustomSmcAppTitleActivated();
        generalClientCustomAppTitle = mdmSystemConfig.getCustomSmcAppTitle();
    	denyUserInitiatedUnenrollment = BooleanParser.isValueTrue(customer.getPropertyValue("client.features.userInitiatedUnenrollmentDenial"));

        smsecManaged = CustomerUtils.isSmSecAvailable(customer);

        this.runningInCloudMode = systemProperties.isCentralUI();

        // Builds every select list with localized labels; onSavePersonalSettings calls it again so
        // the labels are looked up anew.
        initSelectItems();

        /* init data on Tab */
        refreshAndroidClientSettings();
        refreshChangedPassword();
        refreshCustomerProperties();
        refreshEmailSettings();
        refreshIosNativeSettings();
        refreshPasswordPolicies();
        refreshPersonalSettings();
        refreshTechnicalContact();
        refreshWinPhoneClientSettings();
        
        // Loads the privacy event list and stamps currentDate with the moment the view was built.
        initPrivacyEvents();
        checkShowPrivacyTab();
        setCurrentDate();
    }

    // ------------------------------------------------------------------------

    private void initSelectItems()
    {
        /* email */
        emailSettingsDefaultLanguagesItems = new ArrayList<SelectItem>(7);
        // Values are locale codes and labels are localized names; the list is sorted below, so its
        // display order does not follow insertion order.
        emailSettingsDefaultLanguagesItems.add(new SelectItem("en", Utilities.getLocalizedMessage("user_settings_email_configuration_default_language_englishuk")));
        emailSettingsDefaultLanguagesItems.add(new SelectItem("de", Utilities.getLocalizedMessage("user_settings_email_configuration_default_language_german")));
        emailSettingsDefaultLanguagesItems.add(new SelectItem("fr", Utilities.getLocalizedMessage("user_settings_email_configuration_default_language_french")));
        emailSettingsDefaultLanguagesItems.add(new SelectItem("it", Utilities.getLocalizedMessage("user_settings_email_configuration_default_language_italian")));
        emailSettingsDefaultLanguagesItems.add(new SelectItem("ja", Utilities.getLocalizedMessage("user_settings_email_configuration_default_language_japanese")));
        emailSettingsDefaultLanguagesItems.add(new SelectItem("zh", Utilities.getLocalizedMessage("user_settings_email_configuration_default_language_simplifiedchinese")));
        emailSettingsDefaultLanguagesItems.add(new SelectItem("zh_TW", Utilities.getLocalizedMessage("user_settings_email_configuration_default_language_traditionalchinese")));
        emailSettingsDefaultLanguagesItems.add(new SelectItem("es", Utilities.getLocalizedMessage("user_settings_email_configuration_default_language_spanish")));
        emailSettingsDefaultLanguagesItems.add(new SelectItem("ko_KR", Utilities.getLocalizedMessage("user_settings_email_configuration_default_language_korean")));
        emailSettingsDefaultLanguagesItems.add(new SelectItem("pt_BR", Utilities.getLocalizedMessage("user_settings_email_configuration_default_language_portuguesebrazilian")));

        // Reordered with SelectItemComparator after all entries are added.
        Collections.sort(emailSettingsDefaultLanguagesItems, new SelectItemComparator());

        emailSettingsEventSeverityItems = new ArrayList<SelectItem>(3);
        // Severity values are cumulative: HIGH_MEDIUM_LOW covers all three levels, and its label
        // joins the three localized names with ", ".
        emailSettingsEventSeverityItems.add(new SelectItem("HIGH", Utilities.getLocalizedMessage("general_high")));
        emailSettingsEventSeverityItems.add(new SelectItem("HIGH_MEDIUM", Utilities.getLocalizedMessage("general_high") + ", " + Utilities.getLocalizedMessage("general_medium")));
        emailSettingsEventSeverityItems.add(new SelectItem("HIGH_MEDIUM_LOW", Utilities.getLocalizedMessage("general_high") + ", " + Utilities.getLocalizedMessage("general_medium") + ", " + Utilities.getLocalizedMessage("general_informational")));

        /* personal settings */
        personalSettingsTableItemsPerPage = new ArrayList<SelectItem>(6);
        // Value and label are the same string, so the stored gui_table_items_per_page value is
        // exactly what the user sees.
        personalSettingsTableItemsPerPage.add(new SelectItem("20", "20"));
        personalSettingsTableItemsPerPage.add(new SelectItem("30", "30"));
        personalSettingsTableItemsPerPage.add(new SelectItem("40", "40"));
        personalSettingsTableItemsPerPage.add(new SelectItem("50", "50"));
        personalSettingsTableItemsPerPage.add(new SelectItem("75", "75"));
        personalSettingsTableItemsPerPage.add(new SelectItem("100", "100"));

        // The password-policy and SmSec lists are built by their own helpers so that each tab's
        // options sit next to its code.
        initPasswordPoliciesItems();
        initSmSecItems();

        /* Android */
        clientAndroidInstallationSources = new ArrayList<SelectItem>(2);
        // Values are the PLAYSTORE_SOURCE and HOSTED_APK_SOURCE constants compared in the Android
        // refresh and save methods.
        clientAndroidInstallationSources.add(new SelectItem(PLAYSTORE_SOURCE, Utilities.getLocalizedMessage("user_settings_android_clientSourcePlaystore")));
        clientAndroidInstallationSources.add(new SelectItem(HOSTED_APK_SOURCE, Utilities.getLocalizedMessage("user_settings_android_clientSourceHostedApk")));
        // clientAndroidSyncIntervalItems
        clientAndroidSyncIntervalItems = new ArrayList<SelectItem>(8);
        // Values are minutes: "60" is labelled one hour and "1440" twenty-four hours, matching the
        // "1440" default used in refreshAndroidClientSettings.
        clientAndroidSyncIntervalItems.add(new SelectItem("15", Utilities.getLocalizedMessage("general_interval_15minutes")));
        clientAndroidSyncIntervalItems.add(new SelectItem("30", Utilities.getLocalizedMessage("general_interval_30minutes")));
        clientAndroidSyncIntervalItems.add(new SelectItem("60", Utilities.getLocalizedMessage("general_interval_1hour")));
        clientAndroidSyncIntervalItems.add(new SelectItem("120", Utilities.getLocalizedMessage("general_interval_2hours")));
        clientAndroidSyncIntervalItems.add(new SelectItem("240", Utilities.getLocalizedMessage("general_interval_4hours")));
        clientAndroidSyncIntervalItems.add(new SelectItem("480", Utilities.getLocalizedMessage("general_interval_8hours")));
        clientAndroidSyncIntervalItems.add(new SelectItem("720", Utilities.getLocalizedMessage("general_interval_12hours")));
        clientAndroidSyncIntervalItems.add(new SelectItem("1440", Utilities.getLocalizedMessage("general_interval_24hours")));

        /* Windows Phone (OMA-DM) */
        dmclientWinMobileOmadmSyncIntervalItems = new ArrayList<SelectItem>(7);
        // Values in minutes; the mobile and desktop lists hold the same entries but are separate
        // list instances, each bound to its own field.
        dmclientWinMobileOmadmSyncIntervalItems.add(new SelectItem("60", Utilities.getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_1hour")));
        dmclientWinMobileOmadmSyncIntervalItems.add(new SelectItem("120", Utilities.getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_2hours")));
        dmclientWinMobileOmadmSyncIntervalItems.add(new SelectItem("240", Utilities.getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_4hours")));
        dmclientWinMobileOmadmSyncIntervalItems.add(new SelectItem("360", Utilities.getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_6hours")));
        dmclientWinMobileOmadmSyncIntervalItems.add(new SelectItem("480", Utilities.getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_8hours")));
        dmclientWinMobileOmadmSyncIntervalItems.add(new SelectItem("720", Utilities.getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_12hours")));
        dmclientWinMobileOmadmSyncIntervalItems.add(new SelectItem("1440", Utilities.getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_24hours")));
        // windows desktop
        dmclientWinDesktopOmadmSyncIntervalItems = new ArrayList<SelectItem>(7);
        dmclientWinDesktopOmadmSyncIntervalItems.add(new SelectItem("60", Utilities.getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_1hour")));
        dmclientWinDesktopOmadmSyncIntervalItems.add(new SelectItem("120", Utilities.getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_2hours")));
        dmclientWinDesktopOmadmSyncIntervalItems.add(new SelectItem("240", Utilities.getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_4hours")));
        dmclientWinDesktopOmadmSyncIntervalItems.add(new SelectItem("360", Utilities.getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_6hours")));
        dmclientWinDesktopOmadmSyncIntervalItems.add(new SelectItem("480", Utilities.getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_8hours")));
        dmclientWinDesktopOmadmSyncIntervalItems.add(new SelectItem("720", Utilities.getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_12hours")));
        dmclientWinDesktopOmadmSyncIntervalItems.add(new SelectItem("1440", Utilities.getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_24hours")));

        // Locale options come from Utilities and are not sorted here.
        personalSettingsLocales = Utilities.getLocalesAsSelectItems();

        // The offset shown for each zone is taken at the current instant, so a zone with daylight
        // saving shows whichever offset applies now.
        LocalDateTime dt = LocalDateTime.now();
        personalSettingsTimezones = new ArrayList<>();
        for (String timezoneId : ZoneId.getAvailableZoneIds())
        {
            ZoneId zone = ZoneId.of(timezoneId);
            ZonedDateTime zdt = dt.atZone(zone);
            ZoneOffset offset = zdt.getOffset();
            // "%35s %10s" right-aligns the zone id in 35 characters and the offset in 10, so
            // "Europe/Berlin" becomes 22 spaces, the id, one space, then the offset padded to 10
            // characters, such as "+01:00" with four leading spaces.
            String out = String.format("%35s %10s", zone, offset);
            personalSettingsTimezones.add(new SelectItem(timezoneId, out));
        }
        // Sorted by value, that is by zone id, through SelectItemValueComparator.
        Collections.sort(personalSettingsTimezones, new SelectItemValueComparator());
        
        personalSettingsUnitsOfLength = new ArrayList<>(2);
        // Boolean values bind straight to imperialUnits: false selects metric, true imperial.
        personalSettingsUnitsOfLength.add(new SelectItem(false, Utilities.getLocalizedMessage("user_settings_unitOfLength_metric")));
        personalSettingsUnitsOfLength.add(new SelectItem(true, Utilities.getLocalizedMessage("user_settings_unitOfLength_imperial")));
        
        /* Privacy Event Types */
        privacyEventTypes = new ArrayList<SelectItem>();
        // The first entry has an empty value and the column header as its label; the other entries
        // use the localized text as both value and label, so the values depend on the current
        // language.
        privacyEventTypes.add(new SelectItem("", Utilities.getLocalizedMessage("user_settings_general_tab_privacy_eventTable_header_eventType")));
        privacyEventTypes.add(new SelectItem(Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_eventType_localization"),
                Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_eventType_localization")));
        privacyEventTypes.add(new SelectItem(Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_eventType_localizationGranted"),
                Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_eventType_localizationGranted")));
        privacyEventTypes.add(new SelectItem(Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_eventType_localizationRevoked"),
                Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_eventType_localizationRevoked")));
        privacyEventTypes.add(new SelectItem(Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_eventType_appsVisibiltyGranted"),
                Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_eventType_appsVisibiltyGranted")));
        privacyEventTypes.add(new SelectItem(Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_eventType_appsVisibiltyRevoked"),
                Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_eventType_appsVisibiltyRevoked")));
        privacyEventTypes.add(new SelectItem(Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_unknown"),
                Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_unknown")));
        
      /* Privacy Event Sources */
        privacyEventSources = new ArrayList<SelectItem>();
        // Same pattern as the event types: an empty-value header entry first, then localized text
        // used as both value and label.
        privacyEventSources.add(new SelectItem("", Utilities.getLocalizedMessage("user_settings_general_tab_privacy_eventTable_header_source")));
        privacyEventSources.add(new SelectItem(Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_eventSource_admin"),
                Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_eventSource_admin")));
        privacyEventSources.add(new SelectItem(Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_eventSource_ssp"),
                Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_eventSource_ssp")));
        privacyEventSources.add(new SelectItem(Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_unknown"),
                Utilities.getLocalizedMessage("user_settings_general_tab_privacy_selectItem_unknown")));
    }

    /* ======================================================================== */
    /* === Tab --- Personal Settings ========================================== */
    /* ======================================================================== */

    public void refreshPersonalSettings()
    {
        // Loads a fresh user entity and copies its GUI properties into the fields; a missing
        // locale or timezone property falls back to LocaleChanger's current values.
        LOGGER.debug("refreshPersonalSettings()");
        try
        {
            // A missing user posts an error, navigates to the index page and invalidates the
            // session.
            loadUser(sessionInformation.getLoggedInUserId());
        }
        catch (ObjectNotFoundException e)
        {
            LOGGER.error(String.format("%s: %s","could not find user with the id " + sessionInformation.getLoggedInUserId(), e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/index.xhtml");
            FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
        }
        // A missing property yields null here; for the boolean flags BooleanParser.isValueTrue
        // turns the stored text into false or true.
        tableItemsPerPage = user.getPropertyValue("gui_table_items_per_page");
        locale = user.getPropertyValue("gui_locale");
        timezone = user.getPropertyValue("gui_timezone");
        imperialUnits = BooleanParser.isValueTrue(user.getPropertyValue("gui_imperial"));
        // platform
        platformAndroid = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_android"));
        platformIos = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_ios"));
        platformWinPhone = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_winphone"));
        platformWinDesktop = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_windesktop"));
        platformAndroidIot = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_androidiot"));
        platformWindowsIot = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_windowsiot"));
        platformMacOs = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_macos"));
        extendedDeviceDetails = BooleanParser.isValueTrue(user.getPropertyValue("gui_enabled_extended_device_details"));

        // Fallbacks keep the locale and timezone selects from being empty when the user has never
        // saved personal settings.
        if(locale == null)
        {
            locale = localeChangerBean.getCurrentLocale().getLanguage();
        }
        if(timezone == null)
        {
            timezone = localeChangerBean.getTimezoneForDisplay();
        }
    }

    public void loadUser(Long userId)
    {
        // Replaces this.user with a fresh copy that carries its properties; onSavePersonalSettings
        // and saveUser call it to drop a stale instance.
        user = mdmUserService.get(userId, new Object[] { MdmUser_.mdmUserProperties });
    }

    public boolean checkUpdatePersonalTab(boolean methodCallByUi) {
    	// The right check and the tab visibility must both hold; the Boolean result is unboxed on
    	// return.
    	Boolean result = SecurityUtilities.hasUserSufficientRights("EDIT_PERSONAL_SETTINGS", methodCallByUi) && checkShowPersonalTab();

    	return result;
    }

    public boolean checkShowPersonalTab()
    {
    	// True for any non-MTA account, and for an MTA account only while it works in the MTA
    	// account itself.
    	return this.sessionInformation.isMtaWorkingInMtaAccount() || !this.sessionInformation.isMtaAccount();
    }


  	/**
  	 * Rights-only check, used by onSaveEventMailSettings with false.
  	 */
  	public boolean checkUpdateEventHistoryEmailSettings(boolean methodCallByUi) {
    	return SecurityUtilities.hasUserSufficientRights("EVENTHISTORY_EMAIL_SETTINGS_UPDATE", methodCallByUi);
    }

    /**
     * The event history email settings are shown to every user; only updating them is restricted.
     */
    public boolean checkShowEventHistoryEmailSettings() {
    	return true;
    }

    public void onSavePersonalSettings()
    {
        // Saves only when at least one platform is both selected and available, so a user cannot
        // leave no usable platform; otherwise platform_not_given is shown and nothing is written.
        LOGGER.debug("onSavePersonalSettings()");

        /* security check */
        if(!checkUpdatePersonalTab(false))
        {
            //don't change anything, there could be attempts to save
            return;
        }

        // Any platform that is both selected and available turns the flag true and later checks
        // cannot turn it back; for example Android selected but unavailable with iOS selected and
        // available gives true.
        boolean isAvailablePlatformSelected = false;
        isAvailablePlatformSelected = ( (platformAndroid && platformAndroidAvailable) ? true : isAvailablePlatformSelected );
        isAvailablePlatformSelected = ( (platformIos && platformIosAvailable) ? true : isAvailablePlatformSelected );
        isAvailablePlatformSelected = ( (platformWinPhone && platformWinPhoneAvailable) ? true : isAvailablePlatformSelected );
        isAvailablePlatformSelected = ( (platformWinDesktop && platformWinDesktopAvailable) ? true : isAvailablePlatformSelected );
        isAvailablePlatformSelected = ( (platformAndroidIot && platformAndroidIotAvailable) ? true : isAvailablePlatformSelected );
        isAvailablePlatformSelected = ( (platformWindowsIot && platformWindowsIotAvailable) ? true : isAvailablePlatformSelected );
        isAvailablePlatformSelected = ( (platformMacOs && platformMacOsAvailable) ? true : isAvailablePlatformSelected );
        

        if(isAvailablePlatformSelected)
        {
            // re-load user - in case of concurrent modifications
            loadUser(user.getUserId());
            // Fields are written onto the freshly reloaded user; gui_imperial is encoded with
            // parseStringText while the platform and extended-details flags use parseStringNumber,
            // and both forms are read back through BooleanParser.isValueTrue.
            user.setProperty("gui_table_items_per_page", tableItemsPerPage);
            user.setProperty("gui_locale", locale);
            user.setProperty("gui_timezone", timezone);
            user.setProperty("gui_imperial", BooleanParser.parseStringText(imperialUnits));
            // platform
            user.setProperty("gui_platform_enabled_android", BooleanParser.parseStringNumber(platformAndroid));
            user.setProperty("gui_platform_enabled_ios", BooleanParser.parseStringNumber(platformIos));
            user.setProperty("gui_platform_enabled_macos", BooleanParser.parseStringNumber(platformMacOs));
            user.setProperty("gui_platform_enabled_winphone", BooleanParser.parseStringNumber(platformWinPhone));
            user.setProperty("gui_platform_enabled_windesktop", BooleanParser.parseStringNumber(platformWinDesktop));
            user.setProperty("gui_platform_enabled_androidiot", BooleanParser.parseStringNumber(platformAndroidIot));
            user.setProperty("gui_platform_enabled_windowsiot", BooleanParser.parseStringNumber(platformWindowsIot));
            user.setProperty("gui_enabled_extended_device_details", BooleanParser.parseStringNumber(extendedDeviceDetails));
            // saveUser persists and posts its own message; userBean.refresh follows so other parts
            // of the UI that use userBean see the new preferences.
            saveUser();
            userBean.refresh();
        }
        else
        {
            Utilities.addGlobalMessageToContext("platform_not_given", FacesMessage.SEVERITY_ERROR);
        }

        // Select lists are rebuilt on every path through this method, so localized labels are
        // looked up again.
        initSelectItems();
    }
    
    /* ======================================================================== */
    /* === Tab --- Change Password ============================================ */
    /* ======================================================================== */
    public void refreshChangedPassword()
    {
        // The change-password tab shows the customer's policy values, so it loads the same fields
        // as the policies tab.
        LOGGER.debug("refreshChangedPassword()");
        loadPasswordPolicies();
    }

    /* ======================================================================== */
    /* === Tab --- Password Policies ========================================== */
    /* ======================================================================== */
    public void refreshPasswordPolicies()
    {
        // Reads the policy values from the customer currently held in the bean; it does not reload
        // the customer.
        LOGGER.debug("refreshPasswordPolicies()");
        loadPasswordPolicies();
    }

    private void loadPasswordPolicies()
    {
        // Values are copied as stored; a missing property gives null, which matches none of the
        // select entries.
        pwdMinLength = customer.getPropertyValue("pwdpolicy.minLength");
        pwdMinLowerCase = customer.getPropertyValue("pwdpolicy.minLowerCase");
        pwdMinUpperCase = customer.getPropertyValue("pwdpolicy.minUpperCase");
        pwdMinDigits = customer.getPropertyValue("pwdpolicy.minDigits");
        pwdMinSymbols = customer.getPropertyValue("pwdpolicy.minSymbols");
        pwdChangeIntervalDays = customer.getPropertyValue("pwdpolicy.changeIntervalDays");
        pwdHistoryLength = customer.getPropertyValue("pwdpolicy.historyLength");
        pwdMaxFailedLogins = customer.getPropertyValue("pwdpolicy.maxFailedLogins");
    }

    // ------------------------------------------------------------------------

    private void initPasswordPoliciesItems()
    {
        // Every list starts with "-1" labelled "---", then numbered entries built with the
        // one-argument SelectItem, whose label is the value's text.
        LOGGER.debug("initPasswordPoliciesItems()");

        // MinLength Items ([4..10][---])
        int sizePwdMinLengthItems = 7;
        // Capacity is size + 1 to hold the "---" entry as well; the loop adds i + 4 for i from 0
        // to 6, giving "4" to "10".
        pwdMinLengthItems = new ArrayList<SelectItem>(sizePwdMinLengthItems + 1);
        pwdMinLengthItems.add(new SelectItem("-1", "---"));
        for (int i = 0; i < sizePwdMinLengthItems; i++)
        {
            pwdMinLengthItems.add(new SelectItem(String.valueOf(i + 4)));
        }

        // MinLowerCase Items ([1..10][---])
        int sizePwdMinLowerCaseItems = 10;
        // Here the loop adds i + 1 for i from 0 to 9, giving "1" to "10"; the lists below follow
        // the same pattern.
        pwdMinLowerCaseItems = new ArrayList<SelectItem>(sizePwdMinLowerCaseItems + 1);
        pwdMinLowerCaseItems.add(new SelectItem("-1", "---"));
        for (int i = 0; i < sizePwdMinLowerCaseItems; i++)
        {
            pwdMinLowerCaseItems.add(new SelectItem(String.valueOf(i + 1)));
        }

        // MinUpperCase Items ([1..10][---])
        int sizePwdMinUpperCaseItems = 10;
        pwdMinUpperCaseItems = new ArrayList<SelectItem>(sizePwdMinUpperCaseItems + 1);
        pwdMinUpperCaseItems.add(new SelectItem("-1", "---"));
        for (int i = 0; i < sizePwdMinUpperCaseItems; i++)
        {
            pwdMinUpperCaseItems.add(new SelectItem(String.valueOf(i + 1)));
        }

        // MinDigits Items ([1..10][---])
        int sizePwdMinDigitItems = 10;
        pwdMinDigitItems = new ArrayList<SelectItem>(sizePwdMinDigitItems + 1);
        pwdMinDigitItems.add(new SelectItem("-1", "---"));
        for (int i = 0; i < sizePwdMinDigitItems; i++)
        {
            pwdMinDigitItems.add(new SelectItem(String.valueOf(i + 1)));
        }

        // MinSymbol Items ([1..10][---])
        int sizePwdMinSymbolItems = 10;
        pwdMinSymbolItems = new ArrayList<SelectItem>(sizePwdMinSymbolItems + 1);
        pwdMinSymbolItems.add(new SelectItem("-1", "---"));
        for (int i = 0; i < sizePwdMinSymbolItems; i++)
        {
            pwdMinSymbolItems.add(new SelectItem(String.valueOf(i + 1)));
        }

        // HistoryLength Items ([1..10][---])
        int sizePwdHistoryLengthItems = 10;
        pwdHistoryLengthItems = new ArrayList<SelectItem>(sizePwdHistoryLengthItems + 1);
        pwdHistoryLengthItems.add(new SelectItem("-1", "---"));
        for (int i = 0; i < sizePwdHistoryLengthItems; i++)
        {
            pwdHistoryLengthItems.add(new SelectItem(String.valueOf(i + 1)));
        }

        // MaxFailedLogins Items ([1..10][---])
        int sizePwdMaxFailedLoginsItems = 10;
        pwdMaxFailedLoginItems = new ArrayList<SelectItem>(sizePwdMaxFailedLoginsItems + 1);
        pwdMaxFailedLoginItems.add(new SelectItem("-1", "---"));
        for (int i = 0; i < sizePwdMaxFailedLoginsItems; i++)
        {
            pwdMaxFailedLoginItems.add(new SelectItem(String.valueOf(i + 1)));
        }
    }

    // ------------------------------------------------------------------------

    public boolean checkUpdatePasswordPoliciesTab(boolean methodCallByUi)
    {
        // Needs the UPDATE_PWDPOLICY_SETTINGS right and a visible tab, and the tab is hidden in
        // cloud mode.
        return SecurityUtilities.hasUserSufficientRights("UPDATE_PWDPOLICY_SETTINGS", methodCallByUi) && checkShowPasswordPoliciesTab();
    }

    public boolean checkShowPasswordPoliciesTab()
    {
        return !this.runningInCloudMode;
    }

    public void onSavePasswordPolicies()
    {
        // Reloads the customer, writes all eight policy properties and saves; afterwards the
        // change-password tab is refreshed if the user may edit it.
        LOGGER.debug("onSavePasswordPolicies()");

        /* security check */
        if(!checkUpdatePasswordPoliciesTab(false))
        {
            //don't change anything, there could be attempts to save
            return;
        }

        /* save customer properties */
        reloadCustomer();

        customer.setProperty("pwdpolicy.minLength", pwdMinLength);
        customer.setProperty("pwdpolicy.minLowerCase", pwdMinLowerCase);
        customer.setProperty("pwdpolicy.minUpperCase", pwdMinUpperCase);
        customer.setProperty("pwdpolicy.minDigits", pwdMinDigits);
        customer.setProperty("pwdpolicy.minSymbols", pwdMinSymbols);
        customer.setProperty("pwdpolicy.changeIntervalDays", pwdChangeIntervalDays);
        customer.setProperty("pwdpolicy.historyLength", pwdHistoryLength);
        // Only max failed logins treats "-1" as "no limit" and deletes the property; the other
        // fields store "-1" as given.
        if("-1".equals(pwdMaxFailedLogins))
        {
            customer.deleteProperty("pwdpolicy.maxFailedLogins");
        }
        else
        {
            customer.setProperty("pwdpolicy.maxFailedLogins", pwdMaxFailedLogins);
        }

        // saveCustomer posts the success or error message itself.
        saveCustomer();

        // The change-password tab shows the policies, so its fields and the ChangePassword bean
        // are refreshed and the tab is re-rendered by its client id
        // generalSettingsForm:generalTabView:changePasswordTab.
        if(changePassword.checkUpdateChangePwdTab(false))
        {
            refreshChangedPassword();
            changePassword.refreshPolicies();
            PrimeFaces.current().ajax().update("generalSettingsForm:generalTabView:changePasswordTab");
        }
    }

    /* ======================================================================== */
    /* === Tab --- SmSec ======================================================= */
    /* ======================================================================== */
    private void initSmSecItems()
    {
        // Builds the SmSec select lists; each value is a numeric string and each label a localized
        // message.
        LOGGER.debug("initSmSecItems()");

        // Online Scan Mode
        this.smsecOnlineScanModeItems = new ArrayList<SelectItem>(3);
        this.smsecOnlineScanModeItems.add(new SelectItem("0", Utilities.getLocalizedMessage("user_settings_smsec_onlineScanMode_always")));
        this.smsecOnlineScanModeItems.add(new SelectItem("1", Utilities.getLocalizedMessage("user_settings_smsec_onlineScanMode_notRoaming")));
        this.smsecOnlineScanModeItems.add(new SelectItem("2", Utilities.getLocalizedMessage("user_settings_smsec_onlineScanMode_wifiOnly")));

        // Scan Interval
        this.smsecScanIntervalItems = new ArrayList<SelectItem>(6);
        // Values are milliseconds; for example 6 hours = 6 * 60 * 60 * 1000 = 21600000 and 72
        // hours = 259200000.
        this.smsecScanIntervalItems.add(new SelectItem("0", Utilities.getLocalizedMessage("user_settings_smsec_scaninterval_never")));
        this.smsecScanIntervalItems.add(new SelectItem("21600000", Utilities.getLocalizedMessage("user_settings_smsec_scaninterval_6hours")));
        this.smsecScanIntervalItems.add(new SelectItem("43200000", Utilities.getLocalizedMessage("user_settings_smsec_scaninterval_12hours")));
        this.smsecScanIntervalItems.add(new SelectItem("86400000", Utilities.getLocalizedMessage("user_settings_smsec_scaninterval_24hours")));
        this.smsecScanIntervalItems.add(new SelectItem("172800000", Utilities.getLocalizedMessage("user_settings_smsec_scaninterval_48hours")));
        this.smsecScanIntervalItems.add(new SelectItem("259200000", Utilities.getLocalizedMessage("user_settings_smsec_scaninterval_72hours")));

        // Web Filter Mode
        this.smsecWebFilterModeItems = new ArrayList<SelectItem>(4);
        // The web filter values are "0", "1" and "3"; there is no "2" entry.
        this.smsecWebFilterModeItems.add(new SelectItem("0", Utilities.getLocalizedMessage("user_settings_smsec_webfiltering_never")));
        this.smsecWebFilterModeItems.add(new SelectItem("1", Utilities.getLocalizedMessage("user_settings_smsec_webfiltering_minimal")));
        this.smsecWebFilterModeItems.add(new SelectItem("3", Utilities.getLocalizedMessage("user_settings_smsec_webfiltering_maximal")));

        // App Reputation
        this.smsecSelectableAppReputationModes = new ArrayList<>(3);
        this.smsecSelectableAppReputationModes.add(new SelectItem("0", Utilities.getLocalizedMessage("user_settings_smsec_appReputation_off")));
        this.smsecSelectableAppReputationModes.add(new SelectItem("1", Utilities.getLocalizedMessage("user_settings_smsec_appReputation_warn")));
        this.smsecSelectableAppReputationModes.add(new SelectItem("2", Utilities.getLocalizedMessage("user_settings_smsec_appReputation_block")));
    }

    public void onSetDefaultSmSecSettings()
    {
        // Only resets bean fields and asks the user to save; nothing is persisted here, and the
        // web filter and app reputation modes are left as they were.
        LOGGER.debug("onSetDefaultSmSecSettings()");

        this.smsecScanSystemApplications = false;
        this.smsecScanSDCard = false;
        this.smsecDetectPUAs = true;
        this.smsecScanOnInstall = true;
        this.smsecAllowUserToIgnoreApps = false;
        this.smsecScanNotifications = true;
        // "1" is the not-roaming online scan mode and "86400000" the 24-hour interval from
        // initSmSecItems.
        this.smsecOnlineScanMode = "1";
        this.smsecScanInterval = "86400000";
        this.smsecStorageObserver = true;

        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    /* ======================================================================== */
    /* === Tab --- General ===================================================== */
    /* ======================================================================== */

    public boolean checkUpdateGeneralClientAppConfigTab(boolean methodCallByUi)
    {
        // Needs the UPDATE_CLIENT_APP_CONFIG right and the tab to be visible.
        return SecurityUtilities.hasUserSufficientRights("UPDATE_CLIENT_APP_CONFIG", methodCallByUi) && checkShowGeneralClientAppConfigTab();
    }

    public boolean checkShowGeneralClientAppConfigTab()
    {
        // Visible when Windows Phone, iOS, Android or Android IoT is available (Windows desktop,
        // Windows IoT and macOS do not count) and SMC is available or the MTA works in the MTA
        // account.
        return (isPlatformWinPhoneAvailable() || isPlatformIosAvailable() || isPlatformAndroidAvailable() || isPlatformAndroidIotAvailable())
        		&& (userBean.isSmcAvailable() || sessionInformation.isMtaWorkingInMtaAccount());
    }

    public void onSaveGeneralClientConfig()
    {
        // Reloads the customer, writes the system-wide title settings for the MTA and the
        // unenrollment flag for the customer, then saves.
        LOGGER.debug("onSaveGeneralClientConfig()");

        /* security check */
        if(!checkUpdateGeneralClientAppConfigTab(false))
        {
            //don't change anything, there could be attempts to save
            return;
        }

        reloadCustomer();
        try
        {
            /* general */
            if(sessionInformation.isMtaWorkingInMtaAccount()) //technically, these are MTA settings
            {
                // System configuration is written immediately with the logged-in user's name,
                // independent of whether the customer save that follows succeeds.
                this.mdmSystemConfig.setConfiguration("config.core.customSmcAppTitleActivated", BooleanParser.parseStringText(generalClientCustomAppTitleActivated), this.sessionInformation.getLoggedInUserName());
                this.mdmSystemConfig.setConfiguration("config.core.customSmcAppTitle", generalClientCustomAppTitle, this.sessionInformation.getLoggedInUserName());
            }

            // Stored as text through parseStringText, the form init reads back with isValueTrue.
            this.customer.setProperty("client.features.userInitiatedUnenrollmentDenial", BooleanParser.parseStringText(denyUserInitiatedUnenrollment));

            saveCustomer();
            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        }
        catch (PersistenceOperationException e)
        {
            LOGGER.error("database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /* ======================================================================== */
    /* === Tab --- Android ==================================================== */
    /* ======================================================================== */

    public void refreshAndroidClientSettings()
    {
        // Derives the installation source from the stored URLs instead of reading a stored choice.
        LOGGER.debug("refreshAndroidClientSettings()");
        androidBaiduPushEnabled = BooleanParser.isValueTrue(customer.getPropertyValue("android.baiduPushEnabled"));

        String androidClientURL = customer.getPropertyValue("androidClientUrl");
        String androidClientSmSecURL = customer.getPropertyValue("androidClientSmSecUrl");

        // Hosted is chosen when either stored URL is non-empty and differs from the system's
        // Playstore URL; for example an empty androidClientUrl with androidClientSmSecUrl equal to
        // the SmSec Playstore URL gives the playstore source.
        if((!StringUtils.isEmpty(androidClientURL) && !androidClientURL.equals(this.mdmSystemConfig.getAndroidClientPlaystoreUrl()))
            || (!StringUtils.isEmpty(androidClientSmSecURL) && !androidClientSmSecURL.equals(this.mdmSystemConfig.getAndroidClientSmSecPlaystoreUrl())))
        {
            clientAndroidInstallationSource = HOSTED_APK_SOURCE;
        }
        else
        {
            clientAndroidInstallationSource = PLAYSTORE_SOURCE;
        }


        // The hosted APK URL fields are filled whatever the source, so switching to hosted in the
        // UI shows the last stored URLs.
        clientAndroidInstallationSourceHostedApkUrl = customer.getPropertyValue("androidClientApkUrl");
        clientAndroidSmSecInstallationSourceHostedApkUrl = customer.getPropertyValue("androidClientSmSecApkUrl");

        // The sync interval is loaded only for an MTA customer or when SMC runs in the cloud, with
        // "1440" when the property is unset; otherwise the field keeps its previous value.
        if (customer.isMtaCustomer() || userBean.isSmcInCloud()) {
        	this.clientAndroidSyncInterval = CustomerUtils.getPropertyValueOrDefault(customer, "android.ClientSyncInterval",
        			"1440");
        }
    }

    //  ------------------------------------------------------------------------

    public boolean checkUpdateAndroidClientTab(boolean methodCallByUi)
    {
        // The tab must be visible and the user must hold UPDATE_ANDROID_CLIENT_CONFIG.
        return this.checkShowAndroidClientTab() && SecurityUtilities.hasUserSufficientRights("UPDATE_ANDROID_CLIENT_CONFIG", methodCallByUi);
    }

    public boolean checkShowAndroidClientTab()
    {
        // && binds tighter than ||, so this reads (session condition && Android available &&
        // Android selected) || (Android IoT available && Android IoT selected); an Android IoT
        // user passes even when the long first condition fails.
        return (this.sessionInformation.isMtaWorkingInMtaAccount() || this.userBean.isSmcInCloud() || (this.userBean.isSmcAvailable() && (this.userBean.isSmcInCloud() || !this.sessionInformation.isMtaWorkingInMtaAccount())))
                && this.isPlatformAndroidAvailable() && this.isPlatformAndroid()
                || (this.isPlatformAndroidIotAvailable() && this.isPlatformAndroidIot());
    }

    //  ------------------------------------------------------------------------

    public void onSaveAndroidClientSettings()
    {
        // Writes the Android settings onto a fresh customer and saves; an invalid hosted URL
        // returns before saveCustomer, so none of this call's changes are persisted.
        LOGGER.debug("onSaveAndroidClientSettings()");

        /* security check */
        if(!checkUpdateAndroidClientTab(false))
        {
            //don't change anything, there could be attempts to save
            return;
        }

        // save customer properties
        reloadCustomer();
        try
        {
            // Baidu
            customer.setProperty("android.baiduPushEnabled", BooleanParser.parseStringText(androidBaiduPushEnabled));

            ///////////////
            // URL settings
            String androidClientURL = customer.getPropertyValue("androidClientUrl");
            String androidClientAPKURL = customer.getPropertyValue("androidClientApkUrl");
            String androidClientSmSecAPKURL = customer.getPropertyValue("androidClientSmSecApkUrl");

            // check URL
            if(PLAYSTORE_SOURCE.equals(clientAndroidInstallationSource))
            {
                // Playstore source: each URL property is set to the system's Playstore URL from
                // mdmSystemConfig when it differs.
                if(!this.mdmSystemConfig.getAndroidClientPlaystoreUrl().equals(androidClientURL))
                {
                    customer.setProperty("androidClientUrl", this.mdmSystemConfig.getAndroidClientPlaystoreUrl());
                }
                if(!this.mdmSystemConfig.getAndroidClientSmSecPlaystoreUrl().equals(androidClientURL))
                {
                    customer.setProperty("androidClientSmSecUrl", this.mdmSystemConfig.getAndroidClientSmSecPlaystoreUrl());
                }
            }
            else
            {
                // Hosted URLs are written only when SMC is available and isMtaOrCentralBackend
                // holds; the URL constructor only checks syntax and does not connect.
                if (userBean.isSmcAvailable() && isMtaOrCentralBackend())
                {
	                // check valid URL
	                try
	                {
	                    new URL(clientAndroidInstallationSourceHostedApkUrl);
	                }
	                catch (MalformedURLException mURLE)
	                {
	                    LOGGER.error("hosted client apk URL not valid");
	                    Utilities.addErrorToComponent("generalSettingsForm:generalTabView:settingsGeneralAndroidClientSettingsHostedApkUrl", "url_not_invalid", "url_not_invalid", FacesMessage.SEVERITY_ERROR);
	                    Utilities.addGlobalMessageToContext("url_not_invalid", FacesMessage.SEVERITY_ERROR);
	                    return;
	                }
	                // The APK URL property is written when it is missing or different, and
	                // androidClientUrl is always set to the hosted URL, which makes
	                // refreshAndroidClientSettings report the hosted source next time.
	                if(androidClientAPKURL == null || !androidClientAPKURL.equals(clientAndroidInstallationSourceHostedApkUrl))
	                {
	                    customer.setProperty("androidClientApkUrl", clientAndroidInstallationSourceHostedApkUrl);
	                }
	                customer.setProperty("androidClientUrl", clientAndroidInstallationSourceHostedApkUrl);
                }
                // Same validation and writes as above, for the SmSec client, guarded by SmSec
                // availability.
                if (userBean.isSmSecAvailable() && isMtaOrCentralBackend())
                {
	                // check valid URl
	                try
	                {
	                    new URL(this.clientAndroidSmSecInstallationSourceHostedApkUrl);
	                }
	                catch (MalformedURLException mURLE)
	                {
	                    LOGGER.error("hosted client apk URL not valid");
	                    Utilities.addErrorToComponent("generalSettingsForm:generalTabView:settingsGeneralAndroidClientSmSecSettingsHostedApkUrl", "url_not_invalid", "url_not_invalid", FacesMessage.SEVERITY_ERROR);
	                    Utilities.addGlobalMessageToContext("url_not_invalid", FacesMessage.SEVERITY_ERROR);
	                    return;
	                }
	                if(androidClientSmSecAPKURL == null || !androidClientSmSecAPKURL.equals(this.clientAndroidSmSecInstallationSourceHostedApkUrl))
	                {
	                    customer.setProperty("androidClientSmSecApkUrl", this.clientAndroidSmSecInstallationSourceHostedApkUrl);
	                }
	                customer.setProperty("androidClientSmSecUrl", this.clientAndroidSmSecInstallationSourceHostedApkUrl);
                }
            }

            // Written only when SMC is available and the customer is the MTA customer or SMC runs
            // in the cloud, mirroring the condition used when loading.
            if (userBean.isSmcAvailable() && (customer.isMtaCustomer() || userBean.isSmcInCloud())) {
            	customer.setProperty("android.ClientSyncInterval", this.clientAndroidSyncInterval);
            }

            saveCustomer();
            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        }
        catch (PersistenceOperationException e)
        {
            LOGGER.error("database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /* ======================================================================== */
    /* === Tab --- iOSNative =================================================== */
    /* ======================================================================== */

    public void refreshIosNativeSettings()
    {
        // Reads both iOS flags from the customer and then reloads the keystore details from the
        // system configuration.
        LOGGER.debug("refreshIosNativeSettings()");
        this.nativeIosActivationLockBypassEnabled = BooleanParser.isValueTrue(this.customer.getPropertyValue("native.ios.activationLockBypassEnabled"));
        this.nativeIosSyncDeviceNameEnabled = BooleanParser.isValueTrue(this.customer.getPropertyValue("native.ios.syncDeviceNameEnabled"));
        this.refreshTrustfulSigningKeystore();
    }

    protected boolean isMtaOrCentralBackend()
    {
        // Simplifies to isMtaInMtaCustomer() || isCentralBackend(): a central backend always
        // passes, and otherwise only the MTA working in the MTA customer passes.
        return (this.userBean.isMtaInMtaCustomer() && !this.systemProperties.isCentralBackend()) || this.systemProperties.isCentralBackend();
    }

    void refreshTrustfulSigningKeystore()
    {
        // Serializes the configured keystore with its own password into
        // trustfulSigningKeystoreBytes so that readPropertiesFromKeystore can read its end date,
        // subject and fingerprint; without both a keystore and a password the details are hidden.
        try
        {
            KeyStore trustSigningKeystore = this.mdmSystemConfig.getCoreTrustfulSigningKeyStore();
            char[] password = this.mdmSystemConfig.getCoreTrustfulSigningKeyStorePassword();

            if(trustSigningKeystore != null && password != null)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                trustSigningKeystore.store(out, password);
                trustfulSigningKeystoreBytes = out.toByteArray();
                readPropertiesFromKeystore(password);
                // Only sets the expired flag, never clears it; for example an end date one day in
                // the past makes System.currentTimeMillis() larger and marks the keystore expired.
                if (System.currentTimeMillis() > trustfulSigningKeystoreValidTo.getTime()) {
                    trustfulSigningKeystoreValidToExpired = true;
                }
                setShowCertificateDetails(true);
            }
            else
            {
                setShowCertificateDetails(false);
            }
        }
        catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e)
        {
            // On any load or store failure the error is shown and showCertificateDetails keeps its
            // previous value.
            LOGGER.error("Could not load trustful signing keystore");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    // ------------------------------------------------------------------------

    public boolean checkUpdateIosClientTab(boolean methodCallByUi)
    {
        // True when either the activation-lock-bypass check or the sync-device-name check passes;
        // calling both with true keeps a failing first check from rejecting the request before the
        // second is tried.
        return this.checkUpdateIosNativeSettings(true)
                || this.checkUpdateIosNativeSettingsSyncDeviceName(true);
    }

    public boolean checkShowIosClientTab()
    {
        // The iOS tab needs SMC, an available iOS platform and the user's own iOS selection.
        return this.userBean.isSmcAvailable() && this.isPlatformIosAvailable() && this.isPlatformIos();
    }

    public boolean checkUpdateIosNativeSettings(boolean methodCallByUi)
    {
        // The right is checked without the UI flag; when the check fails for a server-side call
        // (methodCallByUi false), SecurityUtilities.rejectRequest is called before false is
        // returned.
        boolean status = SecurityUtilities.hasUserSufficientRights("UPDATE_ACTIVATION_LOCK_BYPASS_SETTINGS") && this.checkShowIosClientTab();

        if(!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public boolean checkUpdateTrustfulSigningKeystore(boolean methodCallByUi)
    {
        // Keystore changes are allowed only for the MTA in the MTA customer when SMC is not in the
        // cloud, and then also need the activation-lock-bypass right.
        if (userBean.isMtaInMtaCustomer() && !userBean.isSmcInCloud()) {
            return checkUpdateIosNativeSettings(methodCallByUi);
        }
        return false;
    }

    public boolean checkUpdateIosNativeSettingsSyncDeviceName(boolean methodCallByUi)
    {
        // Same pattern as the activation-lock check, for the UPDATE_IOS_SYNC_DEVICE_NAME_SETTINGS
        // right.
        boolean status = SecurityUtilities.hasUserSufficientRights("UPDATE_IOS_SYNC_DEVICE_NAME_SETTINGS") && this.checkShowIosClientTab();

        if(!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public void onSaveIosSettings()
    {
        // Writes each iOS flag the user has the right for, then handles a pending keystore upload
        // or removal, then saves the customer.
        LOGGER.debug("onSaveIosSettings()");

        /* security check */
        if(!checkUpdateIosClientTab(false))
        {
            //don't change anything, there could be attempts to save
            return;
        }

        // save customer properties
        this.reloadCustomer();

        // Each property has its own right, so a user holding only one of them changes only that
        // property; passing true avoids a rejection when the other right is missing.
        if(checkUpdateIosNativeSettings(true))
        {
            this.customer.setProperty("native.ios.activationLockBypassEnabled", BooleanParser.parseStringNumber(this.nativeIosActivationLockBypassEnabled));
        }

        if(checkUpdateIosNativeSettingsSyncDeviceName(true))
        {
            this.customer.setProperty("native.ios.syncDeviceNameEnabled", BooleanParser.parseStringNumber(this.nativeIosSyncDeviceNameEnabled));
        }

        // A pending upload needs the keystore right; when that check fails the password copy and
        // flag are cleared and the method returns without saveCustomer, so the iOS flags set above
        // are not saved either.
        if (this.saveTrustfulSigningKeystore)
        {
            if (!checkUpdateTrustfulSigningKeystore(false))
            {
                CommonUtilities.clearCharArrays(trustfulSigningKeystorePasswordUpload);
                this.saveTrustfulSigningKeystore = false;
                return;
            }
            // Both values go into the system configuration under the user "system": the keystore
            // as Base64 text of the uploaded bytes, and the customer keeps the certificate end
            // date as epoch milliseconds.
            this.mdmSystemConfig.setConfiguration("config.trustful.signing.keystorePassword", new String(trustfulSigningKeystorePasswordUpload), "system");
            this.mdmSystemConfig.setConfiguration("config.trustful.signing.keystore", new String(Base64.encodeBase64(trustfulSigningKeystoreBytes), StandardCharsets.UTF_8), "system");
            customer.setProperty("TRUSTFUL_SIGNING_KEYSTORE_EXPIRY_DATE", String.valueOf(trustfulSigningKeystoreValidTo.getTime()));
            // The password copy is wiped once it has been written, and the pending flag is reset
            // so a later save does not write the same upload again.
            CommonUtilities.clearCharArrays(trustfulSigningKeystorePasswordUpload);
            this.saveTrustfulSigningKeystore = false;
        }
        else if (this.removeKeystoreOnSave)
        {
            if (!checkUpdateTrustfulSigningKeystore(false))
            {
                return;
            }
            // Removal deletes the expiry property and sets both system configuration entries to
            // empty strings, after which refreshTrustfulSigningKeystore finds no keystore to show.
            customer.deleteProperty("TRUSTFUL_SIGNING_KEYSTORE_EXPIRY_DATE");
            this.mdmSystemConfig.setConfiguration("config.trustful.signing.keystore", "", "system");
            this.mdmSystemConfig.setConfiguration("config.trustful.signing.keystorePassword", "", "system");
        }

        this.saveCustomer();
    }

    /* ======================================================================== */
    /* === Tab --- Windows Phone ================================================ */
    /* ======================================================================== */

    public void refreshWinPhoneClientSettings()
    {
        // Defaults apply when the properties are unset: "1440" minutes for mobile and "360" for
        // desktop.
        LOGGER.debug("refreshWinPhoneClientSettings()");
        dmclientWinMobileOmadmSyncInterval = CustomerUtils.getPropertyValueOrDefault(customer, "dmclient.winmobile.omaDmSyncInterval", "1440");
        dmclientWinDesktopOmadmSyncInterval = CustomerUtils.getPropertyValueOrDefault(customer, "dmclient.windesktop.omaDmSyncInterval", "360");
    }

    // ------------------------------------------------------------------------

    public boolean checkUpdateWindowsTab(boolean methodCallByUi)
    {
        // Needs UPDATE_WINDOWS_PHONE_CLIENT_CONFIG and the tab to be visible.
        return SecurityUtilities.hasUserSufficientRights("UPDATE_WINDOWS_PHONE_CLIENT_CONFIG", methodCallByUi) && checkShowWindowsTab();
    }

    public boolean checkShowWindowsTab()
    {
        // Visible when the user has selected Windows Phone or Windows desktop and that platform is
        // available.
        return (isPlatformWinPhoneAvailable() && isPlatformWinPhone()) || (isPlatformWinDesktopAvailable() && isPlatformWinDesktop());
    }

    public void onSaveWinPhoneClientSettings()
    {
        // Writes both interval strings onto a fresh customer and saves.
        LOGGER.debug("onSaveWinPhoneClientSettings()");

        /* security check */
        if(!checkUpdateWindowsTab(false))
        {
            //don't change anything, there could be attempts to save
            return;
        }

        // save customer properties
        reloadCustomer();
        customer.setProperty("dmclient.winmobile.omaDmSyncInterval", dmclientWinMobileOmadmSyncInterval);
        customer.setProperty("dmclient.windesktop.omaDmSyncInterval", dmclientWinDesktopOmadmSyncInterval);

        saveCustomer();
    }
    
    /* ======================================================================== */
    /* === Tab --- Email ====================================================== */
    /* ======================================================================== */

    public void refreshEmailSettings()
    {
        // Loads the default language and personal name, then the event mail recipients, severity,
        // times and address suggestions.
        LOGGER.debug("refreshEmailSettings()");
        emailSettingsDefaultLanguage = CustomerUtils.getPropertyValueOrDefault(customer, "email.default.language", "en");
        emailSettingsPersonalName = customer.getPropertyValue("email.personalName");

    	/* Event History -- Email Settings */
        String tmpRecipients = this.customer.getPropertyValue("email.eventHistory.adminmail.recipients");
        // isNotBlank treats an all-space property like a missing one; a copy into an ArrayList
        // keeps the list editable in the UI.
        if (StringUtils.isNotBlank(tmpRecipients)) {
        	this.emailEventMailRecipients = new ArrayList<String>(EMAIL_EVENT_SETTING_SPLITTER.splitToList(tmpRecipients));
        } else {
        	this.emailEventMailRecipients = new ArrayList<String>();
        }
        
        String tmpSeverity = this.customer.getPropertyValue("email.eventHistory.adminmail.severity");
        // An empty or missing severity falls back to HIGH_MEDIUM.
        if (StringUtils.isNotEmpty(tmpSeverity)) {
        	this.emailSettingsEventSeverity = tmpSeverity;
        } else {
        	this.emailSettingsEventSeverity = "HIGH_MEDIUM";
        }
        
        this.emailEventMailTimes = new ArrayList<Date>();
        String tmpTimes = this.customer.getPropertyValue("email.eventHistory.adminmail.timetable");
        if (StringUtils.isNotBlank(tmpTimes)) {
        	// Each piece is parsed with pattern HH:mm; a piece that does not parse is logged and
        	// skipped, so "08:00;9x;17:30" gives two times.
        	for (String string : EMAIL_EVENT_SETTING_SPLITTER.splitToList(tmpTimes)) {
				try {
					this.emailEventMailTimes.add(DateUtils.parseDate(string, "HH:mm"));
				} catch (ParseException e) {
					LOGGER.error("could not parse \"" + string + "\" to date for compliance email timetable");
					LOGGER.debug(e);
				}
			}
        }
        
    	try {
			this.emailEventMailAddressSuggestions = this.mdmUserService.listDistinctEmailSuggestions();
			String tmpMail = this.customer.getPropertyValue("tc.email");
			
			// The technical contact email is added when non-blank and not already suggested, and
			// the whole list is then sorted.
			if (StringUtils.isNotBlank(tmpMail) && !this.emailEventMailAddressSuggestions.contains(tmpMail)) {
					this.emailEventMailAddressSuggestions.add(this.customer.getPropertyValue("tc.email"));
				}

			Collections.sort(this.emailEventMailAddressSuggestions);
    	} catch (PersistenceOperationException e) {
            LOGGER.error("could not load mdmUser List for " + sessionInformation.getLoggedInUserName() + " - database error");
            LOGGER.debug(e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
    		this.emailEventMailAddressSuggestions = new ArrayList<String>();
    	}
    }

    // ------------------------------------------------------------------------

    public boolean checkUpdateEmailTab(boolean methodCallByUi)
    {
        // Rights-only check for the email tab.
        return SecurityUtilities.hasUserSufficientRights("UPDATE_EMAILHREF_SETTINGS", methodCallByUi);
    }

    public boolean checkShowEmailTab()
    {
    	// The email tab is shown to every user; only saving is restricted.
    	return true;
    }

    public void onSaveEmailSettings()
    {
        // Writes the personal name and default language onto a fresh customer, and for the MTA
        // also the system exceptions locale, then saves together with the event mail settings.
        LOGGER.debug("onSaveEmailSettings()");

        /* security check */
        if(!checkUpdateEmailTab(false))
        {
            //don't change anything, there could be attempts to save
            return;
        }

        reloadCustomer();

        customer.setProperty("email.personalName", emailSettingsPersonalName);

    	/* Default Email Settings */

        customer.setProperty("email.default.language", emailSettingsDefaultLanguage);

        if(sessionInformation.isMtaWorkingInMtaAccount())
        {
            // The MTA's default language also becomes the system-wide EmailExceptionsLocale,
            // written immediately under the logged-in user's name.
            this.mdmSystemConfig.setConfiguration("config.core.EmailExceptionsLocale", emailSettingsDefaultLanguage, this.sessionInformation.getLoggedInUserName());
        }
        
        // In cloud mode the event mail settings are skipped and the save always runs; otherwise a
        // recipient validation failure returns false and nothing from this tab is saved.
        if(this.runningInCloudMode || onSaveEventMailSettings())
        {
        	saveCustomer();
        }
    }

    /* ======================================================================== */
    /* === Tab --- Technical Contact ============================================ */
    /* ======================================================================== */
    public void refreshTechnicalContact()
    {
        // Copies the six tc.* customer properties into the form fields.
        LOGGER.debug("refreshTechnicalContact()");
        tcFirstName = customer.getPropertyValue("tc.firstName");
        tcLastName = customer.getPropertyValue("tc.lastName");
        tcEmail = customer.getPropertyValue("tc.email");
        tcPhone = customer.getPropertyValue("tc.phone");
        tcMobile = customer.getPropertyValue("tc.mobile");
        tcInfo = customer.getPropertyValue("tc.info");
    }

    // ------------------------------------------------------------------------

    public boolean checkSaveTechnicalContact(boolean methodCallByUi)
    {
        // Saving the technical contact needs the USER_UPDATE right.
        return SecurityUtilities.hasUserSufficientRights("USER_UPDATE", methodCallByUi);
    }

    public boolean checkShowTechnicalContact()
    {
    	return true;
    }

    public void onSaveTechnicalContact()
    {
        // Writes all six tc.* properties onto a fresh customer and saves.
        LOGGER.debug("onSaveTechnicalContact()");

        /* security check */
        if(!checkSaveTechnicalContact(false)) {
            //don't change anything, there could be attempts to save
            return;
        }

        reloadCustomer();

        customer.setProperty("tc.firstName", tcFirstName);
        customer.setProperty("tc.lastName", tcLastName);
        customer.setProperty("tc.email", tcEmail);
        customer.setProperty("tc.phone", tcPhone);
        customer.setProperty("tc.mobile", tcMobile);
        customer.setProperty("tc.info", tcInfo);

        saveCustomer();
    }

    /* ======================================================================== */
    /* === Tab --- Custom Customer Properties ================================= */
    /* ======================================================================== */

    public void refreshCustomerProperties()
    {
        // Rebuilds the list and the key/value cache from the service, which discards any unsaved
        // additions, edits or deletions.
        LOGGER.debug("refreshCustomerProperties()");
        customCustomerPropertyCache = new HashMap<>();
        customerProperties = customerService.listCustomproperties(customer.getCustomerId());
        for(CustomerProperty customProp : customerProperties)
        {
            customCustomerPropertyCache.put(customProp.getPropertyKey(), customProp.getValue());
        }
    }
    
    protected void reloadCustomer() {
        // Replaces the customer with a fresh copy that includes its properties; unsaved changes on
        // the old instance are dropped, which is why every save handler calls this before copying
        // its fields in.
        this.customer = this.customerService.get(this.customer.getCustomerId(), new Object[] { Customer_.customerProperties });
    }

    public void onNewCustomerProperty()
    {
        // Opens the dialog in add mode with a new property of type custom; rights are checked only
        // when the property is applied or saved.
        LOGGER.debug("onNewCustomerProperty()");
        showCustomerPropertyDialog = true;
        newCustomerProperty = true;
        tmpCustomerProp = new CustomerProperty();
        tmpCustomerProp.setType(CustomerPropertyType.custom);
    }

    public boolean checkUpdateCustomCustomerTab(boolean methodCallByUi)
    {
        // Needs UPDATE_CUSTOM_CUSTOMER_PROPS_SETTINGS and a visible tab.
        return SecurityUtilities.hasUserSufficientRights("UPDATE_CUSTOM_CUSTOMER_PROPS_SETTINGS", methodCallByUi) && checkShowCustomCustomerTab();
    }

    public boolean checkShowCustomCustomerTab()
    {
        // Hidden while the MTA works in the MTA account.
        return !this.sessionInformation.isMtaWorkingInMtaAccount();
    }

    public void onEditCustomerProperty(CustomerProperty prop)
    {
        // Opens the dialog in edit mode on the given list entry after a rights check; edits in the
        // dialog change that entry directly.
        LOGGER.debug("onEditCustomerProperty()");
        /* check user rights */
        if(!checkUpdateCustomCustomerTab(false))
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            return;
        }

        tmpCustomerProp = prop;
        showCustomerPropertyDialog = true;
        newCustomerProperty = false;
    }

    public void onCancelCustomerProperty()
    {
        // Only closes the dialog; in edit mode any field changes already applied to the list entry
        // through the dialog are not reverted.
        LOGGER.debug("onCancelCustomerProperty()");
        showCustomerPropertyDialog = false;
        newCustomerProperty = false;
    }

    public void onCancelDeleteCustomerPropertyDialog()
    {
        LOGGER.debug("onCancelDeleteCustomerPropertyDialog()");
        showCustomerPropertyDeleteDialog = false;
    }

    public void onApplyCustomerProperty()
    {
        // Decides whether the dialog's key may be used. For a new key found on the customer:
        // custom and still in the cache is a duplicate, custom but removed from the cache in this
        // session is allowed, and any non-custom type is a duplicate. For a new key only in the
        // cache, added earlier in this session, it is a duplicate. Edits are never duplicates.
        LOGGER.debug("onApplyCustomerProperty()");
        reloadCustomer();
        boolean duplicate = false;
        if(newCustomerProperty && customer.getCustomerProperties().containsKey(tmpCustomerProp.getPropertyKey()))
        {
            if (
                    CustomerPropertyType.custom.equals(customer.getCustomerProperties().get(tmpCustomerProp.getPropertyKey()).getType())
                    && customCustomerPropertyCache.containsKey(tmpCustomerProp.getPropertyKey())
               )
            {
                duplicate = true;
            }
            else if (!CustomerPropertyType.custom.equals(customer.getCustomerProperties().get(tmpCustomerProp.getPropertyKey()).getType())) {
                duplicate = true;
            }
        }
        else if (newCustomerProperty && customCustomerPropertyCache.containsKey(tmpCustomerProp.getPropertyKey()))
        {
            duplicate = true;
        }

        if(!duplicate)
        {
            if(newCustomerProperty)
            {
                // Only new properties are appended to the list; both cases update the cache, which
                // is what onSaveCustomerProperties persists.
                customerProperties.add(tmpCustomerProp);
            }
            customCustomerPropertyCache.put(tmpCustomerProp.getPropertyKey(), tmpCustomerProp.getValue());
            // Re-sorted after every apply so the table order follows CustomerPropertyComparator.
            Collections.sort(customerProperties, new CustomerPropertyComparator());
            showCustomerPropertyDialog = false;
            Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
        }
        else
        {
            // The duplicate error is attached to the dialog's key field
            // generalSettingsForm:customerPropertyName.
            Utilities.addErrorToComponent("generalSettingsForm:customerPropertyName", "propertykey_duplicate", "propertykey_duplicate", null, FacesMessage.SEVERITY_ERROR);
        }
    }

    public void onDeleteCustomerProperty(String propertyKey)
    {
        // Selects the list entry with the given key and opens the confirm dialog; if no entry
        // matches, tmpCustomerProp keeps whatever it held before.
        LOGGER.debug("onDeleteCustomerProperty()");
        /* check user rights */
        if(!checkUpdateCustomCustomerTab(false))
        {
            return;
        }
        for(CustomerProperty prop : customerProperties)
        {
            if(prop.getPropertyKey().equals(propertyKey))
            {
                tmpCustomerProp = prop;
                break;
            }
        }
        showCustomerPropertyDeleteDialog = true;
    }

    public void onConfirmDeleteCustomerProperty()
    {
        // Removes the selected property from the cache and the list; the customer is changed only
        // when onSaveCustomerProperties runs.
        LOGGER.debug("onConfirmDeleteCustomerProperty()");
        /* check user rights */
        if(!checkUpdateCustomCustomerTab(false))
        {
            return;
        }
        showCustomerPropertyDeleteDialog = false;
        customCustomerPropertyCache.remove(tmpCustomerProp.getPropertyKey());
        customerProperties.remove(tmpCustomerProp);
        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    // ------------------------------------------------------------------------

    public void onSaveCustomerProperties()
    {
        // Makes the customer's custom properties match the cache. For example stored custom keys
        // {a, b} and cache {b, c} remove a and write b and c.
        LOGGER.debug("onSaveCustomerProperties()");
        /* check user rights */
        if(!checkUpdateCustomCustomerTab(false))
        {
            return;
        }

        reloadCustomer();

        // Keys are collected first and removed only after the loop, because removing from the
        // properties map while iterating its entry set would fail.
        List<String> entriesToRemove = new ArrayList<>();

        for(Map.Entry<String, CustomerProperty> propertyEntry : customer.getCustomerProperties().entrySet())
        {
            if(CustomerPropertyType.custom.equals(propertyEntry.getValue().getType()) && !customCustomerPropertyCache.containsKey(propertyEntry.getKey()))
            {
                entriesToRemove.add(propertyEntry.getKey());
            }
        }

        for(Map.Entry<String, String> propertyEntry : customCustomerPropertyCache.entrySet())
        {
            // Every cached entry is written with type custom, both new and unchanged ones.
            customer.setProperty(propertyEntry.getKey(), propertyEntry.getValue(), CustomerPropertyType.custom);
        }

        for(String keyToRemove : entriesToRemove)
        {
            // Removal acts directly on the customer's property map instead of going through
            // deleteProperty.
            customer.getCustomerProperties().remove(keyToRemove);
        }

        saveCustomer();
    }

    /* ======================================================================== */
    /* === Persistence ========================================================= */
    /* ======================================================================== */
    
    void saveCustomer() {
        /* save */
        try {
            // Success posts general_modifications_saved. On a concurrent modification the customer
            // is reloaded with the one-argument get and could_not_save is shown, so the user's
            // field values stay but must be saved again.
            this.customerService.save(this.customer);
            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        } catch (ConcurrentModificationException cme) {
            LOGGER.warn("could not save customer \"" + this.customer + "\"",cme);
            try
            {
                this.customer = this.customerService.get(this.sessionInformation.getCurrentCustomerId());
            }
            catch (ObjectNotFoundException ex)
            {
                LOGGER.error(String.format("%s: %s","could not find customer with id " + this.sessionInformation.getCurrentCustomerId(), ex.getMessage()));
                LOGGER.debug("Stacktrace of caught error", ex);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);

                // A vanished customer is handled as in init: an MTA account returns to the MTA
                // customer, any other account loses its session.
                if(this.sessionInformation.isMtaAccount())
                {
                    // reload MtaSession
                    this.sessionInformation.refreshCurrentCustomer(Customer.MTA_CUSTOMER_ID);
                    Utilities.navigateToPage("/content/index.xhtml");
                }
                else
                {
                    Utilities.navigateToPage("/content/index.xhtml");
                    FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
                }
                return;
            }
            catch (PersistenceOperationException e)
            {
                // A database error during the reload shows error_occurred, and could_not_save is
                // then posted as well.
                LOGGER.error("could not save customer \"" + this.customer + "\" - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            }
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        } catch (PersistenceOperationException poe) {
            LOGGER.error("could not save customer \"" + this.customer + "\"", poe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        } catch (Exception e) {
            LOGGER.error("could not save customer \"" + this.customer + "\"", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    // ------------------------------------------------------------------------

    void saveUser() {
        try {
            // The entity returned by save replaces the field, so later saves start from the saved
            // state.
            user = mdmUserService.save(user);
            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

        } catch(ConcurrentModificationException cme) {
            LOGGER.warn(String.format("%s: %s","could not save user \"" + user + "\"", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            try
            {
                // After a conflict the user is reloaded and the edits are lost; a user deleted
                // meanwhile leads to navigation to the index page and session invalidation.
                loadUser(user.getUserId());
            }
            catch (ObjectNotFoundException ex)
            {
                LOGGER.error(String.format("%s: %s","user is deleted " + user, ex.getMessage()));
                LOGGER.debug("Stacktrace of caught error", ex);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/index.xhtml");
                FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
                return;
            }
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            LOGGER.warn("could not save user " + user);
        } catch (PersistenceOperationException poe) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not save user - database error", poe);
        } catch (Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not save user", e);
        }
    }

    // ------------------------------------------------------
    
    /* 
     * ----------------------------------
     * - trustful signing keystore stuff -
     * ----------------------------------
     */
    public void onUploadTrustfulSigningKeystore(FileUploadEvent event)
    {
        // Stores the uploaded file's bytes and opens the password dialog; nothing is validated or
        // persisted until the dialog is confirmed and the iOS settings are saved.
        if (!checkUpdateTrustfulSigningKeystore(false))
        {
            return;
        }

        UploadedFile uploadedAPNSKeystoreFile = event.getFile();
        if (uploadedAPNSKeystoreFile == null)
        {
            LOGGER.error("onUploadAPNSKeystore() - uploadedFile is null");
            return;
        }

        // An empty upload is refused with file_size_0 before any bytes are read.
        if (uploadedAPNSKeystoreFile.getSize() == 0)
        {
            Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
            return;
        }
        InputStream in = null;
        try
        {
            in = event.getFile().getInputStream();
            // The upload replaces the bytes of the stored keystore read by
            // refreshTrustfulSigningKeystore; the stream is closed quietly in finally on every
            // path.
            trustfulSigningKeystoreBytes = IOUtils.toByteArray(in);
            setShowTrustfulSigningKeystorePasswordDialog(true);
        }
        catch (IOException e)
        {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed to read uploaded bytes");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }
        finally
        {
            IOUtils.closeQuietly(in);
        }
    }

    public void onConfirmTrustfulSigningKeystorePasswordDialog()
    {
        // Opens the uploaded keystore with the typed password, validates it and, if valid, marks
        // it for saving; the finally block always clears removeKeystoreOnSave and closes the
        // dialog.
        if (!checkUpdateTrustfulSigningKeystore(false))
        {
            return;
        }
        try
        {
            trustfulSigningKeystorePasswordUpload = trustfulSigningKeystorePassword.toCharArray();

            // password is correct - exception otherwise...
            readPropertiesFromKeystore(trustfulSigningKeystorePasswordUpload);


            // On failure the stored keystore is reloaded so the bytes and displayed details are
            // those of the configured keystore again, the password copy is wiped and nothing is
            // marked for saving.
            if (!isTrustfulSigningKeystoreValid(trustfulSigningKeystorePasswordUpload))
            {
                this.refreshTrustfulSigningKeystore();
                CommonUtilities.clearCharArrays(trustfulSigningKeystorePasswordUpload);
                this.saveTrustfulSigningKeystore = false;
            }
            else
            {
                // Success only marks the upload; onSaveIosSettings writes it to the system
                // configuration.
                setShowCertificateDetails(true);
                this.saveTrustfulSigningKeystore = true;
                Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
            }
        }
        catch (KeyStoreException e)
        {
            // A keystore that cannot be opened with the password restores the stored keystore,
            // shows an upload error and hides the certificate details.
            this.refreshTrustfulSigningKeystore();
            Utilities.addGlobalMessageToContext("user_settings_trustful_signing_certificate_upload_error", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("Could not read keystore");
            LOGGER.debug(e);
            setShowCertificateDetails(false);
            return;
        }
        finally
        {
            this.removeKeystoreOnSave = false;
            setShowTrustfulSigningKeystorePasswordDialog(false);
        }
    }
    
    void readPropertiesFromKeystore(char[] password) throws KeyStoreException
    {
        // Opens trustfulSigningKeystoreBytes with the given password through KeystoreTools and
        // copies its end date, subject and SHA-256 fingerprint into the fields the page shows;
        // KeystoreTools throws KeyStoreException when it cannot open them.
        KeystoreTools keystoreTools = new KeystoreTools(trustfulSigningKeystoreBytes, password);
        trustfulSigningKeystoreValidTo = keystoreTools.getValidTo();
        trustfulSigningKeystoreSubject = keystoreTools.getSubject();
        trustfulSigningKeystoreFingerprint = keystoreTools.getSha256Fingerprint();

    }

    boolean isTrustfulSigningKeystoreValid(char[] password)
    {
        // Rejects a certificate that is not digital-signature capable or whose end date has
        // passed; either case clears the bytes and the caller's password array and shows a
        // specific message, while a KeyStoreException returns false with no message.
        try
        {
            KeystoreTools keystoreTools = new KeystoreTools(trustfulSigningKeystoreBytes, password);

            if (!keystoreTools.isDigitalSignatureCapable())
            {
                trustfulSigningKeystoreBytes = null;
                CommonUtilities.clearCharArrays(password);
                Utilities.addGlobalMessageToContext("user_settings_trustful_signing_certificate_not_signatureCapable", FacesMessage.SEVERITY_ERROR);
                return false;
            }

            // Expired when now is later than the end date; for example an end date one hour in the
            // past fails here.
            if (System.currentTimeMillis() > keystoreTools.getValidTo().getTime())
            {
                trustfulSigningKeystoreBytes = null;
                CommonUtilities.clearCharArrays(password);
                Utilities.addGlobalMessageToContext("user_settings_trustful_signing_certificate_expired", FacesMessage.SEVERITY_ERROR);
                return false;
            }
        }
        catch (KeyStoreException e)
        {
            return false;
        }

        // Only a valid upload clears the expired flag that refreshTrustfulSigningKeystore may have
        // set for the previous keystore.
        trustfulSigningKeystoreValidToExpired = false;
        return true;
    }

    public void onCancelTrustfulSigningKeystorePasswordDialog()
    {
        // Closes the dialog only; uploaded bytes stay in trustfulSigningKeystoreBytes but are not
        // marked for saving.
        setShowTrustfulSigningKeystorePasswordDialog(false);
    }
    
    public void onRemoveTrustfulSigningKeystore()
    {
        // Only marks the removal and hides the details; the keystore is removed in
        // onSaveIosSettings, and confirming a new upload first clears this mark.
        this.removeKeystoreOnSave = true;
        this.showCertificateDetails = false;
        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    /* -------------------- event history email settings -------------------- */

    public List<String> complete(String query)
    {
        List<String> results = new ArrayList<>();
        int discarded = Utilities.countStrictPolicyDiscarded(query);
        if (discarded > 0)
        {
            return results;
        }
        // The recipient list is created on demand so the contains checks below cannot fail on
        // null.
        if (emailEventMailRecipients == null)
        {
            emailEventMailRecipients = new ArrayList<>();
        }
        // the typed text itself is offered first, unless already a recipient
        if (!emailEventMailRecipients.contains(query))
        {
            results.add(query);
        }
        for (String mail : emailEventMailAddressSuggestions)
        {
            // results.contains stops a suggestion equal to the typed query from appearing twice.
            if (mail.toLowerCase().contains(query.toLowerCase()) && !results.contains(mail) && !emailEventMailRecipients.contains(mail))
            {
                results.add(mail);
            }
        }
        return results;
    }

    public void onAddEventMailTime()
    {
        // Without a picked time a required-field error is attached to
        // generalSettingsForm:generalTabView:date and nothing is added.
        if (emailEventMailTime == null)
        {
            Utilities.addErrorToComponent("generalSettingsForm:generalTabView:date", "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            return;
        }
        // Both calendars use the default time zone, so hour and minute are compared as the user
        // sees them.
        Calendar calendarTimeToSave = Calendar.getInstance();
        Calendar calendarTimeToCompare = Calendar.getInstance();
        boolean addToList = true;
        calendarTimeToSave.setTime(emailEventMailTime);
        // skip times whose hour and minute are already in the list
        for (Date dateToCompare : emailEventMailTimes)
        {
            calendarTimeToCompare.setTime(dateToCompare);
            // Only hour and minute are compared, so 08:30 picked again is skipped even if other
            // Date fields differ.
            if (calendarTimeToCompare.get(Calendar.HOUR_OF_DAY) == calendarTimeToSave.get(Calendar.HOUR_OF_DAY)
                    && calendarTimeToCompare.get(Calendar.MINUTE) == calendarTimeToSave.get(Calendar.MINUTE))
            {
                addToList = false;
                break;
            }
        }
        if (addToList)
        {
            // The picked Date object itself is added; it is saved later as HH:mm.
            emailEventMailTimes.add(emailEventMailTime);
        }
    }

    public boolean onSaveEventMailSettings()
    {
        // Writes the event mail properties onto the current customer without saving. It returns
        // true without writing when the user lacks the right, so onSaveEmailSettings still saves
        // the rest, and returns false when EmailValidator rejects the recipients.
        LOGGER.debug("onSaveAdminMailSettings()");
        if (!checkUpdateEventHistoryEmailSettings(false))
        {
            return true;
        }
        StringBuilder sb = new StringBuilder();
        // EmailValidator fills sb with the recipient string to store and reports whether every
        // recipient is valid.
        if (!EmailValidator.buildRecipientsAndValidate(sb, emailEventMailRecipients, LOGGER))
        {
            return false;
        }
        customer.setProperty("email.eventHistory.adminmail.recipients", sb.toString());
        sb = new StringBuilder();
        if (emailEventMailTimes != null)
        {
            // Times are formatted back to HH:mm and joined with a trailing ";", so [08:00, 17:30]
            // becomes "08:00;17:30;", which the splitter reads back as two times.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            for (Date time : emailEventMailTimes)
            {
                sb.append(sdf.format(time));
                sb.append(";");
            }
        }
        customer.setProperty("email.eventHistory.adminmail.timetable", sb.toString());
        // The severity is written as selected and is not validated here.
        customer.setProperty("email.eventHistory.adminmail.severity", emailSettingsEventSeverity);
        return true;
    }

    /* ======================================================================== */
    /* === Getters / Setters / Checks... ====================================== */
    /* ======================================================================== */

    // -- platforms --
    public boolean isPlatformAndroid()
    {
        return platformAndroid;
    }

    public void setPlatformAndroid(boolean platformAndroid)
    {
        this.platformAndroid = platformAndroid;
    }

    public boolean isPlatformIos()
    {
        return platformIos;
    }

    public void setPlatformIos(boolean platformIos)
    {
        this.platformIos = platformIos;
    }

    public boolean isPlatformWinPhone()
    {
        return platformWinPhone;
    }

    public void setPlatformWinPhone(boolean platformWinPhone)
    {
        this.platformWinPhone = platformWinPhone;
    }

    public List<SelectItem> getPersonalSettingsTableItemsPerPage()
    {
        return personalSettingsTableItemsPerPage;
    }

    public void setPersonalSettingsTableItemsPerPage(List<SelectItem> personalSettingsTableItemsPerPage)
    {
        this.personalSettingsTableItemsPerPage = personalSettingsTableItemsPerPage;
    }

    public boolean isPlatformAndroidAvailable()
    {
        return platformAndroidAvailable;
    }

    public void setPlatformAndroidAvailable(boolean platformAndroidAvailable)
    {
        this.platformAndroidAvailable = platformAndroidAvailable;
    }

    public boolean isPlatformIosAvailable()
    {
        return platformIosAvailable;
    }

    public void setPlatformIosAvailable(boolean platformIosAvailable)
    {
        this.platformIosAvailable = platformIosAvailable;
    }

    public boolean isPlatformWinPhoneAvailable()
    {
        return platformWinPhoneAvailable;
    }

    public void setPlatformWinPhoneAvailable(boolean platformWinPhoneAvailable)
    {
        this.platformWinPhoneAvailable = platformWinPhoneAvailable;
    }

    public Integer getActiveTabIndex()
    {
        return activeTabIndex;
    }

    public void setActiveTabIndex(Integer activeTabIndex)
    {
        this.activeTabIndex = activeTabIndex;
    }

    public boolean isPersonalNameFieldEditable()
    {
        if (sessionInformation.isMtaAccount())
        {
            return true;
        }
        return true;
    }

    // -- smsec --
    public boolean isSmsecManaged()
    {
        return smsecManaged;
    }

    public void setSmsecManaged(boolean smsecManaged)
    {
        this.smsecManaged = smsecManaged;
    }

    public boolean isSmsecScanSystemApplications()
    {
        return smsecScanSystemApplications;
    }

    public void setSmsecScanSystemApplications(boolean smsecScanSystemApplications)
    {
        this.smsecScanSystemApplications = smsecScanSystemApplications;
    }

    public boolean isSmsecScanSDCard()
    {
        return smsecScanSDCard;
    }

    public void setSmsecScanSDCard(boolean smsecScanSDCard)
    {
        this.smsecScanSDCard = smsecScanSDCard;
    }

    public boolean isSmsecDetectPUAs()
    {
        return smsecDetectPUAs;
    }

    public void setSmsecDetectPUAs(boolean smsecDetectPUAs)
    {
        this.smsecDetectPUAs = smsecDetectPUAs;
    }

    public boolean isSmsecScanOnInstall()
    {
        return smsecScanOnInstall;
    }

    public void setSmsecScanOnInstall(boolean smsecScanOnInstall)
    {
        this.smsecScanOnInstall = smsecScanOnInstall;
    }

    public boolean isSmsecAllowUserToIgnoreApps()
    {
        return smsecAllowUserToIgnoreApps;
    }

    public void setSmsecAllowUserToIgnoreApps(boolean smsecAllowUserToIgnoreApps)
    {
        this.smsecAllowUserToIgnoreApps = smsecAllowUserToIgnoreApps;
    }

    public boolean isSmsecScanNotifications()
    {
        return smsecScanNotifications;
    }

    public void setSmsecScanNotifications(boolean smsecScanNotifications)
    {
        this.smsecScanNotifications = smsecScanNotifications;
    }

    public boolean isSmsecStorageObserver()
    {
        return smsecStorageObserver;
    }

    public void setSmsecStorageObserver(boolean smsecStorageObserver)
    {
        this.smsecStorageObserver = smsecStorageObserver;
    }

    public String getSmsecOnlineScanMode()
    {
        return smsecOnlineScanMode;
    }

    public void setSmsecOnlineScanMode(String smsecOnlineScanMode)
    {
        this.smsecOnlineScanMode = smsecOnlineScanMode;
    }

    public List<SelectItem> getSmsecOnlineScanModeItems()
    {
        return smsecOnlineScanModeItems;
    }

    public void setSmsecOnlineScanModeItems(List<SelectItem> smsecOnlineScanModeItems)
    {
        this.smsecOnlineScanModeItems = smsecOnlineScanModeItems;
    }

    public String getSmsecScanInterval()
    {
        return smsecScanInterval;
    }

    public void setSmsecScanInterval(String smsecScanInterval)
    {
        this.smsecScanInterval = smsecScanInterval;
    }

    public List<SelectItem> getSmsecScanIntervalItems()
    {
        return smsecScanIntervalItems;
    }

    public void setSmsecScanIntervalItems(List<SelectItem> smsecScanIntervalItems)
    {
        this.smsecScanIntervalItems = smsecScanIntervalItems;
    }

    public String getSmsecWebFilterMode()
    {
        return smsecWebFilterMode;
    }

    public void setSmsecWebFilterMode(String smsecWebFilterMode)
    {
        this.smsecWebFilterMode = smsecWebFilterMode;
    }

    public List<SelectItem> getSmsecWebFilterModeItems()
    {
        return smsecWebFilterModeItems;
    }

    public void setSmsecWebFilterModeItems(List<SelectItem> smsecWebFilterModeItems)
    {
        this.smsecWebFilterModeItems = smsecWebFilterModeItems;
    }

    // -- email --
    public String getEmailSettingsPersonalName()
    {
        return emailSettingsPersonalName;
    }

    public void setEmailSettingsPersonalName(String emailSettingsPersonalName)
    {
        this.emailSettingsPersonalName = emailSettingsPersonalName;
    }

    public String getSmsecAppReputationMode()
    {
        return this.smsecAppReputationMode;
    }

    public void setSmsecAppReputationMode(String smsecAppReputationMode)
    {
        this.smsecAppReputationMode = smsecAppReputationMode;
    }

    public List<SelectItem> getSmsecSelectableAppReputationModes()
    {
        return this.smsecSelectableAppReputationModes;
    }

    public void setSmsecSelectableAppReputationModes(List<SelectItem> smsecSelectableAppReputationModes)
    {
        this.smsecSelectableAppReputationModes = smsecSelectableAppReputationModes;
    }

    public List<SelectItem> getSmsecAppReputationAdminWhitelistItems()
    {
        return this.smsecAppReputationAdminWhitelistItems;
    }

    public void setSmsecAppReputationAdminWhitelistItems(List<SelectItem> smsecAppReputationAdminWhitelistItems)
    {
        this.smsecAppReputationAdminWhitelistItems = smsecAppReputationAdminWhitelistItems;
    }

    // -- email default language --
    public String getEmailSettingsDefaultLanguage()
    {
        return emailSettingsDefaultLanguage;
    }

    public void setEmailSettingsDefaultLanguage(String emailSettingsDefaultLanguage)
    {
        this.emailSettingsDefaultLanguage = emailSettingsDefaultLanguage;
    }

    /**
     * No setter exists for this list; it is built only in initSelectItems.
     */
    public List<SelectItem> getEmailSettingsDefaultLanguagesItems()
    {
        return emailSettingsDefaultLanguagesItems;
    }

    // -- password policies --
    public String getPwdMinLength()
    {
        return pwdMinLength;
    }

    public void setPwdMinLength(String pwdMinLength)
    {
        this.pwdMinLength = pwdMinLength;
    }

    public String getPwdMinLowerCase()
    {
        return pwdMinLowerCase;
    }

    public void setPwdMinLowerCase(String pwdMinLowerCase)
    {
        this.pwdMinLowerCase = pwdMinLowerCase;
    }

    public String getPwdMinUpperCase()
    {
        return pwdMinUpperCase;
    }

    public void setPwdMinUpperCase(String pwdMinUpperCase)
    {
        this.pwdMinUpperCase = pwdMinUpperCase;
    }

    public String getPwdMinDigits()
    {
        return pwdMinDigits;
    }

    public void setPwdMinDigits(String pwdMinDigits)
    {
        this.pwdMinDigits = pwdMinDigits;
    }

    public String getPwdMinSymbols()
    {
        return pwdMinSymbols;
    }

    public void setPwdMinSymbols(String pwdMinSymbols)
    {
        this.pwdMinSymbols = pwdMinSymbols;
    }

    // ------------------------------------------------------------------------

    public String getPwdChangeIntervalDays()
    {
        return pwdChangeIntervalDays;
    }

    public void setPwdChangeIntervalDays(String pwdChangeIntervalDays)
    {
        this.pwdChangeIntervalDays = pwdChangeIntervalDays;
    }

    public String getPwdHistoryLength()
    {
        return pwdHistoryLength;
    }

    public void setPwdHistoryLength(String pwdHistoryLength)
    {
        this.pwdHistoryLength = pwdHistoryLength;
    }

    public String getPwdMaxFailedLogins()
    {
        return pwdMaxFailedLogins;
    }

    public void setPwdMaxFailedLogins(String pwdMaxFailedLogins)
    {
        this.pwdMaxFailedLogins = pwdMaxFailedLogins;
    }

    // ------------------------------------------------------------------------

    public List<SelectItem> getPwdMinLengthItems()
    {
        return pwdMinLengthItems;
    }

    public void setPwdMinLengthItems(List<SelectItem> pwdMinLengthItems)
    {
        this.pwdMinLengthItems = pwdMinLengthItems;
    }

    public List<SelectItem> getPwdMinLowerCaseItems()
    {
        return pwdMinLowerCaseItems;
    }

    public void setPwdMinLowerCaseItems(List<SelectItem> pwdMinLowerCaseItems)
    {
        this.pwdMinLowerCaseItems = pwdMinLowerCaseItems;
    }

    public List<SelectItem> getPwdMinUpperCaseItems()
    {
        return pwdMinUpperCaseItems;
    }

    public void setPwdMinUpperCaseItems(List<SelectItem> pwdMinUpperCaseItems)
    {
        this.pwdMinUpperCaseItems = pwdMinUpperCaseItems;
    }

    public List<SelectItem> getPwdMinDigitItems()
    {
        return pwdMinDigitItems;
    }

    public void setPwdMinDigitItems(List<SelectItem> pwdMinDigitItems)
    {
        this.pwdMinDigitItems = pwdMinDigitItems;
    }

    public List<SelectItem> getPwdMinSymbolItems()
    {
        return pwdMinSymbolItems;
    }

    public void setPwdMinSymbolItems(List<SelectItem> pwdMinSymbolItems)
    {
        this.pwdMinSymbolItems = pwdMinSymbolItems;
    }

    // ------------------------------------------------------------------------

    public List<SelectItem> getPwdHistoryLengthItems()
    {
        return pwdHistoryLengthItems;
    }

    public void setPwdHistoryLengthItems(List<SelectItem> pwdHistoryLengthItems)
    {
        this.pwdHistoryLengthItems = pwdHistoryLengthItems;
    }

    public List<SelectItem> getPwdMaxFailedLoginItems()
    {
        return pwdMaxFailedLoginItems;
    }

    public void setPwdMaxFailedLoginItems(List<SelectItem> pwdMaxFailedLoginItems)
    {
        this.pwdMaxFailedLoginItems = pwdMaxFailedLoginItems;
    }
    
    public String getLocale()
    {
        return this.locale;
    }

    public void setLocale(String locale)
    {
        this.locale = locale;
    }

    /**
     * Zone id bound to the timezone select whose values come from ZoneId.getAvailableZoneIds.
     */
    public String getTimezone(){
        return timezone;
    }

    public void setTimezone(String timezone){
        this.timezone = timezone;
    }

    public List<SelectItem> getPersonalSettingsLocales(){
        return personalSettingsLocales;
    }

    public void setPersonalSettingsLocales(List<SelectItem> personalSettingsLocales){
        this.personalSettingsLocales= personalSettingsLocales;
    }

    public List<SelectItem> getPersonalSettingsTimezones(){
        return personalSettingsTimezones;
    }

    public void setPersonalSettingsTimezones(List<SelectItem> personalSettingsTimezones)
    {
        this.personalSettingsTimezones = personalSettingsTimezones;
    }

    /* -------------------------- technical contact -------------------------- */

    public String getTcFirstName() {
        return tcFirstName;
    }

    public void setTcFirstName(String tcFirstName) {
        this.tcFirstName = tcFirstName;
    }

    public String getTcLastName() {
        return tcLastName;
    }

    public void setTcLastName(String tcLastName) {
        this.tcLastName = tcLastName;
    }

    public String getTcEmail() {
        return tcEmail;
    }

    public void setTcEmail(String tcEmail) {
        this.tcEmail = tcEmail;
    }

    public String getTcPhone() {
        return tcPhone;
    }

    public void setTcPhone(String tcPhone) {
        this.tcPhone = tcPhone;
    }

    public String getTcMobile() {
        return tcMobile;
    }

    public void setTcMobile(String tcMobile) {
        this.tcMobile = tcMobile;
    }

    public String getTcInfo() {
        return tcInfo;
    }

    public void setTcInfo(String tcInfo) {
        this.tcInfo = tcInfo;
    }

    public LocaleChanger getLocaleChangerBean()
    {
        return localeChangerBean;
    }

    public void setLocaleChangerBean(LocaleChanger localeChangerBean)
    {
        this.localeChangerBean = localeChangerBean;
    }

    /**
     * Compared with the constants from getPlaystoreSource and getHostedApkSource to decide which
     * URL inputs apply.
     */
    public String getClientAndroidInstallationSource()
    {
        return this.clientAndroidInstallationSource;
    }

    public void setClientAndroidInstallationSource(String clientAndroidInstallationSource)
    {
        this.clientAndroidInstallationSource = clientAndroidInstallationSource;
    }

    public List<SelectItem> getClientAndroidInstallationSources()
    {
        return this.clientAndroidInstallationSources;
    }

    public boolean isExtendedDeviceDetails()
    {
        return extendedDeviceDetails;
    }

    public void setExtendedDeviceDetails(boolean extendedDeviceDetails)
    {
        this.extendedDeviceDetails = extendedDeviceDetails;
    }

    public boolean isShowCustomerPropertyDialog()
    {
        return showCustomerPropertyDialog;
    }

    public void setShowCustomerPropertyDialog(boolean showCustomerPropertyDialog)
    {
        this.showCustomerPropertyDialog = showCustomerPropertyDialog;
    }

    public boolean isShowCustomerPropertyDeleteDialog()
    {
        return showCustomerPropertyDeleteDialog;
    }

    public void setShowCustomerPropertyDeleteDialog(boolean showCustomerPropertyDeleteDialog)
    {
        this.showCustomerPropertyDeleteDialog = showCustomerPropertyDeleteDialog;
    }

    public CustomerProperty getTmpCustomerProp()
    {
        return tmpCustomerProp;
    }

    public void setTmpCustomerProp(CustomerProperty tmpCustomerProp)
    {
        this.tmpCustomerProp = tmpCustomerProp;
    }

    public List<CustomerProperty> getCustomerProperties()
    {
        return customerProperties;
    }

    public void setCustomerProperties(List<CustomerProperty> customerProperties)
    {
        this.customerProperties = customerProperties;
    }

    public boolean isNewCustomerProperty()
    {
        return newCustomerProperty;
    }

    public void setNewCustomerProperty(boolean newCustomerProperty)
    {
        this.newCustomerProperty = newCustomerProperty;
    }

    public String getClientAndroidInstallationSourceHostedApkUrl()
    {
        return this.clientAndroidInstallationSourceHostedApkUrl;
    }

    public void setClientAndroidInstallationSourceHostedApkUrl(String clientAndroidInstallationSourceHostedApkUrl)
    {
        this.clientAndroidInstallationSourceHostedApkUrl = clientAndroidInstallationSourceHostedApkUrl;
    }

    // --

    public String getPlaystoreSource()
    {
        // Exposes the constant so the view can compare it with clientAndroidInstallationSource.
        return PLAYSTORE_SOURCE;
    }

    public String getHostedApkSource()
    {
        return HOSTED_APK_SOURCE;
    }

    public DevicePropertyTemplateBean getDevicePropertyTemplateBean()
    {
        return devicePropertyTemplateBean;
    }

    public boolean isNativeIosActivationLockBypassEnabled()
    {
        return this.nativeIosActivationLockBypassEnabled;
    }

    public void setNativeIosActivationLockBypassEnabled(boolean nativeIosActivationLockBypassEnabled)
    {
        this.nativeIosActivationLockBypassEnabled = nativeIosActivationLockBypassEnabled;
    }

    public boolean isNativeIosSyncDeviceNameEnabled()
    {
        return this.nativeIosSyncDeviceNameEnabled;
    }

    public void setNativeIosSyncDeviceNameEnabled(boolean nativeIosSyncDeviceNameEnabled)
    {
        this.nativeIosSyncDeviceNameEnabled = nativeIosSyncDeviceNameEnabled;
    }

    public String getTableItemsPerPage()
    {
        return tableItemsPerPage;
    }

    public void setTableItemsPerPage(String tableItemsPerPage)
    {
        this.tableItemsPerPage = tableItemsPerPage;
    }

    public List<SelectItem> getPersonalSettingsUnitsOfLength()
    {
        return personalSettingsUnitsOfLength;
    }

    public void setPersonalSettingsUnitsOfLength(List<SelectItem> personalSettingsUnitsOfLength)
    {
        this.personalSettingsUnitsOfLength = personalSettingsUnitsOfLength;
    }

    public boolean isImperialUnits()
    {
        return imperialUnits;
    }

    public void setImperialUnits(boolean imperialUnits)
    {
        this.imperialUnits = imperialUnits;
    }

    public boolean isAndroidBaiduPushEnabled()
    {
        return this.androidBaiduPushEnabled;
    }

    public void setAndroidBaiduPushEnabled(boolean androidBaiduPushEnabled)
    {
        this.androidBaiduPushEnabled = androidBaiduPushEnabled;
    }
    
    public void setClientAndroidSyncInterval(String clientAndroidSyncInterval)
    {
        this.clientAndroidSyncInterval = clientAndroidSyncInterval;
    }

    public void setClientAndroidInstallationSources(List<SelectItem> clientAndroidInstallationSources)
    {
        this.clientAndroidInstallationSources = clientAndroidInstallationSources;
    }

    /**
     * Stays null unless refreshAndroidClientSettings loaded it for an MTA customer or SMC in the
     * cloud.
     */
    public String getClientAndroidSyncInterval()
    {
        return clientAndroidSyncInterval;
    }

    public List<SelectItem> getClientAndroidSyncIntervalItems()
    {
        return clientAndroidSyncIntervalItems;
    }

    public void setClientAndroidSyncIntervalItems(List<SelectItem> clientAndroidSyncIntervalItems)
    {
        this.clientAndroidSyncIntervalItems = clientAndroidSyncIntervalItems;
    }

    public boolean isDenyUserInitiatedUnenrollment() {
        return denyUserInitiatedUnenrollment;
    }

    public void setDenyUserInitiatedUnenrollment(boolean denyUserInitiatedUnenrollment) {
        this.denyUserInitiatedUnenrollment = denyUserInitiatedUnenrollment;
    }

    public boolean isGeneralClientCustomAppTitleActivated()
    {
        return this.generalClientCustomAppTitleActivated;
    }

    public void setGeneralClientCustomAppTitleActivated(boolean generalClientCustomAppTitleActivated)
    {
        this.generalClientCustomAppTitleActivated = generalClientCustomAppTitleActivated;
    }

    public String getGeneralClientCustomAppTitle()
    {
        return this.generalClientCustomAppTitle;
    }

    public void setGeneralClientCustomAppTitle(String generalClientCustomAppTitle)
    {
        this.generalClientCustomAppTitle = generalClientCustomAppTitle;
    }


    public boolean isPlatformWinDesktop()
    {
        return this.platformWinDesktop;
    }

    public void setPlatformWinDesktop(boolean platformWinDesktop)
    {
        this.platformWinDesktop = platformWinDesktop;
    }

    public boolean isPlatformWinDesktopAvailable()
    {
        return this.platformWinDesktopAvailable;
    }

    public void setPlatformWinDesktopAvailable(boolean platformWinDesktopAvailable)
    {
        this.platformWinDesktopAvailable = platformWinDesktopAvailable;
    }

    public String getDmclientWinMobileOmadmSyncInterval()
    {
        return this.dmclientWinMobileOmadmSyncInterval;
    }

    public void setDmclientWinMobileOmadmSyncInterval(String dmclientWinMobileOmadmSyncInterval)
    {
        this.dmclientWinMobileOmadmSyncInterval = dmclientWinMobileOmadmSyncInterval;
    }

    public String getDmclientWinDesktopOmadmSyncInterval()
    {
        return this.dmclientWinDesktopOmadmSyncInterval;
    }

    public void setDmclientWinDesktopOmadmSyncInterval(String dmclientWinDesktopOmadmSyncInterval)
    {
        this.dmclientWinDesktopOmadmSyncInterval = dmclientWinDesktopOmadmSyncInterval;
    }

    public List<SelectItem> getDmclientWinMobileOmadmSyncIntervalItems()
    {
        return this.dmclientWinMobileOmadmSyncIntervalItems;
    }

    public void setDmclientWinMobileOmadmSyncIntervalItems(List<SelectItem> dmclientWinMobileOmadmSyncIntervalItems)
    {
        this.dmclientWinMobileOmadmSyncIntervalItems = dmclientWinMobileOmadmSyncIntervalItems;
    }

    public List<SelectItem> getDmclientWinDesktopOmadmSyncIntervalItems()
    {
        return this.dmclientWinDesktopOmadmSyncIntervalItems;
    }

    public void setDmclientWinDesktopOmadmSyncIntervalItems(List<SelectItem> dmclientWinDesktopOmadmSyncIntervalItems)
    {
        this.dmclientWinDesktopOmadmSyncIntervalItems = dmclientWinDesktopOmadmSyncIntervalItems;
    }

    public boolean isRunningInCloudMode()
    {
        return this.runningInCloudMode;
    }

    public String getClientAndroidSmSecInstallationSourceHostedApkUrl()
    {
        return this.clientAndroidSmSecInstallationSourceHostedApkUrl;
    }

    public void setClientAndroidSmSecInstallationSourceHostedApkUrl(String clientAndroidSmSecInstallationSourceHostedApkUrl)
    {
        this.clientAndroidSmSecInstallationSourceHostedApkUrl = clientAndroidSmSecInstallationSourceHostedApkUrl;
    }

    public String getMaxCustomAppTitleLength()
    {
        return String.valueOf(LengthValidationConstants.MAX_CUSTOM_APP_TITLE);
    }

    /**
     * Set by refreshTrustfulSigningKeystore for an expired stored keystore and cleared by a
     * successful upload validation.
     */
    public boolean isTrustfulSigningKeystoreValidToExpired()
    {
        return this.trustfulSigningKeystoreValidToExpired;
    }

    public void setTrustfulSigningKeystoreValidToExpired(boolean trustfulSigningKeystoreValidToExpired)
    {
        this.trustfulSigningKeystoreValidToExpired = trustfulSigningKeystoreValidToExpired;
    }

    public Date getTrustfulSigningKeystoreValidTo()
    {
        return this.trustfulSigningKeystoreValidTo;
    }

    public void setTrustfulSigningKeystoreValidTo(Date trustfulSigningKeystoreValidTo)
    {
        this.trustfulSigningKeystoreValidTo = trustfulSigningKeystoreValidTo;
    }

    public String getTrustfulSigningKeystorePassword()
    {
        return this.trustfulSigningKeystorePassword;
    }

    public void setTrustfulSigningKeystorePassword(String trustfulSigningKeystorePassword)
    {
        this.trustfulSigningKeystorePassword = trustfulSigningKeystorePassword;
    }

    public String getTrustfulSigningKeystoreSubject()
    {
        return this.trustfulSigningKeystoreSubject;
    }

    public void setTrustfulSigningKeystoreSubject(String trustfulSigningKeystoreSubject)
    {
        this.trustfulSigningKeystoreSubject = trustfulSigningKeystoreSubject;
    }

    public String getTrustfulSigningKeystoreFingerprint()
    {
        return this.trustfulSigningKeystoreFingerprint;
    }

    public void setTrustfulSigningKeystoreFingerprint(String trustfulSigningKeystoreFingerprint)
    {
        this.trustfulSigningKeystoreFingerprint = trustfulSigningKeystoreFingerprint;
    }

    public boolean isShowTrustfulSigningKeystorePasswordDialog()
    {
        return showTrustfulSigningKeystorePasswordDialog;
    }

    public void setShowTrustfulSigningKeystorePasswordDialog(boolean showTrustfulSigningKeystorePasswordDialog)
    {
        this.showTrustfulSigningKeystorePasswordDialog = showTrustfulSigningKeystorePasswordDialog;
    }

    public boolean isShowCertificateDetails()
    {
        return this.showCertificateDetails;
    }

    public void setShowCertificateDetails(boolean showCertificateDetails)
    {
        this.showCertificateDetails = showCertificateDetails;
    }

    public boolean isPlatformAndroidIot()
    {
        return platformAndroidIot;
    }

    public void setPlatformAndroidIot(boolean platformAndroidIot)
    {
        this.platformAndroidIot = platformAndroidIot;
    }

    public boolean isPlatformWindowsIot()
    {
        return platformWindowsIot;
    }

    public void setPlatformWindowsIot(boolean platformWindowsIot)
    {
        this.platformWindowsIot = platformWindowsIot;
    }

    public boolean isPlatformAndroidIotAvailable()
    {
        return platformAndroidIotAvailable;
    }

    public void setPlatformAndroidIotAvailable(boolean platformAndroidIotAvailable)
    {
        this.platformAndroidIotAvailable = platformAndroidIotAvailable;
    }

    public boolean isPlatformWindowsIotAvailable()
    {
        return platformWindowsIotAvailable;
    }

    public void setPlatformWindowsIotAvailable(boolean platformWindowsIotAvailable)
    {
        this.platformWindowsIotAvailable = platformWindowsIotAvailable;
    }

	/**
	 * The accessor names drop the "email" prefix of the field names, so the view refers to this
	 * property as eventMailRecipients.
	 */
	public List<String> getEventMailRecipients() {
		return emailEventMailRecipients;
	}

	public void setEventMailRecipients(List<String> eventMailRecipients) {
		this.emailEventMailRecipients = eventMailRecipients;
	}

	public Date getEventMailTime() {
		return emailEventMailTime;
	}

	public void setEventMailTime(Date eventMailTime) {
		this.emailEventMailTime = eventMailTime;
	}

	public List<Date> getEventMailTimes() {
		return emailEventMailTimes;
	}

	public void setEventMailTimes(List<Date> eventMailTimes) {
		this.emailEventMailTimes = eventMailTimes;
	}

	public List<String> getEventMailAddressSuggestions() {
		return emailEventMailAddressSuggestions;
	}

	public void setEventMailAddressSuggestions(
			List<String> eventMailAddressSuggestions) {
		this.emailEventMailAddressSuggestions = eventMailAddressSuggestions;
	}

	public List<SelectItem> getEmailSettingsEventSeverityItems() {
		return emailSettingsEventSeverityItems;
	}

	public void setEmailSettingsEventSeverityItems(
			List<SelectItem> emailSettingsEventSeverityItems) {
		this.emailSettingsEventSeverityItems = emailSettingsEventSeverityItems;
	}

	public String getEmailSettingsEventSeverity() {
		return emailSettingsEventSeverity;
	}

	public void setEmailSettingsEventSeverity(String emailSettingsEventSeverity) {
		this.emailSettingsEventSeverity = emailSettingsEventSeverity;
	}

	public boolean isPlatformMacOsAvailable() {
		return platformMacOsAvailable;
	}

	public void setPlatformMacOsAvailable(boolean platformMacOsAvailable) {
		this.platformMacOsAvailable = platformMacOsAvailable;
	}

	public boolean isPlatformMacOs() {
		return platformMacOs;
	}

	public void setPlatformMacOs(boolean platformMacOs) {
		this.platformMacOs = platformMacOs;
	}
	
	public boolean checkShowPrivacyTab() {
		// Visible only with SMC available, outside the MTA account, and with the
		// SHOW_PRIVACY_SETTINGS_TAB right; passing true checks the right without rejecting the
		// request.
		return this.userBean.isSmcAvailable() && !this.sessionInformation.isMtaWorkingInMtaAccount() && checkShowPrivacySettingsTab(true);
	}
	
	protected boolean checkShowPrivacySettingsTab(boolean methodCallByUi)
	{
		return SecurityUtilities.hasUserSufficientRights("SHOW_PRIVACY_SETTINGS_TAB", methodCallByUi);
	}
	
	public boolean checkModifyLocalizationAuthorization(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("MODIFY_LOCALIZATION_AUTHORIZATION", methodCallByUi);
	}
	
	public boolean checkModifyAppsVisibilityAuthorization(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("MODIFY_APPS_VISIBILITY_AUTHORIZATION", methodCallByUi);
	}

	public boolean isShowPrivacyTab() {
		return showPrivacyTab;
	}

	public void setShowPrivacyTab(boolean showPrivacyTab) {
		this.showPrivacyTab = showPrivacyTab;
	}
	
	public boolean isLocateCapabilityGranted() {
		// Read from the currently held customer on every call; the enable and disable handlers
		// reload the customer so this reflects their change.
		return BooleanParser.isValueTrue(this.customer.getPropertyValue("general.locateCapabilityGranted"));
	}
	
	public boolean isShowLocateDialog() {
		return showLocateDialog;
	}

	public void setShowLocateDialog(boolean showLocateDialog) {
		this.showLocateDialog = showLocateDialog;
	}
	
	public boolean isAppsVisibilityGranted() {
		// Delegates to CustomerUtils using the currently held customer, which the apps-visibility
		// handlers reload after each change.
		return CustomerUtils.isAppVisibilityGranted(this.customer);
	}
	
	public boolean hasAdminLocateRights(){
		return BooleanParser.isValueTrue(this.customer.getPropertyValue("general.allowAdminLocate"));
	}
	
	public boolean hasAdminInstalledAppsVisibilityRight(){
		return CustomerUtils.hasAdminInstalledAppsVisibilityRight(this.customer);
	}

	public boolean isShowAppsVisibilityDialog() {
		return showAppsVisibilityDialog;
	}

	public void setShowAppsVisibilityDialog(boolean showAppsVisibilityDialog) {
		this.showAppsVisibilityDialog = showAppsVisibilityDialog;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getReasonShowInstalledApps() {
		return reasonShowInstalledApps;
	}

	public void setReasonShowInstalledApps(String reasonShowInstalledApps) {
		this.reasonShowInstalledApps = reasonShowInstalledApps;
	}

	public List<PrivacyEvent> getPrivacyEvents() {
		return privacyEvents;
	}

	public void setPrivacyEvents(List<PrivacyEvent> privacyEvents) {
		this.privacyEvents = privacyEvents;
	}
	
	protected void initPrivacyEvents() {
		// Loads every privacy event of the current customer; called by init and after each
		// capability change so the table shows the new event.
		this.privacyEvents = this.customerService.listAllPrivacyEventsFromCustomer(this.customer.getCustomerId());
	}
	
	public boolean isCurrentlyFiltering() {
		return currentlyFiltering;
	}

	public void setCurrentlyFiltering(boolean currentlyFiltering) {
		this.currentlyFiltering = currentlyFiltering;
	}
	
	protected void setCurrentDate() {
		// Takes the current time; this no-argument overload is separate from the public setter
		// that takes a Date.
		this.currentDate = new Date(System.currentTimeMillis());
	}

	public Date getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}

	public List<SelectItem> getPrivacyEventTypes() {
		// Built in initSelectItems; its first entry has an empty value and the others use
		// localized text as their values.
		return privacyEventTypes;
	}

	public void setPrivacyEventTypes(List<SelectItem> privacyEventTypes) {
		this.privacyEventTypes = privacyEventTypes;
	}
	
	 public List<SelectItem> getPrivacyEventSources() {
			return privacyEventSources;
		}

		public void setPrivacyEventSources(List<SelectItem> privacyEventSources) {
			this.privacyEventSources = privacyEventSources;
		}

	public void onShowAppsVisibilityModifyDialog() {
		LOGGER.debug("onShowAppsVisibilityModifyDialog()");
		// Only opens the dialog; the change happens in the confirm handlers.
		this.showAppsVisibilityDialog = true;
	}
	
	public void onShowLocateModifyDialog(){
		LOGGER.debug("onShowLocateModifyDialog()");
		this.showLocateDialog = true;
	}
	
	public void onConfirmEnableLocateDialog(){
		LOGGER.debug("onConfirmEnableLocateDialog()");
		// Enabling needs a non-blank reason; the service records it under the logged-in user's
		// name, then events and customer are reloaded so the table and isLocateCapabilityGranted
		// reflect the change, and the reason is cleared.
		if(StringUtils.isNotBlank(this.reason)) {
			this.customerService.modifyCustomerLocationCapability(this.customer.getCustomerId(), true, sessionInformation.getLoggedInUserName(), reason);
			this.initPrivacyEvents();
			this.reloadCustomer();
			this.facesContextService.displayGeneralModificationsSavedMessage();
			this.reason = "";
		} else {
			// A blank reason shows the generic error; the dialog is closed in either case.
			this.facesContextService.displayErrorOccuredMessage();
		}

		this.showLocateDialog = false;
	}
	
	public void onConfirmAppsVisibilityGrantedDialog() {
		LOGGER.debug("onConfirmAppVisibillityGrantedDialog()");
		// isNoneBlank with one argument behaves like isNotBlank; a non-blank reason is required,
		// just as for location.
		if(StringUtils.isNoneBlank(this.reasonShowInstalledApps)){
			this.customerService.modifyCustomerAppsVisibilityCapability(this.customer.getCustomerId(), true, sessionInformation.getLoggedInUserName(), this.reasonShowInstalledApps);
			this.initPrivacyEvents();
			this.reloadCustomer();
			this.facesContextService.displayGeneralModificationsSavedMessage();
			this.reasonShowInstalledApps = "";
		} else {
			this.facesContextService.displayErrorOccuredMessage();
		}
		this.showAppsVisibilityDialog = false;
		// userBean is refreshed after either outcome so other parts of the UI see the current apps
		// visibility.
		this.userBean.refresh();
	}
	
	public void onConfirmDisableLocateDialog() {
		LOGGER.debug("onConfirmDisableLocateDialog()");
		// Disabling needs no reason, so null is passed, and the customer and events are reloaded
		// as on enable.
		this.customerService.modifyCustomerLocationCapability(this.customer.getCustomerId(), false, sessionInformation.getLoggedInUserName(), null);
		this.initPrivacyEvents();
		this.reloadCustomer();
		this.facesContextService.displayGeneralModificationsSavedMessage();
		this.showLocateDialog=false;
	}
	
	public void onConfirmAppsVisibilityRevokedDialog(){
		LOGGER.debug("onConfirmAppsVisibilityRevokedDialog()");
		// Revoking also passes no reason; userBean is refreshed afterwards, as after granting.
		this.customerService.modifyCustomerAppsVisibilityCapability(this.customer.getCustomerId(), false, sessionInformation.getLoggedInUserName(), null);
		this.initPrivacyEvents();
		this.reloadCustomer();
		this.facesContextService.displayGeneralModificationsSavedMessage();
		this.showAppsVisibilityDialog = false;
		this.userBean.refresh();
	}
	
	public void onCancelLocateModifyDialog() {
		LOGGER.debug("onCancelLocateModifyDialog()");
		// Cancelling only closes the dialog; the reason typed so far stays in the field.
		this.showLocateDialog = false;
	}


	public void onCancelAppVisibilityModifyDialog() {
		LOGGER.debug("onCancelAppVisibilityModifyDialogs()");
		this.showAppsVisibilityDialog = false;
	}
    
    public void setFilteredEvents(List<PrivacyEvent> filteredEvents) {
    	this.filteredEvents = filteredEvents;
    }
    
    public List<PrivacyEvent> getFilteredEvents() {
    	return filteredEvents;
    }

}
