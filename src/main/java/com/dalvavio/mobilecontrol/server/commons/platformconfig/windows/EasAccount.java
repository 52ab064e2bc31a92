/*
 * Builds the OMA-DM commands that create, configure or delete an Exchange ActiveSync account on a
 * Windows device, using fields filled by Simple XML deserialization or by the setters.
 * toOmaDmCommands calls one private builder per setting. Each builder returns a command whose node
 * path is PREFIX plus the braced payload UUID plus a setting suffix, so every command addresses
 * the same account subtree. The four content-type builders also read the device OS version and add
 * a Name parameter when it starts with 8.0 or 8.1. toOmaDmRemoveCommands sends a single delete on
 * the account root, so it only reaches the account built earlier if the payload UUID has not
 * changed between the two calls.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommandParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Element;

/**
 * Windows MDM Profile to configure an Exchange Active Sync account
 */
public class EasAccount extends Payload {

    /**
     * Fixed version id for Java serialization; changing it stops previously serialized instances
     * from being read back.
     */
    private static final long serialVersionUID = 147483178032365100L;

    /**
     * Each new instance gets a fresh random UUID in uppercase hex, which later becomes the account
     * node name once wrapped in BRACE_OPEN and BRACE_CLOSE.
     */
    public EasAccount(){
        //In windows we need an UUID (GUID) for the configuration
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
    }

    /**
     * Elements marked required must be present when Simple XML reads the profile. Domain and
     * password may stay null, and toOmaDmCommands then leaves their commands out.
     */
    @Element(required = true)
    private String emailAddress;

    @Element(required = false)
    private String domain;

    @Element(required = true)
    private String accountName;

    @Element(required = false)
    private String password;

    @Element(required = true)
    private String serverName;

    @Element(required = true)
    private String userName;

    /**
     * Primitive fields default to false or 0 when neither XML nor a setter sets them. This flag
     * and the four sync flags are sent to the device as "1" or "0".
     */
    @Element(required = true)
    private boolean useSSL;

    /**
     * Sent as its decimal text through String.valueOf with no range check here, for example 3
     * becomes "3".
     */
    @Element(required = true)
    private int schedule;

    @Element(required = true)
    private int mailAgeFilter;

    @Element(required = true)
    private boolean syncEmail;

    @Element(required = true)
    private boolean syncContacts;

    @Element(required = true)
    private boolean syncCalendar;

    @Element(required = true)
    private boolean syncTask;

    /**
     * Command types used below: most settings use replace, AccountType and UseSSL use add, and
     * removal uses delete.
     */
    private static final String CMD_REPLACE = "replace";
    private static final String CMD_DELETE = "delete";
    private static final String CMD_ADD = "add";
    /**
     * Format given to every parameter that carries a value; the delete parameter gets no format.
     */
    private static final String FORMAT_CHR = "chr";
    /**
     * Wraps the payload UUID the same way the GUID_ content-type constants are wrapped, so a UUID
     * u yields BRACE_OPEN + u + BRACE_CLOSE.
     */
    private static final String BRACE_OPEN = "%7B";
    private static final String BRACE_CLOSE = "%7D";
    /**
     * Sent unchanged as the AccountIcon value.
     */
    private static final String ACCOUNT_ICON_LOCATION = "res://AccountSettingsSharedRes{ScreenResolution}!%s.office.outlook.png";
    private static final String EXCHANGE_VALUE = "Exchange";

