package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

/**
 * Provides the OS platform of the implementing object.
 */
public interface OsAdapter {
    /**
     * Platform this object targets.
     */
    OsPlatform getOsPlatform();
}
