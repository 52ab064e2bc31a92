/*
 * Immutable principal carrying the identity of one login: the user, customer and role ids, login
 * time, the password change flag, a shortened user name and an LDAP DN. All fields are set once in
 * the constructor. Equality and hashing use only name, userId and customerId. Two instances that
 * differ only in role, login date or the other fields therefore compare equal.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.login;

import java.io.Serializable;
import java.security.Principal;
import java.util.Date;
import java.util.Objects;

/**
 * Caller principal of a logged in admin or ssp user. The name is the login name
 * "user[@]customer"; the other fields carry what the session needs about the login.
 */
public class SMCPrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 1L;

    private final Long userId;

    private final String name;

    private final Long customerId;

    private final Long roleId;

    private final Date loginDate;

    private final boolean passwordChangeNeeded;

    private final String shortenedUsername;

    private final String ldapDn;

    public SMCPrincipal(Long userId, String name, Long customerId, Long roleId, Date loginDate,
            boolean passwordChangeNeeded, String shortenedUsername, String ldapDn) {
        this.userId = userId;
        this.name = name;
        this.customerId = customerId;
        this.roleId = roleId;
        this.loginDate = loginDate;
        this.passwordChangeNeeded = passwordChangeNeeded;
        this.shortenedUsername = shortenedUsername;
        this.ldapDn = ldapDn;
    }

    @Override
    public String getName() {
        return name;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public Long getRoleId() {
        return roleId;
    }

    public Date getLoginDate() {
        return loginDate;
    }

    public boolean isPasswordChangeNeeded() {
        return passwordChangeNeeded;
    }

    public String getShortenedUsername() {
        return shortenedUsername;
    }

    public String getLdapDn() {
        return ldapDn;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so hashCode stays consistent with it; null values
        // are allowed.
        return Objects.hash(name, userId, customerId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class must match, so a subclass instance never equals a plain SMCPrincipal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SMCPrincipal other = (SMCPrincipal) obj;
        return Objects.equals(name, other.name) && Objects.equals(userId, other.userId)
                && Objects.equals(customerId, other.customerId);
    }

    @Override
    public String toString() {
        // Only the login name, without any ids.
        return name;
    }
}
