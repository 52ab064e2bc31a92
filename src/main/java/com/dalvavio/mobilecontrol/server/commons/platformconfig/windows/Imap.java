/*
 * Describes one email account as an XML-bound payload and turns it into OMA DM commands for a
 * Windows device. Values come in through the Simple XML annotated fields or through the setters.
 * toOmaDmCommands builds one single-parameter replace command per setting. Each command's node is
 * ./Vendor/MSFT/EMAIL2/, then the brace-wrapped payload UUID, then a setting suffix.
 * toOmaDmRemoveCommands builds one delete command for that same account node. Both paths build the
 * node from getPayloadUUID(), which the constructor fills, so install and removal only match while
 * that UUID is unchanged.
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
 * The Simple framework fills the fields from XML. An element marked required=true must be present
 * when deserializing. An absent optional element leaves its field at the Java default: null for
 * strings, false for booleans.
 */
public class Imap extends Payload {

    /**
     * Kept fixed so serialized instances stay readable after compatible class changes; without it
     * Java computes a value from the class shape.
     */
    private static final long serialVersionUID = -2091191968354163320L;

    /* XML properties */
    @Element(required = true)
    private String authName;
    /**
     * getAuthRequiredCommand always sends this, even when false, as the string "1" or "0".
     */
    @Element(required = true)
    private boolean authRequired;
    /**
     * Optional; when null, toOmaDmCommands leaves the AUTHSECRET command out of the install list.
     */
    @Element(required = false)
    private String authSecret;
    @Element(required = false)
    private String domain;
    /**
     * Like the other optional strings, this is sent only when non-null, as the raw string it
     * holds, with no parsing or range check. An empty string is still non-null and is therefore
     * sent.
     */
    @Element(required = false)
    private String dwnDay;
    /**
     * Required strings like this one are sent by toOmaDmCommands without any null check in this
     * class.
     */
    @Element(required = true)
    private String incomingServerNameAndPort;
    @Element(required = false)
    private String scheduleEmail;
    @Element(required = false)
    private String maxAttachmentSize;
    @Element(required = false)
    private String senderName;
    @Element(required = true)
    private String outgoingServerAndPort;
    @Element(required = true)
    private String replyEmailAddress;
    @Element(required = true)
    private String emailServiceName;
    @Element(required = true)
    private String serviceType;
    @Element(required = false)
    private String maxRetrieveMessageSize;
    @Element(required = false)
    private String serverDeleteAction;
    @Element(required = false)
    private String cellularOnly;
    @Element(required = false)
    private String syncingContentTypes;
    /**
     * Optional boolean. If the element is absent it stays false, and getIncomingServerSslCommand
     * still sends "0", because both SSL commands are unconditional.
     */
    @Element(required = false)
    private boolean incomingServerSsl;
    /**
     * Same rule as incomingServerSsl: an absent element means false and a sent value of "0".
     */
    @Element(required = false)
    private boolean outgoingServerSsl;

    /* Static properties */
    /**
     * Command type replace.
     */
    private static final String CMD_REPLACE = "replace";
    /**
     * Command type delete.
     */
    private static final String CMD_DELETE = "delete";
    /**
     * Format type chr.
     */
    private static final String FORMAT_CHR = "chr";

