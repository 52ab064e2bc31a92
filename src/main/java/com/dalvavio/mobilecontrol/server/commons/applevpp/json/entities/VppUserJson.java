/*
 * Plain Jackson bean for a VPP user. With no property annotations, each JSON key is matched to the
 * getter and setter of the same name (userId, clientUserIdStr, email, status, inviteUrl), and keys
 * not listed are skipped. Fields stay null when a response leaves them out.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A VPP user as returned by the Apple VPP web service (getUser, getUsers, registerUser,
 * retireUser). Unknown JSON fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VppUserJson {
    private String userId;
    private String clientUserIdStr;
    private String email;
    private String status;
    private String inviteUrl;

    @Override
    public String toString() {
        // Leaves out email and invite URL, printing only the user id, the client user id and the
        // status.
        return "Apple VPP User json [userId=" + this.userId + ", clientUserIdStr=" + this.clientUserIdStr
                + ", status=" + this.status + "]";
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClientUserIdStr() {
        return this.clientUserIdStr;
    }

    public void setClientUserIdStr(String clientUserIdStr) {
        this.clientUserIdStr = clientUserIdStr;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInviteUrl() {
        return this.inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }
}
