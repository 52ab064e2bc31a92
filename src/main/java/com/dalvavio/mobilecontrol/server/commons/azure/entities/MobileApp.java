/*
 * Builds app entries from Graph JSON objects through fromJsonArray and fromJsonObj, both of which
 * end in initMobileApp. The @odata.type value decides whether the app identifier comes from
 * bundleId, comes from packageId or is not set at all.
 */
package com.dalvavio.mobilecontrol.server.commons.azure.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonArray;
import javax.json.JsonObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a Microsoft Graph mobile app
 */
public class MobileApp implements Serializable {

    private static final long serialVersionUID = -438792242375638966L;

    private static final String JSON_VALUE_PUBLISHER = "publisher";
    private static final String JSON_VALUE_DISPLAY_NAME = "displayName";
    private static final String JSON_VALUE_ID = "id";
    private static final String JSON_VALUE_ODATA_TYPE = "@odata.type";
    private static final String JSON_VALUE_IOS_BUNDLE_ID = "bundleId";
    private static final String JSON_VALUE_ANDROID_PACKAGE_ID = "packageId";

    private static final String ODATA_TYPE_MANAGED_IOS_APP = "#microsoft.graph.managedIOSStoreApp";
    private static final String ODATA_TYPE_MANAGED_ANDROID_APP = "#microsoft.graph.managedAndroidStoreApp";
    private static final String ODATA_TYPE_IOS_APP = "#microsoft.graph.iosStoreApp";
    private static final String ODATA_TYPE_ANDROID_APP = "#microsoft.graph.androidStoreApp";

    private String id;
    private String displayName;
    private String publisher;
    private String appIdentifier;
    private String odata;

    public static List<MobileApp> fromJsonArray(JsonArray arr) {
        if (arr == null) {
            throw new IllegalArgumentException("JsonArray must not be null");
        }

        List<MobileApp> resultList = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) {
            resultList.add(fromJsonObj(arr.getJsonObject(i)));
        }

        return resultList;
    }

    /**
     * Setters exist only for appIdentifier and odata, so the other fields get their values only
     * through this path.
     */
    public static MobileApp fromJsonObj(JsonObject obj) {
        MobileApp fromJson = new MobileApp();
        fromJson.initMobileApp(obj);

        return fromJson;
    }

    void initMobileApp(JsonObject obj) {
        // The null default makes a missing key fail the isBlank check below, just as a blank
        // string does.
        odata = obj.getString(JSON_VALUE_ODATA_TYPE, null);

        if (StringUtils.isBlank(odata)) {
            throw new IllegalArgumentException("@odata missing");
        }

        // Type matching ignores case, so "#Microsoft.Graph.IosStoreApp" is treated as iOS.
        if (ODATA_TYPE_MANAGED_IOS_APP.equalsIgnoreCase(odata) ||
                ODATA_TYPE_IOS_APP.equalsIgnoreCase(odata)
        ) {
            // Normalized for comparison: " Com.Example.App " becomes "com.example.app", and a
            // missing bundleId gives "".
            appIdentifier = obj.getString(JSON_VALUE_IOS_BUNDLE_ID, "").trim().toLowerCase();
        } else if (ODATA_TYPE_MANAGED_ANDROID_APP.equalsIgnoreCase(odata) ||
                ODATA_TYPE_ANDROID_APP.equalsIgnoreCase(odata)
        ) {
            appIdentifier = obj.getString(JSON_VALUE_ANDROID_PACKAGE_ID, "").trim().toLowerCase();
        }

        // Other app types get no identifier

        id = obj.getString(JSON_VALUE_ID, "");
        // These fields default to an empty string when absent, unlike appIdentifier, which stays
        // null for unmatched types.
        displayName = obj.getString(JSON_VALUE_DISPLAY_NAME, "");
        publisher = obj.getString(JSON_VALUE_PUBLISHER, "");

    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public String getOdata() {
        return odata;
    }

    public void setOdata(String odata) {
        this.odata = odata;
    }
}
