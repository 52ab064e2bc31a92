/*
 * Holds the editable state of one Exchange ActiveSync account section of an Android profile for an
 * admin form, and converts it to and from a ProfileSectionExtended. initEasSelectbales fills the
 * dropdown option lists, and initEasDefault or initEasFromProfile fill the form fields; the latter
 * reads named string parameters and decodes the setDataSyncs number into four sync flags.
 * onSaveEas does the reverse: it writes the fields back as string parameters into a new section,
 * encodes the flags with calculateEasSyncOptions, and stores the section in the given
 * SmcProfileContainer. The bean's fields are the only state shared by loading, form binding
 * through the getters and setters, and saving.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.enterprise.context.Dependent;
import javax.faces.model.SelectItem;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Backing bean for the Exchange ActiveSync section of an Android profile.
 */
@Dependent
public class AndroidProfileEasBean implements Serializable {
    private static final long serialVersionUID = 3538950689515604484L;
    private static final Logger LOGGER = Logger.getLogger(AndroidProfileEasBean.class);
    /**
     * Attachment size option values are byte counts kept as strings and written unchanged into
     * setIncomingAttachmentsSize, while the list labels show megabytes; for example 3145728 is 3 ×
     * 1048576 and is labelled 3.
     */
    private static final String EAS_ATTACHMENT_SIZE_VALUE_0 = "0";
    private static final String EAS_ATTACHMENT_SIZE_VALUE_1_MB = "1048576"; // 1048576 Bytes
    private static final String EAS_ATTACHMENT_SIZE_VALUE_3_MB = "3145728"; // 3145728 Bytes
    private static final String EAS_ATTACHMENT_SIZE_VALUE_5_MB = "5242880"; // 5242880 Bytes
    private static final String EAS_ATTACHMENT_SIZE_VALUE_10_MB = "10485760"; // 10485760 Bytes
    private String easDisplayName;
    private String easEmailAddress;
    private String easUser;
    private String easServerPassword;
    private String easDomain;
    private String easSyncLookback;
    private String easSyncInterval;
    private String easSenderName;
    /**
     * Holds host and path prefix as one string: initEasFromProfile joins them as host/prefix, and
     * onSaveEas passes the whole string to ManagedObjectUtils.setEasServerHostAndPrefix.
     */
    private String easServerAddress;
    /**
     * Written to the saved section only when isEasIdentityCertificateValid accepts it.
     */
    private String easIdentityCertificate;
    private boolean easUseSsl;
    private boolean easUseTls;
    private boolean easIsDefault;
    private boolean easAcceptAllCertificates;
    private boolean easAllowEmailForwarding;
    private boolean easAllowHtmlEmail;
    /**
     * The four sync flags are stored in the profile as one number, decoded by calculateOptions and
     * encoded by calculateEasSyncOptions.
     */
    private boolean easSyncCalendar;
    private boolean easSyncContacts;
    private boolean easSyncTasks;
    private boolean easSyncNotes;
    /**
     * Null leaves setIncomingAttachmentsSize out of the saved section, which matches the
     * null-valued last entry of the attachment size list.
     */
    private String easIncomingAttachmentSize;
    /**
     * All six option lists stay null until initEasSelectbales runs, so the page needs that call
     * before it reads them.
     */
    private List<SelectItem> selectableEasSyncLookBacks;
    private List<SelectItem> selectableEasSyncIntervals;
    private List<SelectItem> selectableEasIncomingAttachmentSize;
    private List<SelectItem> selectableEasMaxCalendarAgeFilter;
    private List<SelectItem> selectableEasMaxEmailAgeFilter;
    private List<SelectItem> selectableEasPastDaysToSync;
    /**
     * Picks, through AndroidProfileUtils.isContainerProfile, which section name onSaveEas writes.
     */
    private AndroidProfileType androidProfileType;

