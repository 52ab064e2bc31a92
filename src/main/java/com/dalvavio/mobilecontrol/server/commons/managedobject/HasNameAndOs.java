/*
 * Combines HasName and OsAdapter into one type without adding members.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;

public interface HasNameAndOs extends HasName,OsAdapter {

}
