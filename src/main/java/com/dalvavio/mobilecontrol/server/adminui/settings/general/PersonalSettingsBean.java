/*
 * Edits the logged-in user's own GUI preferences: locale, timezone, imperial units, table page
 * size and extended device details. init() reads them from the inherited userProvider, falls back
 * to LocaleChanger for a missing locale or timezone, and builds the select lists.
 * onSavePersonalSettings() checks rights, then requires at least one available platform to be
 * selected. If that holds, it stores these values plus the inherited platform flags through
 * saveUser and refreshes userBean; if not, it adds an error message. The select lists are rebuilt
 * after every save attempt.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.general;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemValueComparator;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * Backing Bean for the personal settings of the logged-in user.
 */
@Named("personalSettingsBean")
@ViewScoped
public class PersonalSettingsBean extends AbstractSettingsBean implements Serializable {

    private static final long serialVersionUID = -2863068959121804160L;
    private static final Logger LOGGER = Logger.getLogger(PersonalSettingsBean.class);

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private LocaleChanger localeChangerBean;

    /**
     * When taken from the fallback, this holds only a language code, from getLanguage(), not a
     * full locale tag.
     */
    private String locale;
    private String timezone;
    private boolean imperialUnits;
    private String tableItemsPerPage;
    private boolean extendedDeviceDetails;

    private List<SelectItem> personalSettingsLocales;
    private List<SelectItem> personalSettingsTimezones;
    private List<SelectItem> personalSettingsUnitsOfLength;
    private List<SelectItem> personalSettingsTableItemsPerPage;

    @PostConstruct
    @Override
    public void init() {
        LOGGER.debug("init()");
        super.init();

        locale = userProvider.getPropertyValue("gui_locale");
        timezone = userProvider.getPropertyValue("gui_timezone");
        imperialUnits = userProvider.getPropertyValueAsBoolean("gui_imperial");
        tableItemsPerPage = userProvider.getPropertyValue("gui_table_items_per_page");
        extendedDeviceDetails = userProvider.getPropertyValueAsBoolean("gui_enabled_extended_device_details");

        // The fallbacks apply only when the property is missing (null); an empty stored string is
        // kept as it is.
        if (locale == null) {
            locale = localeChangerBean.getCurrentLocale().getLanguage();
        }
        if (timezone == null) {
            timezone = localeChangerBean.getTimezoneForDisplay();
        }

        initSelectItems();
    }

    /**
     * Init all relevant select items
     */
    void initSelectItems() {
        // Rebuilt on each call, so every save replaces these lists, including the timezone list.
        personalSettingsLocales = Utilities.getLocalesAsSelectItems();
        personalSettingsTableItemsPerPage = Utilities.generateLinesPerPageInTables();
        personalSettingsUnitsOfLength = Utilities.generateUnitOfLengthSelectItems();
        personalSettingsTimezones = new ArrayList<>();

        // One LocalDateTime serves every zone, so all offsets are taken at the same wall-clock
        // moment. Zones with daylight saving show whichever offset applies when the list is built.
        LocalDateTime dt = LocalDateTime.now();

        for (String timezoneId : ZoneId.getAvailableZoneIds()) {
            ZoneId zone = ZoneId.of(timezoneId);
            ZonedDateTime zdt = dt.atZone(zone);
            ZoneOffset offset = zdt.getOffset();
            // The label is the zone id right-aligned to 35 characters, then the offset
            // right-aligned to 10. For example, "UTC" shows offset "Z", and a zone at +01:00 shows
            // "+01:00".
            String out = String.format("%35s %10s", zone, offset);
            // The item value is the plain zone id, which is what setTimezone receives and what is
            // saved as "gui_timezone".
            personalSettingsTimezones.add(new SelectItem(timezoneId, out));
        }
        // getAvailableZoneIds() returns a set with no defined order, so the list is sorted
        // afterwards with SelectItemValueComparator.
        Collections.sort(personalSettingsTimezones, new SelectItemValueComparator());
    }

    /**
     * Shown when isMtaWorkingInMtaAccount() is true or the session is not an MTA account.
     */
    public boolean checkShowPersonalTab() {
        return sessionInformation.isMtaWorkingInMtaAccount() || !sessionInformation.isMtaAccount();
    }

