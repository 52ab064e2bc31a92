/*
 * Converts mobile app identifiers between JSON and objects for app assignment. fromJsonArray hands
 * each element to fromJsonObject, which creates an instance and fills it through
 * initMobileAppAssignment. That step accepts only the iOS and Android identifier types and stores
 * the bundle or package id trimmed and lower-cased. toAssignActionJsonObject goes the other way
 * and writes a list as an object whose apps array holds mobileAppIdentifier entries. The odata
 * type string, read through isIos and isAndroid, picks the platform branch everywhere.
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

public class MobileAppAssignment implements Serializable {

  private static final long serialVersionUID = -3119132684281919828L;
  private static final String JSON_VALUE_APPS = "apps";
  private static final String JSON_VALUE_MOBILE_APP_IDENTIFER = "mobileAppIdentifier";
  private static final String JSON_VALUE_ODATA_TYPE = "@odata.type";
  private static final String JSON_VALUE_BUNDLE_ID = "bundleId";
  private static final String JSON_VALUE_PACKAGE_ID = "packageId";
  private static final String JSON_VALUE_ID = "id";
  private static final String JSON_VALUE_VERSION = "version";
  private static final String ODATA_TYPE_IOS_APP = "#microsoft.graph.iosMobileAppIdentifier";
  private static final String ODATA_TYPE_ANDROID_APP = "#microsoft.graph.androidMobileAppIdentifier";

  private String id;
  private String version;
  private String appIdentifier;
  private String odata;

  /**
   * A null array throws, and an empty array gives an empty list. getJsonObject casts each element,
   * so every element must be a JSON object. The first bad element aborts the whole call and no
   * partial list is returned.
   */
  public static List<MobileAppAssignment> fromJsonArray(JsonArray arr) {
    if (arr == null) {
      throw new IllegalArgumentException("JsonArray must not be null");
    }

    List<MobileAppAssignment> resultList = new ArrayList<>();

    for (int i = 0; i < arr.size(); i++) {

      resultList.add(MobileAppAssignment.fromJsonObject(arr.getJsonObject(i)));
    }
    return resultList;
  }

  public static MobileAppAssignment fromJsonObject(JsonObject obj) {
    MobileAppAssignment fromJson = new MobileAppAssignment();
    fromJson.initMobileAppAssignment(obj);
    return fromJson;
  }

  void initMobileAppAssignment(JsonObject obj) {
    JsonObject mobileAppIdentiferObject = obj.getJsonObject(JSON_VALUE_MOBILE_APP_IDENTIFER);
    this.odata = mobileAppIdentiferObject.getString(JSON_VALUE_ODATA_TYPE, StringUtils.EMPTY);

    if (StringUtils.isBlank(this.odata)) {
      throw new IllegalArgumentException(JSON_VALUE_ODATA_TYPE + " must not be null");
    }

    // The type match ignores case, but odata keeps the spelling it was given, and
    // toAssignActionJsonObject writes that spelling back.
    if (ODATA_TYPE_ANDROID_APP.equalsIgnoreCase(this.odata) || ODATA_TYPE_IOS_APP.equalsIgnoreCase(this.odata)) {

      if (isAndroid()) {
        // A missing packageId becomes an empty string rather than an error. For example, a
        // packageId of " Com.Example.App " is stored as "com.example.app".
        this.appIdentifier = mobileAppIdentiferObject.getString(JSON_VALUE_PACKAGE_ID, StringUtils.EMPTY).trim().toLowerCase();
      } else if (isIos()) {
        this.appIdentifier = mobileAppIdentiferObject.getString(JSON_VALUE_BUNDLE_ID, StringUtils.EMPTY).trim().toLowerCase();
      }

    } else {
      throw new IllegalArgumentException("Unsupported app type");
    }
    // id and version come from the outer object, not the identifier object, and default to empty
    // strings. toAssignActionJsonObject does not write them.
    this.id = obj.getString(JSON_VALUE_ID, StringUtils.EMPTY);
    this.version = obj.getString(JSON_VALUE_VERSION, StringUtils.EMPTY);
  }

  public static JsonObject toAssignActionJsonObject(List<MobileAppAssignment> appAssignments) {
    if (appAssignments == null) {
      throw new IllegalArgumentException("MobileAppAssignments must not be null");
    }

    // An empty list gives {"apps":[]}.
    if (appAssignments.isEmpty()) {
      return Json.createObjectBuilder().add(JSON_VALUE_APPS, Json.createArrayBuilder().build()).build();
    }

    JsonArrayBuilder assignmentArray = Json.createArrayBuilder();
    for (MobileAppAssignment aa : appAssignments) {

      // Objects built through setters skip the parser's checks, so they are checked here instead.
      // setAppIdentifier does no trimming or lower-casing.
      if (StringUtils.isBlank(aa.getAppIdentifier())) {
        throw new IllegalArgumentException("AppIdentifier must not be blank");
      }
      if (!aa.isAndroid() && !aa.isIos()) {
        throw new IllegalArgumentException("Invalid " + JSON_VALUE_ODATA_TYPE);
      }

      JsonObjectBuilder mobileAppIdentifierObjectBuilder = Json.createObjectBuilder();
      mobileAppIdentifierObjectBuilder.add(JSON_VALUE_ODATA_TYPE, aa.getOdata());

      // iOS writes bundleId and Android writes packageId, which mirrors the fields the parser
      // reads.
      if (aa.isIos()) {
        mobileAppIdentifierObjectBuilder.add(JSON_VALUE_BUNDLE_ID, aa.getAppIdentifier());
      } else if (aa.isAndroid()) {
        mobileAppIdentifierObjectBuilder.add(JSON_VALUE_PACKAGE_ID, aa.getAppIdentifier());
      }

      assignmentArray.add(Json.createObjectBuilder().add(JSON_VALUE_MOBILE_APP_IDENTIFER, mobileAppIdentifierObjectBuilder));
    }
    return Json.createObjectBuilder().add(JSON_VALUE_APPS, assignmentArray).build();
  }

  /**
   * setAndroid and setIos store the exact type strings. setOdata accepts any string, and a string
   * that is not a supported type fails the check in toAssignActionJsonObject.
   */
  public void setAndroid() {
    this.odata = ODATA_TYPE_ANDROID_APP;
  }

  public void setIos() {
    this.odata = ODATA_TYPE_IOS_APP;
  }

  /**
   * A null or blank odata gives false, and the comparison ignores case.
   */
  public boolean isAndroid() {
    return StringUtils.isNotBlank(odata) && ODATA_TYPE_ANDROID_APP.equalsIgnoreCase(odata);
  }

  public boolean isIos() {
    return StringUtils.isNotBlank(odata) && ODATA_TYPE_IOS_APP.equalsIgnoreCase(odata);
  }

  public String getOdata() {
    return odata;
  }

  public void setOdata(String odata) {
    this.odata = odata;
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

  public String getAppIdentifier() {
    return appIdentifier;
  }

  public void setAppIdentifier(String appIdentifier) {
    this.appIdentifier = appIdentifier;
  }

}