    /**
     * Root of every node path. For example, the email node is PREFIX + BRACE_OPEN + uuid +
     * BRACE_CLOSE + "/EmailAddress".
     */
    private static final String PREFIX = "./Vendor/MSFT/ActiveSync/Accounts/";
    private static final String EMAIL_ADDRESS = "/EmailAddress";
    private static final String DOMAIN = "/Domain";
    private static final String ACCOUNT_ICON = "/AccountIcon";
    private static final String ACCOUNT_TYPE = "/AccountType";
    private static final String ACCOUNT_NAME = "/AccountName";
    private static final String PASSWORD = "/Password";
    private static final String SERVER_NAME = "/ServerName";
    private static final String USER_NAME = "/UserName";
    private static final String USE_SSL = "/Options/UseSSL";
    private static final String SCHEDULE = "/Options/Schedule";
    private static final String MAIL_AGE_FILTER = "/Options/MailAgeFilter";
    private static final String LOGGING = "/Options/Logging";
    /**
     * Ends in a slash so a GUID_ constant can be appended directly, followed by GUID_ENABLED or
     * GUID_NAME.
     */
    private static final String CONTENT_TYPE = "/Options/ContentTypes/";

    //Unique sub-nodes representing the types of data that can be managed.
    private static final String GUID_EMAIL = "%7Bc6d47067-6e92-480e-b0fc-4ba82182fac7%7D";
    private static final String GUID_CONTACTS = "%7B0dd8685c-e272-4fcb-9ecf-2ead7ea2497b%7D";
    private static final String GUID_CALENDAR = "%7B4a5d9fe0-f139-4a63-a5a4-4f31ceea02ad%7D";
    private static final String GUID_TASK = "%7B783ae4f6-4c12-4423-8270-66361260d4f1%7D";
    /**
     * Leaf suffixes appended after a content-type GUID, giving for example PREFIX + guid +
     * CONTENT_TYPE + GUID_TASK + "/Enabled".
     */
    private static final String GUID_ENABLED = "/Enabled";
    private static final String GUID_NAME = "/Name";
    //Name attribute is only sent to Windows Phone 8.0 and 8.1 devices

    private static final String GUID_EMAIL_STRING = "Email";
    /**
     * Values written to the legacy Name node; each pairs with the GUID_ constant of the same stem.
     */
    private static final String GUID_CONTACTS_STRING = "Contacts";
    private static final String GUID_CALENDAR_STRING = "Calendar";
    private static final String GUID_TASK_STRING = "Task";

    /**
     * Returns 14 commands, plus one each for a non-null domain and a non-null password, so at most
     * 16. The list order is the order of the add calls. Every command carries one parameter except
     * the content-type ones, which carry one or two.
     */
    @Override
    public List<OmaDmCommand> toOmaDmCommands(Device device) {
        // Built once and passed to every builder so that all node paths name the same account.
        String guid = BRACE_OPEN + getPayloadUUID() + BRACE_CLOSE;
        List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();

        commands.add(getEmailAddressCommand(guid));
        // Only a null domain is skipped; an empty string still produces a Domain command.
        if (domain != null) {
            commands.add(getDomainCommand(guid));
        }
        commands.add(getAccountIconCommand(guid));
        commands.add(getAccountTypeCommand(guid));
        commands.add(getAccountNameCommand(guid));
        if (password != null) {
            commands.add(getPasswordCommand(guid));
        }
        commands.add(getServerNameCommand(guid));
        commands.add(getUserNameCommand(guid));
        commands.add(getUseSSLCommand(guid));
        commands.add(getScheduleCommand(guid));
        commands.add(getMailAgeFilterCommand(guid));
        commands.add(getLoggingCommand(guid));
        // The content-type builders read device.getOs().getVersion(), so a device whose OS or
        // version is null throws NullPointerException here and no list is returned.
        commands.add(getContentTypeEmailCommand(guid, device));
        commands.add(getContentTypeContactsCommand(guid, device));
        commands.add(getContentTypeCalendarCommand(guid, device));
        commands.add(getContentTypeTaskCommand(guid, device));

        return commands;
    }

    /**
     * Produces a single delete command on the account root built from the current payload UUID.
     */
    @Override
    public List<OmaDmCommand> toOmaDmRemoveCommands(Device device) {
        String guid = BRACE_OPEN + getPayloadUUID() + BRACE_CLOSE;
        List<OmaDmCommand> command = new ArrayList<OmaDmCommand>();

        command.add(getRemoveCommand(guid));

        return command;
    }

