/*
 * Response body carrying a list of LicenseJson entries with the shared status fields from
 * Response. Unlike AssetsResponse it has no setter for its list. toString prints a count instead
 * of the entries.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.LicenseJson;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LicensesResponse extends Response {

    private List<LicenseJson> licenses;

    public List<LicenseJson> getLicenses() {
        return licenses;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "Apple VPP LicensesResponse [" );
        // A null licenses list prints as #licenses=0, the same as an empty list.
        sb.append( "#licenses=" + ( getLicenses() != null ? getLicenses().size() : 0 ) );
        sb.append( ", status=" + getStatus() );
        sb.append( ", errorNumber=" + getErrorNumber() );
        sb.append( "]" );
        return sb.toString();
    }
}
