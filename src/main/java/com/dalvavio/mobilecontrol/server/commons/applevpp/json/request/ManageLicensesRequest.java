/*
 * Request body that associates and disassociates licenses of one asset in a single call. The
 * constructor sends each identifier list to one field chosen by an AssociationType and a
 * DisassociationType, and leaves the other list fields null. The getters expose every field, so
 * only the chosen ones carry data. Both paging tokens are always null, and toString prints every
 * list, including the null ones.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.AssociationType;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.DisassociationType;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ManageLicensesRequest extends Request {

    private String adamIdStr;
    private String pricingParam;

    /**
     * After construction at most one of these two associate lists is non-null, depending on the
     * AssociationType passed in.
     */
    private List<String> associateClientUserIdStrs;
    private List<String> associateSerialNumbers;

    /**
     * After construction at most one of these three disassociate lists is non-null, depending on
     * the DisassociationType passed in.
     */
    private List<String> disassociateLicenseIdStrs;
    private List<String> disassociateSerialNumbers;
    private List<String> disassociateClientUserIdStrs;

    public ManageLicensesRequest() {}

    public ManageLicensesRequest( String sToken, String adamId, String pricingParam, AssociationType at,
                                  DisassociationType dt, List<String> associateList, List<String> disassociateList ) {
        super( sToken, null, null );
        this.adamIdStr = adamId;
        this.pricingParam = pricingParam;
        // Switching on a null AssociationType or DisassociationType throws NullPointerException,
        // so both types are required even when one side has no work. Passing a null list to addAll
        // also throws, so an empty list must be passed instead.
        switch ( at ) {
            case CLIENT_USER_ID_STR:
                this.associateClientUserIdStrs = new ArrayList<>();
                // The identifiers are copied into a new ArrayList, so later changes to the
                // caller's list do not change this request.
                this.associateClientUserIdStrs.addAll( associateList );
                break;

            case SERIAL_NUMBER:
                this.associateSerialNumbers = new ArrayList<>();
                this.associateSerialNumbers.addAll( associateList );
                break;
        }

        // Example: dt = LICENSE_ID with ["a", "b"] fills only disassociateLicenseIdStrs with those
        // two strings; the serial-number and client-user lists stay null.
        switch ( dt ) {
            case CLIENT_USER_ID_STR:
                this.disassociateClientUserIdStrs = new ArrayList<>();
                this.disassociateClientUserIdStrs.addAll( disassociateList );
                break;

            case LICENSE_ID:
                this.disassociateLicenseIdStrs = new ArrayList<>();
                this.disassociateLicenseIdStrs.addAll( disassociateList );
                break;

            case SERIAL_NUMBER:
                this.disassociateSerialNumbers = new ArrayList<>();
                this.disassociateSerialNumbers.addAll( disassociateList );
                break;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "Apple VPP ManageLicensesRequest [" );
        sb.append( ", adamIdStr=" + this.adamIdStr );
        sb.append( ", pricingParam=" + this.pricingParam );
        sb.append( ", associateClientUserIdStrs=" + this.associateClientUserIdStrs );
        sb.append( ", associateSerialNumbers=" + this.associateSerialNumbers );
        sb.append( ", disassociateLicenseIdStrs=" + this.disassociateLicenseIdStrs );
        sb.append( ", disassociateSerialNumbers=" + this.disassociateSerialNumbers );
        sb.append( ", disassociateClientUserIdStrs=" + this.disassociateClientUserIdStrs );
        sb.append( "]" );
        return sb.toString();
    }

    public String getAdamIdStr() {
        return adamIdStr;
    }

    public String getPricingParam() {
        return pricingParam;
    }

    public List<String> getAssociateClientUserIdStrs() {
        return associateClientUserIdStrs;
    }

    public List<String> getAssociateSerialNumbers() {
        return associateSerialNumbers;
    }

    public List<String> getDisassociateLicenseIdStrs() {
        return disassociateLicenseIdStrs;
    }

    public List<String> getDisassociateSerialNumbers() {
        return disassociateSerialNumbers;
    }

    public List<String> getDisassociateClientUserIdStrs() {
        return disassociateClientUserIdStrs;
    }
}
