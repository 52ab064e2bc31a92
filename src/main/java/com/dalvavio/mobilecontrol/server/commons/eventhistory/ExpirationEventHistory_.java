/*
 * Static metamodel for ExpirationEventHistory; it adds expirationDate to the inherited
 * EventHistory_ attributes for Criteria queries, and the provider fills the field at startup.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = ExpirationEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ExpirationEventHistory_ extends EventHistory_ {
    public static volatile SingularAttribute<ExpirationEventHistory, Date> expirationDate;
}
