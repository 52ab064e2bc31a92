/*
 * Request body carrying a single clientUserIdStr alongside sToken, with both paging tokens null;
 * toString prints only the client user ID.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VppUserRequest extends Request {

    private String clientUserIdStr;

    public VppUserRequest() {}

    /**
     * Both paging tokens are fixed to null, so this request cannot carry a batchToken.
     */
    public VppUserRequest( String sToken, String clientUserIdStr ) {
        super( sToken, null, null );
        this.clientUserIdStr = clientUserIdStr;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "Apple VPP VppUserRequest [" );
        sb.append( ", clientUserIdStr=" + this.clientUserIdStr );
        sb.append( "]" );
        return sb.toString();
    }

    public String getClientUserIdStr() {
        return clientUserIdStr;
    }
}
