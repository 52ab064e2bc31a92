/*
 * Maps one cached VPP license row of table vpplicensecache to a JPA entity keyed by license id
 * plus sTokenHash, so licenses of several accounts sit side by side. fromJson turns a LicenseJson
 * for an account into a new, unsaved entity, which VppLicenseDAO.merge persists after removing any
 * row with the same key. VppLicenseDAO runs most of the named queries declared here through their
 * NQ_ constants. The three indexes match their usual filters: account with adamId and serial
 * number, account with user and adamId, and serial number with status.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.LicenseJson;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * A representation of a single Apple VPP license returned from a backend inquiry.
 *
 */
@Entity
@Table(name = "vpplicensecache",
indexes = {
        @Index(
                name = "idx_stokenhash_adamid_serialnumber",
                columnList = "stokenhash,adamid,serialnumber"
        ),
        @Index(
                name = "idx_stokenhash_clientuseridstr_adamid",
                columnList = "stokenhash,clientuseridstr,adamid"
        ),
        @Index(
                name = "idx_serialnumber_status",
                columnList = "serialnumber,status"
        )
})
@NamedQueries({
    // Nine of the twelve queries restrict on id.sTokenHash, so their results stay within one
    // account; the device-assigned-without-device select, the delete of all Available rows and the
    // delete by a list of keys act on every account at once.
    @NamedQuery(
            name = VppLicense.NQ_SELECT_ALL_BY_ADAMID,
            query = "select this from VppLicense this" +
                    " where this.id.sTokenHash=:sTokenHash" +
                    " and this.adamId=:adamId"),
    @NamedQuery(
            name = VppLicense.NQ_SELECT_ALL_BY_ADAMID_AND_SERIALNUMBER_NOT_EMPTY,
            query = "select this from VppLicense this" +
                    " where this.id.sTokenHash=:sTokenHash" +
                    " and this.adamId=:adamId" +
                    " and this.serialNumber is not null" +
                    " and this.serialNumber <> ''"),
    @NamedQuery(
            name = VppLicense.NQ_SELECT_ALL_BY_CLIENT_USER_ID_STR,
            query = "select this from VppLicense this" +
                    " where this.id.sTokenHash=:sTokenHash" +
                    " and this.clientUserIdStr=:clientUserIdStr"),
    @NamedQuery(
            name = VppLicense.NQ_DELETE_ALL_BY_ADAMID_AND_SERIALNUMBER,
            query = "DELETE FROM VppLicense this" +
                    " WHERE this.id.sTokenHash=:sTokenHash" +
                    " AND this.adamId=:adamId" +
                    " AND this.serialNumber=:serialNumber"),
    @NamedQuery(
            name = VppLicense.NQ_SELECT_ALL_BY_ADAMID_AND_CLIENT_USER_ID_STR,
            query = "select this from VppLicense this" +
                    " where this.id.sTokenHash=:sTokenHash" +
                    " and this.adamId=:adamId" +
                    " and this.clientUserIdStr=:clientUserIdStr"),
    @NamedQuery(
            name = VppLicense.NQ_SELECT_ALL_DEVICE_ASSIGNED_WITHOUT_DEVICE,
            query = "select this from VppLicense this" +
                    " where this.status='Associated'" +
                    " and this.serialNumber <> ''" +
                    " and not exists (select prop.id.propertyKey from DeviceProperty prop" +
                    " where prop.id.propertyKey='SerialNumber'" +
                    " and prop.value=this" +
                    ".serialNumber)"),
    @NamedQuery(
            name = VppLicense.NQ_DELETE_ALL_UNUSED_LICENSES,
            query = "delete from VppLicense this" +
                    " where this.status='Available'"),
    @NamedQuery(
            name = VppLicense.NQ_EXISTS_LICENSE_FOR_ADAMID_AND_DEVICE,
            query = "select case when (count(this) > 0) then true else false end from VppLicense this" +
                    " where this.id.sTokenHash=:sTokenHash" +
                    " and this.adamId=:adamId" +
                    " and this.serialNumber=:serialNumber"),
    @NamedQuery(
            name = VppLicense.NQ_EXISTS_LICENSE_FOR_ADAMID_AND_USER,
            query = "select case when (count(this) > 0) then true else false end from VppLicense this" +
                    " where this.id.sTokenHash=:sTokenHash" +
                    " and this.adamId=:adamId" +
                    " and this.clientUserIdStr=:clientUserIdStr"),
    @NamedQuery(
            name = VppLicense.NQ_DELETE_BY_STOKEN_HASH,
            query = "DELETE FROM VppLicense vl" +
                    " WHERE vl.id.sTokenHash=:sTokenHash"),
    @NamedQuery(
        name = VppLicense.NQ_DELETE_ALL_IN_LICENSE_PK,
        query = "DELETE FROM VppLicense vl WHERE vl.id IN (:param1)"
    ),
    @NamedQuery(
            name = VppLicense.NQ_SELECT_ALL_BY_SERIALNUMBER,
            query = "select this from VppLicense this" +
                    " where this.id.sTokenHash=:sTokenHash" +
                    " and this.serialNumber=:serialNumber")
})
public class VppLicense extends Base implements HasId {

