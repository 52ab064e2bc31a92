/*
 * Static metamodel for PlaceholderMissingEventHistory; it adds the placeholder and profile
 * attributes to the inherited EventHistory_ ones so Criteria queries can filter or join on them,
 * and the provider fills the fields at startup.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = PlaceholderMissingEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class PlaceholderMissingEventHistory_ extends EventHistory_ {
    public static volatile SingularAttribute<PlaceholderMissingEventHistory, String> placeholder;
    public static volatile SingularAttribute<PlaceholderMissingEventHistory, ManagedObject> profile;
}
