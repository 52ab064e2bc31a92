/*
 * Mutable bean holding the name, platform and version of a device's operating system for the
 * central export; fromEntity builds it from an Os entity, and the getters and setters expose the
 * three fields.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

/**
 * JSON object for the operating system of a device.
 */
public class CentralExportOsJSON {

    private String name;
    private OsPlatform platform;
    private String version;

    /**
     * A null os gives null.
     */
    public static CentralExportOsJSON fromEntity(Os os) {
        if (os == null) {
            return null;
        }
        // Name, platform and version are copied straight from the entity's getters with no
        // conversion, so null values stay null.
        CentralExportOsJSON osJSON = new CentralExportOsJSON();
        osJSON.setName(os.getName());
        osJSON.setPlatform(os.getPlatform());
        osJSON.setVersion(os.getVersion());
        return osJSON;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OsPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(OsPlatform platform) {
        this.platform = platform;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
