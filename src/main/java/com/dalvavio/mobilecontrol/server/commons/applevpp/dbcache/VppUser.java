/*
 * Maps one cached VPP user of table vppusercache, keyed by clientUserIdStr plus sTokenHash, so
 * each account keeps its own users. fromJson converts a VppUserJson for a given account into a new
 * entity, and the two named queries select or bulk-delete all users of one account. The licenses
 * list is not stored and is only present when a caller sets it.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.VppUserJson;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

/**
 * DB representation of a VPP user.
 *
 */
@Entity
@Table(name = "vppusercache")
@NamedQueries({
    // Both queries filter only on id.sTokenHash; the delete runs as bulk JPQL and bypasses any
    // VppUser already loaded in the persistence context, while VppLicenseDAO removes users of
    // other accounts through the Criteria API instead.
    @NamedQuery(
            name = VppUser.NQ_SELECT_ALL_FOR_STOKEN_HASH,
            query = "select this from VppUser this" +
                    " where this.id.sTokenHash=:sTokenHash")
    ,
    @NamedQuery(
            name = VppUser.NQ_DELETE_BY_STOKEN_HASH,
        query = "DELETE FROM VppUser vu" +
                " WHERE vu.id.sTokenHash=:sTokenHash")
    ,
})
public class VppUser extends Base implements HasId {

    private static final long serialVersionUID = -6771945170594016590L;

    public static final String NQ_SELECT_ALL_FOR_STOKEN_HASH = "VppUser.selectAllForStokenHash";
    public static final String NQ_DELETE_BY_STOKEN_HASH = "VppUser.delete_by_stoken_hash";

    // Status values known to this class; no query here tests them, and the status column accepts
    // any non-null string.
    public static final String STATUS_REGISTERED = "Registered";
    public static final String STATUS_ASSOCIATED = "Associated";
    public static final String STATUS_RETIRED = "Retired";

    // Key of clientUserIdStr and sTokenHash; here clientUserIdStr lives only in the key, unlike
    // VppLicense where it is a plain column.
    @EmbeddedId
    private VppUserPK id ;

    @Column(name = "userid")
    private String userId;

    @Column(name = "email")
    private String email;

    @Column(name = "status", nullable = false)
    @NotNull
    private String status;

    @Column(name = "inviteurl")
    private String inviteUrl;

    /** this list is not persisted, but can be filled by the inquiry of the licenses assigned to the user */
    @Transient
    private List<VppLicense> licenses;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Apple VPP User [");

        sb.append("id=" + id);
        sb.append(", userId=" + userId);
        sb.append(", email=" + AdditionalStringUtils.obfuscate(email));
        sb.append(", status=" + status);
        sb.append(", inviteUrl=" + inviteUrl);

        sb.append("]");
        return sb.toString();
    }

    /**
     * Create a new VppUser from the given json representation
     * @param json the json representation of the user
     * @param sTokenHash the hash of the vpp account's sToken
     * @return the new VppUser
     */
    public static VppUser fromJson(VppUserJson json, String sTokenHash) {
        // clientUserIdStr from the JSON goes into the key rather than a field; licenses stays
        // null, as do insertedBy and insertDate from Base.
        VppUser newVppUser = new VppUser();

        newVppUser.setEmail(json.getEmail());
        newVppUser.setInviteUrl(json.getInviteUrl());
        newVppUser.setStatus(json.getStatus());
        newVppUser.setUserId(json.getUserId());

        VppUserPK id = new VppUserPK();
        id.setClientUserIdStr(json.getClientUserIdStr());
        id.setsTokenHash(sTokenHash);

        newVppUser.setId(id);

        return newVppUser;
    }

    @Override
    public VppUserPK getId() {
        return id;
    }

    public void setId(VppUserPK id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    // Returns null until setLicenses is called, since the field is neither persisted nor
    // initialised.
    public List<VppLicense> getLicenses() {
        return licenses;
    }

    public void setLicenses(List<VppLicense> licenses) {
        this.licenses = licenses;
    }

}
