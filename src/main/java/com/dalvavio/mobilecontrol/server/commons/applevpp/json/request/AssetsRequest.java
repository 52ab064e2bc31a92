/*
 * Request body for listing assets: it carries sToken, an optional batchToken and a flag asking for
 * license counts, and always leaves the base sinceModifiedToken null.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetsRequest extends Request {

    private boolean includeLicenseCounts;

    public AssetsRequest() {}

    public AssetsRequest( String sToken, boolean includeLicenseCounts, String batchToken ) {
        super( sToken, batchToken, null );
        this.includeLicenseCounts = includeLicenseCounts;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "Apple VPP AssetsRequest [" );
        // Only the flag is printed; sToken and batchToken do not appear in this string.
        sb.append( ", includeLicenseCounts=" + this.includeLicenseCounts );
        sb.append( "]" );
        return sb.toString();
    }

    public boolean isIncludeLicenseCounts() {
        return includeLicenseCounts;
    }
}
