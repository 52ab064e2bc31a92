/*
 * Plain mutable holder for one component's identifier and version, both null until set.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.macospkg;

import java.io.Serializable;

// A component (bundle) that a macOS pkg installs besides its main package.
public class MacOsPkgDataItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String identifier;

    private String version;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "MacOsPkgDataItem [identifier=" + identifier + ", version=" + version + "]";
    }
}
