/*
 * Carries the outcome of an LDAP login attempt: whether the credentials were accepted and,
 * depending on the constructor used, the entry's guid or its dn and username, with the fields the
 * chosen constructor does not set left null.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.login;

public class LdapAuthenticationResult {
    private boolean authenticated;
    private String guid;
    private String dn;
    private String username;

    public LdapAuthenticationResult(boolean authenticated, String dn, String username) {
        this.authenticated = authenticated;
        this.dn = dn;
        this.username = username;
    }

    /**
     * The form returned by AdminLoginBean.authenticateLdapUser, whose caller compares this guid
     * with the stored user's guid.
     */
    public LdapAuthenticationResult(boolean authenticated, String guid) {
        this.authenticated = authenticated;
        this.guid = guid;
    }

    /**
     * Used when no directory entry was found, so getGuid returns null.
     */
    public LdapAuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }


    public boolean isAuthenticated() {
        return authenticated;
    }

    public String getGuid() {
        return guid;
    }

    public String getDn() {
        return dn;
    }

    public String getUsername() {
        return username;
    }
}
