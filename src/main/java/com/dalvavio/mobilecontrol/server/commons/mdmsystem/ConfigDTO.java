/*
 * Plain carrier for setConfigurations holding a key, a value and a cache flag, with no validation;
 * a new instance has null key and value and the flag false.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmsystem;

import java.io.Serializable;

// One configuration value to store with MdmSystemConfiguration.setConfigurations.
public class ConfigDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String paramKey;

    private String paramValue;

    /**
     * When true, setConfigurations also drops the local cache entry of a known key; the update
     * token changes either way.
     */
    private boolean invalidateCache;

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public boolean isInvalidateCache() {
        return invalidateCache;
    }

    public void setInvalidateCache(boolean invalidateCache) {
        this.invalidateCache = invalidateCache;
    }
}
