/*
 * JPA static metamodel for the required-app-not-approved event subtype. Its two String attributes
 * let Criteria queries filter on app name and identifier by typed reference rather than by a
 * string name.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel class.
 */
@StaticMetamodel(AfwRequiredAppNotApprovedEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                     "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AfwRequiredAppNotApprovedEventHistory_
    extends EventHistory_ {
  public static volatile SingularAttribute<AfwRequiredAppNotApprovedEventHistory, String> appName;
  public static volatile SingularAttribute<AfwRequiredAppNotApprovedEventHistory, String> appIdentifier;
}
