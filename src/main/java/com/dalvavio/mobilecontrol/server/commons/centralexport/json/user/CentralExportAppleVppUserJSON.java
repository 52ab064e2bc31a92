/*
 * Copies the Apple VPP details of a user into a plain export object. When the user has no linked
 * AppleVppUser, the factory returns null, so callers get no object at all rather than an empty
 * one. The invitation state, invite URL, managed Apple ID and client user id string are copied
 * field by field.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.user;

import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.util.Date;

public class CentralExportAppleVppUserJSON {
    private String clientUserIdStr;
    private String inviteUrl;
    private boolean invited;
    private Date invitationDate;
    private String managedAppleId;

    public static CentralExportAppleVppUserJSON fromEntity(User user) {
        // This null result is stored as-is in CentralExportUserJSON.appleVppUser, so readers of
        // the export must expect the field to be absent.
        if (user.getAppleVppUser() == null) {
            return null;
        }
        AppleVppUser appleVppUser = user.getAppleVppUser();
        CentralExportAppleVppUserJSON appleVppUserJSON = new CentralExportAppleVppUserJSON();
        appleVppUserJSON.setClientUserIdStr(appleVppUser.getClientUserIdStr());
        appleVppUserJSON.setInvitationDate(appleVppUser.getInvitationDate());
        appleVppUserJSON.setInvited(appleVppUser.isInvited());
        appleVppUserJSON.setInvitationDate(appleVppUser.getInvitationDate());
        appleVppUserJSON.setInviteUrl(appleVppUser.getInviteUrl());
        appleVppUserJSON.setManagedAppleId(appleVppUser.getManagedAppleId());
        return appleVppUserJSON;
    }

    //GETTERS_AND_SETTERS
    public String getClientUserIdStr() {
        return clientUserIdStr;
    }

    public void setClientUserIdStr(String clientUserIdStr) {
        this.clientUserIdStr = clientUserIdStr;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public Date getInvitationDate() {
        return invitationDate;
    }

    public void setInvitationDate(Date invitationDate) {
        this.invitationDate = invitationDate;
    }

    public String getManagedAppleId() {
        return managedAppleId;
    }

    public void setManagedAppleId(String managedAppleId) {
        this.managedAppleId = managedAppleId;
    }

    @Override
    public String toString() {
        // Only clientUserIdStr is printed. The invite URL, managed Apple ID and invitation details
        // stay out of the log text.
        return "CentralExportAppleVppUserJSON [clientUserIdStr=" + clientUserIdStr + "]";
    }
}
