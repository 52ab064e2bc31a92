package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssb;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

/**
 * Secure browser configuration: the allowed domains with their restrictions and the bookmarks
 * (full urls) below them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName("ssb")
public class SsbConfiguration {

    /**
     * The root name "ssb" takes effect only with a mapper that wraps root values. A null list is
     * left out, but an empty one is written as [].
     */
    @JsonProperty(value = "domains", required = false)
    protected List<DomainItem> domains;

    @JsonProperty(value = "bookmarks", required = false)
    protected List<BookmarkItem> bookmarks;

    public List<DomainItem> getDomains() {
        return domains;
    }

    public void setDomains(List<DomainItem> domains) {
        this.domains = domains;
    }

    public List<BookmarkItem> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(List<BookmarkItem> bookmarks) {
        this.bookmarks = bookmarks;
    }

    /**
     * One allowed domain. The restrict flags are primitives: an absent key reads as false.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class DomainItem {

        @JsonProperty(value = "url", required = true)
        protected String url;

        /**
         * Never null, so NON_NULL always writes this flag, even when it is false.
         */
        @JsonProperty(value = "restrictCopyPaste", required = false)
        protected boolean restrictCopyPaste;

        @JsonProperty(value = "restrictOpenWith", required = false)
        protected boolean restrictOpenWith;

        @JsonProperty(value = "restrictSavePassword", required = false)
        protected boolean restrictSavePassword;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isRestrictCopyPaste() {
            return restrictCopyPaste;
        }

        public void setRestrictCopyPaste(boolean restrictCopyPaste) {
            this.restrictCopyPaste = restrictCopyPaste;
        }

        public boolean isRestrictOpenWith() {
            return restrictOpenWith;
        }

        public void setRestrictOpenWith(boolean restrictOpenWith) {
            this.restrictOpenWith = restrictOpenWith;
        }

        public boolean isRestrictSavePassword() {
            return restrictSavePassword;
        }

        public void setRestrictSavePassword(boolean restrictSavePassword) {
            this.restrictSavePassword = restrictSavePassword;
        }
    }

    /**
     * A bookmark url with an optional name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class BookmarkItem {

        @JsonProperty(value = "name", required = false)
        protected String name;

        /**
         * Required, as in DomainItem; a null name is left out when written.
         */
        @JsonProperty(value = "url", required = true)
        protected String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
