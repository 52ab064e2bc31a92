/*
 * JPA static metamodel for WebFilteringEventHistory, built on the EventHistory_ metamodel. The
 * persistence provider assigns these static fields when it starts. Criteria queries then use them
 * to refer to the entity's url, filtering type, action and date columns with checked types instead
 * of string names.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.WebFilteringAction;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.WebFilteringType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(WebFilteringEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class WebFilteringEventHistory_ extends EventHistory_ {
    public static volatile SingularAttribute<WebFilteringEventHistory, String> url;
    public static volatile SingularAttribute<WebFilteringEventHistory, WebFilteringType> webFilteringType;
    public static volatile SingularAttribute<WebFilteringEventHistory, WebFilteringAction> action;
    // Maps to the threat_detectedat column.
    public static volatile SingularAttribute<WebFilteringEventHistory, Date> addedToQuarantine;
}