    /**
     * The node has no setting suffix, so the delete targets the whole account subtree; no format
     * or value is set.
     */
    private OmaDmCommand getRemoveCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        //Initialize
        params[0] = new OmaDmCommandParameter();

        params[0].setNode(PREFIX + guid);
        params[0].setType(CMD_DELETE);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Always emits the Enabled parameter. The Name parameter is added only for legacy versions:
     * for example, "8.1.14219" matches startsWith("8.1") and gives two parameters, while
     * "10.0.10586" gives one.
     */
    private OmaDmCommand getContentTypeTaskCommand(String guid, Device device) {
        boolean legacyCommands = device.getOs().getVersion().startsWith("8.0") || device.getOs().getVersion().startsWith("8.1");
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        //Initialize
        List<OmaDmCommandParameter> params = new ArrayList<OmaDmCommandParameter>();

        OmaDmCommandParameter paramEnabled = new OmaDmCommandParameter();
        paramEnabled.setNode(PREFIX + guid + CONTENT_TYPE + GUID_TASK + GUID_ENABLED);
        paramEnabled.setFormat(FORMAT_CHR);
        paramEnabled.setType(CMD_REPLACE);
        // A true syncTask becomes "1" and false becomes "0"; the node is replaced either way, so
        // disabling is sent explicitly rather than omitted.
        if (syncTask) {
            paramEnabled.setValue("1");
        } else {
            paramEnabled.setValue("0");
        }
        params.add(paramEnabled);

        if (legacyCommands) {
            OmaDmCommandParameter paramName = new OmaDmCommandParameter();
            paramName.setNode(PREFIX + guid + CONTENT_TYPE + GUID_TASK + GUID_NAME);
            paramName.setFormat(FORMAT_CHR);
            paramName.setType(CMD_REPLACE);
            paramName.setValue(GUID_TASK_STRING);

            params.add(paramName);
        }

        // The list is copied to an array sized to its actual count, 1 or 2, which is the form
        // setParameter takes.
        omaDmCmd.setParameter(params.toArray(new OmaDmCommandParameter[params.size()]));

        return omaDmCmd;
    }

    /**
     * Same shape as the task builder but with the calendar GUID, syncCalendar and the Calendar
     * name value.
     */
    private OmaDmCommand getContentTypeCalendarCommand(String guid, Device device) {
        boolean legacyCommands = device.getOs().getVersion().startsWith("8.0") || device.getOs().getVersion().startsWith("8.1");
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        //Initialize
        List<OmaDmCommandParameter> params = new ArrayList<OmaDmCommandParameter>();

        OmaDmCommandParameter paramEnabled = new OmaDmCommandParameter();
        paramEnabled.setNode(PREFIX + guid + CONTENT_TYPE + GUID_CALENDAR + GUID_ENABLED);
        paramEnabled.setFormat(FORMAT_CHR);
        paramEnabled.setType(CMD_REPLACE);
        if (syncCalendar) {
            paramEnabled.setValue("1");
        } else {
            paramEnabled.setValue("0");
        }
        params.add(paramEnabled);

        if (legacyCommands) {
            OmaDmCommandParameter paramName = new OmaDmCommandParameter();
            paramName.setNode(PREFIX + guid + CONTENT_TYPE + GUID_CALENDAR + GUID_NAME);
            paramName.setFormat(FORMAT_CHR);
            paramName.setType(CMD_REPLACE);
            paramName.setValue(GUID_CALENDAR_STRING);
            params.add(paramName);
        }

        omaDmCmd.setParameter(params.toArray(new OmaDmCommandParameter[params.size()]));

        return omaDmCmd;
    }

