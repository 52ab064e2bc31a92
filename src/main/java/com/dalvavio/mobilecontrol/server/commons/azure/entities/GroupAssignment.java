/*
 * Represents one group target of a policy assignment: an assignment id, a group id and an
 * @odata.type that marks the target as an inclusion or an exclusion. Parsing reads the shape
 * {"id": ..., "target": {"groupId": ..., "@odata.type": ...}}. toAssignActionJsonObject turns a
 * list of instances into an {"assignments": [{"target": {...}}]} body and validates each entry on
 * the way. setAssignment and setExclusion store one of the two canonical strings that isAssignment
 * and isExclusion test for.
 */
package com.dalvavio.mobilecontrol.server.commons.azure.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.apache.commons.lang3.StringUtils;

public class GroupAssignment implements Serializable {
    private static final long serialVersionUID = -7789727470839174803L;

    private static final String JSON_VALUE_ASSIGNMENT_ID = "id";
    private static final String JSON_VALUE_GROUP_ID = "groupId";
    private static final String JSON_VALUE_ODATA_TYPE = "@odata.type";
    private static final String JSON_VALUE_TARGET = "target";
    private static final String JSON_VALUE_ASSIGNMENTS = "assignments";

    private static final String ODATA_TYPE_ASSIGNMENT = "#microsoft.graph.groupAssignmentTarget";
    private static final String ODATA_TYPE_EXCLUSION = "#microsoft.graph.exclusionGroupAssignmentTarget";

    private String assignmentId;
    private String groupId;
    private String odata;

    public GroupAssignment() {
    }

    public static List<GroupAssignment> fromJsonArray(JsonArray arr) {
        if (arr == null) {
            throw new IllegalArgumentException("JsonArray must not be null");
        }
        List<GroupAssignment> resultList = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) {
            resultList.add(fromJsonObject(arr.getJsonObject(i)));
        }
        return resultList;
    }

    public static GroupAssignment fromJsonObject(JsonObject obj) {
        GroupAssignment fromJson = new GroupAssignment();
        fromJson.initGroupAssignment(obj);
        return fromJson;
    }

    /**
     * The "target" object is fetched first and must be present: getJsonObject returns null for a
     * missing key, so the getString calls below would then throw NullPointerException. Inside
     * target, missing or non-string values become empty strings.
     */
    void initGroupAssignment(JsonObject obj) {
        JsonObject targetObject = obj.getJsonObject(JSON_VALUE_TARGET);
        assignmentId = obj.getString(JSON_VALUE_ASSIGNMENT_ID, "");
        groupId = targetObject.getString(JSON_VALUE_GROUP_ID, "");
        odata = targetObject.getString(JSON_VALUE_ODATA_TYPE, "");
    }

    /**
     * The output carries only groupId and the type; assignmentId is not written. Each entry needs
     * a non-blank groupId and a type matching one of the two constants, otherwise
     * IllegalArgumentException is thrown and nothing is returned, even if earlier entries were
     * valid. The match ignores case, so an odata of "#MICROSOFT.GRAPH.GROUPASSIGNMENTTARGET"
     * passes and is written back with the canonical ODATA_TYPE_ASSIGNMENT spelling.
     */
    public static JsonObject toAssignActionJsonObject(List<GroupAssignment> groups) {
        if (groups == null) {
            throw new IllegalArgumentException("Group must not be null");
        }
        // An empty list yields {"assignments": []}, with an explicit empty array.
        if (groups.isEmpty()) {
            return Json.createObjectBuilder().add(JSON_VALUE_ASSIGNMENTS, Json.createArrayBuilder().build()).build();
        }

        JsonArrayBuilder assignmentArray = Json.createArrayBuilder();
        for (GroupAssignment ga : groups) {
            if (StringUtils.isBlank(ga.getGroupId())) {
                throw new IllegalArgumentException("GroupId must not be blank");
            }
            if (!ga.isAssignment() && !ga.isExclusion())
                throw new IllegalArgumentException("Invalid @odata.type");
            JsonObjectBuilder targetObjectBuilder = Json.createObjectBuilder();
            targetObjectBuilder.add(JSON_VALUE_GROUP_ID, ga.getGroupId());

            if (ga.isAssignment()) {
                targetObjectBuilder.add(JSON_VALUE_ODATA_TYPE, ODATA_TYPE_ASSIGNMENT);
            } else if (ga.isExclusion()) {
                targetObjectBuilder.add(JSON_VALUE_ODATA_TYPE, ODATA_TYPE_EXCLUSION);
            }
            assignmentArray.add(Json.createObjectBuilder().add(JSON_VALUE_TARGET, targetObjectBuilder));
        }
        return Json.createObjectBuilder().add(JSON_VALUE_ASSIGNMENTS, assignmentArray).build();
    }

    public void setAssignment() {
        this.odata = ODATA_TYPE_ASSIGNMENT;
    }

    public void setExclusion() {
        this.odata = ODATA_TYPE_EXCLUSION;
    }

    /**
     * Returns false for a null or empty odata and otherwise compares case-insensitively, so at
     * most one of isAssignment and isExclusion is true.
     */
    public boolean isAssignment() {
        return StringUtils.isNotEmpty(odata) && odata.equalsIgnoreCase(ODATA_TYPE_ASSIGNMENT);
    }

    public boolean isExclusion() {
        return StringUtils.isNotEmpty(odata) && odata.equalsIgnoreCase(ODATA_TYPE_EXCLUSION);
    }

    public String getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getOdata() {
        return odata;
    }

    public void setOdata(String odata) {
        this.odata = odata;
    }
}
