/*
 * Base response holding the batchToken and sinceModifiedToken paging values and the numeric status
 * and errorNumber. Every subclass adds its own payload field and overrides toString. The
 * no-argument constructor and the setters allow the fields to be filled one at a time.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Response {

    private String batchToken;
    private String sinceModifiedToken;

    /**
     * These are primitive ints, so an instance that was never given them reads 0 rather than null.
     */
    private int status;
    private int errorNumber;

    public Response() { }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "Apple VPP VppUsersResponse [" );
        sb.append( ", status=" + getStatus() );
        sb.append( ", errorNumber=" + getErrorNumber() );
        sb.append( "]" );
        return sb.toString();
    }

    public String getBatchToken() {
        return batchToken;
    }

    public void setBatchToken( String batchToken ) {
        this.batchToken = batchToken;
    }

    public String getSinceModifiedToken() {
        return sinceModifiedToken;
    }

    public void setSinceModifiedToken( String sinceModifiedToken ) {
        this.sinceModifiedToken = sinceModifiedToken;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus( int status ) {
        this.status = status;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public void setErrorNumber( int errorNumber ) {
        this.errorNumber = errorNumber;
    }
}
