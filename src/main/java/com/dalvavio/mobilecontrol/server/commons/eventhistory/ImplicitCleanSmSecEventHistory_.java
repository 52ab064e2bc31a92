/*
 * Static metamodel for ImplicitCleanSmSecEventHistory; because it extends SmSecEventHistory_,
 * Criteria queries see the threat attributes plus threatCleaned, all filled by the provider at
 * startup.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = ImplicitCleanSmSecEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ImplicitCleanSmSecEventHistory_ extends SmSecEventHistory_ {
    public static volatile SingularAttribute<ImplicitCleanSmSecEventHistory, Boolean> threatCleaned;
}