    /**
     * Same shape as the task builder but with the contacts GUID, syncContacts and the Contacts
     * name value.
     */
    private OmaDmCommand getContentTypeContactsCommand(String guid, Device device) {
        boolean legacyCommands = device.getOs().getVersion().startsWith("8.0") || device.getOs().getVersion().startsWith("8.1");
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        //Initialize
        List<OmaDmCommandParameter> params = new ArrayList<OmaDmCommandParameter>();

        OmaDmCommandParameter paramEnabled = new OmaDmCommandParameter();
        paramEnabled.setNode(PREFIX + guid + CONTENT_TYPE + GUID_CONTACTS + GUID_ENABLED);
        paramEnabled.setFormat(FORMAT_CHR);
        paramEnabled.setType(CMD_REPLACE);
        if (syncContacts) {
            paramEnabled.setValue("1");
        } else {
            paramEnabled.setValue("0");
        }
        params.add(paramEnabled);

        if (legacyCommands) {
            OmaDmCommandParameter paramName = new OmaDmCommandParameter();
            paramName.setNode(PREFIX + guid + CONTENT_TYPE + GUID_CONTACTS + GUID_NAME);
            paramName.setFormat(FORMAT_CHR);
            paramName.setType(CMD_REPLACE);
            paramName.setValue(GUID_CONTACTS_STRING);
            params.add(paramName);
        }

        omaDmCmd.setParameter(params.toArray(new OmaDmCommandParameter[params.size()]));

        return omaDmCmd;
    }

    /**
     * Same shape as the task builder but with the email GUID, syncEmail and the Email name value.
     */
    private OmaDmCommand getContentTypeEmailCommand(String guid, Device device) {
        boolean legacyCommands = device.getOs().getVersion().startsWith("8.0") || device.getOs().getVersion().startsWith("8.1");
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        //Initialize
        List<OmaDmCommandParameter> params = new ArrayList<OmaDmCommandParameter>();

        OmaDmCommandParameter paramEnabled = new OmaDmCommandParameter();
        paramEnabled.setNode(PREFIX + guid + CONTENT_TYPE + GUID_EMAIL + GUID_ENABLED);
        paramEnabled.setFormat(FORMAT_CHR);
        paramEnabled.setType(CMD_REPLACE);
        if (syncEmail) {
            paramEnabled.setValue("1");
        } else {
            paramEnabled.setValue("0");
        }
        params.add(paramEnabled);

        if (legacyCommands) {
            OmaDmCommandParameter paramName = new OmaDmCommandParameter();
            paramName.setNode(PREFIX + guid + CONTENT_TYPE + GUID_EMAIL + GUID_NAME);
            paramName.setFormat(FORMAT_CHR);
            paramName.setType(CMD_REPLACE);
            paramName.setValue(GUID_EMAIL_STRING);
            params.add(paramName);
        }

        omaDmCmd.setParameter(params.toArray(new OmaDmCommandParameter[params.size()]));

        return omaDmCmd;
    }

    /**
     * No field controls this node, so every generated profile sends the same value.
     */
    private OmaDmCommand getLoggingCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        //Initialize
        params[0] = new OmaDmCommandParameter();

        params[0].setNode(PREFIX + guid + LOGGING);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        //Device side logging is always switched off
        params[0].setValue("0");

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Sends mailAgeFilter unchanged as text under Options; any int, including 0 or a negative
     * value, is passed through.
     */
    private OmaDmCommand getMailAgeFilterCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        //Initialize
        params[0] = new OmaDmCommandParameter();

        params[0].setNode(PREFIX + guid + MAIL_AGE_FILTER);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(String.valueOf(mailAgeFilter));

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Sends schedule unchanged as text under Options, in the same way as the mail age filter.
     */
    private OmaDmCommand getScheduleCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        //Initialize
        params[0] = new OmaDmCommandParameter();

        params[0].setNode(PREFIX + guid + SCHEDULE);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(String.valueOf(schedule));

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Uses add rather than the replace used by neighbouring Options nodes; the value is "1" when
     * useSSL is true, else "0".
     */
    private OmaDmCommand getUseSSLCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        //Initialize
        params[0] = new OmaDmCommandParameter();

