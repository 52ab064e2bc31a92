/*
 * A Parameter that also carries a list of AppDescription entries, which Simple XML writes as App
 * elements next to the key and value held by the superclass.
 */
package com.dalvavio.mobilecontrol.android.profile;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class AppList extends Parameter {

    private static final long serialVersionUID = -6691905999732025138L;

    /**
     * inline=true writes each entry as a sibling App element with no wrapper. required=false lets
     * a parameter without App children deserialize, leaving the field null.
     */
    @ElementList(entry="App", required = false, inline=true)
    private ArrayList<AppDescription> appDescriptions;

    public AppList(){
        this(null, null);
    }

    public AppList(String key, String value) {
        super(key, value);
    }

    public void setAppDescriptions(ArrayList<AppDescription> appDescriptions) {
        this.appDescriptions = appDescriptions;
    }

    public ArrayList<AppDescription> getAppDescriptions() {
        return appDescriptions;
    }

    /**
     * The list starts null and is created here when it does not exist yet.
     */
    public void addAppDescription(AppDescription appDescription){
        // getAppDescriptions can still return null when nothing was set or read.
        if (appDescriptions == null) {
            appDescriptions = new ArrayList<AppDescription>();
        }
        appDescriptions.add(appDescription);
    }

}
