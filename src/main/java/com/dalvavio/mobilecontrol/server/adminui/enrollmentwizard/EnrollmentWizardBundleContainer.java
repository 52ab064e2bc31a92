/*
 * Holds one choosable item of the enrollment wizard as its managed object id, name and version.
 * The constructor sets all three, and each can be changed later through its setter.
 */
package com.dalvavio.mobilecontrol.server.adminui.enrollmentwizard;

import java.io.Serializable;

/**
 * One choosable task bundle, profile or policy of the enrollment wizard: its managed object id,
 * name and version.
 */
public class EnrollmentWizardBundleContainer implements Serializable {

    private static final long serialVersionUID = -8271643304720593180L;

    private Long id;

    private String name;

    private String version;

    /**
     * Takes the values as given, so a null id, name or version is stored without any check.
     */
    public EnrollmentWizardBundleContainer(Long id, String name, String version) {
        this.id = id;
        this.name = name;
        this.version = version;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