    private static final long serialVersionUID = -2584831199497216028L;

    public static final String NQ_SELECT_ALL_BY_ADAMID = "License.selectAllByAdamid";
    // Drops rows whose serial number is null as well as those holding an empty string, so both
    // forms count as no device for listByAdamIdAndSerialNumberNotEmpty.
    public static final String NQ_SELECT_ALL_BY_ADAMID_AND_SERIALNUMBER_NOT_EMPTY =
            "License.selectAllByAdamidAndSerialNumberNotEmpty";
    // Backs deleteBySerialNumberAndAdamId; as a bulk JPQL delete it goes straight to the database
    // and leaves VppLicense instances already loaded in the persistence context untouched.
    public static final String NQ_DELETE_ALL_BY_ADAMID_AND_SERIALNUMBER =
            "License.deleteAllByAdamidAndSerialNumber";
    public static final String NQ_SELECT_ALL_BY_ADAMID_AND_CLIENT_USER_ID_STR =
            "License.selectAllByAdamidAndClientUserIdStr";
    public static final String NQ_SELECT_ALL_BY_CLIENT_USER_ID_STR =
            "License.selectAllbyClientUserIdStr";
    // Selects, across all accounts, rows with status 'Associated' and a non-empty serial number
    // that no DeviceProperty with key 'SerialNumber' holds; a null serial number drops out too,
    // since null <> '' is not true in SQL.
    public static final String NQ_SELECT_ALL_DEVICE_ASSIGNED_WITHOUT_DEVICE =
            "Device.selectAllDeviceAssignedWithoutDevice";
    // Removes every 'Available' row regardless of account; deleteUnusedLicenses runs it after the
    // three orphan deletes and returns only this count.
    public static final String NQ_DELETE_ALL_UNUSED_LICENSES =
            "Device.deleteAllUnusedLicenses";
    // Both exists queries yield one Boolean from a count, so a caller gets false rather than no
    // result when nothing matches; this one keys on serial number, the next on clientUserIdStr.
    public static final String NQ_EXISTS_LICENSE_FOR_ADAMID_AND_DEVICE =
            "Device.existsLicenseForAdamidAndDevice";
    public static final String NQ_EXISTS_LICENSE_FOR_ADAMID_AND_USER =
            "Device.existsLicenseForAdamidAndUser";
    public static final String NQ_DELETE_BY_STOKEN_HASH =
            "VppLicense.delete_by_stoken_hash";
    // Binds a collection of VppLicensePK values to param1 and deletes exactly those rows by full
    // key.
    public static final String NQ_DELETE_ALL_IN_LICENSE_PK =
        "VppLicense.delete_all_in_license_pk";
    public static final String NQ_SELECT_ALL_BY_SERIALNUMBER =
            "VppLicense.selectAlLBySerialnumber";

