package com.dalvavio.mobilecontrol.server.commons.platformconfig.chrome;

/**
 * Enum with all supported Chrome Policy profile types/sections
 *
 */
public enum ChromePolicyConfigType {


    /**
     * The names serve as section identifiers, so renaming one changes which sections match.
     */
    secNetworkPolicy,

    secWebfilteringPolicy;
}
