// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the JSON fields that the project's code uses are written here.
package com.google.api.services.androidenterprise.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model AdministratorWebTokenSpec of the Google Play EMM API; each @Key field is a JSON member of the same name.
 */
public final class AdministratorWebTokenSpec extends GenericJson {

    /**
     * Unlike the library model, this stub has no typed managedConfigurations or zeroTouch fields.
     */
    @Key
    private String parent;

    @Key
    private AdministratorWebTokenSpecPlaySearch playSearch;

    @Key
    private AdministratorWebTokenSpecPrivateApps privateApps;

    @Key
    private AdministratorWebTokenSpecStoreBuilder storeBuilder;

    @Key
    private AdministratorWebTokenSpecWebApps webApps;

    public String getParent() {
        return parent;
    }

    public AdministratorWebTokenSpec setParent(String parent) {
        this.parent = parent;
        return this;
    }

    public AdministratorWebTokenSpecPlaySearch getPlaySearch() {
        return playSearch;
    }

    public AdministratorWebTokenSpec setPlaySearch(AdministratorWebTokenSpecPlaySearch playSearch) {
        this.playSearch = playSearch;
        return this;
    }

    public AdministratorWebTokenSpecPrivateApps getPrivateApps() {
        return privateApps;
    }

    public AdministratorWebTokenSpec setPrivateApps(AdministratorWebTokenSpecPrivateApps privateApps) {
        this.privateApps = privateApps;
        return this;
    }

    public AdministratorWebTokenSpecStoreBuilder getStoreBuilder() {
        return storeBuilder;
    }

    public AdministratorWebTokenSpec setStoreBuilder(AdministratorWebTokenSpecStoreBuilder storeBuilder) {
        this.storeBuilder = storeBuilder;
        return this;
    }

    public AdministratorWebTokenSpecWebApps getWebApps() {
        return webApps;
    }

    public AdministratorWebTokenSpec setWebApps(AdministratorWebTokenSpecWebApps webApps) {
        this.webApps = webApps;
        return this;
    }
}
