/*
 * Pairs a name with an AppType; both are set only in the constructor and read through getters.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

public class NameAppTypeDTO {

    private String name;
    private AppType appType;


    public NameAppTypeDTO(String name, AppType appType) {
        this.name = name;
        this.appType = appType;
    }

    public String getName() {
        return name;
    }


    public AppType getAppType() {
        return appType;
    }
}