    public boolean checkUpdatePersonalTab(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("EDIT_PERSONAL_SETTINGS", methodCallByUi)
            && checkShowPersonalTab();
    }

    public void onSavePersonalSettings() {
        LOGGER.debug("onSavePersonalSettings()");
        // If the rights check fails, it returns quietly and the select lists are not rebuilt.
        if (!checkUpdatePersonalTab(false)) {
            return;
        }
        // If no available platform is selected, nothing is stored and only the
        // "platform_not_given" error is added.
        if (checkAtLeastOnePlatform()) {
            userProvider.saveUser(user -> {
                user.setProperty("gui_table_items_per_page", tableItemsPerPage);
                user.setProperty("gui_locale", locale);
                user.setProperty("gui_timezone", timezone);
                // Imperial units go through parseStringText, while the platform and
                // extended-details flags go through parseStringNumber.
                user.setProperty("gui_imperial", BooleanParser.parseStringText(imperialUnits));
                user.setProperty("gui_platform_enabled_android", BooleanParser.parseStringNumber(platformAndroid));
                user.setProperty("gui_platform_enabled_chrome", BooleanParser.parseStringNumber(platformChrome));
                user.setProperty("gui_platform_enabled_ios", BooleanParser.parseStringNumber(platformIos));
                user.setProperty("gui_platform_enabled_macos", BooleanParser.parseStringNumber(platformMacOs));
                user.setProperty("gui_platform_enabled_winphone", BooleanParser.parseStringNumber(platformWinPhone));
                user.setProperty("gui_platform_enabled_windesktop", BooleanParser.parseStringNumber(platformWinDesktop));
                user.setProperty("gui_enabled_extended_device_details",
                    BooleanParser.parseStringNumber(extendedDeviceDetails));
            });
            // userBean is refreshed only on the path where the user was saved.
            userBean.refresh();
        } else {
            Utilities.addGlobalMessageToContext("platform_not_given", FacesMessage.SEVERITY_ERROR);
        }
        // Runs on both the success and the error path.
        initSelectItems();
    }

    /**
     * A platform counts only if it is both selected and available. Example: Android selected but
     * unavailable and iOS selected and available gives true; Android alone and unavailable gives
     * false.
     */
    private boolean checkAtLeastOnePlatform() {
        boolean isAvailablePlatformSelected = platformAndroid && isPlatformAndroidAvailable();
        isAvailablePlatformSelected |= platformIos && isPlatformIosAvailable();
        isAvailablePlatformSelected |= platformWinPhone && isPlatformWinPhoneAvailable();
        isAvailablePlatformSelected |= platformWinDesktop && isPlatformWinDesktopAvailable();
        isAvailablePlatformSelected |= platformMacOs && isPlatformMacOsAvailable();
        isAvailablePlatformSelected |= platformChrome && isPlatformChromeAvailable();
        return isAvailablePlatformSelected;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public List<SelectItem> getPersonalSettingsLocales() {
        return personalSettingsLocales;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public List<SelectItem> getPersonalSettingsTimezones() {
        return personalSettingsTimezones;
    }

    public boolean isImperialUnits() {
        return imperialUnits;
    }

    public void setImperialUnits(boolean imperialUnits) {
        this.imperialUnits = imperialUnits;
    }

    public List<SelectItem> getPersonalSettingsUnitsOfLength() {
        return personalSettingsUnitsOfLength;
    }

    public String getTableItemsPerPage() {
        return tableItemsPerPage;
    }

    public void setTableItemsPerPage(String tableItemsPerPage) {
        this.tableItemsPerPage = tableItemsPerPage;
    }

    public List<SelectItem> getPersonalSettingsTableItemsPerPage() {
        return personalSettingsTableItemsPerPage;
    }

    public boolean isExtendedDeviceDetails() {
        return extendedDeviceDetails;
    }

    public void setExtendedDeviceDetails(boolean extendedDeviceDetails) {
        this.extendedDeviceDetails = extendedDeviceDetails;
    }
}
