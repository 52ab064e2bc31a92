/*
 * The kinds of Chrome policy, each carrying a message key for its display text.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy;

/**
 * Chrome policy type enumeration
 */
public enum ChromePolicyType {
    CHROME_SECURITY( "config_general_createChromeSecurityPolicy" ),
    UNKNOWN( "transition_states_unknown" );
    ;

    /**
     * Set once per constant in the constructor and only read through getMessageKey.
     */
    private String messageKey;

    ChromePolicyType( String messageKey ) {
        this.messageKey = messageKey;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
