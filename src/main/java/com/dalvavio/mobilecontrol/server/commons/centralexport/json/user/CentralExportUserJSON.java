/*
 * Builds an export snapshot of one user. The common name, email and last-login fields are copied
 * first. Then the concrete subtype decides how login, userGroups and guid are filled. User
 * properties are flattened into a list of key/value records, and any Apple VPP data is attached
 * through CentralExportAppleVppUserJSON. Each snapshot gets its own random uuid, so repeated
 * exports of the same user are not linked by uuid.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.user;

import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserProperty;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CentralExportUserJSON {
    private String uuid;
    private String displayName;
    private String firstName;
    private String lastName;
    private String email;
    private Date lastLoginDate;
    private List<CentralExportPropertyJSON> userProperties;
    private CentralExportAppleVppUserJSON appleVppUser;
    private String login;
    private List<String> userGroups;
    private String guid;


    public static CentralExportUserJSON fromEntity(User user) {
        CentralExportUserJSON userJSON = new CentralExportUserJSON();
        userJSON.setUuid(UUID.randomUUID().toString());
        userJSON.setDisplayName(user.getDisplayName());
        userJSON.setFirstName(user.getFirstName());
        userJSON.setLastName(user.getLastName());
        userJSON.setEmail(StringUtils.trim(StringUtils.lowerCase(user.getEmail())));
        userJSON.setLastLoginDate(user.getLastLoginDate());

        // Only InternalUser and ExternalUser fill login. Any other User subtype leaves login,
        // userGroups and guid null.
        if (user instanceof InternalUser) {
            InternalUser internalUser = (InternalUser) user;
            userJSON.setLogin(internalUser.getLoginName());

            // The group names are listed in the order the user's group collection iterates.
            List<String> userGroups = internalUser
                    .getGroups()
                    .stream()
                    .map(InternalUserGroup::getName)
                    .collect(Collectors.toList());

            userJSON.setUserGroups(userGroups);
        } else if (user instanceof ExternalUser) {
            ExternalUser externalUser = (ExternalUser) user;
            userJSON.setLogin(externalUser.getUserName());
            // The guid keeps only ASCII letters, digits and hyphens. For example, "{AB12-cd}"
            // becomes "AB12-cd".
            userJSON.setGuid(externalUser.getGuid().replaceAll("[^0-9a-zA-Z-]", ""));
        }
        // An empty property map gives an empty list, not null. The order of the list follows the
        // map's iteration order.
        List<CentralExportPropertyJSON> userProperties = new ArrayList<>();
        for (Map.Entry<String, UserProperty> propEntry : user.getUserProperties().entrySet()) {
            CentralExportPropertyJSON propertyJSON = new CentralExportPropertyJSON();
            propertyJSON.setKey(propEntry.getKey());
            // Only the value of each UserProperty is exported, keyed by its map key.
            propertyJSON.setValue(propEntry.getValue().getValue());
            userProperties.add(propertyJSON);
        }
        userJSON.setUserProperties(userProperties);

        // This is null when the user has no Apple VPP link.
        userJSON.setAppleVppUser(CentralExportAppleVppUserJSON.fromEntity(user));
        return userJSON;
    }

    //GETTERS_AND_SETTERS
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public List<CentralExportPropertyJSON> getUserProperties() {
        return userProperties;
    }

    public void setUserProperties(List<CentralExportPropertyJSON> userProperties) {
        this.userProperties = userProperties;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public CentralExportAppleVppUserJSON getAppleVppUser() {
        return appleVppUser;
    }

    public void setAppleVppUser(CentralExportAppleVppUserJSON appleVppUser) {
        this.appleVppUser = appleVppUser;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public List<String> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(List<String> userGroups) {
        this.userGroups = userGroups;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public String toString() {
        // The display name, email and login go through the AdditionalStringUtils helper. First
        // name, last name, properties and last-login date are not printed, and appleVppUser prints
        // only its clientUserIdStr.
        return "CentralExportUserJSON [uuid=" + uuid + ", displayName=" + AdditionalStringUtils.obfuscate(displayName) + ", email=" +
                AdditionalStringUtils.obfuscate(email) + ", appleVppUser=" + appleVppUser + ", login=" + AdditionalStringUtils.obfuscate(login) +
                ", userGroups=" + userGroups + ", guid=" + guid + "]";
    }
}
