/*
 * Holds the SMS filtering section of smsec: a list of domain Url entries. The list is null until
 * set, and NON_NULL then omits the key.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.Url;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName("smsfiltering")
public class SmSecSmsFiltering {

    @JsonProperty(value = "domains", required = false )
    protected List< Url > domains;

    /**
     * Returns the stored list reference, or null if it was never set.
     */
    public List<Url> getDomains() {
        return domains;
    }

    public void setDomains(List<Url> domains) {
        this.domains = domains;
    }
}
