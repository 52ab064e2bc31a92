/*
 * Backs the system-messages settings tab, where messages are created, edited and deleted in memory
 * and written back only when the user saves. The dialog actions work on one shared working
 * message, systemMessage, and change the list systemMessages directly. Deletions of stored
 * messages are queued as ids in systemMessagesToRemove. onSaveSystemMessages hands both lists to
 * SystemMessageService in one sync call and then reloads from the service. Start and end moments
 * are edited as separate date and time strings, which setSystemMessageTimes combines in the server
 * time zone. Every action first checks checkUpdateSystemMessagesTab and does nothing if it fails.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SystemMessageComparator;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.systemmessage.SystemMessage;
import com.dalvavio.mobilecontrol.server.commons.systemmessage.SystemMessageSeverity;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.systemmessage.SystemMessageService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 *
 * SystemMessagesTab in System Settings.
 *
 */
@ViewScoped
@Named("systemMessagesSettingsBean")
public class SystemMessagesSettingsBean extends AbstractSettingsBean implements Serializable {
    private static final long serialVersionUID = 1233215260498227779L;
    private static final Logger LOGGER = Logger.getLogger(SystemMessagesSettingsBean.class);
    /**
     * validateLength requires the text to be strictly shorter than this, so 999 characters pass
     * and 1000 are rejected; the value is also passed as the argument of the max-length error
     * text.
     */
    public static final Integer MAX_MSG_TEXT_LENGTH = 1000;

    /**
     * Used only after a successful sync, to record the last update time of the system messages.
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    /**
     * Decides through isMtaWorkingInMtaAccount whether the tab may be shown or changed at all.
     */
    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private SystemMessageService systemMessageService;

    /**
     * Supplies the English-format flag that selects the 12-hour time input with a PM flag, and the
     * server time zone used to build the stored dates.
     */
    @Inject
    private LocaleChanger localeChanger;

    // to select severity
    private List<SelectItem> systemMessageSeverities;

    /**
     * Field-by-field snapshot taken when an existing message is opened for editing, so cancelling
     * can restore it; it stays null while a new message is being created.
     */
    private SystemMessage systemMessageOriginal;
    /**
     * Message shown in the edit or delete dialog; when editing, this is the same instance held in
     * systemMessages, so dialog input changes the list entry directly.
     */
    private SystemMessage systemMessage;

    // helper for time input in dialog
    protected String systemMessageStartDate;
    /**
     * Time text as typed; the PM flags beside it are read only when the English format is active.
     */
    protected String systemMessageStartTime;
    protected boolean systemMessageStartTimePm;
    protected String systemMessageEndDate;
    protected String systemMessageEndTime;
    protected boolean systemMessageEndTimePm;
    private List<SystemMessage> systemMessages;
    /**
     * Ids of stored messages deleted since the last save; a message that was never saved has no id
     * and is only dropped from the list.
     */
    private List<Long> systemMessagesToRemove;
    /**
     * Tells onApplySystemMessage whether the working message must still be added to the list.
     */
    private boolean newSystemMessage;
    private boolean showSystemMessagesEditDialog;
    private boolean showSystemMessagesDeleteDialog;
    /**
     * Captured once per refresh, so it does not move forward while the view stays open.
     */
    private Date minSelectionDate;

    @Override
    @PostConstruct
    public void init() {
        LOGGER.trace("init()");
        // The base class is initialised before the messages are loaded.
        super.init();
        refreshSystemMessages();
    }

