/*
 * Holds the fields common to managed app policies and tells iOS from Android by the @odata.type
 * string. fromJsonObj refuses objects without a type, then initManagedAppPolicy copies every field
 * with empty-string or zero defaults; fromJsonArray applies this to each array element. Subclasses
 * serialize through addToJsonObject, which writes only a subset of the fields. isAndroid and isIos
 * classify the stored type.
 */
package com.dalvavio.mobilecontrol.server.commons.azure.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.apache.commons.lang3.StringUtils;

public class ManagedAppPolicy implements Serializable {
    private static final long serialVersionUID = -286819380131583781L;

    private static final String JSON_VALUE_VERSION = "version";
    private static final String JSON_VALUE_ID = "id";
    private static final String JSON_VALUE_LAST_MODIFIED_DATE_TIME = "lastModifiedDateTime";
    private static final String JSON_VALUE_CREATED_DATE_TIME = "createdDateTime";
    private static final String JSON_VALUE_DESCRIPTION = "description";
    private static final String JSON_VALUE_DISPLAY_NAME = "displayName";
    private static final String JSON_VALUE_ODATA_TYPE = "@odata.type";
    private static final String JSON_VALUE_DEPLOYED_APP_COUNT = "deployedAppCount";

    public static final String DATA_TYPE_IOS_APP_PROTECTION = "#microsoft.graph.iosManagedAppProtection";
    public static final String DATA_TYPE_ANDROID_APP_PROTECTION = "#microsoft.graph.androidManagedAppProtection";

    private String odataType;
    private String displayName;
    private String description;
    private String createdDateTime;
    private String lastModifiedDateTime;
    private String id;
    private String version;
    private int deployedAppCount;

    public ManagedAppPolicy() {
    }

    public static ManagedAppPolicy fromJsonObj(JsonObject obj) {
        ManagedAppPolicy fromJson = new ManagedAppPolicy();
        if (StringUtils.isBlank(obj.getString(JSON_VALUE_ODATA_TYPE, ""))) {
            throw new IllegalArgumentException("@odata.type is missing");
        }
        fromJson.initManagedAppPolicy(obj);
        return fromJson;
    }

    /**
     * A single element without a type aborts the whole conversion, so no partial list is returned.
     */
    public static List<ManagedAppPolicy> fromJsonArray(JsonArray arr) {
        if (arr == null) {
            throw new IllegalArgumentException("JsonArray must not be null");
        }
        List<ManagedAppPolicy> resultList = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) {
            resultList.add(fromJsonObj(arr.getJsonObject(i)));
        }
        return resultList;
    }

    /**
     * Strings default to empty and deployedAppCount to 0 when the key is absent or holds the wrong
     * JSON type. A fractional number such as 2.7 is truncated to 2 by getInt.
     */
    void initManagedAppPolicy(JsonObject obj) {
        odataType = obj.getString(JSON_VALUE_ODATA_TYPE, "");
        displayName = obj.getString(JSON_VALUE_DISPLAY_NAME, "");
        description = obj.getString(JSON_VALUE_DESCRIPTION, "");
        createdDateTime = obj.getString(JSON_VALUE_CREATED_DATE_TIME, "");
        lastModifiedDateTime = obj.getString(JSON_VALUE_LAST_MODIFIED_DATE_TIME, "");
        id = obj.getString(JSON_VALUE_ID, "");
        version = obj.getString(JSON_VALUE_VERSION, "");
        deployedAppCount = obj.getInt(JSON_VALUE_DEPLOYED_APP_COUNT, 0);
    }

    /**
     * Writes displayName and description always, and version and id only when they are not blank;
     * odataType, the timestamps and deployedAppCount are never written. A policy without an id
     * therefore produces no id key. displayName and description go through ob.add, so both must be
     * non-null, which holds after parsing but not on a freshly constructed instance.
     */
    void addToJsonObject(JsonObjectBuilder ob) {
        ob.add(JSON_VALUE_DISPLAY_NAME, displayName);
        ob.add(JSON_VALUE_DESCRIPTION, description);
        if (StringUtils.isNotBlank(version)) {
            ob.add(JSON_VALUE_VERSION, version);
        }
        if (StringUtils.isNotBlank(id)) {
            ob.add(JSON_VALUE_ID, id);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(String lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOdataType() {
        return odataType;
    }

    public void setOdataType(String odataType) {
        this.odataType = odataType;
    }

    /**
     * Returns false for a null or empty type and otherwise matches case-insensitively.
     * "#Microsoft.Graph.AndroidManagedAppProtection" therefore counts, while any other type,
     * including the iOS one, does not.
     */
    public boolean isAndroid() {
        if (StringUtils.isNotEmpty(odataType)) {
            return DATA_TYPE_ANDROID_APP_PROTECTION.equalsIgnoreCase(odataType);
        }
        return false;
    }

    public boolean isIos() {
        if (StringUtils.isNotEmpty(odataType)) {
            return DATA_TYPE_IOS_APP_PROTECTION.equalsIgnoreCase(odataType);
        }
        return false;
    }

    public int getDeployedAppCount() {
        return deployedAppCount;
    }

    public void setDeployedAppCount(int deployedAppCount) {
        this.deployedAppCount = deployedAppCount;
    }
}
