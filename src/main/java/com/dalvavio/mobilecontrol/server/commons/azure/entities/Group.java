/*
 * Reads directory groups from javax.json data into read-only holders of an id, a description and a
 * display name. fromJsonArray maps each element through fromJsonObj, which fills a new instance
 * via initGroup.
 */
package com.dalvavio.mobilecontrol.server.commons.azure.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonArray;
import javax.json.JsonObject;

public class Group implements Serializable {
    private static final long serialVersionUID = -1146479466051021794L;

    private static final String JSON_VALUE_DISPLAY_NAME = "displayName";
    private static final String JSON_VALUE_DESCRIPTION = "description";
    private static final String JSON_VALUE_ID = "id";


    private String id;
    private String description;
    private String displayName;

    public Group() {

    }

    /**
     * A null array is rejected up front, and an empty array gives an empty list. An element that
     * is not a JSON object makes getJsonObject throw ClassCastException, which aborts the whole
     * list.
     */
    public static List<Group> fromJsonArray(JsonArray arr) {
        if (arr == null) {
            throw new IllegalArgumentException("JsonArray must not be null");
        }
        List<Group> resultList = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) {
            resultList.add(fromJsonObj(arr.getJsonObject(i)));
        }
        return resultList;
    }

    public static Group fromJsonObj(JsonObject obj) {
        Group fromJson = new Group();
        fromJson.initGroup(obj);
        return fromJson;
    }

    /**
     * Keys that are missing or hold a non-string value become empty strings.
     */
    void initGroup(JsonObject obj) {
        id = obj.getString(JSON_VALUE_ID, "");
        description = obj.getString(JSON_VALUE_DESCRIPTION, "");
        displayName = obj.getString(JSON_VALUE_DISPLAY_NAME, "");
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the value it has just assigned.
     */
    public String setId(String id) {
        return this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }
}
