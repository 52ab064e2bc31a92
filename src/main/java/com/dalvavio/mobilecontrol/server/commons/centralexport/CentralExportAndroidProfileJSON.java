/*
 * Turns an AndroidProfile managed object into an export record. The base class's fromEntity fills
 * the shared managed-object fields, and then the profile identifier and profile type are copied on
 * top. Unknown JSON properties are ignored when a record is read back.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportAndroidProfileJSON extends CentralExportManagedObjectJSON {

    private String androidProfileIdentifier;
    private AndroidProfileType androidProfileType;

    public static CentralExportAndroidProfileJSON fromEntity(ManagedObject entity, CentralExportJSON centralExportJSON) {
	// The parameter is a plain ManagedObject, so any managed object can be passed in. Anything
	// that is not an AndroidProfile throws a ClassCastException instead of returning a partial
	// record. A null entity also fails instanceof and throws.
	if (entity instanceof AndroidProfile) {
	    CentralExportAndroidProfileJSON json = new CentralExportAndroidProfileJSON();
	    AndroidProfile profile = (AndroidProfile) entity;
	    // Fills the fields inherited from CentralExportManagedObjectJSON into json. The two
	    // setters below then add this class's own fields.
	    CentralExportManagedObjectJSON.fromEntity(profile, json, centralExportJSON);
	    json.setAndroidProfileIdentifier(profile.getAndroidProfileIdentifier());
	    json.setAndroidProfileType(profile.getAndroidProfileType());
	    return json;
	} else {
	    throw new ClassCastException("Only AndroidProfile is allowed here");
	}
    }

    public String getAndroidProfileIdentifier() {
	return androidProfileIdentifier;
    }

    public void setAndroidProfileIdentifier(String androidProfileIdentifier) {
	this.androidProfileIdentifier = androidProfileIdentifier;
    }

    public AndroidProfileType getAndroidProfileType() {
        return androidProfileType;
    }

    public void setAndroidProfileType(AndroidProfileType androidProfileType) {
        this.androidProfileType = androidProfileType;
    }
}
