/*
 * Response body carrying a single VppUserJson plus the shared status fields; toString embeds the
 * user through its own toString.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.VppUserJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VppUserResponse extends Response {

    private VppUserJson user;

    public void setUser( VppUserJson user ) {
        this.user = user;
    }

    public VppUserJson getUser() {
        return user;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "Apple VPP VppUserResponse [" );
        // Whatever VppUserJson's toString prints ends up in this string; a null user prints as
        // user=null.
        sb.append( "user=" + this.user );
        sb.append( ", status=" + getStatus() );
        sb.append( ", errorNumber=" + getErrorNumber() );
        sb.append( "]" );
        return sb.toString();
    }
}
