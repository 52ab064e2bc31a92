/*
 * Chrome web filtering section that adds one flag, filterCategorizedContent, to SmSecWebfiltering.
 */
package com.dalvavio.mobilecontrol.server.commons.chrome.security;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecWebfiltering;

public class SecurityWebfilteringChrome extends SmSecWebfiltering {

    @JsonProperty(value = "filterCategorizedContent", required = false, defaultValue = "true")
    protected Boolean filterCategorizedContent;

    /**
     * Jackson builds the object through this constructor before it sets any fields. Because of
     * that, JSON without filterCategorizedContent reads as true, while an explicit null stores
     * null.
     */
    public SecurityWebfilteringChrome() {
        filterCategorizedContent = true;
    }

    public Boolean getFilterCategorizedContent() {
        return filterCategorizedContent;
    }

    public void setFilterCategorizedContent(Boolean filterCategorizedContent) {
        this.filterCategorizedContent = filterCategorizedContent;
    }

}