    /**
     * Represents a {.
     */
    private static final String BRACE_OPEN = "%7B";
    /**
     * Represents a }.
     */
    private static final String BRACE_CLOSE = "%7D";
    /**
     * Outlook account icon.
     */
    private static final String ACCOUNT_ICON_LOCATION = "res://AccountSettingsSharedRes{ScreenResolution}!%s.office.outlook.png";
    /**
     * Prefix.
     */
    private static final String PREFIX = "./Vendor/MSFT/EMAIL2/";
    /**
     * Domain.
     */
    private static final String DOMAIN = "/DOMAIN";
    /**
     * Account icon.
     */
    private static final String ACCOUNT_ICON = "/ACCOUNTICON";
    /**
     * Account type.
     */
    private static final String ACCOUNT_TYPE = "/ACCOUNTTYPE";
    /**
     * Account type Email.
     */
    private static final String ACCOUNT_TYPE_EMAIL = "Email";
    /**
     * Auth name.
     */
    private static final String AUTH_NAME = "/AUTHNAME";
    /**
     * Auth required.
     */
    private static final String AUTH_REQUIRED = "/AUTHREQUIRED";
    /**
     * Auth secret.
     */
    private static final String AUTH_SECRET = "/AUTHSECRET";
    /**
     * Download days.
     */
    private static final String DOWNLOAD_DAYS = "/DWNDAY";
    /**
     * Incoming server and port.
     */
    private static final String INCOMING_SERVER_AND_PORT = "/INSERVER";
    /**
     * Email schedule.
     */
    private static final String SCHEDULE_EMAIL = "/LINGER";
    /**
     * Max attachment size.
     */
    private static final String KEEPMAX = "/KEEPMAX";
    /**
     * Sender name.
     */
    private static final String NAME = "/NAME";
    /**
     * Outgoing server and port.
     */
    private static final String OUTGOING_SERVER_AND_PORT = "/OUTSERVER";
    /**
     * Reply email address.
     */
    private static final String REPLY_EMAIL_ADDRESS = "/REPLYADDR";
    /**
     * Email service name.
     */
    private static final String EMAIL_SERVICE_NAME = "/SERVICENAME";
    /**
     * Service type.
     */
    private static final String SERVICE_TYPE = "/SERVICETYPE";
    /**
     * Maximum retrieve message size.
     */
    private static final String MAX_RETRIEVE_MESSAGE_SIZE = "/RETRIEVE";
    /**
     * Server delete action.
     */
    private static final String SERVER_DELETE_ACTION = "/SERVERDELETEACTION";
    /**
     * Cellular only.
     */
    private static final String CELLULAR_ONLY = "/CELLULARONLY";
    /**
     * Syncing content types.
     */
    private static final String SYNCING_CONTENT_TYPES = "/SYNCINGCONTENTTYPES";
    /**
     * Incoming server SSL.
     */
    private static final String INCOMING_SERVER_SSL = "/TAGPROPS/8128000B";
    /**
     * Outgoing server SSL.
     */
    private static final String OUTGOING_SERVER_SSL = "/TAGPROPS/812C000B";


    /**
     * Each new instance gets a fresh random UUID. The UUID becomes the account's node segment, so
     * two instances built here address different account nodes.
     */
    public Imap() {
        //set the payload uuid
        String uuid = UUID.randomUUID().toString().toUpperCase();
        // UUID.toString() gives lower-case hex; this is upper-cased before storing, so a UUID
        // ending in "ab12" appears in every node path as "AB12".
        this.setPayloadUUID(uuid);
    }

    /**
     * Builds the install list in a fixed order. Twelve commands are always present, then up to
     * nine optional ones whose source field is non-null, so the list holds 12 to 21 commands.
     */
    @Override
    public List<OmaDmCommand> toOmaDmCommands(Device device) {
        // The UUID is wrapped in %7B and %7D, the percent-encoded braces. For payload UUID U,
        // every node becomes ./Vendor/MSFT/EMAIL2/%7BU%7D plus a suffix such as /AUTHNAME.
        String guid = BRACE_OPEN + this.getPayloadUUID() + BRACE_CLOSE;

        List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();
        // The twelve unconditional commands come first. Their values come from constants, the
        // three booleans, or required fields.
        commands.add(getAccountIconCommand(guid));
        commands.add(getAccountTypeCommand(guid));
        commands.add(getAuthNameCommand(guid));
        commands.add(getAuthRequiredCommand(guid));
        commands.add(getIncomingServerNameAndPortCommand(guid));
        commands.add(getOutgoingServerAndPortCommand(guid));
        commands.add(getReplyEmailAddressCommand(guid));
        commands.add(getEmailServiceNameCommand(guid));
        commands.add(getServiceTypeCommand(guid));
        commands.add(getSyncingContentTypesCommand(guid));
        commands.add(getIncomingServerSslCommand(guid));
        commands.add(getOutgoingServerSslCommand(guid));
        // Optional commands follow in this order, and a null field skips its command. A payload
        // with only required values gives exactly 12 commands. Adding domain and senderName gives
        // 14, with DOMAIN placed before NAME.
        if (this.authSecret != null) {
            commands.add(getAuthSecretCommand(guid));
        }
        if (this.domain != null) {
            commands.add(getDomainCommand(guid));
        }
        if (this.dwnDay != null) {
            commands.add(getDwnDayCommand(guid));
        }
        if (this.scheduleEmail != null) {
            commands.add(getScheduleEmailCommand(guid));
        }
        if (this.maxAttachmentSize != null) {
            commands.add(getMaxAttachmentSizeCommand(guid));
        }
        if (this.senderName != null) {
            commands.add(getSenderNameCommand(guid));
        }
        if (this.maxRetrieveMessageSize != null) {
            commands.add(getMaxRetrieveMessageSizeCommand(guid));
        }
        if (this.serverDeleteAction != null) {
            commands.add(getServerDeleteActionCommand(guid));
        }
        if (this.cellularOnly != null) {
            commands.add(getCellularOnlyCommand(guid));
        }
        return commands;
    }

