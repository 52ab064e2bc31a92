/*
 * Maps one cached since-modified token string per row of table vppmtokencache, keyed by an
 * embedded id that pairs a request kind with a token hash. The named query deletes every row for
 * one hash in a single statement.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "vppmtokencache")
@NamedQueries({
        // Matches on the hash part of the embedded id only, so a hash stored for both LICENSES and
        // USERS loses both rows.
        @NamedQuery(name = SinceModifiedTokenForRequest.NQ_DELETE_BY_STOKEN_HASH,
                query = "DELETE FROM SinceModifiedTokenForRequest t WHERE t.id.sTokenHash=:sTokenHash"),
})
public class SinceModifiedTokenForRequest extends Base implements HasId {

    private static final long serialVersionUID = 2283461135024269446L;

    public static final String NQ_DELETE_BY_STOKEN_HASH = "SinceModifiedTokenForRequest.delete_by_stoken_hash";

    // Being embedded, both key columns live in this table, and rows are told apart by the key's
    // equals and hashCode.
    @EmbeddedId
    private SinceModifiedTokenForRequestPK id;

    private String sinceModifiedToken;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Apple VPP SinceModifiedTokenForRequest [");
        sb.append(" id=");
        sb.append(id);
        sb.append(", sinceModifiedToken=");
        sb.append(sinceModifiedToken);
        sb.append(" ]");
        return sb.toString();
    }

    public String getSinceModifiedToken() {
        return sinceModifiedToken;
    }

    public void setSinceModifiedToken(String sinceModifiedToken) {
        this.sinceModifiedToken = sinceModifiedToken;
    }

    @Override
    public SinceModifiedTokenForRequestPK getId() {
        return id;
    }

    public void setId(SinceModifiedTokenForRequestPK id) {
        this.id = id;
    }
}
