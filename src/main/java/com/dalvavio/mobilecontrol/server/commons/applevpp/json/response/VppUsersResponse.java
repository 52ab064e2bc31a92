/*
 * Response body carrying a list of VppUserJson entries with the shared status fields; toString
 * prints how many users there are, not the users themselves.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.VppUserJson;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VppUsersResponse extends Response {

    private List<VppUserJson> users;

    public void setUsers( List<VppUserJson> users ) {
        this.users = users;
    }

    public List<VppUserJson> getUsers() {
        return users;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "Apple VPP VppUsersResponse [" );
        // This reads the field directly rather than calling getUsers, so overriding getUsers would
        // not change the count. A null list prints as #users=0.
        sb.append( "#users=" + ( this.users != null ? this.users.size() : 0 ) );
        sb.append( ", status=" + getStatus() );
        sb.append( ", errorNumber=" + getErrorNumber() );
        sb.append( "]" );
        return sb.toString();
    }
}