    /**
     * Removal ignores which settings were sent and always returns a one-element list.
     */
    @Override
    public List<OmaDmCommand> toOmaDmRemoveCommands(Device device) {
        // Built exactly as in toOmaDmCommands, so the delete hits the installed account node only
        // if the payload UUID has not changed since install.
        String guid = BRACE_OPEN + this.getPayloadUUID() + BRACE_CLOSE;

        List<OmaDmCommand> command = new ArrayList<OmaDmCommand>();
        command.add(getRemoveCommand(guid));
        return command;
    }

    /**
     * A single delete on the account's root node, which is the parent path of every leaf the
     * install commands write. Unlike the replace builders, it sets neither a format nor a value.
     */
    private OmaDmCommand getRemoveCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid);
        params[0].setType(CMD_DELETE);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Each replace builder here follows one pattern: a command holding a one-element parameter
     * array, a node of PREFIX plus guid plus suffix, format chr, type replace, then the value.
     * This one sends the icon location constant unchanged.
     */
    private OmaDmCommand getAccountIconCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + ACCOUNT_ICON);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(ACCOUNT_ICON_LOCATION);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Sends the constant Email as the account type for every payload of this class.
     */
    private OmaDmCommand getAccountTypeCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + ACCOUNT_TYPE);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(ACCOUNT_TYPE_EMAIL);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * The value is taken straight from authName, a required XML element, with no transformation.
     */
    private OmaDmCommand getAuthNameCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + AUTH_NAME);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.authName);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Encodes the boolean as a character value: authRequired true gives "1" and false gives "0".
     */
    private OmaDmCommand getAuthRequiredCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + AUTH_REQUIRED);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        if (this.authRequired) {
            params[0].setValue("1");
        } else {
            params[0].setValue("0");
        }

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Reached only when authSecret is non-null; the secret goes as-is into the command value.
     */
    private OmaDmCommand getAuthSecretCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + AUTH_SECRET);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.authSecret);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Reached only when domain is non-null; the value goes under the DOMAIN suffix.
     */
    private OmaDmCommand getDomainCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + DOMAIN);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.domain);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * dwnDay is sent unchanged under the DWNDAY suffix, and only when non-null.
     */
    private OmaDmCommand getDwnDayCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + DOWNLOAD_DAYS);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.dwnDay);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Required; the combined string is passed through as one value, with no splitting into host
     * and port here.
     */
    private OmaDmCommand getIncomingServerNameAndPortCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + INCOMING_SERVER_AND_PORT);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.incomingServerNameAndPort);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * scheduleEmail is written under the LINGER suffix, so the field name and node name differ;
     * keep that pairing if either is renamed.
     */
    private OmaDmCommand getScheduleEmailCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + SCHEDULE_EMAIL);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.scheduleEmail);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * maxAttachmentSize is written under the KEEPMAX suffix; the field name and node name differ
     * here as well.
     */
    private OmaDmCommand getMaxAttachmentSizeCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + KEEPMAX);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.maxAttachmentSize);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * senderName goes under NAME, not SERVICENAME; SERVICENAME belongs to emailServiceName.
     */
    private OmaDmCommand getSenderNameCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + NAME);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.senderName);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Required; outgoingServerAndPort is passed through as one string under OUTSERVER.
     */
    private OmaDmCommand getOutgoingServerAndPortCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + OUTGOING_SERVER_AND_PORT);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.outgoingServerAndPort);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Required; the reply address is sent under REPLYADDR exactly as configured.
     */
    private OmaDmCommand getReplyEmailAddressCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + REPLY_EMAIL_ADDRESS);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.replyEmailAddress);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Required; emailServiceName is written under SERVICENAME.
     */
    private OmaDmCommand getEmailServiceNameCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + EMAIL_SERVICE_NAME);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.emailServiceName);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Required; serviceType is passed through under SERVICETYPE with no check against a set of
     * values.
     */
    private OmaDmCommand getServiceTypeCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + SERVICE_TYPE);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.serviceType);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * maxRetrieveMessageSize maps to the RETRIEVE suffix and is sent only when non-null.
     */
    private OmaDmCommand getMaxRetrieveMessageSizeCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + MAX_RETRIEVE_MESSAGE_SIZE);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.maxRetrieveMessageSize);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Reached only when serverDeleteAction is non-null; its string is sent unchanged.
     */
    private OmaDmCommand getServerDeleteActionCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + SERVER_DELETE_ACTION);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.serverDeleteAction);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Reached only when cellularOnly is non-null. The field is a string, so it is sent as given
     * rather than mapped to "1" or "0" like the booleans.
     */
    private OmaDmCommand getCellularOnlyCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + CELLULAR_ONLY);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.cellularOnly);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Always in the install list; its value is a literal string, the same for every payload.
     */
    private OmaDmCommand getSyncingContentTypesCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + SYNCING_CONTENT_TYPES);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue("0xffffffff");

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Unlike the single-segment suffixes, this suffix has two levels: TAGPROPS, then a property
     * segment. The value is "1" or "0" from incomingServerSsl.
     */
    private OmaDmCommand getIncomingServerSslCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + INCOMING_SERVER_SSL);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        if (this.incomingServerSsl) {
            params[0].setValue("1");
        } else {
            params[0].setValue("0");
        }

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }
    /**
     * Same "1"/"0" encoding as the incoming SSL builder, under its own TAGPROPS node, driven by
     * outgoingServerSsl.
     */
    private OmaDmCommand getOutgoingServerSslCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + OUTGOING_SERVER_SSL);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        if (this.outgoingServerSsl) {
            params[0].setValue("1");
        } else {
            params[0].setValue("0");
        }

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    public String getAuthName() {
        return authName;
    }

    /**
     * Nothing in this class rejects null here; the value flows straight into the AUTHNAME command.
     */
    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public String getAuthSecret() {
        return authSecret;
    }

    /**
     * Setting null drops AUTHSECRET from the next list that toOmaDmCommands builds.
     */
    public void setAuthSecret(String authSecret) {
        this.authSecret = authSecret;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Setting null drops the DOMAIN command from the next install list.
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDwnDay() {
        return dwnDay;
    }

    public void setDwnDay(String dwnDay) {
        this.dwnDay = dwnDay;
    }

    public String getIncomingServerNameAndPort() {
        return incomingServerNameAndPort;
    }

    public void setIncomingServerNameAndPort(String incomingServerNameAndPort) {
        this.incomingServerNameAndPort = incomingServerNameAndPort;
    }

    public String getScheduleEmail() {
        return scheduleEmail;
    }

    public void setScheduleEmail(String scheduleEmail) {
        this.scheduleEmail = scheduleEmail;
    }

    public String getMaxAttachmentSize() {
        return maxAttachmentSize;
    }

    public void setMaxAttachmentSize(String maxAttachmentSize) {
        this.maxAttachmentSize = maxAttachmentSize;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getOutgoingServerAndPort() {
        return outgoingServerAndPort;
    }

    /**
     * Stores into outgoingServerAndPort, the field that getOutgoingServerAndPortCommand reads.
     */
    public void setOutgoingServerAndPort(String outcomingServerAndPort) {
        this.outgoingServerAndPort = outcomingServerAndPort;
    }

    public String getReplyEmailAddress() {
        return replyEmailAddress;
    }

    public void setReplyEmailAddress(String replyEmailAddress) {
        this.replyEmailAddress = replyEmailAddress;
    }

    public String getEmailServiceName() {
        return emailServiceName;
    }

    public void setEmailServiceName(String emailServiceName) {
        this.emailServiceName = emailServiceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getMaxRetrieveMessageSize() {
        return maxRetrieveMessageSize;
    }

    public void setMaxRetrieveMessageSize(String maxRetrieveMessageSize) {
        this.maxRetrieveMessageSize = maxRetrieveMessageSize;
    }

    public String getServerDeleteAction() {
        return serverDeleteAction;
    }

    public void setServerDeleteAction(String serverDeleteAction) {
        this.serverDeleteAction = serverDeleteAction;
    }

    public String getCellularOnly() {
        return cellularOnly;
    }

    public void setCellularOnly(String cellularOnly) {
        this.cellularOnly = cellularOnly;
    }

    public String getSyncingContentTypes() {
        return syncingContentTypes;
    }

    public void setSyncingContentTypes(String syncingContentTypes) {
        this.syncingContentTypes = syncingContentTypes;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    /**
     * Either value is sent; false still produces an AUTHREQUIRED command carrying "0".
     */
    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public boolean isIncomingServerSsl() {
        return incomingServerSsl;
    }

    /**
     * Read only when toOmaDmCommands runs, so a change affects lists built afterwards and not ones
     * already returned.
     */
    public void setIncomingServerSsl(boolean incomingServerSsl) {
        this.incomingServerSsl = incomingServerSsl;
    }

    public boolean isOutgoingServerSsl() {
        return outgoingServerSsl;
    }

    /**
     * Read only when toOmaDmCommands runs. The commands store a "1" or "0" string, so lists built
     * earlier keep their old value.
     */
    public void setOutgoingServerSsl(boolean outgoingServerSsl) {
        this.outgoingServerSsl = outgoingServerSsl;
    }

}
