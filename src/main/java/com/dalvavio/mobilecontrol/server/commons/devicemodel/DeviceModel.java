/*
 * Persists one row per device model in the devicemodel table, keyed by a database-generated id and
 * unique on the combination of platform, manufacturer and model. The required raw fields identify
 * the model, while the nullable display name and manufacturer name are filled in separately, so a
 * row counts as unresolved while both of them are still null. The named queries list every row,
 * list the unresolved rows, and find one row by platform with a case-insensitive match on
 * manufacturer and model.
 */
package com.dalvavio.mobilecontrol.server.commons.devicemodel;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "devicemodel", uniqueConstraints = {
    @UniqueConstraint(columnNames = {"platform", "manufacturer", "model"})})
@NamedQueries({
    // The lookup query lowers both the stored values and the parameters, so a search for "SAMSUNG"
    // finds a row stored as "Samsung" on the same platform.
    @NamedQuery(name = DeviceModel.NQ_SELECT_ALL, query = "select this from DeviceModel this"),
    @NamedQuery(name = DeviceModel.NQ_SELECT_UNRESOLVED, query = "select this from DeviceModel this where this.displayName is null and "
                                                                 + "this.manufacturerName is null"),
    @NamedQuery(name = DeviceModel.NQ_SELECT_BY_PLATFORM_MANUFACTURER_MODEL, query = "select this from DeviceModel this where "
        + "this.platform=:paramPlat and LOWER(this.manufacturer)=LOWER(:paramManu) and LOWER(this.model)=LOWER(:paramModel)") })
@SuppressWarnings("PMD.AtLeastOneConstructor")
public class DeviceModel extends Base {

    private static final long serialVersionUID = 876885162710118859L;

    // These constants are the names given to the queries above, so callers pass them to
    // createNamedQuery and can never drift from the annotation strings.
    public static final String NQ_SELECT_ALL = "DeviceModel.selectAll";
    public static final String NQ_SELECT_UNRESOLVED = "DeviceModel.selectUnresolved";
    public static final String NQ_SELECT_BY_PLATFORM_MANUFACTURER_MODEL = "DeviceModel.selectByPlatformManufacturerModel";

    public static final String MANUFACTURER_APPLE = "apple";
    public static final String BRAND_APPLE = "Apple";

    // The database assigns this on insert, so it stays null on a new instance until the entity is
    // persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "devicemodelid")
    private Long deviceModelId;

    @Basic
    @Column(name = "platform", nullable = false)
    private OsPlatform platform;

    // The validation size and the column length are both 100, so an over-long value is rejected by
    // validation before it reaches the database.
    @Column(name = "manufacturer", nullable = false, length = 100)
    @Size(max = 100)
    @NotNull
    private String manufacturer;

    @Column(name = "model", nullable = false, length = 100)
    @Size(max = 100)
    @NotNull
    private String model;

    @Column(name = "displayname", nullable = true, length = 100)
    @Size(max = 100)
    private String displayName;

    @Column(name = "manufacturername", nullable = true, length = 100)
    @Size(max = 100)
    private String manufacturerName;

    public Long getDeviceModelId() {
        return deviceModelId;
    }

    public void setDeviceModelId(Long deviceModelId) {
        this.deviceModelId = deviceModelId;
    }

    public OsPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(OsPlatform platform) {
        this.platform = platform;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    // Joins the lowercased platform text, manufacturer and model with no separator. For example,
    // platform text "ANDROID", manufacturer "Samsung" and model "SM-G991B" give
    // "androidsamsungsm-g991b". It throws NullPointerException if any of the three is null.
    // Transient keeps the method out of the persistent mapping.
    @Transient
    public String generateStringIdentifier() {
        return getPlatform().toString().toLowerCase() + getManufacturer().toLowerCase() + getModel().toLowerCase();
    }

    @Override
    public String toString() {
        // Appends each field only when it is non-null. When manufacturerName is null, the
        // separator after the last printed field remains, e.g. "DeviceModel [deviceModelId=5,
        // model=X, ]".
        return "DeviceModel ["
               + (deviceModelId != null ? "deviceModelId=" + deviceModelId + ", " : "")
               + (platform != null ? "platform=" + platform + ", " : "")
               + (manufacturer != null ? "manufacturer=" + manufacturer + ", " : "")
               + (model != null ? "model=" + model + ", " : "")
               + (displayName != null ? "displayName=" + displayName + ", " : "")
               + (manufacturerName != null ? "manufacturerName=" + manufacturerName : "")
               + "]";
    }

}
