/*
 * Scope of a macOS policy; unknown is the converter's fallback value.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy;

public enum MacOsPolicyType {
    device, user, unknown;
}
