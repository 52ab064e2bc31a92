/*
 * Three actions, serialized by default under these lowercase constant names.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer;

public
enum ConfigurationAction {
    allow,
    warn,
    block
}