    public void refreshSystemMessages() {
        LOGGER.debug("refreshSystemMessages()");

        try {
            systemMessages = systemMessageService.listAllSortedByStartDate();
            // The service result is re-sorted with SystemMessageComparator, so that comparator's
            // order is the one shown.
            Collections.sort(systemMessages, new SystemMessageComparator());

        } catch (PersistenceOperationException e1) {
            LOGGER.error("could not list system messages - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // On a load failure the remaining fields are not reset, so on the first call they stay
            // null.
            return;
        }

        systemMessagesToRemove = new ArrayList<>();
        // A blank message is created so the dialog bindings have an object before any dialog is
        // opened.
        systemMessage = systemMessageService.create();
        systemMessageSeverities = Utilities.generateSystemMessgaesSeveritySelectItems();
        minSelectionDate = new Date(getCurrentTimeMillis());
    }

    /**
     * @return System.currentTimeMillis()
     */
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Resets the working message and all six date and time helpers; every dialog close calls this
     * so the next dialog starts empty, with start set to now and no end date.
     */
    public void createNewValidSystemMessage() {
        systemMessage = systemMessageService.create();
        systemMessage.setSubject("");
        systemMessage.setMessage("");
        systemMessage.setSeverity(SystemMessageSeverity.note);
        systemMessage.setVisibleForUsers(false);
        systemMessage.setVisibleForAdmins(false);
        systemMessage.setStartDate(new Date(getCurrentTimeMillis()));
        systemMessage.setEndDate(null);

        systemMessageStartDate = "";
        systemMessageStartTime = "";
        systemMessageStartTimePm = false;
        systemMessageEndDate = "";
        systemMessageEndTime = "";
        systemMessageEndTimePm = false;
    }

    public boolean validateMessageInput() {
        boolean checkOk = true;
        // Every check runs even after an earlier one fails, so each bad field gets its own error
        // message in the same request.
        if (!Utilities.checkTimeInputMatchesFormat(systemMessageStartTime, localeChanger.isEnFormat(), false)) {
            Utilities.addErrorToComponent("dalvavioSettingsForm:systemMessageStartTime",
                    "config_general_dalvavioContainer_dalvavioContainerGeneral_timeFencing_timeInvalid",
                    FacesMessage.SEVERITY_ERROR);
            checkOk = false;
        }
        if (!Utilities.checkTimeInputMatchesFormat(systemMessageEndTime, localeChanger.isEnFormat(), false)) {
            Utilities.addErrorToComponent("dalvavioSettingsForm:systemMessageEndTime",
                    "config_general_dalvavioContainer_dalvavioContainerGeneral_timeFencing_timeInvalid",
                    FacesMessage.SEVERITY_ERROR);
            checkOk = false;
        }
        if (!validateLength(systemMessage.getMessage())) {
            Utilities.addErrorToComponent("dalvavioSettingsForm:editorSystemMessageMessage",
                    "user_settings_systemSetup_tab_systemMessages_message_maxLength",
                    "user_settings_systemSetup_tab_systemMessages_message_maxLength",
                    new String[] { MAX_MSG_TEXT_LENGTH.toString() }, FacesMessage.SEVERITY_ERROR);
            checkOk = false;
        }

        if (!Utilities.validatePrettyInput(systemMessage.getMessage())) {
            Utilities.addErrorToComponent("dalvavioSettingsForm:editorSystemMessageMessage",
                    "user_settings_systemSetup_tab_systemMessages_message_invalid",
                    "user_settings_systemSetup_tab_systemMessages_message_invalid", FacesMessage.SEVERITY_ERROR);
            checkOk = false;
        }
        return checkOk;
    }

    /**
     * Validate of the system message text length for the editor
     * 
     * @param textEditorValue
     * @return true if length is valid otherwise false
     */
    public boolean validateLength(String textEditorValue) {
        // A null or empty text counts as a valid length here.
        if (textEditorValue == null || textEditorValue.length() == 0) {
            return true;
        }
        // Example: a 998-character message gives 998 < 1000 and passes.
        return textEditorValue.length() < MAX_MSG_TEXT_LENGTH;
    }

    public void onNewSystemMessage() {
        LOGGER.debug("onNewSystemMessage()");
        // Like every action below, this returns silently when the rights or tab check fails.
        if (!checkUpdateSystemMessagesTab(false)) {
            return;
        }

        systemMessageOriginal = null;
        createNewValidSystemMessage();
        showSystemMessagesEditDialog = true;
        newSystemMessage = true;
    }

    public void onEditSystemMessage(SystemMessage systemMessage) {
        LOGGER.debug("onEditSystemMessage()");
        if (!checkUpdateSystemMessagesTab(false)) {
            return;
        }
        // Keeps a reference to the list entry, not a copy, which is why the snapshot below is
        // needed for cancelling.
        this.systemMessage = systemMessage;
        systemMessageOriginal = new SystemMessage();
        systemMessageOriginal.setSubject(systemMessage.getSubject());
        systemMessageOriginal.setMessage(systemMessage.getMessage());
        systemMessageOriginal.setSeverity(systemMessage.getSeverity());
        systemMessageOriginal.setVisibleForAdmins(systemMessage.getVisibleForAdmins());
        systemMessageOriginal.setVisibleForUsers(systemMessage.getVisibleForUsers());
        systemMessageOriginal.setStartDate(systemMessage.getStartDate());
        systemMessageOriginal.setEndDate(systemMessage.getEndDate());

        systemMessageStartDate = Utilities.getAccDcCalendarStringFromDate(systemMessage.getStartDate());
        // Builds a zero-padded 24-hour "HH:mm" string, for example "14:05"; the PM flag is the
        // negation of Utilities.isTimeAm on that string, and parseTime then reformats it for the
        // active locale format.
        systemMessageStartTime = String.format("%02d", systemMessage.getStartDate().getHours()) + ":"
                + String.format("%02d", systemMessage.getStartDate().getMinutes());
        systemMessageStartTimePm = !Utilities.isTimeAm(systemMessageStartTime);
        systemMessageStartTime = Utilities.parseTime(systemMessageStartTime, localeChanger.isEnFormat(),
                Utilities.isTimeAm(systemMessageStartTime));
        // The end date is converted the same way as the start date.
        systemMessageEndDate = Utilities.getAccDcCalendarStringFromDate(systemMessage.getEndDate());
        systemMessageEndTime = String.format("%02d", systemMessage.getEndDate().getHours()) + ":"
                + String.format("%02d", systemMessage.getEndDate().getMinutes());
        systemMessageEndTimePm = !Utilities.isTimeAm(systemMessageEndTime);
        systemMessageEndTime = Utilities.parseTime(systemMessageEndTime, localeChanger.isEnFormat(),
                Utilities.isTimeAm(systemMessageEndTime));

        showSystemMessagesEditDialog = true;
        newSystemMessage = false;
    }

    public void onApplySystemMessage() {
        LOGGER.debug("onApplySystemMessage()");
        if (!checkUpdateSystemMessagesTab(false)) {
            return;
        }

        // Validation must come first: setSystemMessageTimes splits the time text on ":" and parses
        // the parts as integers, which throws on malformed input.
        if (!validateMessageInput()) {
            return;
        }

        // Writes the dialog's strings into the message's dates, so the comparison below sees the
        // new values.
        setSystemMessageTimes();

        // A start after the end is rejected and the dialog stays open; equal start and end times
        // are accepted.
        if (systemMessage.getStartDate().after(systemMessage.getEndDate())) {
            Utilities.addGlobalMessageToContext("auditlogging_error_invalidDate", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (systemMessage.getStartDate().after(systemMessage.getEndDate())) {
            Utilities.addGlobalMessageToContext("user_settings_systemSetup_tab_systemMessages_invalidDates",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        // Edits to an existing message are already in the list because it is the same object, so
        // only new messages are added.
        if (newSystemMessage) {
            systemMessages.add(systemMessage);
        }

        // Re-sorted because the dates that decide the order may have changed.
        Collections.sort(systemMessages, new SystemMessageComparator());

        showSystemMessagesEditDialog = false;
        newSystemMessage = false;
        systemMessageOriginal = null;
        createNewValidSystemMessage();

        // Tells the user the change exists only in memory until it is saved.
        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    /**
     * Parses both date strings in the server time zone and then sets hour and minute from the time
     * strings. In the English format, the text and its PM flag go through Utilities.parseTime with
     * the English flag false before splitting. The results replace the message's start and end
     * dates.
     */
    private void setSystemMessageTimes() {
        Date tmpStartDate = Utilities.getDateFromAccDcCalendarString(systemMessageStartDate,
                localeChanger.getServerTimesZone(), false);
        Date tmpEndDate = Utilities.getDateFromAccDcCalendarString(systemMessageEndDate,
                localeChanger.getServerTimesZone(), false);
        String tmpStartTime = systemMessageStartTime;
        String tmpEndTime = systemMessageEndTime;

        if (localeChanger.isEnFormat()) {
            tmpStartTime = Utilities.parseTime(systemMessageStartTime, false, systemMessageStartTimePm);
            tmpEndTime = Utilities.parseTime(systemMessageEndTime, false, systemMessageEndTimePm);
        }

        // set the date and time in the server timezone
        Calendar calStart = Calendar.getInstance();
        // The time zone is set before the date and fields, so HOUR_OF_DAY and MINUTE are read as
        // server time; for example, "09:15" gives 09:15:00 server time on the chosen day.
        calStart.setTimeZone(localeChanger.getServerTimesZone());
        calStart.setTime(tmpStartDate);

        // Expects the time text to have hours at index 0 and minutes at index 1 after splitting on
        // ":".
        String[] time = tmpStartTime.split(":");
        calStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        calStart.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        calStart.set(Calendar.SECOND, 0);

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTimeZone(localeChanger.getServerTimesZone());
        calEnd.setTime(tmpEndDate);

        time = tmpEndTime.split(":");
        calEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        calEnd.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        calEnd.set(Calendar.SECOND, 0);

        systemMessage.setStartDate(calStart.getTime());
        systemMessage.setEndDate(calEnd.getTime());

    }

    public void onCancelEditSystemMessage() {
        LOGGER.debug("onCancelEditSystemMessage()");
        if (!checkUpdateSystemMessagesTab(false)) {
            return;
        }
        // Only edits of existing messages have a snapshot to restore; a cancelled new message was
        // never added to the list and is simply replaced.
        if (systemMessageOriginal != null) {
            systemMessage.setSubject(systemMessageOriginal.getSubject());
            systemMessage.setMessage(systemMessageOriginal.getMessage());
            systemMessage.setSeverity(systemMessageOriginal.getSeverity());
            systemMessage.setVisibleForAdmins(systemMessageOriginal.getVisibleForAdmins());
            systemMessage.setVisibleForUsers(systemMessageOriginal.getVisibleForUsers());
            systemMessage.setStartDate(systemMessageOriginal.getStartDate());
            systemMessage.setEndDate(systemMessageOriginal.getEndDate());
            systemMessageOriginal = null;
        }

        showSystemMessagesEditDialog = false;
        createNewValidSystemMessage();
    }

    public void onDeleteSystemMessage(SystemMessage systemMessage) {
        LOGGER.debug("onDeleteSystemMessage()");
        if (!checkUpdateSystemMessagesTab(false)) {
            return;
        }

        // Remembers the target so onConfirmDeleteSystemMessage knows what to remove.
        this.systemMessage = systemMessage;
        showSystemMessagesDeleteDialog = true;
    }

    public void onCancelDeleteSystemMessage() {
        LOGGER.debug("onCancelDeleteSystemMessage()");
        if (!checkUpdateSystemMessagesTab(false)) {
            return;
        }

        showSystemMessagesDeleteDialog = false;
        createNewValidSystemMessage();
    }

    public void onConfirmDeleteSystemMessage() {
        LOGGER.debug("onConfirmDeleteSystemMessage()");
        if (!checkUpdateSystemMessagesTab(false)) {
            return;
        }

        // Only stored messages have an id and need a delete at save time.
        if (systemMessage.getSystemmessageId() != null) {
            systemMessagesToRemove.add(systemMessage.getSystemmessageId());
        }

        // List.remove relies on SystemMessage.equals to find the entry.
        systemMessages.remove(systemMessage);
        showSystemMessagesDeleteDialog = false;
        createNewValidSystemMessage();

        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    public void onSaveSystemMessages() {
        LOGGER.debug("onSaveSystemMessages()");
        if (!checkUpdateSystemMessagesTab(false)) {
            return;
        }
        try {
            // Sends the current list and the pending deletions to the service in one call.
            systemMessageService.syncSystemMessages(systemMessages, systemMessagesToRemove);

            LOGGER.debug("setting update timestamp for system messages");
            // Stores the current time in milliseconds since the epoch as a string, attributed to
            // "system".
            mdmSystemConfiguration.setConfiguration("config.systemmessage.lastUpdateTimeStamp",
                    String.valueOf(new Date().getTime()), "system");

            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        } catch (PersistenceOperationException poe) {
            LOGGER.error("could not save systemMessages", poe);
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        } catch (ObjectNotFoundException e) {
            // Logged at error level without the stack trace; the trace is logged at debug level
            // below.
            LOGGER.error(
                    String.format("%s: %s",
                            "Object could not be deleted. Most likely it has been modified or deleted in the meantime.",
                            e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        } catch (ConcurrentModificationException cme) {
            LOGGER.warn(String.format("%s: %s", "could not save systemMessages", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        } finally {
            // Runs whether or not the save succeeded: pending deletions are cleared and the list
            // is reloaded from the service, so unsaved in-memory changes are discarded after a
            // failed save.
            try {
                systemMessagesToRemove = new ArrayList<Long>();
                systemMessages = systemMessageService.listAllSortedByStartDate();
            } catch (PersistenceOperationException e1) {
                LOGGER.error("could not list system messages - database error", e1);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            }
        }
    }

    /**
     * Requires both the UPDATE_SYSTEM_MESSAGES right and tab visibility; every action in this bean
     * passes false for methodCallByUi.
     */
    public boolean checkUpdateSystemMessagesTab(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("UPDATE_SYSTEM_MESSAGES", methodCallByUi)
                && checkShowSystemMessagesTab();
    }

    public boolean checkShowSystemMessagesTab() {
        return sessionInformation.isMtaWorkingInMtaAccount();
    }

    public List<SystemMessage> getSystemMessages() {
        return systemMessages;
    }

    public void setSystemMessages(List<SystemMessage> systemMessages) {
        this.systemMessages = systemMessages;
    }

    public boolean isShowSystemMessagesEditDialog() {
        return showSystemMessagesEditDialog;
    }

    public boolean isShowSystemMessagesDeleteDialog() {
        return showSystemMessagesDeleteDialog;
    }

    public SystemMessageService getSystemMessageService() {
        return systemMessageService;
    }

    public SystemMessage getSystemMessage() {
        return systemMessage;
    }

    public List<SelectItem> getSystemMessageSeverities() {
        return systemMessageSeverities;
    }

    public Date getMinSelectionDate() {
        return minSelectionDate;
    }

    public String getSystemMessageStartDate() {
        return systemMessageStartDate;
    }

    public void setSystemMessageStartDate(String systemMessageStartDate) {
        this.systemMessageStartDate = systemMessageStartDate;
    }

    public String getSystemMessageEndDate() {
        return systemMessageEndDate;
    }

    public void setSystemMessageEndDate(String systemMessageEndDate) {
        this.systemMessageEndDate = systemMessageEndDate;
    }

    public String getSystemMessageStartTime() {
        return systemMessageStartTime;
    }

    public void setSystemMessageStartTime(String systemMessageStartTime) {
        this.systemMessageStartTime = systemMessageStartTime;
    }

    public String getSystemMessageEndTime() {
        return systemMessageEndTime;
    }

    public void setSystemMessageEndTime(String systemMessageEndTime) {
        this.systemMessageEndTime = systemMessageEndTime;
    }

    public boolean isSystemMessageStartTimePm() {
        return systemMessageStartTimePm;
    }

    public void setSystemMessageStartTimePm(boolean systemMessageStartTimePm) {
        this.systemMessageStartTimePm = systemMessageStartTimePm;
    }

    public boolean isSystemMessageEndTimePm() {
        return systemMessageEndTimePm;
    }

    public void setSystemMessageEndTimePm(boolean systemMessageEndTimePm) {
        this.systemMessageEndTimePm = systemMessageEndTimePm;
    }

}