    /**
     * Init eas Selectbales
     */
    public void initEasSelectbales() {
        // Each call replaces all six lists with new instances and resolves every label through
        // Utilities.getLocalizedMessage at that moment, so the labels follow the locale in effect
        // during the call. Option values are the strings that end up in profile parameters; the
        // labels only reach the page.
        LOGGER.debug("initEasSelectbales()");
        selectableEasSyncLookBacks = new ArrayList<SelectItem>();
        selectableEasSyncLookBacks.add(new SelectItem("1", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneDay")));
        selectableEasSyncLookBacks.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_threeDays")));
        selectableEasSyncLookBacks.add(new SelectItem("3", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_oneWeek")));
        selectableEasSyncLookBacks.add(new SelectItem("4", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_twoWeeks")));
        selectableEasSyncLookBacks.add(new SelectItem("5", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_oneMonths")));

        selectableEasSyncIntervals = new ArrayList<SelectItem>();
        selectableEasSyncIntervals
                .add(new SelectItem("-2", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_syncInterval_settings_automaticPush")));
        selectableEasSyncIntervals
                .add(new SelectItem("-1", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_syncInterval_settings_never")));
        selectableEasSyncIntervals.add(new SelectItem("5", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_syncInterval_settings_fiveMinutes")));
        selectableEasSyncIntervals.add(new SelectItem("10", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_syncInterval_settings_tenMinutes")));
        selectableEasSyncIntervals
                .add(new SelectItem("15", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_syncInterval_settings_fifteenMinutes")));
        selectableEasSyncIntervals
                .add(new SelectItem("30", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_syncInterval_settings_thirtyMinutes")));
        selectableEasSyncIntervals.add(new SelectItem("60", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_syncInterval_settings_oneHour")));

        selectableEasIncomingAttachmentSize = new ArrayList<SelectItem>();
        // "0" is a non-empty string, so onSaveEas does write it, unlike the null option at the end
        // of this list.
        selectableEasIncomingAttachmentSize.add(new SelectItem(EAS_ATTACHMENT_SIZE_VALUE_0, Utilities.getLocalizedMessage("general_noAttachments")));
        selectableEasIncomingAttachmentSize.add(new SelectItem(EAS_ATTACHMENT_SIZE_VALUE_1_MB, "1"));
        selectableEasIncomingAttachmentSize.add(new SelectItem(EAS_ATTACHMENT_SIZE_VALUE_3_MB, "3"));
        selectableEasIncomingAttachmentSize.add(new SelectItem(EAS_ATTACHMENT_SIZE_VALUE_5_MB, "5"));
        selectableEasIncomingAttachmentSize.add(new SelectItem(EAS_ATTACHMENT_SIZE_VALUE_10_MB, "10"));
        // A null value makes StringUtils.isNotEmpty false in onSaveEas, so choosing this entry
        // drops setIncomingAttachmentsSize from the saved section; loading a section without that
        // parameter sets the field to null again and reselects this entry.
        selectableEasIncomingAttachmentSize.add(new SelectItem(null, Utilities.getLocalizedMessage(
                "config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_unlimited")));

        selectableEasMaxCalendarAgeFilter = new ArrayList<SelectItem>();
        selectableEasMaxCalendarAgeFilter.add(new SelectItem("0", Utilities.getLocalizedMessage(
                "config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_unlimited")));
        selectableEasMaxCalendarAgeFilter.add(new SelectItem("4", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_twoWeeks")));
        selectableEasMaxCalendarAgeFilter.add(new SelectItem("5", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneMonths")));
        selectableEasMaxCalendarAgeFilter.add(new SelectItem("6", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_threeMonths")));
        selectableEasMaxCalendarAgeFilter.add(new SelectItem("7", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_sixMonths")));

        selectableEasMaxEmailAgeFilter = new ArrayList<SelectItem>();
        selectableEasMaxEmailAgeFilter.add(new SelectItem("0", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_unlimited")));
        selectableEasMaxEmailAgeFilter.add(new SelectItem("1", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneDay")));
        selectableEasMaxEmailAgeFilter.add(new SelectItem("2", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_threeDays")));
        selectableEasMaxEmailAgeFilter.add(new SelectItem("3", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneWeek")));
        selectableEasMaxEmailAgeFilter.add(new SelectItem("4", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_twoWeeks")));
        selectableEasMaxEmailAgeFilter.add(new SelectItem("5", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneMonths")));

        selectableEasPastDaysToSync = new ArrayList<SelectItem>();
        selectableEasPastDaysToSync.add(new SelectItem("1", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneDay")));
        selectableEasPastDaysToSync.add(new SelectItem("2", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_threeDays")));
        selectableEasPastDaysToSync.add(new SelectItem("3", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneWeek")));
        selectableEasPastDaysToSync.add(new SelectItem("4", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_twoWeeks")));
        selectableEasPastDaysToSync.add(new SelectItem("5", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneMonths")));
    }

    /**
     * @param pse ProfileSectionExtended
     * @return pse ProfileSectionExtended
     */
    public ProfileSectionExtended initEasFromProfile(final ProfileSectionExtended pse) {
        // Copies parameters into the fields and returns the same pse without modifying it. Text
        // fields are assigned only when their parameter exists, so a missing parameter leaves
        // whatever the bean held before, such as a value from initEasDefault or an earlier load.
        LOGGER.debug("initEasFromProfile()");
        String tmpEasServerHost = null;

        if (pse.getParameter("displayName") != null) {
            easDisplayName = pse.getParameterValue("displayName");
        }
        if (pse.getParameter("emailAddress") != null) {
            easEmailAddress = pse.getParameterValue("emailAddress");
        }
        if (pse.getParameter("easUser") != null) {
            easUser = pse.getParameterValue("easUser");
        }
        if (pse.getParameter("serverPassword") != null) {
            easServerPassword = pse.getParameterValue("serverPassword");
        }
        if (pse.getParameter("easDomain") != null) {
            easDomain = pse.getParameterValue("easDomain");
        }
        if (pse.getParameter("syncLookback") != null) {
            easSyncLookback = pse.getParameterValue("syncLookback");
        }
        if (pse.getParameter("syncInterval") != null) {
            easSyncInterval = pse.getParameterValue("syncInterval");
        }
        if (pse.getParameter("senderName") != null) {
            easSenderName = pse.getParameterValue("senderName");
        }
        // The path prefix is read even when serverAddress is missing. When the prefix is non-null
        // the address becomes host/prefix; for example, host "h" with prefix "p" gives "h/p".
        final String tmpEasServerPathPrefix = pse.getParameterValue("serverPathPrefix");
        if (pse.getParameter("serverAddress") != null) {
            tmpEasServerHost = pse.getParameterValue("serverAddress");
        }
        // These five fields are overwritten even when their parameter is absent.
        // Boolean.parseBoolean yields true only for the text true, in any letter case, so any
        // other value, including null, gives false.
        easIdentityCertificate = pse.getParameterValue("clientCertificate");
        easUseSsl = Boolean.parseBoolean(pse.getParameterValue("useSsl"));
        easUseTls = Boolean.parseBoolean(pse.getParameterValue("useTls"));
        easIsDefault = Boolean.parseBoolean(pse.getParameterValue("isDefault"));
        easAcceptAllCertificates = Boolean.parseBoolean(pse.getParameterValue("acceptAllCertificates"));
        if (tmpEasServerPathPrefix != null) {
            easServerAddress = tmpEasServerHost + "/" + tmpEasServerPathPrefix;
        } else {
            easServerAddress = tmpEasServerHost;
        }
        // Unlike the four flags above, these two keep their previous value when the parameter is
        // missing.
        if (pse.getParameter("allowEmailForwarding") != null) {
            easAllowEmailForwarding = Boolean.parseBoolean(pse.getParameterValue("allowEmailForwarding"));
        }
        if (pse.getParameter("allowHtmlEmail") != null) {
            easAllowHtmlEmail = Boolean.parseBoolean(pse.getParameterValue("allowHtmlEmail"));
        }

        // Only this branch touches the sync flags; a non-integer value makes calculateOptions
        // throw NumberFormatException.
        if (pse.getParameter("setDataSyncs") != null) {
            calculateOptions(pse);
        }
        if (pse.getParameter("setIncomingAttachmentsSize") != null) {
            easIncomingAttachmentSize = pse.getParameterValue("setIncomingAttachmentsSize");
        } else {
            // Wenn fuer Parameter kein Rueckgabewert gesetzt werden soll, dann null setzen.
            easIncomingAttachmentSize = null;
        }
        return pse;
    }

    /**
     * Decodes setDataSyncs by subtracting 8, 4, 2 and 1 in turn, setting notes, tasks, contacts
     * and calendar for each step whose result stays non-negative. Example: 13 sets notes (13-8=5)
     * and tasks (5-4=1), skips contacts (1-2<0) and sets calendar. Flags are only ever set to true
     * here, so a flag already true stays true. A value of 0 or below sets none, and 15 or more
     * sets all four.
     */
    void calculateOptions(final ProfileSectionExtended pse) {
        int pimSyncTmp = Integer.parseInt(pse.getParameterValue("setDataSyncs"));
        if ((pimSyncTmp - Integer.parseInt("8")) >= 0) {
            easSyncNotes = true;
            pimSyncTmp = pimSyncTmp - Integer.parseInt("8");
        }
        if ((pimSyncTmp - Integer.parseInt("4")) >= 0) {
            easSyncTasks = true;
            pimSyncTmp = pimSyncTmp - Integer.parseInt("4");
        }
        if ((pimSyncTmp - Integer.parseInt("2")) >= 0) {
            easSyncContacts = true;
            pimSyncTmp = pimSyncTmp - Integer.parseInt("2");
        }
        if ((pimSyncTmp - Integer.parseInt("1")) >= 0) {
            easSyncCalendar = true;
        }
    }

    /**
     * Init eas default.
     */
    public void initEasDefault() {
        // Resets every form field but leaves the option lists and androidProfileType untouched.
        // Email, user and sender start as the literal tokens shown. Sync lookback "2" and sync
        // interval "-2" match option values built in initEasSelectbales, and SSL is the only flag
        // switched on.
        LOGGER.debug("initEasDefault()");
        easDisplayName = null;
        easEmailAddress = "%_EMAILADDRESS_%";
        easUser = "%_USERNAME_%";
        easServerPassword = "";
        easDomain = null;
        easSyncLookback = "2";
        easSyncInterval = "-2";
        easSenderName = "%_EMAILADDRESS_%";
        easServerAddress = "";
        easIdentityCertificate = null;
        easUseSsl = true;
        easUseTls = false;
        easIsDefault = false;
        easAcceptAllCertificates = false;
        easAllowEmailForwarding = false;
        easAllowHtmlEmail = false;
        easSyncCalendar = false;
        easSyncContacts = false;
        easSyncTasks = false;
        easSyncNotes = false;
        easIncomingAttachmentSize = null;
    }

    /**
     * @param profileSection ProfileSectionExtended
     * @param smcProfileContainer SmcProfileContainer
     * @return pse ProfileSectionExtended
     */
    public ProfileSectionExtended onSaveEas(final ProfileSectionExtended profileSection, final SmcProfileContainer smcProfileContainer) {
        // Builds a new section instead of editing the one passed in, so parameters not written
        // below are absent from the result. The passed section supplies only its UUID; when it is
        // null, a random UUID is generated instead.
        LOGGER.debug("onSaveEas()");
        ProfileSectionExtended pse = profileSection;
        String sectionName = "exchangeAccount";
        // androidProfileType picks the section type: container profiles get exchangeAccountKnox,
        // all others exchangeAccount.
        if (AndroidProfileUtils.isContainerProfile(androidProfileType)) {
            sectionName = "exchangeAccountKnox";
        }
        if (pse != null) {
            pse = new ProfileSectionExtended(new ProfileSection(sectionName, "1", pse.getUuid(), easDisplayName));
        } else {
            pse = new ProfileSectionExtended(new ProfileSection(sectionName, "1", UUID.randomUUID().toString(), easDisplayName));
        }
        // The combined host/prefix string goes to ManagedObjectUtils, while initEasFromProfile
        // reads serverAddress and serverPathPrefix separately and joins them with a slash.
        ManagedObjectUtils.setEasServerHostAndPrefix(easServerAddress, pse);
        pse.addParameter("displayName", easDisplayName);
        pse.addParameter("emailAddress", easEmailAddress);
        pse.addParameter("easUser", easUser);
        pse.addParameter("serverPassword", easServerPassword);
        pse.addParameter("easDomain", easDomain);
        pse.addParameter("syncLookback", easSyncLookback);
        pse.addParameter("syncInterval", easSyncInterval);
        pse.addParameter("senderName", easSenderName);
        pse.addParameter("useSsl", String.valueOf(easUseSsl));
        pse.addParameter("useTls", String.valueOf(easUseTls));
        pse.addParameter("isDefault", String.valueOf(easIsDefault));
        pse.addParameter("acceptAllCertificates", String.valueOf(easAcceptAllCertificates));
        // Null, empty and the exact text " - - - " are skipped, so the clientCertificate parameter
        // is left out of the section.
        if (isEasIdentityCertificateValid()) {
            pse.addParameter("clientCertificate", easIdentityCertificate);
        }
        pse.addParameter("allowEmailForwarding", String.valueOf(easAllowEmailForwarding));
        pse.addParameter("allowHtmlEmail", String.valueOf(easAllowHtmlEmail));

        // Ueber alle Sync Moeglichkeiten ein Flag setzen
        final int pimSyncTmp = calculateEasSyncOptions();
        pse.addParameter("setDataSyncs", String.valueOf(pimSyncTmp));
        // Null or empty, as with the last attachment size option, omits the parameter; "0" and the
        // byte counts are written.
        if (StringUtils.isNotEmpty(easIncomingAttachmentSize)) {
            pse.addParameter("setIncomingAttachmentsSize", String.valueOf(easIncomingAttachmentSize));
        }
        // These three setters fill the overview table row for the section rather than its
        // parameters.
        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalEas"));
        // Use the display name as the description in the table
        pse.setDescription(easDisplayName);
        // Use server address, email address and SSL flag as the detail in the table
        String ssl = "";
        if (easUseSsl) {
            ssl = ", SSL";
        }
        // Example: address "h", email "e" and SSL on give "h, e, SSL"; a null address or email
        // prints as null.
        pse.setDetails(easServerAddress + ", " + easEmailAddress + ssl);
        // The section goes into the container, and the same object is returned to the caller.
        smcProfileContainer.addOrReplaceProfileSectionExtended(pse);

        return pse;
    }

    boolean isEasIdentityCertificateValid() {
        // True for any non-empty text except exactly " - - - "; null and empty text give false.
        return StringUtils.isNotEmpty(easIdentityCertificate) && !" - - - ".equals(easIdentityCertificate);
    }

    /**
     * Adds 8 for notes, 4 for tasks, 2 for contacts and 1 for calendar, so each combination maps
     * to its own value from 0 to 15. For example, notes plus calendar give 9, which
     * calculateOptions decodes back to those same two flags.
     */
    int calculateEasSyncOptions() {
        int pimSyncTmp = 0;
        if (easSyncNotes) {
            pimSyncTmp = pimSyncTmp + Integer.parseInt("8");
        }
        if (easSyncTasks) {
            pimSyncTmp = pimSyncTmp + Integer.parseInt("4");
        }
        if (easSyncContacts) {
            pimSyncTmp = pimSyncTmp + Integer.parseInt("2");
        }
        if (easSyncCalendar) {
            pimSyncTmp = pimSyncTmp + Integer.parseInt("1");
        }
        return pimSyncTmp;
    }

    public String getEasDisplayName() {
        return easDisplayName;
    }

    public void setEasDisplayName(final String easDisplayName) {
        this.easDisplayName = easDisplayName;
    }

    public String getEasEmailAddress() {
        return easEmailAddress;
    }

    public void setEasEmailAddress(final String easEmailAddress) {
        this.easEmailAddress = easEmailAddress;
    }

    public String getEasUser() {
        return easUser;
    }

    public void setEasUser(final String easUser) {
        this.easUser = easUser;
    }

    public String getEasServerPassword() {
        return easServerPassword;
    }

    public void setEasServerPassword(final String easServerPassword) {
        this.easServerPassword = easServerPassword;
    }

    public String getEasDomain() {
        return easDomain;
    }

    public void setEasDomain(final String easDomain) {
        this.easDomain = easDomain;
    }

    public String getEasSyncLookback() {
        return easSyncLookback;
    }

    public void setEasSyncLookback(final String easSyncLookback) {
        this.easSyncLookback = easSyncLookback;
    }

    public String getEasSyncInterval() {
        return easSyncInterval;
    }

    public void setEasSyncInterval(final String easSyncInterval) {
        this.easSyncInterval = easSyncInterval;
    }

    public String getEasSenderName() {
        return easSenderName;
    }

    public void setEasSenderName(final String easSenderName) {
        this.easSenderName = easSenderName;
    }

    public String getEasServerAddress() {
        return easServerAddress;
    }

    /**
     * The value is read only in onSaveEas, both for the server parameters and for the table
     * details text.
     */
    public void setEasServerAddress(final String easServerAddress) {
        this.easServerAddress = easServerAddress;
    }

    public String getEasIdentityCertificate() {
        return easIdentityCertificate;
    }

    /**
     * Checked by isEasIdentityCertificateValid only at save time; any text is accepted here.
     */
    public void setEasIdentityCertificate(final String easIdentityCertificate) {
        this.easIdentityCertificate = easIdentityCertificate;
    }

    public boolean isEasUseSsl() {
        return easUseSsl;
    }

    public void setEasUseSsl(final boolean easUseSsl) {
        this.easUseSsl = easUseSsl;
    }

    public boolean isEasUseTls() {
        return easUseTls;
    }

    public void setEasUseTls(final boolean easUseTls) {
        this.easUseTls = easUseTls;
    }

    public boolean isEasIsDefault() {
        return easIsDefault;
    }

    public void setEasIsDefault(final boolean easIsDefault) {
        this.easIsDefault = easIsDefault;
    }

    public boolean isEasAcceptAllCertificates() {
        return easAcceptAllCertificates;
    }

    public void setEasAcceptAllCertificates(final boolean easAcceptAllCertificates) {
        this.easAcceptAllCertificates = easAcceptAllCertificates;
    }

    public List<SelectItem> getSelectableEasSyncLookBacks() {
        return selectableEasSyncLookBacks;
    }

    /**
     * Replaces the list the page reads; the next call to initEasSelectbales overwrites it again.
     */
    public void setSelectableEasSyncLookBacks(final List<SelectItem> selectableEasSyncLookBacks) {
        this.selectableEasSyncLookBacks = selectableEasSyncLookBacks;
    }

    public List<SelectItem> getSelectableEasSyncIntervals() {
        return selectableEasSyncIntervals;
    }

    public void setSelectableEasSyncIntervals(final List<SelectItem> selectableEasSyncIntervals) {
        this.selectableEasSyncIntervals = selectableEasSyncIntervals;
    }

    public boolean isEasAllowEmailForwarding() {
        return easAllowEmailForwarding;
    }

    public void setEasAllowEmailForwarding(final boolean easAllowEmailForwarding) {
        this.easAllowEmailForwarding = easAllowEmailForwarding;
    }

    public boolean isEasAllowHtmlEmail() {
        return easAllowHtmlEmail;
    }

    public void setEasAllowHtmlEmail(final boolean easAllowHtmlEmail) {
        this.easAllowHtmlEmail = easAllowHtmlEmail;
    }

    public boolean isEasSyncCalendar() {
        return easSyncCalendar;
    }

    /**
     * The sync flag setters only change fields; the combined number is computed later, in
     * onSaveEas.
     */
    public void setEasSyncCalendar(final boolean easSyncCalendar) {
        this.easSyncCalendar = easSyncCalendar;
    }

    public boolean isEasSyncContacts() {
        return easSyncContacts;
    }

    public void setEasSyncContacts(final boolean easSyncContacts) {
        this.easSyncContacts = easSyncContacts;
    }

    public boolean isEasSyncTasks() {
        return easSyncTasks;
    }

    public void setEasSyncTasks(final boolean easSyncTasks) {
        this.easSyncTasks = easSyncTasks;
    }

    public boolean isEasSyncNotes() {
        return easSyncNotes;
    }

    public void setEasSyncNotes(final boolean easSyncNotes) {
        this.easSyncNotes = easSyncNotes;
    }

    public String getEasIncomingAttachmentSize() {
        return easIncomingAttachmentSize;
    }

    /**
     * An empty string behaves like null on save: the parameter is omitted.
     */
    public void setEasIncomingAttachmentSize(final String easIncomingAttachmentSize) {
        this.easIncomingAttachmentSize = easIncomingAttachmentSize;
    }

    public List<SelectItem> getSelectableEasIncomingAttachmentSize() {
        return selectableEasIncomingAttachmentSize;
    }

    public void setSelectableEasIncomingAttachmentSize(final List<SelectItem> selectableEasIncomingAttachmentSize) {
        this.selectableEasIncomingAttachmentSize = selectableEasIncomingAttachmentSize;
    }

    public List<SelectItem> getSelectableEasMaxCalendarAgeFilter() {
        return selectableEasMaxCalendarAgeFilter;
    }

    public void setSelectableEasMaxCalendarAgeFilter(final List<SelectItem> selectableEasMaxCalendarAgeFilter) {
        this.selectableEasMaxCalendarAgeFilter = selectableEasMaxCalendarAgeFilter;
    }

    public List<SelectItem> getSelectableEasMaxEmailAgeFilter() {
        return selectableEasMaxEmailAgeFilter;
    }

    public void setSelectableEasMaxEmailAgeFilter(final List<SelectItem> selectableEasMaxEmailAgeFilter) {
        this.selectableEasMaxEmailAgeFilter = selectableEasMaxEmailAgeFilter;
    }

    public List<SelectItem> getSelectableEasPastDaysToSync() {
        return selectableEasPastDaysToSync;
    }

    public void setSelectableEasPastDaysToSync(final List<SelectItem> selectableEasPastDaysToSync) {
        this.selectableEasPastDaysToSync = selectableEasPastDaysToSync;
    }

    public AndroidProfileType getAndroidProfileType() {
        return androidProfileType;
    }

    /**
     * Read only by onSaveEas, to choose the section name.
     */
    public void setAndroidProfileType(final AndroidProfileType androidProfileType) {
        this.androidProfileType = androidProfileType;
    }
}
