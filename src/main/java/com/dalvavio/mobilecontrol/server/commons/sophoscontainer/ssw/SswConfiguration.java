/*
 * Models the ssw settings block that Jackson reads from and writes to JSON: a minimum passphrase
 * length, a list of storage provider entries, and a map that catches every other top-level key.
 * When reading, keys that match no declared property pass through the any-setter into that map.
 * When writing, the any-getter emits each map entry as a top-level key again, so unrecognised
 * string settings survive a round trip. replaceProvider swaps one entry object for another by
 * identity, which pairs with the ProviderData copy constructor to change an entry without touching
 * the original.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The root name is used only when the mapper wraps or unwraps root values; despite ignoreUnknown,
 * unmatched keys reach the any-setter below rather than being dropped.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
@JsonInclude (JsonInclude.Include.NON_NULL)
@JsonRootName("ssw")
public class SswConfiguration {

    // Jackson enforces required only for creator parameters, not for setter- or field-bound
    // properties like this one and providers, so both can still be null after a read.
    @JsonProperty (value = "passphraseMinimumLength", required = true)
    private Integer passphraseMinimumLength;

    @JsonProperty (value = "providers", required = true)
    private List<ProviderData> providers;


    // Starts empty, and its entries reach JSON only through the any-getter and any-setter below.
    protected Map<String, String> customCorporateDocumentsProperties = new HashMap<String, String>();

    public SswConfiguration() {
    }

    // Stores both arguments as given, so the list stays shared with the caller and replaceProvider
    // later writes into it.
    public SswConfiguration(Integer passphraseMinimumLength, List<ProviderData> providers) {
        this.passphraseMinimumLength = passphraseMinimumLength;
        this.providers = providers;
    }

    public Integer getPassphraseMinimumLength() {
        return passphraseMinimumLength;
    }

    public void setPassphraseMinimumLength(Integer passphraseMinimumLength) {
        this.passphraseMinimumLength = passphraseMinimumLength;
    }

    public List<ProviderData> getProviders() {
        return providers;
    }

    public void setProviders(List<ProviderData> providers) {
        this.providers = providers;
    }

    /**
     * Puts updated in place of old in the provider list and returns updated.
     */
    public ProviderData replaceProvider(ProviderData old, ProviderData updated) {
        // ProviderData does not override equals, so this matches old by identity.
        Collections.replaceAll(providers, old, updated);
        // updated is returned whether or not old was found; if old was found, every occurrence was
        // swapped. A null providers list, or a list that rejects set(), makes the call above
        // throw.
        return updated;
    }

    @JsonIgnoreProperties (ignoreUnknown = true)
    @JsonInclude (JsonInclude.Include.NON_NULL)
    public enum ProviderDataIdentifier {
        // ProviderData.identifier is a plain String, so nothing here checks it against these
        // constants.
        dropbox, corpdoc, egnyte, genericwebdav1, genericwebdav2, genericwebdav3, googledrive, local, mediacenter,
        onedrive, box, securelocal
    }

    @JsonIgnoreProperties (ignoreUnknown = true)
    @JsonInclude (JsonInclude.Include.NON_NULL)
    public static class ProviderData {
        @JsonProperty (value = "identifier", required = true)
        private String identifier;
        @JsonProperty (value = "enable", required = true)
        private Boolean enable;
        @JsonProperty (value = "offline", required = true)
        private Boolean offline;
        @JsonProperty (value = "clipboard", required = true)
        private Boolean clipboard;
        @JsonProperty (value = "openWithPlain", required = true)
        private Boolean openWithPlain;
        @JsonProperty (value = "openWithEncrypted", required = true)
        private Boolean openWithEncrypted;
        @JsonProperty (value = "url", required = false)
        private String url;
        @JsonProperty (value = "user", required = false)
        private String user;
        @JsonProperty (value = "password", required = false)
        private String password;
        @JsonProperty (value = "uploadFolder", required = false)
        private String uploadFolder;
        @JsonProperty (value = "displayname", required = false)
        private String displayName;

        public ProviderData() {
        }

        public ProviderData(String identifier,
                            Boolean enable,
                            Boolean offline,
                            Boolean clipboard,
                            Boolean openWithPlain,
                            Boolean openWithEncrypted,
                            String url,
                            String user,
                            String password,
                            String uploadFolder,
                            String displayName) {
            this.identifier = identifier;
            this.enable = enable;
            this.offline = offline;
            this.clipboard = clipboard;
            this.openWithPlain = openWithPlain;
            this.openWithEncrypted = openWithEncrypted;
            this.url = url;
            this.user = user;
            this.password = password;
            this.uploadFolder = uploadFolder;
            this.displayName = displayName;
        }

        // Copies each field through the source's getters; because String and Boolean are
        // immutable, the copy can be changed without affecting the source, and a null source
        // throws NullPointerException.
        public ProviderData(ProviderData providerData) {
            this.identifier = providerData.getIdentifier();
            this.enable = providerData.getEnable();
            this.offline = providerData.getOffline();
            this.clipboard = providerData.getClipboard();
            this.openWithPlain = providerData.getOpenWithPlain();
            this.openWithEncrypted = providerData.getOpenWithEncrypted();
            this.url = providerData.getUrl();
            this.user = providerData.getUser();
            this.password = providerData.getPassword();
            this.uploadFolder = providerData.getUploadFolder();
            this.displayName = providerData.getDisplayName();
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public Boolean getEnable() {
            return enable;
        }

        public void setEnable(Boolean enable) {
            this.enable = enable;
        }

        public Boolean getOffline() {
            return offline;
        }

        public void setOffline(Boolean offline) {
            this.offline = offline;
        }

        public Boolean getClipboard() {
            return clipboard;
        }

        public void setClipboard(Boolean clipboard) {
            this.clipboard = clipboard;
        }

        public Boolean getOpenWithPlain() {
            return openWithPlain;
        }

        public void setOpenWithPlain(Boolean openWithPlain) {
            this.openWithPlain = openWithPlain;
        }

        public Boolean getOpenWithEncrypted() {
            return openWithEncrypted;
        }

        public void setOpenWithEncrypted(Boolean openWithEncrypted) {
            this.openWithEncrypted = openWithEncrypted;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getUploadFolder() {
            return uploadFolder;
        }

        public void setUploadFolder(String uploadFolder) {
            this.uploadFolder = uploadFolder;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }

    @JsonAnyGetter
    public Map<String, String> getCustomCorporateDocumentsProperties() {
        // Returns the live map, not a copy, so changes the caller makes go straight into this
        // object and into the next JSON write.
        return this.customCorporateDocumentsProperties;
    }

    @JsonAnySetter
    public void setCustomCorporateDocumentsProperty(String name, String value) {
        // Called once per unmatched key, so a repeated key overwrites the earlier value; a JSON
        // object or array value cannot bind to String and fails the read.
        this.customCorporateDocumentsProperties.put(name, value);
    }

    public void setAllCustomCorporateDocumentsProperties(Map<String, String> allCustomCorporateDocumentProps) {
        // Keeps the caller's map itself, so later puts land in it, and they throw if that map is
        // unmodifiable or null; as a public one-argument setter it is also bound to a key named
        // allCustomCorporateDocumentsProperties.
        this.customCorporateDocumentsProperties = allCustomCorporateDocumentProps;
    }
}
