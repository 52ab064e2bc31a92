/*
 * Mutable holder that pairs an app group, given by a name and a Long id, with two flags: one
 * allows cellular data and one allows cellular data while roaming. The constructor fills all four
 * values, and each value has a plain getter and setter.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

public class ApplicationRulesContainer {

    private boolean allowCellularData;

    private boolean allowRoamingCellularData;

    private String appGroupName;

    /**
     * The id is boxed, so it may hold null. The constructor and setter store whatever is passed,
     * without checks.
     */
    private Long appGroupId;

    public ApplicationRulesContainer(boolean allowCellularData, boolean allowRoamingCellularData, String appGroupName,
        Long appGroupId)
    {
        this.allowCellularData = allowCellularData;
        this.allowRoamingCellularData = allowRoamingCellularData;
        this.appGroupName = appGroupName;
        this.appGroupId = appGroupId;
    }

    public boolean isAllowCellularData() {
        return allowCellularData;
    }

    public void setAllowCellularData(boolean allowCellularData) {
        this.allowCellularData = allowCellularData;
    }

    public boolean isAllowRoamingCellularData() {
        return allowRoamingCellularData;
    }

    public void setAllowRoamingCellularData(boolean allowRoamingCellularData) {
        this.allowRoamingCellularData = allowRoamingCellularData;
    }

    public String getAppGroupName() {
        return appGroupName;
    }

    public void setAppGroupName(String appGroupName) {
        this.appGroupName = appGroupName;
    }

    public Long getAppGroupId() {
        return appGroupId;
    }

    public void setAppGroupId(Long appGroupId) {
        this.appGroupId = appGroupId;
    }
}
