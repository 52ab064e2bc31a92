/*
 * Request body for the licenses of one asset identified by adamId, optionally limited by an
 * assignedOnly flag. It is the only request here that passes both batchToken and
 * sinceModifiedToken to the base class. After construction, only assignedOnly can be changed.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LicensesRequest extends Request {

    private String adamId;
    private boolean assignedOnly;

    public LicensesRequest() {}

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "Apple VPP LicensesRequest [" );
        sb.append( ", adamId=" + this.adamId );
        sb.append( ", assignedOnly=" + this.assignedOnly );
        sb.append( "]" );
        return sb.toString();
    }

    /**
     * The argument order differs from the base constructor: adamId sits between sToken and
     * batchToken, so swapping two of these String arguments still compiles.
     */
    public LicensesRequest( String sToken, String adamId, String batchToken, String sinceModifiedToken,
                            boolean assignedOnly ) {
        super( sToken, batchToken, sinceModifiedToken );
        this.adamId = adamId;
        this.assignedOnly = assignedOnly;
    }

    public String getAdamId() {
        return adamId;
    }

    public boolean isAssignedOnly() {
        return assignedOnly;
    }

    /**
     * Changing this after construction changes the assignedOnly value the request carries.
     */
    public void setAssignedOnly( boolean assignedOnly ) {
        this.assignedOnly = assignedOnly;
    }
}
