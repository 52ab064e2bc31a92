/*
 * Turns Microsoft Graph user JSON, read with the javax.json API, into user objects. fromJsonArray
 * walks the array and hands each element to fromJsonObj, which creates an empty instance and lets
 * initUser copy seven string properties out of the object. There are no setters, so values change
 * only through initUser, and fields parsed this way are never null.
 */
package com.dalvavio.mobilecontrol.server.commons.azure.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonArray;
import javax.json.JsonObject;

/**
 * Read-only view of a Microsoft Graph user, parsed from the users resource.
 */
public class AzureUser implements Serializable {
    private static final long serialVersionUID = 4183622907534170813L;

    private static final String JSON_VALUE_ID = "id";
    private static final String JSON_VALUE_DISPLAY_NAME = "displayName";
    private static final String JSON_VALUE_MAIL = "mail";
    private static final String JSON_VALUE_GIVEN_NAME = "givenName";
    private static final String JSON_VALUE_SURNAME = "surname";
    private static final String JSON_VALUE_USER_PRINCIPAL_NAME = "userPrincipalName";
    private static final String JSON_VALUE_USER_TYPE = "userType";

    private String id;
    private String displayName;
    private String mail;
    private String givenName;
    private String surname;
    private String userPrincipalName;
    private String userType;

    /**
     * An instance made only with this constructor keeps every field null, unlike one built by
     * fromJsonObj.
     */
    public AzureUser() {

    }

    public static List<AzureUser> fromJsonArray(JsonArray arr) {
        if (arr == null) {
            throw new IllegalArgumentException("JsonArray must not be null");
        }
        List<AzureUser> resultList = new ArrayList<>();
        // getJsonObject casts each element, so an array holding anything but objects ends in a
        // ClassCastException; an empty array gives an empty list.
        for (int i = 0; i < arr.size(); i++) {
            resultList.add(fromJsonObj(arr.getJsonObject(i)));
        }
        return resultList;
    }

    /**
     * A null obj is not checked here and fails with a NullPointerException inside initUser.
     */
    public static AzureUser fromJsonObj(JsonObject obj) {
        AzureUser fromJson = new AzureUser();
        fromJson.initUser(obj);
        return fromJson;
    }

    // Missing or null values become empty strings, like in Group.
    void initUser(JsonObject obj) {
        // getString also falls back to the default when the value is not a JSON string, such as a
        // number, so a non-string id reads as empty.
        id = obj.getString(JSON_VALUE_ID, "");
        displayName = obj.getString(JSON_VALUE_DISPLAY_NAME, "");
        mail = obj.getString(JSON_VALUE_MAIL, "");
        givenName = obj.getString(JSON_VALUE_GIVEN_NAME, "");
        surname = obj.getString(JSON_VALUE_SURNAME, "");
        userPrincipalName = obj.getString(JSON_VALUE_USER_PRINCIPAL_NAME, "");
        userType = obj.getString(JSON_VALUE_USER_TYPE, "");
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMail() {
        return mail;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getSurname() {
        return surname;
    }

    public String getUserPrincipalName() {
        return userPrincipalName;
    }

    public String getUserType() {
        return userType;
    }

    @Override
    public String toString() {
        return "AzureUser [id=" + id + ", displayName=" + displayName + ", userPrincipalName=" + userPrincipalName + ", userType=" + userType + "]";
    }
}
