/*
 * Response body holding two lists of ManageLicenseResult, one for associations and one for
 * disassociations, each with its own getter and setter. toString prints both lists in full through
 * the entries' own toString. Unlike the other subclasses, it leaves out status and errorNumber.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ManageLicenseResult;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ManageLicensesResponse extends Response {

    private List<ManageLicenseResult> associations;
    private List<ManageLicenseResult> disassociations;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "Apple VPP ManageLicensesResponse [" );
        // A null list prints as "null" here, not as a count, unlike the list responses.
        sb.append( ", associations=" + associations );
        sb.append( ", disassociations=" + disassociations );
        sb.append( "]" );
        return sb.toString();
    }

    public List<ManageLicenseResult> getAssociations() {
        return associations;
    }

    public List<ManageLicenseResult> getDisassociations() {
        return disassociations;
    }

    public void setDisassociations( List<ManageLicenseResult> disassociations ) {
        this.disassociations = disassociations;
    }

    public void setAssociations( List<ManageLicenseResult> associations ) {
        this.associations = associations;
    }
}
