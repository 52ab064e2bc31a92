/*
 * Backs the e-mail settings form. On view creation it reads the sender name, default language,
 * event-mail recipients, send times and severity from the inherited customerProvider, and it loads
 * address suggestions for recipient autocomplete. Recipients and times live in mutable lists that
 * the add and remove actions change in memory, each prompting the user to save.
 * onSaveEmailSettings checks the update right and requires send times and recipients to be both
 * empty or both set. It then writes everything back, storing recipients and times as ";"-joined
 * strings that init splits again on the next load.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.general;

import com.google.common.base.Splitter;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.adminui.validators.EmailValidator;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ViewScoped
@Named("emailConfigurationSettingsBean")
public class EmailConfigurationSettingsBean extends AbstractSettingsBean implements Serializable {
    private static final long            serialVersionUID                       = -8613534920565726309L;
    private static final Logger          LOGGER                                 = Logger.getLogger(EmailConfigurationSettingsBean.class);

    /**
     * Parses ";"-separated property values, trimming each part and dropping empty ones, so "08:00;
     * ;12:00 " yields ["08:00", "12:00"]; the join in onSaveEmailSettings uses the same separator.
     */
    public static final Splitter         EMAIL_EVENT_SETTING_SPLITTER           = Splitter.on(";").trimResults().omitEmptyStrings();

    @Inject
    private MdmSystemConfiguration       mdmSystemConfig;

    @Inject
    private SessionInformation           sessionInformation;

    @Inject
    private MdmUserService               mdmUserService;

    @Inject
    private LocaleChanger                localeChanger;

    private String                       emailSettingsPersonalName;
    private String                       emailSettingsDefaultLanguage;
    private String                       emailSettingsEventSeverity;
    private List<String>                 emailEventMailRecipients;
    /**
     * Text of the time being typed for a new send-time entry; it is cleared after each add attempt
     * that passes validation.
     */
    private String                       emailEventMailTime;
    private List<String>                 emailEventMailTimes;
    private List<String>                 emailEventMailAddressSuggestions;

    private List<SelectItem>             emailSettingsEventSeverityItems; 

    private List<SelectItem>             emailSettingsDefaultLanguagesItems;

    /**
     * AM/PM choice for the typed time, read only when the locale uses the English time format.
     */
    protected boolean                   eventMailPm;


    @PostConstruct
    @Override
    public void init() {
        // Runs the parent initialization before any property is read here.
        super.init();

        // "en" is passed as the fallback language for when the property is not set.
        emailSettingsDefaultLanguage = customerProvider.getPropertyValueOrDefault("email.default.language", "en");
        emailSettingsPersonalName = customerProvider.getPropertyValue("email.personalName");

        initRecipients();
        initEventSeverity();
        initEmailSendTimes();
        initEmailAdressSuggestions();

        emailSettingsDefaultLanguagesItems = Utilities.generateEmailConfigurationLanguageSelectItems();
        emailSettingsEventSeverityItems = Utilities.generateEmailConfigurationEventSeveritySelectItems();
    }

    private void initEmailAdressSuggestions() {
        try {
            // On a database failure the catch falls back to an empty list, so complete() can still
            // iterate over the suggestions.
            emailEventMailAddressSuggestions = mdmUserService.listDistinctEmailSuggestions();
            String tmpMail = customerProvider.getPropertyValue("tc.email");
            // The address stored under "tc.email" is offered too unless it is blank or already
            // listed; the whole list is then sorted.
            if (StringUtils.isNotBlank(tmpMail) && !emailEventMailAddressSuggestions.contains(tmpMail)) {
                emailEventMailAddressSuggestions.add(customerProvider.getPropertyValue("tc.email"));
            }

            Collections.sort(emailEventMailAddressSuggestions);
        } catch (final PersistenceOperationException e) {
            LOGGER.error("could not load mdmUser List for " + sessionInformation.obfuscateLoggedInUserName() + " - database error");
            LOGGER.debug(e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            emailEventMailAddressSuggestions = new ArrayList<>();
        }
    }

    private void initEmailSendTimes() {
        emailEventMailTimes = new ArrayList<>();
        String tmpTimes = customerProvider.getPropertyValue("email.eventHistory.adminmail.timetable");
        if (StringUtils.isNotBlank(tmpTimes)) {
            // Guava's splitToList returns an unmodifiable list, so it is copied into an ArrayList
            // to let onAddEventMailTime and onRemoveEventMailTime change it.
            emailEventMailTimes = new ArrayList<>(EMAIL_EVENT_SETTING_SPLITTER.splitToList(tmpTimes));
        }
    }

    private void initEventSeverity() {
        final String tmpSeverity = customerProvider.getPropertyValue("email.eventHistory.adminmail.severity");
        // Uses isNotEmpty, not isNotBlank, so a whitespace-only stored value is kept; only a
        // missing or empty value falls back to "HIGH_MEDIUM".
        if (StringUtils.isNotEmpty(tmpSeverity)) {
            emailSettingsEventSeverity = tmpSeverity;
        } else {
            emailSettingsEventSeverity = "HIGH_MEDIUM";
        }
    }

    private void initRecipients() {
        final String tmpRecipients = customerProvider.getPropertyValue("email.eventHistory.adminmail.recipients");
        if (StringUtils.isNotBlank(tmpRecipients)) {
            // Copied into an ArrayList for the same reason as the send times: recipients are added
            // and removed in place.
            this.emailEventMailRecipients = new ArrayList<>(EMAIL_EVENT_SETTING_SPLITTER.splitToList(tmpRecipients));
        } else {
            this.emailEventMailRecipients = new ArrayList<>();
        }
    }

    /**
     * Validates the typed time, converts it to its stored form and appends it unless the same
     * stored value already exists.
     */
    public void onAddEventMailTime() {
        if (StringUtils.isBlank(emailEventMailTime)) {
            Utilities.addGlobalMessageToContext("javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (!Utilities.checkTimeInputMatchesFormat(emailEventMailTime, localeChanger.isEnFormat(), true)) {
            Utilities.addGlobalMessageToContext("config_general_dalvavioContainer_dalvavioContainerGeneral_timeFencing_timeInvalid", FacesMessage.SEVERITY_ERROR);
            return;
        }

        boolean addToList = true;
        String parsedTime = emailEventMailTime;
        // In English format the typed time and the eventMailPm flag go through
        // Utilities.parseTime, so the duplicate check below compares against times in the form
        // they are stored, not as typed.
        if (localeChanger.isEnFormat()) {
            parsedTime = Utilities.parseTime(emailEventMailTime, false, eventMailPm);
        }

        for (final String dateToCompare : emailEventMailTimes) {
            if (dateToCompare.equals(parsedTime)) {
                addToList = false;
                Utilities.addErrorToComponent("generalSettingsForm:generalTabView:date", "general_item_already_exists", FacesMessage.SEVERITY_ERROR);
                break;
            }
        }

        if (addToList) {
            emailEventMailTimes.add(parsedTime);
            Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
        }

        // Reached both after a successful add and after a duplicate, but not after the two
        // validation returns, which keep the input for correction.
        emailEventMailTime = "";
    }

    public void onRemoveEventMailTime(String value) {
        // remove(Object) returns false when the value is absent, so the info message appears only
        // when a time was actually removed.
        if (emailEventMailTimes.remove(value)) {
            Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
        }
    }

    /**
     * The save methods pass false here, while UI checks pass true; the flag is handed to
     * SecurityUtilities unchanged.
     */
    public boolean checkUpdateEventHistoryEmailSettings(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("EVENTHISTORY_EMAIL_SETTINGS_UPDATE", methodCallByUi);
    }

    public boolean checkShowEventHistoryEmailSettings() {
        return true;
    }

    /**
     * Returns true without validating when the user lacks the update right; otherwise it returns
     * the recipient validation result, with a null builder so nothing is collected.
     */
    public boolean onSaveEventMailSettings() {
        LOGGER.debug("onSaveAdminMailSettings()");

        if (!checkUpdateEventHistoryEmailSettings(false)) {
            return true;
        }

        return EmailValidator.buildRecipientsAndValidate(null, emailEventMailRecipients, LOGGER);
    }

    public boolean checkUpdateEmailTab(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("UPDATE_EMAILHREF_SETTINGS", methodCallByUi);
    }

    public boolean checkShowEmailTab() {
        return true;
    }

    public void onSaveEmailSettings() {
        LOGGER.debug("onSaveEmailSettings()");

        if (!checkUpdateEmailTab(false)) {
            return;
        }

        // Written before the schedule checks below, so this system setting is stored even when
        // those checks return early.
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            mdmSystemConfig.setConfiguration("config.core.EmailExceptionsLocale", emailSettingsDefaultLanguage, sessionInformation.getLoggedInUserName());
        }

        // Times and recipients must be both empty or both set. For example, no times with one
        // recipient stops here with an error on the date field; the next check covers the reverse
        // case.
        if (getEventMailTimes() != null && getEventMailTimes().size() == 0 && getEventMailRecipients() != null && getEventMailRecipients().size() > 0) {
            Utilities.addErrorToComponent("generalSettingsForm:generalTabView:date", "user_settings_email_configuration_event_email_schedule_required", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (getEventMailTimes() != null && getEventMailTimes().size() > 0 && (getEventMailRecipients() == null || getEventMailRecipients().size() == 0)) {
            Utilities.addErrorToComponent("generalSettingsForm:generalTabView:eventMailRecipients", "user_settings_email_configuration_event_recipients_required", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // For example, ["08:00", "17:30"] becomes "08:00;17:30", which initEmailSendTimes splits
        // back on the next load.
        final String emailEventTimesProp = StringUtils.join(emailEventMailTimes, ";");

        // In cloud mode the recipient validation is skipped and the save always runs.
        if (isRunningInCloudMode() || onSaveEventMailSettings()) {
            customerProvider.save(customer -> {
                customer.setProperty("email.personalName", emailSettingsPersonalName);
                customer.setProperty("email.default.language", emailSettingsDefaultLanguage);

                final StringBuilder sbRecipients = new StringBuilder();
                // The recipients are rebuilt into the builder here and its text is stored; the
                // boolean result of this call is not used.
                EmailValidator.buildRecipientsAndValidate(sbRecipients, emailEventMailRecipients, LOGGER);

                customer.setProperty("email.eventHistory.adminmail.recipients", sbRecipients.toString());
                customer.setProperty("email.eventHistory.adminmail.timetable", emailEventTimesProp);
                customer.setProperty("email.eventHistory.adminmail.severity", emailSettingsEventSeverity);
            });
        }
    }

    /**
     * Autocomplete suggestions for the event mail recipients.
     * 
     * @param query the query string typed in by the user.
     * @return the query itself and matching known addresses that are not yet recipients
     */
    public List<String> complete(String query) {
        final List<String> results = new ArrayList<>();
        // A query for which countStrictPolicyDiscarded reports a positive count gets an empty
        // result, not even itself.
        final int discarded = Utilities.countStrictPolicyDiscarded(query);
        if (discarded > 0) {
            return results;
        }

        if (emailEventMailRecipients == null) {
            emailEventMailRecipients = new ArrayList<>();
        }

        // The raw query comes first so an address that is not yet known can be added. Matching is
        // a case-insensitive substring test that skips existing recipients, so query "team" with
        // suggestions "Team@x" and "ops@x" and no recipients gives ["team", "Team@x"].
        if (!emailEventMailRecipients.contains(query)) {
            results.add(query);
        }

        for (final String mail : emailEventMailAddressSuggestions) {
            if (mail.toLowerCase().contains(query.toLowerCase()) && !results.contains(mail) && !emailEventMailRecipients.contains(mail)) {
                results.add(mail);
            }
        }

        return results;
    }

    public boolean validateMailRecipients(String val) {
        if (StringUtils.isBlank(val)) {
            Utilities.addGlobalMessageToContext("javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            return false;
        }

        return true;
    }

    public void onAddNewMailRecipient() {
        LOGGER.debug("onAddNewEmailRecipient()");

        // Blank input is rejected with a required-field message. A duplicate is not added, but the
        // input is still cleared and the save prompt shown.
        if (validateMailRecipients(mailRecipientNewEntry)) {
            if (!emailEventMailRecipients.contains(mailRecipientNewEntry)) {
                emailEventMailRecipients.add(mailRecipientNewEntry);
            }

            mailRecipientNewEntry = "";
            Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
        }
    }

    public void onRemoveEmailRecipient(Integer index) {
        LOGGER.debug("onRemoveEmailRecipient()");

        if (index == null) {
            return;
        }

        // intValue() selects List.remove(int) rather than remove(Object), which would look for an
        // Integer element; an index outside the list throws IndexOutOfBoundsException.
        emailEventMailRecipients.remove(index.intValue());
        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }
    
   
    
    public String getEmailSettingsDefaultLanguage() {
        return emailSettingsDefaultLanguage;
    }

    public void setEmailSettingsDefaultLanguage(String emailSettingsDefaultLanguage) {
        this.emailSettingsDefaultLanguage = emailSettingsDefaultLanguage;
    }

    public List<SelectItem> getEmailSettingsDefaultLanguagesItems() {
        return emailSettingsDefaultLanguagesItems;
    }

    public String getEmailSettingsPersonalName() {
        return emailSettingsPersonalName;
    }

    public void setEmailSettingsPersonalName(String emailSettingsPersonalName) {
        this.emailSettingsPersonalName = emailSettingsPersonalName;
    }

    public List<String> getEventMailRecipients() {
        return emailEventMailRecipients;
    }

    public void setEventMailRecipients(List<String> eventMailRecipients) {
        this.emailEventMailRecipients = eventMailRecipients;
    }

    public String getEventMailTime() {
        return emailEventMailTime;
    }

    public void setEventMailTime(String eventMailTime) {
        this.emailEventMailTime = eventMailTime;
    }

    public List<String> getEventMailTimes() {
        return emailEventMailTimes;
    }

    public void setEventMailTimes(List<String> eventMailTimes) {
        this.emailEventMailTimes = eventMailTimes;
    }

    public List<String> getEventMailAddressSuggestions() {
        return emailEventMailAddressSuggestions;
    }

    public void setEventMailAddressSuggestions(List<String> eventMailAddressSuggestions) {
        this.emailEventMailAddressSuggestions = eventMailAddressSuggestions;
    }

    public List<SelectItem> getEmailSettingsEventSeverityItems() {
        return emailSettingsEventSeverityItems;
    }

    public String getEmailSettingsEventSeverity() {
        return emailSettingsEventSeverity;
    }

    public void setEmailSettingsEventSeverity(String emailSettingsEventSeverity) {
        this.emailSettingsEventSeverity = emailSettingsEventSeverity;
    }

    public void setEmailEventMailRecipients(List<String> emailEventMailRecipients) {
        this.emailEventMailRecipients = emailEventMailRecipients;
    }

    public void setEmailEventMailAddressSuggestions(List<String> emailEventMailAddressSuggestions) {
        this.emailEventMailAddressSuggestions = emailEventMailAddressSuggestions;
    }


    public List<String> getMailEmailRecipients() {
		return mailEmailRecipients;
	}

	/**
	 * A null value is replaced by an empty list, so the getter never returns null after this
	 * setter.
	 */
	public void setMailEmailRecipients(List<String> mailEmailRecipients) {
		if (mailEmailRecipients == null) {
			this.mailEmailRecipients = new ArrayList<>();
		} else {
			this.mailEmailRecipients = mailEmailRecipients;
		}
	}	

	public String getMailRecipientNewEntry() {
		return mailRecipientNewEntry;
	}

	public void setMailRecipientNewEntry(String mailRecipientNewEntry) {
		this.mailRecipientNewEntry = mailRecipientNewEntry;
	}
    /**
     * Transient, so these two fields are not written when the view-scoped bean is serialized.
     */
    transient List<String> mailEmailRecipients;
    transient String       mailRecipientNewEntry;
	
	public boolean isEventMailPm() {
        return eventMailPm;
    }

    public void setEventMailPm(boolean eventMailPm) {
        this.eventMailPm = eventMailPm;
    }

}
