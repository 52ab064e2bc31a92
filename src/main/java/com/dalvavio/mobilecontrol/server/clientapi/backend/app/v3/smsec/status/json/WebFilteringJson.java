/*
 * Jackson-bound data holder for a list of web filtering entries received in an app status payload.
 * The outer object wraps a single "items" array, and each entry holds a quarantine timestamp, the
 * URL, threat identifier, name, type and link, and the action taken. Both levels skip JSON keys
 * they do not declare. The code holds no logic beyond accessors and toString output for logging.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.WebFilteringAction;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.WebFilteringType;

import java.util.List;

/**
 * Extra keys sent by newer clients are dropped instead of failing the parse of the whole status
 * request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebFilteringJson {

    /**
     * Declared required in the mapping. The field keeps null when nothing sets it, so callers
     * iterating it must handle null.
     */
    @JsonProperty(value = "items", required = true)
    private List<WebFilteringItemJson> items;

    @Override
    public String toString() {
        // List.toString calls each item's toString, so logging this object prints every entry in
        // full.
        return "WebFilteringJson [items=" + this.items + "]";
    }

    /**
     * @return the items
     */
    public List<WebFilteringItemJson> getItems() {

        return this.items;
    }

    /**
     * @param items
     *         the items to set
     */
    public void setItems(List<WebFilteringItemJson> items) {

        this.items = items;
    }

    /**
     * Static nested class, because Jackson cannot instantiate a non-static inner class without an
     * enclosing instance.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class WebFilteringItemJson {
        /**
         * Primitive long, so an item built without this value holds 0, never null.
         */
        @JsonProperty(value = "addedToQuarantineDate", required = true)
        private long addedToQuarantineDate;

        @JsonProperty("url")
        private String url;
        @JsonProperty("threatId")
        private String threatId;
        @JsonProperty("threatName")
        private String threatName;
        /**
         * The enum types decide which JSON strings are accepted for this field.
         */
        @JsonProperty("threatType")
        private WebFilteringType threatType;

        @JsonProperty("threatLink")
        private String threatLink;
        @JsonProperty("action")
        private WebFilteringAction action;

        @Override
        public String toString() {
            // The split literal "," + " threatId" still yields ", threatId", keeping the separator
            // format used by the other fields.
            return "WebFilteringItemJson [addedToQuarantineDate=" + this.addedToQuarantineDate + ", url=" + this.url +
                    "," + " threatId=" + this.threatId + ", threatName=" + this.threatName + ", threatType=" +
                    this.threatType + ", threatLink=" + this.threatLink + ", action=" + this.action + "]";
        }

        /**
         * @return the addedToQuarantineDate
         */
        public long getAddedToQuarantineDate() {

            return this.addedToQuarantineDate;
        }

        /**
         * @param addedToQuarantineDate
         *         the addedToQuarantineDate to set
         */
        public void setAddedToQuarantineDate(long addedToQuarantineDate) {

            this.addedToQuarantineDate = addedToQuarantineDate;
        }

        /**
         * @return the url
         */
        public String getUrl() {

            return this.url;
        }

        /**
         * @param url
         *         the url to set
         */
        public void setUrl(String url) {

            this.url = url;
        }

        /**
         * @return the threatId
         */
        public String getThreatId() {

            return this.threatId;
        }

        /**
         * @param threatId
         *         the threatId to set
         */
        public void setThreatId(String threatId) {

            this.threatId = threatId;
        }

        /**
         * @return the threatName
         */
        public String getThreatName() {

            return this.threatName;
        }

        /**
         * @param threatName
         *         the threatName to set
         */
        public void setThreatName(String threatName) {

            this.threatName = threatName;
        }

        /**
         * @return the threatType
         */
        public WebFilteringType getThreatType() {

            return this.threatType;
        }

        /**
         * @param threatType
         *         the threatType to set
         */
        public void setThreatType(WebFilteringType threatType) {

            this.threatType = threatType;
        }

        /**
         * @return the threatLink
         */
        public String getThreatLink() {

            return this.threatLink;
        }

        /**
         * @param threatLink
         *         the threatLink to set
         */
        public void setThreatLink(String threatLink) {

            this.threatLink = threatLink;
        }

        /**
         * @return the action
         */
        public WebFilteringAction getAction() {

            return this.action;
        }

        /**
         * @param action
         *         the action to set
         */
        public void setAction(WebFilteringAction action) {

            this.action = action;
        }
    }
}
