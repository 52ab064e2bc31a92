/*
 * Composite primary key pairing the request kind with a token hash, both in not-null columns. Its
 * equals and hashCode compare both fields null-safely, and the persistence provider relies on them
 * to match a found or merged entity to its stored row, so two keys are equal only when kind and
 * hash both match. The no-argument constructor lets the provider create instances.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Primary key for a {@link SinceModifiedTokenForRequest}.
 */
@Embeddable
public class SinceModifiedTokenForRequestPK implements Serializable {

    private static final long serialVersionUID = 6729956392459003980L;

    /**
     * Stored as a string through the auto-applied enum converter.
     */
    @Column(nullable = false, name = "sincemodifiedtokenrequest")
    private SinceModifiedTokenRequest sinceModifiedTokenRequest;

    @Column(nullable = false, name = "stokenhash")
    private String sTokenHash;

    public SinceModifiedTokenForRequestPK() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Apple VPP SinceModifiedTokenForRequest PK [");
        sb.append(" sinceModifiedTokenRequest=");
        sb.append(sinceModifiedTokenRequest);
        sb.append(", sTokenHash=");
        sb.append(sTokenHash);
        sb.append(" ]");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Standard 31-multiplier combination; with both fields null the result goes 1, then 31*1+0
        // = 31, then 31*31+0 = 961, and equal keys always give equal values.
        result = prime
                * result
                + ((sinceModifiedTokenRequest == null) ? 0
                : sinceModifiedTokenRequest.hashCode());
        result = prime * result
                + ((sTokenHash == null) ? 0 : sTokenHash.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SinceModifiedTokenForRequestPK other = (SinceModifiedTokenForRequestPK) obj;
        // A null field equals only a null field, consistent with the zero hash used for null
        // above.
        if (sinceModifiedTokenRequest == null) {
            if (other.sinceModifiedTokenRequest != null) {
                return false;
            }
        } else if (!sinceModifiedTokenRequest
                .equals(other.sinceModifiedTokenRequest)) {
            return false;
        }
        if (sTokenHash == null) {
            if (other.sTokenHash != null) {
                return false;
            }
        } else if (!sTokenHash.equals(other.sTokenHash)) {
            return false;
        }
        return true;
    }

    public SinceModifiedTokenRequest getSinceModifiedTokenRequest() {
        return sinceModifiedTokenRequest;
    }

    public void setSinceModifiedTokenRequest(
            SinceModifiedTokenRequest sinceModifiedTokenRequest) {
        this.sinceModifiedTokenRequest = sinceModifiedTokenRequest;
    }

    public String getsTokenHash() {
        return sTokenHash;
    }

    public void setsTokenHash(String sTokenHash) {
        this.sTokenHash = sTokenHash;
    }
}
