// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the JSON fields that the project's code uses are written here.
package com.google.api.services.androidenterprise.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model User of the Google Play EMM API; each @Key field is a JSON member of the same name.
 */
public final class User extends GenericJson {

    /**
     * Unlike the real model, displayName and primaryEmail land only in the GenericJson map.
     */
    @Key
    private String accountIdentifier;

    @Key
    private String accountType;

    @Key
    private String id;

    @Key
    private String managementType;

    public String getAccountIdentifier() {
        return accountIdentifier;
    }

    public User setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
        return this;
    }

    public String getAccountType() {
        return accountType;
    }

    public User setAccountType(String accountType) {
        this.accountType = accountType;
        return this;
    }

    public String getId() {
        return id;
    }

    public User setId(String id) {
        this.id = id;
        return this;
    }

    public String getManagementType() {
        return managementType;
    }

    public User setManagementType(String managementType) {
        this.managementType = managementType;
        return this;
    }
}
