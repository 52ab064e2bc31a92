/*
 * Static metamodel for ManInTheMiddleAttackEventHistory, exposing ssid, json and detectedAt
 * alongside the inherited EventHistory_ attributes for Criteria queries. The attribute names
 * follow the Java fields, not the threatname and threat_detectedat column names.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = ManInTheMiddleAttackEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ManInTheMiddleAttackEventHistory_ extends EventHistory_ {
    public static volatile SingularAttribute<ManInTheMiddleAttackEventHistory, String> ssid;
    public static volatile SingularAttribute<ManInTheMiddleAttackEventHistory, String> json;
    public static volatile SingularAttribute<ManInTheMiddleAttackEventHistory, Date> detectedAt;
}