    // Must stay equal to the literals 'Available' and 'Associated' written into the JPQL above,
    // which do not reference these constants.
    public static final String STATUS_AVAILABLE = "Available";
    public static final String STATUS_ASSOCIATED = "Associated";

    // Key of licenseId and sTokenHash; one licenseId under two accounts gives two rows, and the
    // em.find calls in VppLicenseDAO need both parts set.
    @EmbeddedId
    private VppLicensePK id;

    // Required by the column and by @NotNull; fromJson copies it from the JSON unchecked, so a
    // missing adamId is only caught in the persistence layer.
    @Column(name = "adamid", nullable = false)
    @NotNull
    private String adamId;

    /**
     * Status can be "Available" or "Associated".
     */
    @Column(name = "status", nullable = false)
    @NotNull
    private String status;

    @Column(name = "pricingparam")
    private String pricingParam;

    @Column(name = "producttypename")
    private String productTypeName;

    @Column(name = "isirrevocable")
    private boolean irrevocable;

    @Column(name = "clientuseridstr")
    private String clientUserIdStr;

    @Column(name = "userid")
    private String userId;

    // Device assignment; the queries treat null and empty string alike as unassigned.
    @Column(name = "serialnumber")
    private String serialNumber;

    // Prints id through isIrrevocable even when null, but appends userId, clientUserIdStr and
    // serialNumber only when non-null, so a user-assigned license shows no serialNumber part.
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Apple VPP License [");

        sb.append("id=" + id);
        sb.append(", adamId=" + adamId);
        sb.append(", status=" + status);
        sb.append(", pricingParam=" + pricingParam);
        sb.append(", productTypeName=" + productTypeName);
        sb.append(", isIrrevocable=" + irrevocable);
        if(userId != null) {
            sb.append(", userId=" + userId);
        }
        if (clientUserIdStr != null) {
            sb.append(", clientUserIdStr=" + clientUserIdStr);
        }
        if (serialNumber != null) {
            sb.append(", serialNumber=" + serialNumber);
        }

        sb.append("]");
        return sb.toString();
    }

    // Payload fields come from the JSON; the key takes licenseId from the JSON and sTokenHash from
    // the caller. insertedBy and insertDate from Base stay unset until VppLicenseDAO.merge fills
    // them.
    public static VppLicense fromJson(LicenseJson json,
                                      String sTokenHash) {
        VppLicense newLicense = new VppLicense();

        newLicense.setAdamId(json.getAdamId());
        newLicense.setClientUserIdStr(json.getClientUserIdStr());
        newLicense.setIrrevocable(json.isIrrevocable());
        newLicense.setPricingParam(json.getPricingParam());
        newLicense.setProductTypeName(json.getProductTypeName());
        newLicense.setSerialNumber(json.getSerialNumber());
        newLicense.setStatus(json.getStatus());
        newLicense.setUserId(json.getUserId());

        VppLicensePK id = new VppLicensePK();
        id.setLicenseId(json.getLicenseId());
        id.setsTokenHash(sTokenHash);

        newLicense.setId(id);

        return newLicense;
    }

    public String getAdamId() {
        return adamId;
    }

    public void setAdamId(String adamId) {
        this.adamId = adamId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPricingParam() {
        return pricingParam;
    }

    public void setPricingParam(String pricingParam) {
        this.pricingParam = pricingParam;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }

    public boolean isIrrevocable() {
        return irrevocable;
    }

    public void setIrrevocable(boolean isIrrevocable) {
        this.irrevocable = isIrrevocable;
    }

    public String getClientUserIdStr() {
        return clientUserIdStr;
    }

    public void setClientUserIdStr(String clientUserIdStr) {
        this.clientUserIdStr = clientUserIdStr;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    // Returns the embedded key HasId asks for; it is null until setId or fromJson assigns it.
    @Override
    public VppLicensePK getId() {
        return id;
    }

    public void setId(VppLicensePK id) {
        this.id = id;
    }
}
