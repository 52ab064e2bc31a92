/*
 * Event history subtype naming an app by its identifier and display name. It shares the event
 * history table with the other subtypes, which the discriminator value tells apart. It is built
 * from an existing EventHistory plus the two app fields.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.validation.constraints.NotNull;

/**
 * Event history entry for an app that is required but not approved in managed Google Play.
 */
@Entity
@DiscriminatorValue("AfwRequiredAppNotApprovedEventHistory")
public class AfwRequiredAppNotApprovedEventHistory extends EventHistory {

    private static final long serialVersionUID = 4405168212969519271L;

    /**
     * Bean validation rejects a null identifier. The column stays nullable because other event
     * types in the shared table leave it empty.
     */
    @NotNull
    @Column(name = "appidentifier", nullable = true)
    private String appIdentifier;

    @Column(name = "appname", nullable = true)
    private String appName;

    public AfwRequiredAppNotApprovedEventHistory() {
    }

    public AfwRequiredAppNotApprovedEventHistory(EventHistory eventHistory, String appIdentifier, String appName) {
        super(eventHistory);
        setAppIdentifier(appIdentifier);
        setAppName(appName);
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
