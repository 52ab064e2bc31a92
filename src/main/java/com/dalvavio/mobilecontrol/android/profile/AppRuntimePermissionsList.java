/*
 * A Parameter carrying a list of AppRuntimePermissions entries. Simple XML writes each entry as an
 * inline element named AppRuntimePermissionsList beside the key and value held by the superclass.
 */
package com.dalvavio.mobilecontrol.android.profile;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class AppRuntimePermissionsList extends Parameter {

    private static final long serialVersionUID = 4555082435685211123L;

    /**
     * required=false means that a parameter with no such child elements deserializes with this
     * list left null. getAppRuntimePermissions can then return null.
     */
    @ElementList(entry = "AppRuntimePermissionsList", required = false, inline = true)
    private ArrayList<AppRuntimePermissions> appRuntimePermissionList;

    public AppRuntimePermissionsList(){
        this(null, null);
    }

    public AppRuntimePermissionsList(String key, String value) {
        super(key, value);
    }

    /**
     * The caller's own list is kept, not a copy, so later calls to addAppDescription append to
     * that same list object.
     */
    public void setAppRuntimePermissions(ArrayList<AppRuntimePermissions> appRuntimePermissions) {
        this.appRuntimePermissionList = appRuntimePermissions;
    }

    public ArrayList<AppRuntimePermissions> getAppRuntimePermissions() {
        return appRuntimePermissionList;
    }

    /**
     * Adds to the list set through setAppRuntimePermissions; the list starts null and is created
     * on the first add if none was set.
     */
    public void addAppDescription(AppRuntimePermissions appRuntimePermissions){
        if (appRuntimePermissionList == null) {
            appRuntimePermissionList = new ArrayList<AppRuntimePermissions>();
        }
        appRuntimePermissionList.add(appRuntimePermissions);
    }

}
