/*
 * Static metamodel for SmSecEventHistory, giving Criteria queries its four threat attributes on
 * top of the inherited EventHistory_ ones; ImplicitCleanSmSecEventHistory_ in turn extends it. The
 * persistence provider fills the fields when the persistence unit starts.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ThreatType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = SmSecEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class SmSecEventHistory_ extends EventHistory_ {
    public static volatile SingularAttribute<SmSecEventHistory, String> threatIdentifier;
    public static volatile SingularAttribute<SmSecEventHistory, ThreatType> threatType;
    public static volatile SingularAttribute<SmSecEventHistory, String> threatName;
    public static volatile SingularAttribute<SmSecEventHistory, Date> threatDetectedAt;
}
