/*
 * Names the keys of the [email] profile section: one address, then an incoming server and an
 * outgoing server, each described by protocol, address, port, login and password. PARAM_ constants
 * name parameters, and VALUE_ constants are the accepted texts for the two protocol parameters.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface EMailParameterKeys {

    // keys for profile parameter in group [email]
    public static final String SECTION_TYPE_EMAIL = "email";
    /**
     * Interface fields are implicitly public static final, and as compile-time constants their
     * text is copied into each class that uses them, so changing a key means rebuilding those
     * classes too.
     */
    public static final String PARAM_EMAIL_ADDRESS = "emailAddress";
    public static final String PARAM_EMAIL_INCOMING_PROTOCOL = "incomingProtocol";
    /**
     * The incoming protocol offers two values, pop3 and imap; the outgoing protocol offers only
     * smtp.
     */
    public static final String VALUE_EMAIL_INCOMING_PROTOCOL_POP3 = "pop3";       // value
    public static final String VALUE_EMAIL_INCOMING_PROTOCOL_IMAP = "imap";       // value
    public static final String PARAM_EMAIL_INCOMING_SERVER_ADRESS = "incomingServerAddress";
    public static final String PARAM_EMAIL_INCOMING_SERVER_PORT = "incomingServerPort";
    public static final String PARAM_EMAIL_INCOMING_SERVER_LOGIN = "incomingServerLogin";
    public static final String PARAM_EMAIL_INCOMING_SERVER_PASSWORD = "incomingServerPassword";
    public static final String PARAM_EMAIL_OUTGOING_PROTOCOL = "outgoingProtocol";
    public static final String VALUE_EMAIL_OUTGOING_PROTOCOL_SMTP = "smtp";       // value
    public static final String PARAM_EMAIL_OUTGOING_SERVER_ADDRESS = "outgoingServerAddress";
    public static final String PARAM_EMAIL_OUTGOING_SERVER_PORT = "outgoingServerPort";
    public static final String PARAM_EMAIL_OUTGOING_SERVER_LOGIN = "outgoingServerLogin";
    public static final String PARAM_EMAIL_OUTGOING_SERVER_PASSWORD = "outgoingServerPassword";

}