        params[0].setNode(PREFIX + guid + USE_SSL);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_ADD);
        if(useSSL) {
            params[0].setValue("1");
        } else {
            params[0].setValue("0");
        }

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Sends userName as held; it is a required element, but this method itself adds no null check.
     */
    private OmaDmCommand getUserNameCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        //Initialize
        params[0] = new OmaDmCommandParameter();

        params[0].setNode(PREFIX + guid + USER_NAME);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(userName);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Sends serverName as held under the account node.
     */
    private OmaDmCommand getServerNameCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        //Initialize
        params[0] = new OmaDmCommandParameter();

        params[0].setNode(PREFIX + guid + SERVER_NAME);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(serverName);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Only called when password is non-null, so this builder never sends a null password value.
     */
    private OmaDmCommand getPasswordCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        //Initialize
        params[0] = new OmaDmCommandParameter();

        params[0].setNode(PREFIX + guid + PASSWORD);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(password);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Sends accountName as held under the account node.
     */
    private OmaDmCommand getAccountNameCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        //Initialize
        params[0] = new OmaDmCommandParameter();

        params[0].setNode(PREFIX + guid + ACCOUNT_NAME);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(accountName);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Uses add with the fixed value "Exchange"; no field influences the account type.
     */
    private OmaDmCommand getAccountTypeCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        //Initialize
        params[0] = new OmaDmCommandParameter();

        params[0].setNode(PREFIX + guid + ACCOUNT_TYPE);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_ADD);
        params[0].setValue(EXCHANGE_VALUE);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Always emitted with the same constant value, independent of any field.
     */
    private OmaDmCommand getAccountIconCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        //Initialize
        params[0] = new OmaDmCommandParameter();

        params[0].setNode(PREFIX + guid + ACCOUNT_ICON);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(ACCOUNT_ICON_LOCATION);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Only called when domain is non-null, guarded in toOmaDmCommands.
     */
    private OmaDmCommand getDomainCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        //Initialize
        params[0] = new OmaDmCommandParameter();

        params[0].setNode(PREFIX + guid + DOMAIN);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(domain);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Sends emailAddress as held; it is the first command in the list built by toOmaDmCommands.
     */
    private OmaDmCommand getEmailAddressCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        //Initialize
        params[0] = new OmaDmCommandParameter();

        params[0].setNode(PREFIX + guid + EMAIL_ADDRESS);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(emailAddress);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Setting null here makes toOmaDmCommands omit the Domain command.
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Setting null here makes toOmaDmCommands omit the Password command.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isUseSSL() {
        return useSSL;
    }

    /**
     * The flag is converted to "1" or "0" only when commands are built, so later changes affect
     * the next call.
     */
    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    public int getSchedule() {
        return schedule;
    }

    /**
     * No validation here; the value reaches the device unchanged through getScheduleCommand.
     */
    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public int getMailAgeFilter() {
        return mailAgeFilter;
    }

    /**
     * No validation here; the value reaches the device unchanged through getMailAgeFilterCommand.
     */
    public void setMailAgeFilter(int mailAgeFilter) {
        this.mailAgeFilter = mailAgeFilter;
    }

    public boolean isSyncEmail() {
        return syncEmail;
    }

    /**
     * Controls the Enabled value of the email content type; false still sends an explicit "0".
     */
    public void setSyncEmail(boolean syncEmail) {
        this.syncEmail = syncEmail;
    }

    public boolean isSyncContacts() {
        return syncContacts;
    }

    public void setSyncContacts(boolean syncContacts) {
        this.syncContacts = syncContacts;
    }

    public boolean isSyncCalendar() {
        return syncCalendar;
    }

    public void setSyncCalendar(boolean syncCalendar) {
        this.syncCalendar = syncCalendar;
    }

    public boolean isSyncTask() {
        return syncTask;
    }

    /**
     * Controls the Enabled value of the task content type; false still sends an explicit "0".
     */
    public void setSyncTask(boolean syncTask) {
        this.syncTask = syncTask;
    }
}
